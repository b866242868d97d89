/*
 * Builds the activity rows for one event off the main thread by merging two DAO sources into
 * ActivityRow items sorted by title. loadInBackground passes the event given at construction to
 * prepateRows. That method adds the activities from the event's category only when the event is
 * planned, and then always adds the event's own activities. Both queries are keyed only by the
 * event's category guid and the event guid.
 */
package pl.selvalor.ksnaviconevents.loader

import android.content.Context
import android.os.Bundle

import pl.selvalor.ksnaviconcommon.dao.EventActivityDAO
import pl.selvalor.ksnaviconcommon.dao.EventCategoryActivityDAO
import pl.selvalor.ksnaviconcommon.list.ObjectFragmentListLoader
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconcommon.model.EventActivity
import pl.selvalor.ksnaviconcommon.model.EventCategoryActivity
import pl.selvalor.ksnaviconevents.data.model.ActivityRow

class ActivityListLoader(context: Context, bundle: Bundle?, event: Event)
    : ObjectFragmentListLoader<ActivityRow>(context) {

    private val mBundle = bundle
    private val mEvent = event
    private var mWhereClause: String? = null

    init {
        if (bundle != null) {
            mWhereClause = bundle.getString(WHERE_CLAUSE)
        }
    }

    companion object {

        const val WHERE_CLAUSE = "whereClause"
    }

    override fun loadInBackground(): ArrayList<ActivityRow> {
        return prepateRows(mEvent)
    }


    /**
     * A null event gives an empty list. Otherwise the rows from both sources end up in one list.
     */
    private fun prepateRows(event: Event?): ArrayList<ActivityRow> {
        val activityRows = ArrayList<ActivityRow>()

        if (event != null) {
            val eventCategoryActivities = ArrayList<EventCategoryActivity>()
            // Category activities without a category variant apply only to planned events, so an
            // unplanned event lists just its own activities.
            if (event.isEventPlanned) {
                eventCategoryActivities.addAll(eventCategoryActivitiesForEvent(event))
                eventCategoryActivities.forEach {
                    activityRows.add(ActivityRow(it))
                }
            }

            val eventActivities = eventActivitiesForEvent(event)
            eventActivities.forEach {
                activityRows.add(ActivityRow(it))
            }

            // Sorting by title mixes the two sources, so category and event activities do not stay
            // in separate blocks. A list of zero or one row is returned as built.
            if (activityRows.size > 1) {
                activityRows.sortBy { it.title }
            }
        }

        return activityRows
    }

    private fun eventCategoryActivitiesForEvent(event: Event): ArrayList<EventCategoryActivity> {
        val eventCategoryActivityDAO = EventCategoryActivityDAO()
        // An event with no category guid contributes no category activities, and the DAO is not
        // queried.
        if (event.eventCategoryGuid != null) {
            return eventCategoryActivityDAO
                    .getEventCategoryActivitiesWithoutEventCategoryVariantForEvent(event.eventCategoryGuid)
        } else {
            return ArrayList<EventCategoryActivity>()
        }
    }

    private fun eventActivitiesForEvent(event: Event): ArrayList<EventActivity> {
        val eventActivityDAO = EventActivityDAO()
        return eventActivityDAO.getEventActivityForEvent(event.guid)
    }
}
