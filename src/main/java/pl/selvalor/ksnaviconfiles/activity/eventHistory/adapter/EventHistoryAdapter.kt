/*
 * Binds a fixed list of events to RecyclerView rows, one row per event, so the count is the list
 * size. onCreateViewHolder inflates a row for the view type it is given, and onBindViewHolder
 * casts the holder to EventViewHolder and fills it from the event at the same position.
 */
package pl.selvalor.ksnaviconfiles.activity.eventHistory.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconfiles.R

class EventHistoryAdapter(val context: Context, val eventList: List<Event>) : RecyclerView.Adapter<BaseViewHolder>() {

    override fun getItemCount(): Int {
        return eventList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder

        // This adapter keeps the default view type 0 for every row, which equals
        // AdapterType.EVENT; a type other than EVENT or TIME throws.
        when(viewType) {
            EventHistoryAdapterItem.AdapterType.EVENT -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_event_base, parent, false)
                holder = EventViewHolder(view)

            } EventHistoryAdapterItem.AdapterType.TIME -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_event_base, parent, false)
                holder = EventViewHolder(view)
            }
            else -> { throw RuntimeException() }
        }

        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val event: Event = eventList[position]
        (holder as EventViewHolder).bind(event)

    }

}
