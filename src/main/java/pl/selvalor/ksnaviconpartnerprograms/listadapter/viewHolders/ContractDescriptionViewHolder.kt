/*
 * Holds nullable title, description and margin views for a contract description row.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders

import android.view.View
import android.widget.TextView

class ContractDescriptionViewHolder {
    var titleTextView: TextView? = null
    var descriptionTextView: TextView? = null
    var margin: View? = null
}
