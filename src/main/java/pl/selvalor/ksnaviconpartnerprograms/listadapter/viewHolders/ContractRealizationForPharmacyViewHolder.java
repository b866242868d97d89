/*
 * Plain holder of public widget fields for a customer row: customer name, id, address and nip
 * texts, a right icon, a status text and a status layout.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ContractRealizationForPharmacyViewHolder {
    public TextView customerTextView;
    public TextView customerIdTextView;
    public TextView addressTextView;
    public TextView nipTextView;
    public ImageView rightIcon;
    public TextView statusTextView;
    public RelativeLayout statusLayout;
}
