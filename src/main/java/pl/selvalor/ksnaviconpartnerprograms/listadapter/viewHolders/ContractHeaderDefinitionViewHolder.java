/*
 * Plain holder of public widget fields for a contract header definition row: icon, name,
 * description and discount texts, content layout and margin view.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContractHeaderDefinitionViewHolder {
    public ImageView iconImageView;
    public TextView nameTextView;
    public TextView descriptionTextView;
    public LinearLayout contentLayout;
    public TextView discountTextView;
    public View marginView;
}
