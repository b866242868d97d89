/*
 * Holds nullable target-name text, image and margin views for a contract target row.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ContractTargetViewHolder {
    var targetNameTextView: TextView? = null
    var imageView: ImageView? = null
    var margin: View? = null
}
