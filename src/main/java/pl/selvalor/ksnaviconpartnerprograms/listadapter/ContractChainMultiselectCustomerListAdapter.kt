/*
 * A RecyclerView adapter that shows CustomerRow items as list_item rows and keeps the selection
 * per position in a SparseBooleanArray. toggleSelection flips one position and calls
 * notifyItemChanged, so onBindViewHolder repaints that row's background. Clicks and long presses
 * go to the listener set with setItemClick. The selection is keyed by position, not by item, so it
 * stays with the position if mItems is reordered.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import pl.selvalor.ksnaviconpartnerprograms.R
import pl.selvalor.ksnaviconpartnerprograms.databinding.ListItemBinding
import pl.selvalor.ksnaviconpartnerprograms.modelView.CustomerRow

/**
 * Customers of a chain; rows toggled with toggleSelection are shown as selected.
 */
class ContractChainMultiselectCustomerListAdapter(
        private val mContext: Context,
        private val mItems: ArrayList<CustomerRow>) : RecyclerView.Adapter<ContractChainMultiselectCustomerListAdapter.ViewHolder>() {

    interface OnItemClick {
        fun onItemClick(v: View, obj: CustomerRow, pos: Int)
        fun onLongPress(v: View, obj: CustomerRow, pos: Int)
    }

    /**
     * Holds only selected positions; delete, rather than put(false), keeps unselected positions
     * out of it.
     */
    private val mSelectedItems = SparseBooleanArray()
    private var mItemClick: OnItemClick? = null

    class ViewHolder(val binding: ListItemBinding) : RecyclerView.ViewHolder(binding.root)

    fun setItemClick(itemClick: OnItemClick) {
        mItemClick = itemClick
    }

    fun toggleSelection(pos: Int) {
        // Toggling position 3 twice first puts 3, then removes it, and the row is rebound each
        // time.
        if (mSelectedItems.get(pos, false)) {
            mSelectedItems.delete(pos)
        } else {
            mSelectedItems.put(pos, true)
        }
        notifyItemChanged(pos)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ListItemBinding.inflate(LayoutInflater.from(mContext), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = mItems[position]
        holder.binding.titleTextView.text = row.title
        holder.binding.subtitleTextView.text = row.subtitle
        // 0 is a fully transparent colour, which clears the highlight a recycled view may still
        // have from a selected row.
        holder.binding.root.setBackgroundColor(
                if (mSelectedItems.get(position, false)) ContextCompat.getColor(mContext, R.color.partner_selected_row_color)
                else 0)
        holder.binding.root.setOnClickListener {
            // adapterPosition is read at click time, so it reflects moves since binding, while row
            // is the item bound then. Nothing happens until setItemClick is called.
            mItemClick?.onItemClick(it, row, holder.adapterPosition)
        }
        holder.binding.root.setOnLongClickListener {
            mItemClick?.onLongPress(it, row, holder.adapterPosition)
            // Returning true consumes the long press so it does not also fire the click.
            true
        }
    }

    override fun getItemCount(): Int {
        return mItems.size
    }
}
