/*
 * Turns the events for one list type into a sectioned list: each day gets a section row followed
 * by that day's event rows, with days ordered newest first. eventsForTypeList chooses the EventDAO
 * query from the EventListType and the bundle's where-clause. loadInBackground then buckets the
 * events by a year-month-day key taken from sortDate and sorts the keys. It formats each section's
 * title and weekday from the key. For the two selected-item types, the bundle must carry a client
 * guid or an event category guid.
 */
package pl.selvalor.ksnaviconevents.loader

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import java.text.SimpleDateFormat

import pl.selvalor.ksnaviconcommon.dao.EventDAO
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconevents.data.model.EventRow
import pl.selvalor.ksnaviconevents.data.model.EventSection
import pl.selvalor.ksnaviconevents.data.model.SimpleRow

class EventListLoader(context: Context, bundle: Bundle?, listType: EventListType)
    : ObjectFragmentListLoader<SimpleRow>(context) {

    private val mBundle = bundle
    private val mEventListType = listType
    private var mWhereClause: String? = null

    init {
        if (bundle != null) {
            mWhereClause = bundle.getString(WHERE_CLAUSE)
        }
    }

    companion object {

        const val WHERE_CLAUSE = "whereClause"
    }

    override fun loadInBackground(): ArrayList<SimpleRow> {
        val events = eventsForTypeList(mEventListType)
        val eventsGroup = HashMap<String, ArrayList<Event>>()

        // Events are grouped by day; days are listed newest first, each headed by a section row
        val sdfKey = SimpleDateFormat("yyyy-MM-dd")
        // Every event must have a sortDate, or the !! throws. Within a day, events keep the order
        // the DAO returned.
        for (event in events) {
            val formatToKey = sdfKey.format(event.sortDate!!)
            var groupVector = eventsGroup[formatToKey]
            if (groupVector == null) {
                groupVector = ArrayList<Event>()
                eventsGroup[formatToKey] = groupVector
            }
            groupVector.add(event)
        }

        val rows = ArrayList<SimpleRow>()
        val sdfHeader = SimpleDateFormat("dd MMMM")
        val sdfWeekday = SimpleDateFormat("EEE")

        // Keys are zero-padded year-month-day strings, so descending string order is the same as
        // descending date order. Each key is parsed back to a Date only to format its header. The
        // title shows the day and full month name and the subtitle shows the short weekday, both
        // in the default locale.
        for (key in eventsGroup.keys.sortedDescending()) {
            val date = sdfKey.parse(key)
            val groupVector = eventsGroup[key]!!
            val formatTitle = sdfHeader.format(date)
            val formatSubTitle = sdfWeekday.format(date)

            // The section row also receives the day's event list, and each event then follows as
            // its own EventRow.
            rows.add(EventSection(formatTitle, formatSubTitle, groupVector))
            for (event in groupVector) {
                rows.add(EventRow(event))
            }
        }
        return rows
    }

    private fun eventsForTypeList(listType: EventListType): ArrayList<Event> {
        val eventDAO = EventDAO()
        // In every branch the where-clause is passed only when it is non-empty, so an empty string
        // acts like no filter.
        return when (listType) {
            EventListType.LISTALLEVENTS -> {
                if (!TextUtils.isEmpty(mWhereClause)) {
                    eventDAO.getEventsWithItemList(mWhereClause) as ArrayList<Event>
                } else {
                    eventDAO.getEventsWithItemList(null) as ArrayList<Event>
                }
            }
            EventListType.TODO -> {
                if (!TextUtils.isEmpty(mWhereClause)) {
                    eventDAO.getEventsForToDoList(mWhereClause) as ArrayList<Event>
                } else {
                    eventDAO.getEventsForToDoList(null) as ArrayList<Event>
                }
            }
            EventListType.SELECTEDCLIENT -> {
                // For SELECTEDCLIENT the bundle must be present and hold clientGuid; if either is
                // missing, this line throws.
                val clientGuid = mBundle!!.getString("clientGuid", null)!!
                if (!TextUtils.isEmpty(mWhereClause)) {
                    eventDAO.getEventsForClient(clientGuid, mWhereClause) as ArrayList<Event>
                } else {
                    eventDAO.getEventsForClient(clientGuid, null) as ArrayList<Event>
                }
            }
            EventListType.SELECTEDEVENTCATEGORY -> {
                // For SELECTEDEVENTCATEGORY the bundle must be present and hold eventCategoryGuid;
                // if either is missing, this line throws.
                val eventCategoryGuid = mBundle!!.getString("eventCategoryGuid", null)!!
                if (!TextUtils.isEmpty(mWhereClause)) {
                    eventDAO.getEventsForEventCategory(eventCategoryGuid, mWhereClause) as ArrayList<Event>
                } else {
                    eventDAO.getEventsForEventCategory(eventCategoryGuid, null) as ArrayList<Event>
                }
            }
        }
    }
}
