package pl.selvalor.ksnaviconorders.promotion;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.OrderItemPromotionAction;
import pl.selvalor.ksnaviconorders.R;

/**
 * Adapter of the additional discounts dialog of an order item. Every additional action gets a
 * description row and, when the dialog is not read-only, the options to remove it from this item
 * or from the whole order.
 */
public class AdditionalPromotionOptionsDialogAdapter extends BaseAdapter {

    public interface RemovePromotionListener {
        void removeAdditionalPromotion(OrderItem orderItem, OrderItemPromotionAction orderItemPromotionAction, boolean removePromotionProduct);
    }

    private static final int OPTION_DESCRIPTION = 0;
    private static final int OPTION_REMOVE_ITEM = 1;
    private static final int OPTION_REMOVE_PROMOTION = 2;

    private Context mContext;
    private boolean mIsReadOnly;
    private ArrayList<OrderItemPromotionAction> mActions;
    private OrderItem mOrderItem;
    private RemovePromotionListener mRemovePromotionListener;
    private AppCompatDialog mDialog;

    public AdditionalPromotionOptionsDialogAdapter(Context context, boolean isReadOnly, ArrayList<OrderItemPromotionAction> actions, OrderItem orderItem) {
        mContext = context;
        mIsReadOnly = isReadOnly;
        mActions = actions != null ? actions : new ArrayList<OrderItemPromotionAction>();
        mOrderItem = orderItem;
    }

    public void setRemovePromotionListener(RemovePromotionListener removePromotionListener) {
        mRemovePromotionListener = removePromotionListener;
    }

    public void setDialogReference(AppCompatDialog dialog) {
        mDialog = dialog;
    }

    private int getRowsPerAction() {
        return mIsReadOnly ? 1 : 3;
    }

    @Override
    public int getCount() {
        return mActions.size() * getRowsPerAction();
    }

    @Override
    public Object getItem(int position) {
        return mActions.get(position / getRowsPerAction());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return position % getRowsPerAction() != OPTION_DESCRIPTION;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        final OrderItemPromotionAction action = (OrderItemPromotionAction) getItem(position);
        final int option = position % getRowsPerAction();
        View view;

        if (option == OPTION_DESCRIPTION) {
            view = inflater.inflate(R.layout.row_promotion_description, parent, false);
            String description = action.getPromotionAction() != null ? action.getPromotionAction().toString() : "";
            String name = action.getPromotionAction() != null ? action.getPromotionAction().getPromotionName() : null;
            ((TextView) view.findViewById(R.id.promotionOptionDescriptionTextView))
                    .setText(name != null ? String.format("%s: %s", name, description) : description);
            return view;
        }

        view = inflater.inflate(R.layout.row_promotion_option, parent, false);
        ((TextView) view.findViewById(R.id.promotionOptionTextView)).setText(mContext.getResources().getString(
                option == OPTION_REMOVE_ITEM ? R.string.promotion_option_remove_item : R.string.promotion_option_remove_promotion));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemovePromotionListener != null) {
                    mRemovePromotionListener.removeAdditionalPromotion(mOrderItem, action, option == OPTION_REMOVE_PROMOTION);
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return view;
    }
}
