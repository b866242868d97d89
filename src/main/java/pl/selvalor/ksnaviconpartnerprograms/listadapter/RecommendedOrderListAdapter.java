/*
 * Feeds a ListView with recommended-order rows of three kinds, choosing a layout from each row's
 * type. getView dispatches to one of three builders. Each builder inflates its layout only when no
 * recycled view is passed in, then binds the row's current values onto the new or reused view.
 * updateRecommendedOrderObjectList replaces the whole list and tells the list to redraw. Click
 * listeners are attached only when a row view is first inflated, so the listener setters must be
 * called before rows are drawn for the buttons to receive them.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowRecommendedOrderObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowRecommendedOrderType;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.RecommendedChainOrderViewHolder;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.RecommendedOrderItemViewHolder;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders.RecommendedSubOrderViewHolder;

public class RecommendedOrderListAdapter extends BaseAdapter {

    /**
     * Has to be an Activity, since each builder casts it to get the layout inflater; any other
     * Context fails with a ClassCastException on the first inflate.
     */
    private Context mContext;
    private String mCurrency;
    /**
     * Owned by the adapter: updates copy the caller's elements into it, so later edits to the
     * caller's list don't show until the next update.
     */
    private ArrayList<RowRecommendedOrderObject> mRecommendedOrderObjectList;
    /**
     * Set on each sub-order submit button at inflation; the button's tag carries the bound row so
     * the listener can tell which row was clicked.
     */
    private View.OnClickListener orderClickListener;
    private View.OnClickListener mOnClickListener;
    /**
     * Set on the main-order submit button when that row is first inflated.
     */
    private View.OnClickListener mainOrderClickListener;

    public RecommendedOrderListAdapter(Context context) {
        this.mContext = context;
        this.mRecommendedOrderObjectList = new ArrayList<>();
        this.mCurrency = context.getString(R.string.currency);
    }

    /**
     * The list recycles views only between positions with the same getItemViewType value, which
     * has to lie between 0 and this count minus one.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return mRecommendedOrderObjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRecommendedOrderObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal is the recycling key, so a convertView handed to getView was built for
        // the same row type and the holder casts in the builders match.
        return mRecommendedOrderObjectList.get(position).getRowType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowRecommendedOrderObject rowObject = mRecommendedOrderObjectList.get(position);

        View rowView = convertView;

        if(rowObject.getRowType() == RowRecommendedOrderType.MainOrder) {
            rowView = getMainOrderView(rowView, parent, rowObject);
        } else if(rowObject.getRowType() == RowRecommendedOrderType.SubOrder) {
            rowView = getSubOrderView(rowView, parent, rowObject);
        } else {
            rowView = getOrderItemView(rowView, parent, rowObject);
        }
        return rowView;
    }

    public View getMainOrderView(View rowView, ViewGroup parent, RowRecommendedOrderObject rowObject) {
        if(rowView == null) {
            rowView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.row_recommended_main_order, parent, false);
            RecommendedChainOrderViewHolder viewHolder = new RecommendedChainOrderViewHolder();
            viewHolder.submitOrderButton = (Button) rowView.findViewById(R.id.submit_order_button);
            viewHolder.submitOrderButton.setOnClickListener(mainOrderClickListener);
        }
        // Done on fresh and recycled views alike so the enabled state follows the row being shown.
        rowView.findViewById(R.id.submit_order_button).setEnabled(rowObject.canSubmitOrder());
        return rowView;
    }

    public View getSubOrderView(View rowView, ViewGroup parent, RowRecommendedOrderObject rowObject) {
        RecommendedSubOrderViewHolder subOrderViewHolder;

        if(rowView == null) {
            rowView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.row_recommended_sub_order, parent, false);
            subOrderViewHolder = new RecommendedSubOrderViewHolder();
            subOrderViewHolder.titleTextView = (TextView) rowView.findViewById(R.id.title_text_view);
            subOrderViewHolder.subtitleTextView = (TextView) rowView.findViewById(R.id.subtitle_text_view);
            subOrderViewHolder.submitOrderButton = (Button) rowView.findViewById(R.id.submit_order_button);
            subOrderViewHolder.submitOrderButton.setOnClickListener(orderClickListener);
            // Keeping the holder in the tag lets recycled views skip the findViewById lookups.
            rowView.setTag(subOrderViewHolder);
        }
        else {
            subOrderViewHolder = (RecommendedSubOrderViewHolder) rowView.getTag();
        }

        // Rebound on every call so the listener reads the row now shown, not the one the view was
        // first inflated for.
        subOrderViewHolder.submitOrderButton.setTag(rowObject);
        subOrderViewHolder.submitOrderButton.setEnabled(rowObject.canSubmitOrder());

        subOrderViewHolder.titleTextView.setText(rowObject.getTitle());
        subOrderViewHolder.subtitleTextView.setText(rowObject.getSubtitle());
        return rowView;
    }

    public View getOrderItemView(View rowView, ViewGroup parent, RowRecommendedOrderObject rowObject) {
        RecommendedOrderItemViewHolder itemViewHolder;
        if(rowView == null) {

            rowView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.row_recommended_order_item, parent, false);
            itemViewHolder = new RecommendedOrderItemViewHolder();
            itemViewHolder.titleTextView = (TextView) rowView.findViewById(R.id.name_text_view);
            itemViewHolder.subtitleTextView = (TextView) rowView.findViewById(R.id.subname_text_view);
            itemViewHolder.amountTextView = (TextView) rowView.findViewById(R.id.amount_text_view);
            itemViewHolder.saleTextView = (TextView) rowView.findViewById(R.id.sales_text_view);
            itemViewHolder.warehouseTextView = (TextView) rowView.findViewById(R.id.warehouse_text_view);
            rowView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (RecommendedOrderItemViewHolder) rowView.getTag();
        }

        itemViewHolder.titleTextView.setText(rowObject.getTitle());
        itemViewHolder.subtitleTextView.setText(rowObject.getSubtitle());
        // Concatenating an empty string turns the value into text; an int passed straight to
        // setText would be read as a string resource id.
        itemViewHolder.amountTextView.setText(rowObject.getRecommendedAmount()+"");
        itemViewHolder.warehouseTextView.setText(rowObject.getWarehouseState()+"");
        itemViewHolder.saleTextView.setText(rowObject.getSale()+"");

        return rowView;
    }

    /**
     * Clears and refills the existing list instead of swapping the reference, then notifies
     * observers; an empty argument leaves the adapter with zero rows.
     */
    public void updateRecommendedOrderObjectList(ArrayList<RowRecommendedOrderObject> list) {
        mRecommendedOrderObjectList.clear();
        mRecommendedOrderObjectList.addAll(list);
        notifyDataSetChanged();
    }


    public void setMainOrderClickListener(View.OnClickListener mainOrderClickListener) {
        this.mainOrderClickListener = mainOrderClickListener;
    }

    public void submitMainOrder(Button button) {

    }

    public void setOrderClickListener(View.OnClickListener orderClickListener) {
        this.orderClickListener = orderClickListener;
    }
}
