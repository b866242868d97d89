/*
 * Holds an order item row's title, subtitle, sale, warehouse and amount text views, filled by the
 * recommended-order adapter.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.widget.TextView;

public class RecommendedOrderItemViewHolder {
    public TextView titleTextView;
    public TextView subtitleTextView;
    public TextView saleTextView;
    public TextView warehouseTextView;
    public TextView amountTextView;
}
