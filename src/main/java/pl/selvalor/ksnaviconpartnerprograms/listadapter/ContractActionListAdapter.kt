/*
 * Backs a list of contract rows with two layouts: description rows show a title and description,
 * and every other row type shows a target name with an expand arrow. getView picks the layout from
 * rowType, and getItemViewType reports the same split so that a recycled view is only handed to
 * the builder that created it. Each builder inflates its layout once, caches the child views in a
 * holder stored as the view's tag, then fills in the text, arrow and indent width from the row.
 * Both list setters only replace the backing list reference.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import pl.selvalor.ksnaviconpartnerprograms.R
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractDescriptionViewHolder
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.ContractTargetViewHolder
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractBaseRow
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractDescriptionRow
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRowType

class ContractActionListAdapter(
        private val mContext: Context,
        private var mRows: List<ContractBaseRow>,
        onlickListener: View.OnClickListener) : BaseAdapter() {

    private val mOnClickListener: View.OnClickListener = onlickListener

    override fun getCount(): Int {
        return mRows.size
    }

    override fun getItem(position: Int): Any {
        return mRows[position]
    }

    /**
     * The id is just the position, so ids follow the index rather than the row when the list is
     * replaced.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getViewTypeCount(): Int {
        return 2
    }

    /**
     * Returns 1 for description rows and 0 otherwise. Values must stay below getViewTypeCount()
     * and match the branch in getView, because a recycled convertView is cast to that branch's
     * holder type.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mRows[position].rowType == ContractRowType.DESCRIPTION) {
            1
        } else 0
    }

    fun setContractList(rows: ArrayList<ContractBaseRow>) {
        mRows = rows
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = mRows[position]

        return if (row.rowType == ContractRowType.DESCRIPTION) {
            // The cast assumes every DESCRIPTION row is a ContractDescriptionRow; any other class
            // throws ClassCastException.
            getDescriptionRowView(convertView, parent, row as ContractDescriptionRow)
        } else getParentView(convertView, parent, row)
    }

    fun getParentView(convertView: View?, parent: ViewGroup?, row: ContractBaseRow): View {

        var convertView = convertView
        val holder: ContractTargetViewHolder
        if (convertView == null) {
            // Inflation requires the context to be an Activity; any other Context fails this cast.
            val layoutInflater = (mContext as Activity).layoutInflater
            // Passing parent with attachToRoot false gives the row layout params from the list
            // without adding it to the list.
            convertView = layoutInflater.inflate(R.layout.row_contract_target, parent, false)

            holder = ContractTargetViewHolder()
            holder.imageView = convertView.findViewById<View>(R.id.expad_rows_image) as ImageView?
            holder.margin = convertView.findViewById<View>(R.id.marginView)
            holder.targetNameTextView = convertView.findViewById<View>(R.id.target_name) as TextView?

            convertView.tag = holder
        } else {
            // A recycled view already holds its holder in its tag, so no findViewById lookups
            // repeat.
            holder = convertView.tag as ContractTargetViewHolder

        }

        if (holder.targetNameTextView != null) {
            holder.targetNameTextView!!.text = row.title
        }

        // An unrolled row shows the down arrow; a collapsed row shows the up arrow.
        if (row.isUnrolled) {
            if (holder.imageView != null)
                holder.imageView!!.setImageResource(R.drawable.ic_arrow_down)
        } else {
            if (holder.imageView != null)
                holder.imageView!!.setImageResource(R.drawable.ic_arrow_up)
        }

        if (holder.margin != null) {
            // The indent grows with depth. For example, margin 2 and marginWidth 20 give a width
            // of 40. If the view has no layout params, the safe call skips this step.
            holder.margin!!.layoutParams?.width = row.margin * row.marginWidth
        }

        return convertView
    }

    fun getDescriptionRowView(convertView: View?, parent: ViewGroup?, row: ContractDescriptionRow): View {

        var convertView = convertView
        val holder: ContractDescriptionViewHolder
        if (convertView == null) {
            val layoutInflater = (mContext as Activity).layoutInflater
            convertView = layoutInflater.inflate(R.layout.row_contract_description, parent, false)

            holder = ContractDescriptionViewHolder()
            holder.titleTextView = convertView.findViewById<View>(R.id.rowTitle) as TextView
            holder.descriptionTextView = convertView.findViewById<View>(R.id.rowDescription) as TextView
            holder.margin = convertView.findViewById<View>(R.id.marginView) as View

            convertView.tag = holder
        } else {
            holder = convertView.tag as ContractDescriptionViewHolder

        }

        if (holder.titleTextView != null) {
            holder.titleTextView!!.text = row.title
        }

        if (holder.descriptionTextView != null) {
            holder.descriptionTextView!!.text = row.description
        }

        if (holder.margin != null) {
            holder.margin!!.layoutParams?.width = row.margin * row.marginWidth
        }

        return convertView
    }

    /**
     * Has the same effect as setContractList.
     */
    fun setContractsList(rows: ArrayList<ContractBaseRow>) {
        mRows = rows
    }
}
