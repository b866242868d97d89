/*
 * Supplies three tabbed detail pages of a supplier, held as a Customer, to a view pager: basic
 * data, relations and help data. getItem builds a new fragment on every call with the supplier
 * already set, and nothing is cached. instantiateItem sets the supplier again on each fragment the
 * pager receives.
 */
package pl.selvalor.ksnaviconfiles.pageadapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentsupplier.SupplierBasicDataFragment;
import pl.selvalor.ksnaviconfiles.fragmentsupplier.SupplierDetailsBaseFragment;
import pl.selvalor.ksnaviconfiles.fragmentsupplier.SupplierHelpDataFragment;
import pl.selvalor.ksnaviconfiles.fragmentsupplier.SupplierRelationsFragment;

public class SupplierDetailsPagerAdapter extends FragmentPagerAdapter {

    private static final int BASIC_DATA_FRAGMENT = 0;
    private static final int RELATIONS_FRAGMENT = 1;
    private static final int HELP_DATA_FRAGMENT = 2;
    private static final int PAGES = 3;

    private Customer mSupplier;
    private Context mContext;

    public SupplierDetailsPagerAdapter(FragmentManager fm, Context context, Customer supplier) {
        super(fm);
        mContext = context;
        mSupplier = supplier;
    }

    /**
     * Covers fragments restored by the FragmentManager, which skip getItem, so each shown page has
     * mSupplier set.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if(fragment instanceof SupplierDetailsBaseFragment) {
            ((SupplierDetailsBaseFragment) fragment).setSupplier(mSupplier);
        }
        return fragment;
    }

    /**
     * No cache is needed here: FragmentPagerAdapter calls this only when its FragmentManager holds
     * no fragment for the position, so a new fragment is made only for a position the manager does
     * not already hold.
     */
    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case BASIC_DATA_FRAGMENT:
                return new SupplierBasicDataFragment().setSupplier(mSupplier);
            case RELATIONS_FRAGMENT:
                return new SupplierRelationsFragment().setSupplier(mSupplier);
            case HELP_DATA_FRAGMENT:
                return new SupplierHelpDataFragment().setSupplier(mSupplier);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Fixed at three; unlike the customer details pager there is no trade info tab.
        return PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case BASIC_DATA_FRAGMENT:
                return mContext.getResources().getString(R.string.section_name_basic_data);
            case RELATIONS_FRAGMENT:
                return mContext.getResources().getString(R.string.section_name_relations);
            case HELP_DATA_FRAGMENT:
                return mContext.getResources().getString(R.string.section_name_help_data);
        }
        return mContext.getResources().getString(R.string.none);
    }
}
