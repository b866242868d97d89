/*
 * Supplies the four list tabs of the files screen (customers, groups, suppliers, goods) to a view
 * pager at fixed positions 0 to 3. Each list fragment is created lazily by getItem and stored in
 * an array, and instantiateItem also records any fragment the FragmentManager returns for a
 * position whose slot is still empty, so the array holds the fragment actually shown. The tab
 * count is always four.
 */
package pl.selvalor.ksnaviconfiles.pageadapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.action.CustomerGroupAction;
import pl.selvalor.ksnaviconfiles.fragmentlist.CustomerListFragment;
import pl.selvalor.ksnaviconfiles.fragmentlist.GroupListFragment;
import pl.selvalor.ksnaviconfiles.fragmentlist.ItemListFragment;
import pl.selvalor.ksnaviconfiles.fragmentlist.SupplierListFragment;

public class FilesPagerAdapter extends FragmentPagerAdapter {

    private static final int CUSTOMER_LIST = 0;
    private static final int GROUP_LIST = 1;
    private static final int SUPPLIER_LIST = 2;
    private static final int ITEMS_LIST = 3;

    private static final int PAGES = 4;
    /**
     * Indexed by the position constants; a slot keeps the first fragment stored in it and is never
     * replaced.
     */
    private Fragment[] mFragments;

    private Context mContext;

    public FilesPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mFragments = new Fragment[PAGES];
        mContext = context;
    }

    /**
     * After a restore the FragmentManager hands back its saved fragment without calling getItem,
     * so this is where such fragments enter the cache.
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
            case CUSTOMER_LIST:
                if(mFragments[CUSTOMER_LIST] == null) {
                    mFragments[CUSTOMER_LIST] = new CustomerListFragment();
                    Bundle args = new Bundle();
                    // The customer list gets its mode as an argument under the key
                    // customerListMode, set here to FILES_READ_CUSTOMER_MODE.
                    args.putInt("customerListMode", CustomerListFragment.FILES_READ_CUSTOMER_MODE);
                    mFragments[CUSTOMER_LIST].setArguments(args);
                }
                return mFragments[CUSTOMER_LIST];
            case GROUP_LIST:
                if(mFragments[GROUP_LIST] == null) {
                    // The group list receives a new CustomerGroupAction through its constructor
                    // rather than through arguments.
                    mFragments[GROUP_LIST] = new GroupListFragment(new CustomerGroupAction());
                }
                return mFragments[GROUP_LIST];
            case SUPPLIER_LIST:
                if(mFragments[SUPPLIER_LIST] == null) {
                    mFragments[SUPPLIER_LIST] = new SupplierListFragment();
                }
                return mFragments[SUPPLIER_LIST];
            case ITEMS_LIST:
                if(mFragments[ITEMS_LIST] == null) {
                    mFragments[ITEMS_LIST] = new ItemListFragment();
                }
                return mFragments[ITEMS_LIST];
        }
        return null;
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case CUSTOMER_LIST:
                return mContext.getResources().getString(R.string.tab_name_customers);
            case GROUP_LIST:
                return mContext.getResources().getString(R.string.tab_name_groups);
            case SUPPLIER_LIST:
                return mContext.getResources().getString(R.string.tab_name_suppliers);
            case ITEMS_LIST:
                return mContext.getResources().getString(R.string.tab_name_goods);
        }
        // Positions outside 0 to 3 get the none string as their title.
        return mContext.getResources().getString(R.string.none);
    }
}
