/*
 * Fills one event row, writing the event's subject, start date and status into the row's text
 * views; the adapter calls bind for each position, for both row types.
 */
package pl.selvalor.ksnaviconfiles.activity.eventHistory.adapter

import android.view.View
import android.widget.TextView
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconfiles.R

/**
 * Holder for row_event_base rows, used for both EVENT and TIME.
 */
class EventViewHolder(itemView: View) : BaseViewHolder(itemView) {

    fun bind(event: Event) {
        itemView.findViewById<TextView>(R.id.eventSubject)!!.text = event.subject
        itemView.findViewById<TextView>(R.id.eventDate)!!.text = DateTimeHelper.dateTimeShortToString(event.dateTimeFrom)
        // A null status leaves the status text empty.
        itemView.findViewById<TextView>(R.id.eventStatus)!!.text = event.status?.dictionaryEntry
    }
}
