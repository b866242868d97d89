/*
 * Plain holder of public widget fields for a contract item realization row: name and subname, a
 * title and value pair, content layout and margin view.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContractItemRealizationViewHolder {
    public TextView nameTextView;
    public TextView subnameTextView;
    public LinearLayout contentLayout;
    public TextView titleTextView;
    public TextView valueTextView;
    public View marginView;
}
