/*
 * Binds each sub-order to a row that shows the client's name, address and territorial code, plus a
 * quantity field holding the amount of the sub-order's first order item. Rows are recycled through
 * a ViewHolder kept as the row view's tag. On each bind the holder's old text watcher is removed
 * before the text is set, and then the holder goes to the activity. The quantity field's touch,
 * click and focus listeners keep the system keyboard hidden and show the activity's custom
 * keyboard. They also lock list scrolling while the field has focus and save the sub-orders when
 * focus leaves.
 */
package pl.selvalor.ksnaviconorders.listadapter;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.activity.OrderItemDividerActivity;

/*
 * Adapter class for showing list of order items.
 */
public class OrderItemDividerListAdapter extends BaseAdapter {

    /*
     * What happens when view changes its focus?
     */
    public interface ListAdapterListener {

        /*
         * Called when some view (quantity edit text) changes its focus.
         *
         * @param position view position in the List
         * @param view     view that has changed its focus
         * @param hasFocus true, if it has focus now
         */
        public void onFocusChange(int position, View view, boolean hasFocus);

    }

    /**
     * Per-row state kept as the row view's tag. itemPosition and orderItem are overwritten on
     * every bind, so the listeners made at inflation read the row's current data. The fields are
     * public so the activity can read and set them when it registers its watcher.
     */
    public class ViewHolder {
        public EditText quantityEditText;
        public TextWatcher quantityEditTextWatcher;
        public int itemPosition;
        public OrderItem orderItem;
        public boolean isTextWatcherEnabled = true;
    }

    private static final int POSITION_UNDEFINED = -1;

    private ArrayList<Order> mSubOrderList;
    private Context mContext;
    private ListAdapterListener mListener;
    private Handler mHandler;
    /**
     * Set to the row's position each time a quantity field loses focus, and stays -1 until the
     * first focus loss.
     */
    private int lastWorkedOnPosition = POSITION_UNDEFINED;
    private boolean mIsReadOnly;
    private OrderItemDividerActivity mProductDividerActivity;

    /**
     * The activity serves as the Context for inflating and hiding the keyboard, and also receives
     * the scroll, keyboard and save calls. new Handler() binds to the looper of the thread that
     * builds the adapter, so posted runnables run on that thread.
     */
    public OrderItemDividerListAdapter(final OrderItemDividerActivity context, final ListAdapterListener listener,
                                       ArrayList<Order> subOrderList,
                                       boolean isReadOnly) {
        this.mContext = context;
        this.mListener = listener;
        this.mProductDividerActivity = context;
        this.mSubOrderList = subOrderList;
        mHandler = new Handler();
        mIsReadOnly = isReadOnly;
    }

    @Override
    public int getCount() {
        return mSubOrderList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a slot and not a particular sub-order.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mSubOrderList.get(position);
    }

    /**
     * Only the reference is swapped and nothing is copied; rows redraw only after
     * notifyDataSetChanged.
     */
    public void setSubOrderList(ArrayList<Order> subOrderList) {
        this.mSubOrderList = subOrderList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Customer client = mSubOrderList.get(position).getClient();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_client_in_divider, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.quantityEditText = (EditText) convertView.findViewById(R.id.quantityEditText);
            viewHolder.quantityEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            // Listeners are attached once per inflated view, not on every bind; they reach the
            // row's data through the holder.
            registerEditTextListeners(viewHolder);

            convertView.setTag(viewHolder);
        }

        fillNameComponent(convertView, client);
        fillAddressComponent(convertView, client);
        fillTerritorialCodeComponent(convertView, client);

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.itemPosition = position;
        // Only the first order item of each sub-order is shown and edited, so each sub-order needs
        // at least one item or get(0) throws.
        viewHolder.orderItem = mSubOrderList.get(position).getOrderItems().get(0);

        // Detaching the previous watcher before setText stops the text of the new row from
        // reaching a watcher built for the row's earlier binding.
        if (viewHolder.quantityEditTextWatcher != null) {
            viewHolder.quantityEditText.removeTextChangedListener(viewHolder.quantityEditTextWatcher);
        }

        // For example position 3 gets the tag "row3", which names the field by its list position.
        final String tag = "row" + position;
        viewHolder.quantityEditText.setTag(tag);
        viewHolder.quantityEditText.setHint("0");
        viewHolder.quantityEditText.setEnabled(!mIsReadOnly);
        // An amount of 0 leaves the text empty so the "0" hint shows; an amount of 5 shows "5".
        viewHolder.quantityEditText.setText(viewHolder.orderItem.getOrderAmount() == 0
                ? "" : Integer.toString(viewHolder.orderItem.getOrderAmount()));

        // Runs after setText, so the watcher the activity attaches does not see the programmatic
        // fill.
        mProductDividerActivity.registerTextWatcherForQuantityEditText(viewHolder, convertView);

        return convertView;
    }


    /**
     * Name and extension are joined by one space; with no extension the result is the name
     * followed by a trailing space.
     */
    private void fillNameComponent(View convertView, Customer customer) {
        String name = customer.getName();
        final String customerName = String.format(
                "%s %s",
                TextUtils.isEmpty(name) ? "" : name,
                (!TextUtils.isEmpty(customer.getNameExt())) ? customer.getNameExt() : "");
        TextView nameView = (TextView) convertView.findViewById(R.id.customer_name);
        nameView.setText(customerName);
    }

    /**
     * Builds "zip city, street flat"; empty parts become blank but the separators stay, so a
     * missing flat number leaves a trailing space.
     */
    private void fillAddressComponent(View convertView, Customer customer) {
        final Address address = customer.getAddress();
        final String addressText =
                String.format("%s %s, %s %s",
                        (TextUtils.isEmpty(address.getZipCode())) ? "" : address.getZipCode(),
                        (TextUtils.isEmpty(address.getCity())) ? "" : address.getCity(),
                        (TextUtils.isEmpty(address.getStreet())) ? "" : address.getStreet(),
                        (!TextUtils.isEmpty(address.getFlatNumber())) ? address.getFlatNumber() : "");

        TextView addressView = (TextView) convertView.findViewById(R.id.customer_address);
        addressView.setText(addressText);
    }

    private void fillTerritorialCodeComponent(View convertView, Customer customer) {
        final String cityCode = customer.getTerritorialDivisionDictionary().getDictionaryEntry();
        TextView customerCityCodeView = (TextView) convertView.findViewById(R.id.customer_city_code);
        customerCityCodeView.setText(cityCode);
    }


    /**
     * Register listeners for EditText.
     *
     * @param holder to query for view references and information (like position)
     */
    private void registerEditTextListeners(final ViewHolder holder) {
        // Both gaining and losing focus report to the listener and hide the soft keyboard. Gaining
        // focus locks scrolling and puts the cursor at the end of the text. Losing focus unlocks
        // scrolling, saves the sub-orders and records the position.
        holder.quantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, final boolean hasFocus) {
                final EditText quantityEditText = holder.quantityEditText;
                mListener.onFocusChange(holder.itemPosition, v, hasFocus);
                ActivityHelper.hideSoftKeyboard(mContext, v);
                if (hasFocus) {
                    mProductDividerActivity.setListViewScrollDisabled(true);
                    quantityEditText.setSelection(quantityEditText.length());
                } else {
                    mProductDividerActivity.setListViewScrollDisabled(false);
                    // Saves every time a row loses focus, including a row that lost focus before.
                    mProductDividerActivity.saveSubOrders();
                    lastWorkedOnPosition = holder.itemPosition;
                }
            }

        });

        // The focus request is posted so it runs after the current click handling has finished,
        // once the custom keyboard has been asked to show.
        holder.quantityEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProductDividerActivity.showCustomKeyboard();

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.quantityEditText.requestFocusFromTouch();
                    }
                });
            }
        });

        holder.quantityEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final EditText quantityEditText = (EditText) v;

                // ACTION_UP is passed to the EditText's own handling inside
                // forceHideKeyboardOnEditTextTouch. All actions are consumed so the default touch
                // behaviour does not run.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    forceHideKeyboardOnEditTextTouch(v, event);
                    // performClick runs the click listener above, which shows the custom keyboard
                    // and requests focus.
                    quantityEditText.performClick();
                    return true;
                }

                return true;
            }
        });
    }


    /**
     * Force keyboard not to be shown on screen on edit text touch.
     * Keep focus and cursor logic as it was before.
     *
     * @param v     edit text
     * @param event touch event
     */
    private void forceHideKeyboardOnEditTextTouch(View v, MotionEvent event) {
        // With the input type set to TYPE_NULL, the EditText's own touch handling moves focus and
        // the cursor without opening the soft keyboard. The original type must be restored right
        // after onTouchEvent so typing still works.
        EditText edittext = (EditText) v;
        int inType = edittext.getInputType();
        edittext.setInputType(InputType.TYPE_NULL);
        edittext.onTouchEvent(event);
        edittext.setInputType(inType);
        // Selection and a visible cursor are turned back on after the input type is restored.
        edittext.setTextIsSelectable(true);
        edittext.setCursorVisible(true);
    }

}
