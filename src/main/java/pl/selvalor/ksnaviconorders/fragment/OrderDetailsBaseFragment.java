/*
 * Base for the order detail tabs. It holds the shared Order, a read-only flag and a new-status
 * value. Subclasses call onCreateFragmentView from their view creation, which reads the arguments
 * and lets a hosting OrderDetailsFragmentActivity set up the fragment and supply the order.
 */
package pl.selvalor.ksnaviconorders.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import pl.selvalor.ksandroidcommon.Ref;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity;

public abstract class OrderDetailsBaseFragment extends NaviconCommonFragment {

    public static final String FRAGMENT_POSITION = "FRAGMENT_POSITION";
    public static final String IS_READ_ONLY = "isReadOnly";
    protected DictionaryData mNewStatus;
    protected Order mOrder;
    private boolean mIsReadOnly;

    public abstract void refreshFragment();

    /**
     * Returns this for chaining. An order set here takes precedence over the one the activity
     * supplies, because that one is used only when mOrder is null.
     */
    public OrderDetailsBaseFragment setOrder(Order order) {
        mOrder = order;
        return this;
    }

    protected void onCreateFragmentView(Bundle bundle) {
        // get arguments
        Bundle args = getArguments();
        if (args != null) {
            // The flag defaults to false when the key is absent.
            mIsReadOnly = args.getBoolean(IS_READ_ONLY);
        }
        // let the hosting activity set up this fragment and supply the order
        if (args != null && args.containsKey(FRAGMENT_POSITION)) {
            int fragmentPos = args.getInt(FRAGMENT_POSITION);
            FragmentActivity activity = getActivity();

            // The instanceof test is false for null, so the explicit null check adds nothing
            // beyond readability.
            if (activity != null && activity instanceof OrderDetailsFragmentActivity) {
                Ref<Order> orderRef = new Ref<Order>();
                ((OrderDetailsFragmentActivity) activity).onCreateFragmentView(fragmentPos, this,
                        orderRef);
                // The activity's order fills the field only if none was set earlier through
                // setOrder.
                if (mOrder == null) mOrder = orderRef.get();
            }
        }
    }

    public DictionaryData getNewStatus() {
        return mNewStatus;
    }

    public boolean isReadOnly() {
        return mIsReadOnly;
    }
}
