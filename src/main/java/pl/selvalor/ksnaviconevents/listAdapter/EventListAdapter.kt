/*
 * Binds a mixed list of SimpleRow items to a ListView. EventRow entries become event rows showing
 * status, position code, subject, client name, dates and address, and every other entry is bound
 * as an EventSection header showing title, tag and count. Declaring two view types makes the
 * ListView hand getView a convertView of the same layout as the row being bound. As in the
 * activity adapter, the status layout is held in a field between two calls, and setRows replaces
 * the list without notifying the view.
 */
package pl.selvalor.ksnaviconevents.listAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import pl.selvalor.ksandroidcommon.helper.ActivityHelper
import pl.selvalor.ksnaviconcommon.helper.AddressHelper
import pl.selvalor.ksnaviconcommon.model.Address
import pl.selvalor.ksnaviconcommon.model.Customer
import pl.selvalor.ksnaviconcommon.model.DictionaryData
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.data.model.EventRow
import pl.selvalor.ksnaviconevents.data.model.EventSection
import pl.selvalor.ksnaviconevents.data.model.SimpleRow
import pl.selvalor.ksnaviconevents.utils.EventColor

class EventListAdapter(private val mContext: Context,
                       private var mRows: ArrayList<SimpleRow>) : BaseAdapter() {
    private var mEventStatusLayout: RelativeLayout? = null

    override fun getCount(): Int {
        return mRows.size
    }

    /**
     * Returns 0 for an EventRow and 1 for anything else; getView casts every non-EventRow to
     * EventSection, so the list may hold only these two kinds.
     */
    override fun getItemViewType(position: Int): Int {
        val row = mRows[position]
        return if (row is EventRow) 0 else 1
    }

    /**
     * Must equal the number of distinct values getItemViewType returns, because the ListView keeps
     * one recycling pool per type.
     */
    override fun getViewTypeCount(): Int {
        return 2
    }

    override fun getItem(position: Int): SimpleRow {
        return mRows[position]
    }

    fun setRows(rows: ArrayList<SimpleRow>) {
        mRows = rows
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = mRows[position]
        val rootView: View
        // Since convertView comes from the pool of the same type, it can be reused here without
        // checking which layout it is.
        if (getItemViewType(position) == 0) {
            val event = (row as EventRow).event
            rootView = convertView ?: (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.row_list_event, parent, false)

            fillStatusComponent(rootView, event.status)
            fillPositionComponent(rootView, event)
            fillSubjectComponent(rootView, event)
            fillClientNameComponent(rootView, event.client)
            fillDateComponent(rootView, event)
            fillClientAddressComponent(rootView, event.clientAddress)
        } else {
            // Section rows show the count as plain decimal text, so 12 events under a header
            // display as "12".
            val section = row as EventSection
            rootView = convertView ?: (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                    .inflate(R.layout.row_list_section, parent, false)
            (rootView.findViewById<View>(R.id.title) as TextView).text = section.title
            (rootView.findViewById<View>(R.id.name_of_day) as TextView).text = section.tag
            (rootView.findViewById<View>(R.id.count_of_subrows) as TextView).text = "" + section.count
        }
        return rootView
    }

    private fun fillSubjectComponent(convertView: View, event: Event) {
        (convertView.findViewById<View>(R.id.subject_text) as TextView).text = event.subject
    }

    private fun fillClientNameComponent(convertView: View, client: Customer?) {
        // A missing client gives an empty name, which also clears any name left in a recycled row.
        val clientName = client?.fullName ?: ""
        (convertView.findViewById<View>(R.id.client_name_text) as TextView).text = clientName
    }

    private fun fillClientAddressComponent(convertView: View, address: Address?) {
        // As with the name, a missing address writes an empty string so a recycled row does not
        // show another event's address.
        val clientAddress = if (address != null)
            AddressHelper.getFromattedAddress(address)
        else
            ""
        (convertView.findViewById<View>(R.id.client_address_text) as TextView)
                .text = clientAddress
    }

    /**
     * Events with date-time precision show only the time, such as 14:30, and the rest show only
     * the date; SimpleDateFormat uses the device's default locale and time zone.
     */
    private fun fillDateComponent(convertView: View, event: Event) {
        var sdf: DateFormat = SimpleDateFormat("HH:mm")
        if (!event.isDateTimePrecistionForEvent()) {
            sdf = SimpleDateFormat("yyyy-MM-dd")
        }
        val dateFromText = convertView.findViewById<View>(R.id.date_from_value) as TextView
        val dateToText = convertView.findViewById<View>(R.id.date_to_value) as TextView
        // The branches are tried in order. A completed event with both realization times shows its
        // realization range, and so does an event at realization with both times. An event at
        // realization with only a start shows that start and the text_actual string. Anything
        // else, including a completed event missing a realization time, shows the planned dates,
        // with a blank where one is null.
        if (event.isEventCompleted && event.realizationDateTimeFrom != null && event.realizationDateTimeTo != null) {
            dateFromText.text = sdf.format(event.realizationDateTimeFrom!!)
            dateToText.text = sdf.format(event.realizationDateTimeTo!!)
        } else if (event.isEventAtRealization && event.realizationDateTimeFrom != null && event.realizationDateTimeTo != null) {
            dateFromText.text = sdf.format(event.realizationDateTimeFrom!!)
            dateToText.text = sdf.format(event.realizationDateTimeTo!!)
        } else if (event.isEventAtRealization && event.realizationDateTimeFrom != null) {
            dateFromText.text = sdf.format(event.realizationDateTimeFrom!!)
            dateToText.text = mContext.getText(R.string.text_actual)
        } else {
            if (event.dateTimeFrom != null) {
                dateFromText.text = sdf.format(event.dateTimeFrom!!)
            } else {
                dateFromText.text = ""
            }
            if (event.dateTimeTo != null) {
                dateToText.text = sdf.format(event.dateTimeTo!!)
            } else {
                dateToText.text = ""
            }
        }
    }

    private fun fillPositionComponent(convertView: View, event: Event) {
        (convertView.findViewById<View>(R.id.position_text) as TextView).text = event.positionCode
    }

    /**
     * The status must not be null. Its abbreviation becomes the status text, and EventColor maps
     * it to the background resource.
     */
    private fun fillStatusComponent(convertView: View?, status: DictionaryData?) {
        mEventStatusLayout = convertView!!.findViewById(R.id.status_layout) as RelativeLayout
        ActivityHelper.setTextViewText(convertView, R.id.status_text, status!!.dictionaryEntryAbbreviation)
        setStatusViewBackground(EventColor(mContext).statusColorForEvent(status))
    }

    private fun setStatusViewBackground(backgroundResourcesId: Int) {
        mEventStatusLayout!!.setBackgroundResource(backgroundResourcesId)
    }

}
