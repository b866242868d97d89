package pl.selvalor.ksnaviconfiles.activity.eventHistory.adapter

import android.view.View

/**
 * Holder for row_event_base rows, used for both EVENT and TIME.
 */
class EventViewHolder(itemView: View) : BaseViewHolder(itemView) {
}
