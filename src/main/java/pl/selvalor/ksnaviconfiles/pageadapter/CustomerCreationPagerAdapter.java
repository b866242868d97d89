/*
 * Supplies the tabbed pages of the customer creation screen to a view pager: basic data,
 * relations, help data and basic trade info, at fixed positions 0 to 3. Each page fragment is
 * built lazily on its first getItem call, given the screen mode once, and kept in an array so
 * doAction can later forward an action to every page built so far. The customer passed in decides
 * the tab count, so the fourth tab shows only for an office customer that has a group.
 */
package pl.selvalor.ksnaviconfiles.pageadapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerCreationBaseFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerCreationBasicDataFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerCreationBasicTradeInfoFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerCreationHelpDataFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerCreationRelationsFragment;
import pl.selvalor.ksnaviconfiles.interfaces.UniversalCommunicator;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class CustomerCreationPagerAdapter extends FragmentPagerAdapter implements UniversalCommunicator {

    /**
     * Positions are public and also serve as indexes into mFragments, so each must stay below
     * PAGES, and their order here is the tab order.
     */
    public final static int BASIC_DATA_FRAGMENT = 0;
    public final static int RELATIONS_FRAGMENT = 1;
    public final static int HELP_DATA_FRAGMENT = 2;
    public final static int BASIC_TRADE_INFO_FRAGMENT = 3;

    private final static int PAGES = 4;
    private int mMode;
    private Customer mCustomer;
    /**
     * One slot per position; a slot stays null until getItem builds that page.
     */
    private CustomerCreationBaseFragment[] mFragments;

    private Context mContext;

    public CustomerCreationPagerAdapter(FragmentManager fm, Context context, int mode, Customer customer) {
        super(fm);

        mFragments = new CustomerCreationBaseFragment[PAGES];
        mContext = context;
        mMode = mode;
        mCustomer = customer;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when its FragmentManager holds no fragment for
        // that position, so this cache fills only with fragments built by this adapter instance.
        switch(position) {
            case BASIC_DATA_FRAGMENT:
                if(mFragments[BASIC_DATA_FRAGMENT] == null) {
                    mFragments[BASIC_DATA_FRAGMENT] = new CustomerCreationBasicDataFragment();
                    mFragments[BASIC_DATA_FRAGMENT].setMode(mMode);
                }
                return mFragments[BASIC_DATA_FRAGMENT];
            case RELATIONS_FRAGMENT:
                if(mFragments[RELATIONS_FRAGMENT] == null) {
                    mFragments[RELATIONS_FRAGMENT] = new CustomerCreationRelationsFragment();
                    mFragments[RELATIONS_FRAGMENT].setMode(mMode);
                }
                return mFragments[RELATIONS_FRAGMENT];
            case HELP_DATA_FRAGMENT:
                if(mFragments[HELP_DATA_FRAGMENT] == null) {
                    mFragments[HELP_DATA_FRAGMENT] = new CustomerCreationHelpDataFragment();
                    mFragments[HELP_DATA_FRAGMENT].setMode(mMode);
                }
                return mFragments[HELP_DATA_FRAGMENT];
            case BASIC_TRADE_INFO_FRAGMENT:
                if(mFragments[BASIC_TRADE_INFO_FRAGMENT] == null) {
                    mFragments[BASIC_TRADE_INFO_FRAGMENT] = new CustomerCreationBasicTradeInfoFragment();
                    mFragments[BASIC_TRADE_INFO_FRAGMENT].setMode(mMode);
                }
                return mFragments[BASIC_TRADE_INFO_FRAGMENT];
        }
        // Positions outside 0 to 3 yield null.
        return null;
    }

    @Override
    public int getCount() {
        // Example: an office customer with a group gives 4 tabs; any other customer gives 3, so
        // position 3 (basic trade info) is never requested. mCustomer must be non-null here.
        if(mCustomer.isOffice() && mCustomer.getGroup() != null) {
            return PAGES;
        }
        return PAGES - 1;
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
            case BASIC_TRADE_INFO_FRAGMENT:
                return mContext.getResources().getString(R.string.section_name_basic_trade_info);
        }
        return mContext.getResources().getString(R.string.none);
    }

    /**
     * Forwards the action and its args in array order to each page built so far; pages not yet
     * created are skipped and do not receive it later.
     */
    @Override
    public void doAction(int action, Object args) {
        for(int i = 0; i < mFragments.length; i++) {
            if(mFragments[i] != null) {
                mFragments[i].doAction(action, args);
            }
        }
    }
}
