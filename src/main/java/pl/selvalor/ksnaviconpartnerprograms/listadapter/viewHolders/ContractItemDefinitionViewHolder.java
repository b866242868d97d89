/*
 * Plain holder of public widget fields for a contract item definition row: name, subname, content
 * layout and margin view.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ContractItemDefinitionViewHolder {
    public TextView nameTextView;
    public TextView subnameTextView;
    public LinearLayout contentLayout;
    public View marginView;
}
