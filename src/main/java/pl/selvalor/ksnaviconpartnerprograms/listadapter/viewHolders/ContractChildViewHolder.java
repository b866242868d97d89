/*
 * Plain holder of a contract child row's details button and its name and date-range text views.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.widget.ImageButton;
import android.widget.TextView;

public class ContractChildViewHolder {
    public ImageButton detailsImageButton;
    public TextView nameTextView;
    public TextView dateFromTextView;
    public TextView dateToTextView;
}
