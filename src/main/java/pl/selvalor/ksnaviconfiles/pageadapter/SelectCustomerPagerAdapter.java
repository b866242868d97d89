/*
 * Supplies the two tabs of the customer picker, nearby and all customers, to a view pager. Both
 * list fragments are built lazily with the same action and the same two lists of customer GUIDs.
 * They are cached in an array that instantiateItem also fills with fragments the FragmentManager
 * already holds.
 */
package pl.selvalor.ksnaviconfiles.pageadapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.action.NaviconAction;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentcustomerfororder.AllCustomerListFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomerfororder.NearbyCustomerListFragment;

/**
 * Pager adapter with two tabs: nearby customers and all customers.
 */
public class SelectCustomerPagerAdapter extends FragmentPagerAdapter {

    /**
     * Public so callers can refer to a tab by position; each value is also an index into
     * mFragments.
     */
    public static final int NEARBY_CUSTOMER_LIST = 0;
    public static final int ALL_CUSTOMER_LIST = 1;

    private static final int PAGES = 2;
    private Fragment[] mFragments;

    private Context mContext;

    private NaviconAction mAction;
    /**
     * The same list references go to both fragments; this adapter neither copies nor reads them.
     */
    private ArrayList<String> mCustomerGuids, mExcludingCustomerGuids;

    public SelectCustomerPagerAdapter(FragmentManager fm, Context context, NaviconAction action, ArrayList<String> customerGuids, ArrayList<String> excludingCustomerGuids) {
        super(fm);
        mFragments = new Fragment[PAGES];
        mAction = action;
        mContext = context;
        mCustomerGuids = customerGuids;
        mExcludingCustomerGuids = excludingCustomerGuids;
    }
    /**
     * Fills an empty cache slot with whatever fragment the pager returns, including a restored one
     * that never went through getItem; a filled slot is left alone.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if(fragment instanceof Fragment && mFragments[position] == null) {
            mFragments[position] = (Fragment) fragment;
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case NEARBY_CUSTOMER_LIST:
                if(mFragments[NEARBY_CUSTOMER_LIST] == null) {
                    mFragments[NEARBY_CUSTOMER_LIST] = new NearbyCustomerListFragment(mAction, mCustomerGuids, mExcludingCustomerGuids);
                }
                return mFragments[NEARBY_CUSTOMER_LIST];
            case ALL_CUSTOMER_LIST:
                if(mFragments[ALL_CUSTOMER_LIST] == null) {
                    mFragments[ALL_CUSTOMER_LIST] = new AllCustomerListFragment(mAction, mCustomerGuids, mExcludingCustomerGuids);
                }
                return mFragments[ALL_CUSTOMER_LIST];
        }
        // Positions other than 0 and 1 yield null.
        return null;
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case NEARBY_CUSTOMER_LIST:
                return mContext.getResources().getString(R.string.tab_nearby_customers);
            case ALL_CUSTOMER_LIST:
                return mContext.getResources().getString(R.string.tab_all_customers);
        }
        // Any other position gets the none string.
        return mContext.getResources().getString(R.string.none);
    }
}
