/*
 * Supplies the four tabbed detail pages of a customer (basic data, relations, help data, basic
 * trade info) to a view pager and keeps them showing the current customer and its proposal data.
 * getItem builds each page once, giving it both objects, and remembers it in its own field.
 * instantiateItem hands the current customer to every fragment the pager receives, including ones
 * the FragmentManager already held. setCustomer and setCustomerProposal later push new objects to
 * the remembered pages, and the customer also decides whether the trade info tab at position 3 is
 * counted.
 */
package pl.selvalor.ksnaviconfiles.pageadapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentcustomer.CustomerBasicDataFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomer.CustomerBasicTradeInfoFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomer.CustomerDetailsBaseFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomer.CustomerHelpDataFragment;
import pl.selvalor.ksnaviconfiles.fragmentcustomer.CustomerRelationsFragment;

public class CustomerDetailsPagerAdapter extends FragmentPagerAdapter {

    private static final int BASIC_DATA_FRAGMENT = 0;
    private static final int RELATIONS_FRAGMENT = 1;
    private static final int HELP_DATA_FRAGMENT = 2;
    private static final int BASIC_TRADE_INFO_FRAGMENT = 3;

    private static final int PAGES = 4;

    /**
     * mCustomer drives both the page count and what each page shows; mCustomerProposalData is
     * handed to the pages alongside it.
     */
    private Customer mCustomer, mCustomerProposalData;
    private Context mContext;

    /**
     * Cached pages, null until getItem creates them; setCustomer and setCustomerProposal update
     * only the non-null ones.
     */
    private CustomerBasicDataFragment customerBasicDataFragment;
    private CustomerRelationsFragment customerRelationsFragment;
    private CustomerHelpDataFragment customerHelpDataFragment;
    private CustomerBasicTradeInfoFragment customerBasicTradeInfoFragment;

    public CustomerDetailsPagerAdapter(FragmentManager fm, Context context, Customer customer, Customer customerProposalData) {
        super(fm);
        mContext = context;
        mCustomer = customer;
        mCustomerProposalData = customerProposalData;
    }

    /**
     * Runs for every page the pager shows, so a fragment restored by the FragmentManager, which
     * never passes through getItem, still gets the current customer; it does not receive the
     * proposal data here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        if(fragment instanceof CustomerDetailsBaseFragment) {
            ((CustomerDetailsBaseFragment) fragment).setCustomer(mCustomer);
        }
        return fragment;
    }

    /**
     * setCustomer returns the fragment for chaining, and its result is cast back to the concrete
     * page type before the proposal data is set and the page is stored.
     */
    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case BASIC_DATA_FRAGMENT:
                if (customerBasicDataFragment == null) {
                    customerBasicDataFragment = (CustomerBasicDataFragment) new CustomerBasicDataFragment().setCustomer(mCustomer);
                    customerBasicDataFragment.setCustomerProposalData(mCustomerProposalData);
                }
                return customerBasicDataFragment;
            case RELATIONS_FRAGMENT:
                if (customerRelationsFragment == null) {
                    customerRelationsFragment = (CustomerRelationsFragment) new CustomerRelationsFragment().setCustomer(mCustomer);
                    customerRelationsFragment.setCustomerProposalData(mCustomerProposalData);
                }
                return customerRelationsFragment;
            case HELP_DATA_FRAGMENT:
                if (customerHelpDataFragment == null) {
                    customerHelpDataFragment = (CustomerHelpDataFragment) new CustomerHelpDataFragment().setCustomer(mCustomer);
                    customerHelpDataFragment.setCustomerProposalData(mCustomerProposalData);
                }
                return customerHelpDataFragment;
            case BASIC_TRADE_INFO_FRAGMENT:
                if (customerBasicTradeInfoFragment == null) {
                    customerBasicTradeInfoFragment = (CustomerBasicTradeInfoFragment) new CustomerBasicTradeInfoFragment().setCustomer(mCustomer);
                    customerBasicTradeInfoFragment.setCustomerProposalData(mCustomerProposalData);
                }
                return customerBasicTradeInfoFragment;
        }
        return null;
    }

    @Override
    public int getCount() {
        // Same rule as the creation pager: 4 tabs for an office customer with a group, otherwise
        // 3, which hides basic trade info at position 3.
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
     * Replaces the customer and, for each cached page, sets it and calls refreshView on the same
     * fragment through the chained return; getCount reads the new customer from then on, so the
     * office and group test follows it.
     */
    public void setCustomer(Customer customer) {
        mCustomer = customer;

        if(customerBasicDataFragment != null) {
            customerBasicDataFragment.setCustomer(mCustomer).refreshView();
        }

        if(customerRelationsFragment != null) {
            customerRelationsFragment.setCustomer(mCustomer).refreshView();
        }

        if(customerHelpDataFragment != null) {
            customerHelpDataFragment.setCustomer(mCustomer).refreshView();
        }

        if(customerBasicTradeInfoFragment != null) {
            customerBasicTradeInfoFragment.setCustomer(mCustomer).refreshView();
        }
    }

    /**
     * Replaces the proposal data on the adapter and on each cached page; unlike setCustomer it
     * calls no refreshView, and pages built later receive it from getItem.
     */
    public void setCustomerProposal(Customer customerProposal) {
        mCustomerProposalData = customerProposal;

        if(customerBasicDataFragment != null) {
            customerBasicDataFragment.setCustomerProposalData(mCustomerProposalData);
        }
        if(customerRelationsFragment != null) {
            customerRelationsFragment.setCustomerProposalData(customerProposal);
        }
        if(customerHelpDataFragment != null) {
            customerHelpDataFragment.setCustomerProposalData(customerProposal);
        }
        if(customerBasicTradeInfoFragment != null) {
            customerBasicTradeInfoFragment.setCustomerProposalData(customerProposal);
        }
    }
}
