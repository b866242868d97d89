/*
 * Common holder type the event history adapter returns for rows.
 */
package pl.selvalor.ksnaviconfiles.activity.eventHistory.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

}
