/*
 * Holds a sub-order row's title and subtitle texts and its submit button.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.widget.Button;
import android.widget.TextView;

public class RecommendedSubOrderViewHolder {

    public TextView titleTextView;
    public TextView subtitleTextView;
    public Button submitOrderButton;
}
