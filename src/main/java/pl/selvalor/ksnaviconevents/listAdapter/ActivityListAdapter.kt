/*
 * Binds a list of ActivityRow items to list rows that show a status colour, a title and an icon
 * marking required activities. getView reuses convertView when one is given and then rewrites all
 * three parts, so a recycled row keeps nothing from its previous item. setRows only swaps the
 * backing list, so the view refreshes only after notifyDataSetChanged is called.
 */
package pl.selvalor.ksnaviconevents.listAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.ArrayList
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.data.model.ActivityRow

class ActivityListAdapter(private val mContext: Context,
                          private var mRows: ArrayList<ActivityRow>) : BaseAdapter() {
    /**
     * Holds the status layout of the row being bound. fillStatusComponent sets it and
     * setStatusViewBackground reads it straight after, so the two must run in that order within
     * one getView call.
     */
    private var mEventStatusLayout: RelativeLayout? = null

    override fun getCount(): Int {
        return mRows.size
    }

    override fun getItem(position: Int): ActivityRow {
        return mRows[position]
    }

    fun setRows(rows: ArrayList<ActivityRow>) {
        mRows = rows
    }

    /**
     * Ids are just positions, so they do not stay with an item when setRows replaces the list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = mRows[position]
        val rootView = convertView ?: (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.row_list_activity, parent, false)

        fillStatusComponent(rootView, row)
        fillTitleComponent(rootView, row.title)
        setRequiredActivityComponent(rootView, row.isRequired)

        return rootView
    }

    private fun fillTitleComponent(convertView: View, title: String) {
        (convertView.findViewById<View>(R.id.name_text) as TextView).text = title
    }

    private fun fillStatusComponent(convertView: View?, row: ActivityRow) {
        // The layout is looked up again on every bind, because a recycled convertView belongs to a
        // different row than the last one bound.
        mEventStatusLayout = convertView!!.findViewById(R.id.status_layout) as RelativeLayout
        // Status codes other than these three get the layout's default colour.
        when (row.statusCode()) {
            "realized" -> setStatusViewBackground(R.color.realized_activity_status_color)
            "atrealization" -> setStatusViewBackground(R.color.at_realization_activity_status_color)
            "unrealized" -> setStatusViewBackground(R.color.unrealized_activity_status_color)
            else -> setStatusViewBackground(R.color.default_status_color)
        }
    }

    private fun setRequiredActivityComponent(convertView: View, isRequired: Boolean) {
        val requiredActivityView = convertView.findViewById<View>(R.id.required_activity) as ImageView
        if (isRequired) {
            requiredActivityView.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE also frees the icon's space in the row.
            requiredActivityView.visibility = View.GONE
        }
    }

    private fun setStatusViewBackground(backgroundResourcesId: Int) {
        mEventStatusLayout!!.setBackgroundResource(backgroundResourcesId)
    }
}
