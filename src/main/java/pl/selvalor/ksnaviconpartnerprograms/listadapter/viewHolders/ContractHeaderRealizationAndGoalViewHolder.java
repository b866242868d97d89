/*
 * Plain holder of public widget fields for a contract header row showing two title and value
 * pairs, plus icon, name text, content layout and margin view.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContractHeaderRealizationAndGoalViewHolder {
    public ImageView iconImageButton;
    public TextView nameTextView;
    public LinearLayout contentLayout;
    public TextView titleTextView;
    public TextView valueTextView;
    public TextView titleTextView2;
    public TextView valueTextView2;
    public View marginView;
}
