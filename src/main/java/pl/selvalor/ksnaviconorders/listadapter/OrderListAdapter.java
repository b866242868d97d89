/*
 * Shows orders as rows with number, date, value, address, supplier, client, a coloured status and
 * optional markers. The constructor looks up four GUIDs in the "expsendinf" dictionary by entry
 * code. isOrderCancellable compares each order's expected sending info against those GUIDs, and
 * its result picks both the row's view type and whether the right arrow shows. A row's event
 * button opens the event's realization or details screen, depending on the event's state at click
 * time. The context is cast to Activity when inflating and when opening screens, so it must be
 * one.
 */
package pl.selvalor.ksnaviconorders.listadapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Locale;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.EventDAO;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.helper.AddressHelper;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.Right;
import pl.selvalor.ksnaviconorders.R;

public class OrderListAdapter extends BaseAdapter {

    private Context mContext;

    private ArrayList<Order> mOrderList;

    /**
     * View type values returned by getItemViewType; they must stay within 0 to getViewTypeCount()
     * - 1.
     */
    public static final int NON_CANCELLABLE_ORDER_ROW = 0;

    public static final int CANCELLABLE_ORDER_ROW = 1;

    /**
     * <p>
     * RelativeLayout for order status
     * </p>
     **/
    private RelativeLayout mOrderStatusLayout;

    /**
     * Each of these four GUIDs stays null if the dictionary has no entry with its code.
     */
    private String mSendLaterGuid = null;

    private String mDateGuid = null;

    private String mDoNotSendGuid = null;

    private String mSendAfterAcceptEventGuid = null;

    public OrderListAdapter(Context context, ArrayList<Order> orderList) {

        this.mContext = context;
        this.mOrderList = orderList;

        final ArrayList<DictionaryData> dictionaryDataList = new DictionaryDataDAO()
                .getDictionaryDataByDictShortcut("expsendinf");

        // An entry with a matching code overwrites its field, so if a code appears twice the later
        // entry wins. Entries with other codes are ignored.
        for (DictionaryData dictionaryData : dictionaryDataList) {
            if ("sendlater".equals(dictionaryData.getDictionaryEntryCode())) {
                mSendLaterGuid = dictionaryData.getGuid();
            } else if ("date".equals(dictionaryData.getDictionaryEntryCode())) {
                mDateGuid = dictionaryData.getGuid();
            } else if ("donotsend".equals(dictionaryData.getDictionaryEntryCode())) {
                mDoNotSendGuid = dictionaryData.getGuid();
            } else if ("afterevent".equals(dictionaryData.getDictionaryEntryCode())) {
                mSendAfterAcceptEventGuid = dictionaryData.getGuid();
            }
        }

    }

    /**
     * Splitting rows by cancellability means the list recycles a view only into a row of the same
     * type. Each call looks up both rights anew through isOrderCancellable.
     */
    @Override
    public int getItemViewType(int position) {
        Order order = mOrderList.get(position);
        if (isOrderCancellable(order))
            return CANCELLABLE_ORDER_ROW;
        return NON_CANCELLABLE_ORDER_ROW;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the constants 0 and 1.
        return 2;
    }

    @Override
    public int getCount() {
        return mOrderList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the order's own id rather than its position.
        return mOrderList.get(position).getId();
    }

    @Override
    public Object getItem(int position) {
        return mOrderList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            // The cast requires the adapter to be built with an Activity.
            final LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_order, parent, false);
        }

        final Order order = mOrderList.get(position);
        ActivityHelper.setTextViewText(convertView, R.id.order_number_text, order.getOrderNumber());
        ActivityHelper.setTextViewText(convertView,
                R.id.date_text,
                DateTimeHelper.parseDateToString(order.getOrderDate()));

        // Two decimals in the default locale, so 12.5 becomes "12.50" followed by the currency
        // string. The decimal separator follows the locale, for example a comma where the locale
        // uses one.
        final String value = String.format(Locale.getDefault(), "%1.2f %s", order.getTotalAfterDiscountValue(),
                mContext.getString(R.string.currency));
        ActivityHelper.setTextViewText(convertView, R.id.value_text, value);
        ActivityHelper.setTextViewText(convertView,
                R.id.address_text,
                AddressHelper.getFromattedAddress(order.getClient().getAddress()));

        // Each fill step sets visibility or text in both branches, because a recycled row still
        // carries the previous order's state.
        fillSupplierNameComponent(convertView, order);
        fillClientNameComponent(convertView, order);
        fillStatusComponent(convertView, order.getStatus());
        fillRightArrowComponent(convertView, order);
        fillForeignMarkLayoutComponent(convertView, order);
        fillRelizationInfoIcon(convertView, order);
        fillEventButton(convertView, order);

        return convertView;
    }

    /**
     * The icon shows only when the order has non-empty realization info.
     */
    private void fillRelizationInfoIcon(View convertView, Order order) {
        final ImageView relizationInfoIconImageView = (ImageView) convertView.findViewById(R.id.realization_info_icon);
        if (TextUtils.isEmpty(order.getRealizationInfo())) {
            relizationInfoIconImageView.setVisibility(View.GONE);
        } else {
            relizationInfoIconImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new click listener, capturing this order's event GUID, replaces the old one on every bind.
     * The button is hidden when the order has no event GUID.
     */
    private void fillEventButton(View convertView, Order order) {
        final Button eventListButton = (Button) convertView.findViewById(R.id.event_button);
        String eventGuid = order.getEventGuid();
        if (TextUtils.isEmpty(order.getEventGuid())) {
            eventListButton.setVisibility(View.GONE);
        } else {
            eventListButton.setVisibility(View.VISIBLE);
            eventListButton.setOnClickListener(getEventButtonClickListener(eventGuid));
        }
    }

    private void fillForeignMarkLayoutComponent(View convertView, Order order) {
        final RelativeLayout foreignMarkLayout = (RelativeLayout) convertView.findViewById(R.id.order_foreign_mark);
        // Only orders whose property equals PROPERTY_FOREIGN show the foreign mark.
        if (order.getOrderProperty() == Order.PROPERTY_FOREIGN) {
            foreignMarkLayout.setVisibility(View.VISIBLE);
        } else {
            foreignMarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "name ext (freeze)", leaving out empty parts. For example, name "A", an empty
     * extension and freeze category "X" give "A (X)".
     */
    private void fillClientNameComponent(View convertView, Order order) {
        final Customer client = order.getClient();
        final String nameExt = client.getNameExt();
        final String freezeCategory = client.getFreezeCategory().getDictionaryEntry();

        StringBuilder nameExtFreeze = new StringBuilder();

        nameExtFreeze.append(client.getName());
        if (!TextUtils.isEmpty(nameExt)) {
            nameExtFreeze.append(" " + nameExt);
        }

        if (!TextUtils.isEmpty(freezeCategory)) {
            nameExtFreeze.append(String.format(" (%s)", freezeCategory));
        }

        ActivityHelper.setTextViewText(convertView, R.id.contrahent_name_text, nameExtFreeze.toString());
    }

    /**
     * Shows the localized label, a colon and the supplier's full name.
     */
    private void fillSupplierNameComponent(View convertView, Order order) {
        String mainSupplierLabel = mContext.getString(R.string.main_supplier);
        ActivityHelper.setTextViewText(convertView, R.id.main_supplier_text,
                String.format("%s: %s", mainSupplierLabel, order.getSupplier().getFullName()));
    }

    /**
     * Stores the row's status layout in the field before the switch, because
     * setStatusViewBackground paints whatever that field holds. The text is the status
     * abbreviation and the colour is chosen by entry code; unknown codes get the error colour.
     */
    private void fillStatusComponent(View convertView, DictionaryData status) {
        mOrderStatusLayout = (RelativeLayout) convertView.findViewById(R.id.order_status_layout);
        ActivityHelper.setTextViewText(convertView, R.id.order_status_text, status.getDictionaryEntryAbbreviation());
        switch (status.getDictionaryEntryCode()) {
            case "open":
                setStatusViewBackground(R.color.open_status_color);
                break;
            case "bufferedsew":
                setStatusViewBackground(R.color.buffered_sew_status_color);
                break;
            case "error":
                setStatusViewBackground(R.color.error_status_color);
                break;
            case "rejected":
                setStatusViewBackground(R.color.rejected_status_color);
                break;
            case "sent":
                setStatusViewBackground(R.color.sent_status_color);
                break;
            case "accepted":
                setStatusViewBackground(R.color.accepted_status_color);
                break;
            case "canceled":
                setStatusViewBackground(R.color.canceled_status_color);
                break;
            case "onrealization":
                setStatusViewBackground(R.color.on_realization_status_color);
                break;
            case "realized":
                setStatusViewBackground(R.color.realized_status_color);
                break;
            case "held":
                setStatusViewBackground(R.color.held_status_color);
                break;
            case "received":
                setStatusViewBackground(R.color.received_status_color);
                break;
            case "partiallyrealized":
                setStatusViewBackground(R.color.partially_realized_status_color);
                break;
            case "onrealizationbysupplier":
                setStatusViewBackground(R.color.on_realization_by_supplier_status_color);
                break;
            default:
                setStatusViewBackground(R.color.error_status_color);
                break;
        }

    }

    /**
     * Uses the same test as getItemViewType, so the arrow shows exactly on rows of the cancellable
     * type.
     */
    private void fillRightArrowComponent(View convertView, Order order) {
        ImageView rightArrowIconImageView = (ImageView) convertView.findViewById(R.id.right_arrow_icon);
        if (isOrderCancellable(order))
            rightArrowIconImageView.setVisibility(View.VISIBLE);
        else
            rightArrowIconImageView.setVisibility(View.GONE);
    }

    /**
     * Cancellable means not foreign, holding the right for the order kind (ORDSTDUPD for non-chain
     * orders, ORDNETUPD for chain orders), and a status of open, or accepted with one of the four
     * expected-sending GUIDs. For example, an accepted chain order with the sendlater GUID is
     * cancellable only if ORDNETUPD is present. Both rights are fetched anew on every call.
     */
    private boolean isOrderCancellable(Order order) {
        final String status = order.getStatus().getDictionaryEntryCode();
        final boolean isForeignOrder = order.getOrderProperty() == Order.PROPERTY_FOREIGN;

        Right rightStandard = new RightDAO().getRighByShortcut("ORDSTDUPD");
        Right rightNet = new RightDAO().getRighByShortcut("ORDNETUPD");
        boolean isChainOreder = order.isChainOrder();

        boolean standardRightCondition = (rightStandard != null && !isChainOreder);
        boolean netRightCondition = (rightNet != null && isChainOreder);

        final String expectedSendingInfoGuid = order.getExpectedSendingInfoGuid();

        // equals is called on the stored GUIDs, so a null expected-sending GUID on the order just
        // fails each match.
        return !isForeignOrder && (standardRightCondition || netRightCondition)
                && (status.equals("open") || (status.equals("accepted")
                && (mSendLaterGuid.equals(expectedSendingInfoGuid) || mDateGuid.equals(expectedSendingInfoGuid)
                || mDoNotSendGuid.equals(expectedSendingInfoGuid)
                || mSendAfterAcceptEventGuid.equals(expectedSendingInfoGuid))));
    }

    /**
     * Set background color for status view
     *
     * @param color color resource id
     */
    private void setStatusViewBackground(int color) {
        // Paints the layout stored by the latest fillStatusComponent call, so it must follow that
        // call for the same row.
        mOrderStatusLayout.setBackgroundResource(color);
    }

    /**
     * Swaps the reference only; rows refresh after notifyDataSetChanged.
     */
    public void setOrderList(ArrayList<Order> orderList) {
        this.mOrderList = orderList;
    }

    /**
     * The event is loaded when the button is clicked, not when the row is bound. If no event is
     * found, the click does nothing.
     */
    private View.OnClickListener getEventButtonClickListener(final String eventGuid) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDAO eventDao = new EventDAO();
                Event event = eventDao.getFullEventByGuid(eventGuid);

                Activity activity = (Activity) mContext;
                if (event != null && event.isEventAtRealization()) {
                    NaviconActivityManager.getInstance().showEventRealizationActivity(activity, eventGuid);
                } else if (event != null) {
                    NaviconActivityManager.getInstance().showEventDetailsActivity(activity, eventGuid);
                }
            }
        };
    }

}
