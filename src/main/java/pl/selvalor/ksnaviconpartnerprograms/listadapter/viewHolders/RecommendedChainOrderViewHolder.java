/*
 * Holds the submit button of a main-order row in the recommended-order list.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.widget.Button;

public class RecommendedChainOrderViewHolder {
    public Button submitOrderButton;
}
