package pl.selvalor.ksnaviconorders.pageadapter;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity;
import pl.selvalor.ksnaviconorders.fragment.DistributorItemListFragment;
import pl.selvalor.ksnaviconorders.fragment.OrderDetailsBaseFragment;
import pl.selvalor.ksnaviconorders.fragment.OrderDetailsFragment;
import pl.selvalor.ksnaviconorders.fragment.OrderItemAvailabilityFragment;
import pl.selvalor.ksnaviconorders.fragment.OrderItemListFragment;
import pl.selvalor.ksnaviconorders.fragment.OrderSupplierListFragment;

/**
 * Order detail tabs: header, items and availability, plus sub-orders and distributor items for
 * chain orders. Each page's fragment is kept in mFragments, indexed by position.
 */
public class OrderDetailsPagerAdapter extends FragmentPagerAdapter {

    private static final int DETAILS = 0;
    private static final int ITEMS = 1;
    private static final int AVAILABILITY = 2;
    private static final int SUB_ORDERS = 3;
    private static final int DISTRIBUTOR_ITEMS = 4;

    private static final int PAGES = 3;
    private static final int CHAIN_PAGES = 5;

    private OrderDetailsFragmentActivity mActivity;
    private Order mOrder;
    private boolean mIsReadOnly;
    private boolean mShowChainOrderPages;

    private OrderDetailsBaseFragment[] mFragments = new OrderDetailsBaseFragment[CHAIN_PAGES];

    public OrderDetailsPagerAdapter(OrderDetailsFragmentActivity activity, FragmentManager fm, Order order, boolean isReadOnly) {
        super(fm);
        mActivity = activity;
        mOrder = order;
        mIsReadOnly = isReadOnly;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment the FragmentManager already holds comes back without getItem; it gets the
        // current order too.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof OrderDetailsBaseFragment) {
            setItem(position, ((OrderDetailsBaseFragment) fragment).setOrder(mOrder));
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        if (position < 0 || position >= CHAIN_PAGES) {
            return null;
        }
        if (mFragments[position] == null) {
            OrderDetailsBaseFragment fragment;
            switch (position) {
                case DETAILS:
                    fragment = new OrderDetailsFragment();
                    break;
                case ITEMS:
                    fragment = new OrderItemListFragment();
                    break;
                case AVAILABILITY:
                    fragment = new OrderItemAvailabilityFragment();
                    break;
                case SUB_ORDERS:
                    fragment = new OrderSupplierListFragment();
                    break;
                default:
                    fragment = new DistributorItemListFragment();
                    break;
            }
            Bundle args = new Bundle();
            args.putInt(OrderDetailsBaseFragment.FRAGMENT_POSITION, position);
            args.putBoolean(OrderDetailsBaseFragment.IS_READ_ONLY, mIsReadOnly);
            fragment.setArguments(args);
            mFragments[position] = fragment.setOrder(mOrder);
        }
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mShowChainOrderPages ? CHAIN_PAGES : PAGES;
    }

    @Override
    public int getItemPosition(Object object) {
        // Chain pages that were hidden must leave the pager.
        if (!mShowChainOrderPages && (object == mFragments[SUB_ORDERS] || object == mFragments[DISTRIBUTOR_ITEMS])) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case DETAILS:
                return mActivity.getString(R.string.tab_name_details);
            case ITEMS:
                return mActivity.getString(R.string.orders_tab_name_items);
            case AVAILABILITY:
                return mActivity.getString(R.string.orders_tab_name_availability);
            case SUB_ORDERS:
                return mActivity.getString(R.string.tab_name_order_suppliers);
            case DISTRIBUTOR_ITEMS:
                return mActivity.getString(R.string.orders_tab_name_distributor_items);
            default:
                return null;
        }
    }

    /**
     * Called by the page fragments when their view is created, so the activity reaches the page
     * shown on screen.
     */
    public void setItem(int position, OrderDetailsBaseFragment fragment) {
        if (position >= 0 && position < CHAIN_PAGES) {
            mFragments[position] = fragment;
        }
    }

    public OrderItemListFragment getProductListFragment() {
        return (OrderItemListFragment) mFragments[ITEMS];
    }

    public OrderDetailsFragment getDetailsFragment() {
        return (OrderDetailsFragment) getItem(DETAILS);
    }

    public void showChainOrderPages(boolean show) {
        mShowChainOrderPages = show;
    }
}
