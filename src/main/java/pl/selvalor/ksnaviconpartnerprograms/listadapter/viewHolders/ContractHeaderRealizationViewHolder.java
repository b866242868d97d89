/*
 * Plain holder of public widget fields for a contract header realization row: icon, name, one
 * title and value pair, content layout and margin view.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContractHeaderRealizationViewHolder {
    public ImageView iconImageButton;
    public TextView nameTextView;
    public LinearLayout contentLayout;
    public TextView titleTextView;
    public TextView valueTextView;
    public View marginView;
}
