/*
 * Shows one summary row per kind of data related to a supplier (addresses, contacts, related
 * customers, categories, orders, groups). Each row's count comes from a DAO queried with the
 * supplier guid and is shown as text built by ConvertHelper. A row with a count above zero is
 * highlighted and gets the shared click listener. That listener uses the id of the tapped view's
 * parent to choose a method that opens the matching list, either through NaviconActivityManager or
 * by starting an activity with the guid and the supplier name.
 */
package pl.selvalor.ksnaviconfiles.fragmentsupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.ConvertHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.dao.AddressDAO;
import pl.selvalor.ksnaviconcommon.dao.CategoryDAO;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.helper.ColorHelper;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.CustomerListActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerRelationListActivity;
import pl.selvalor.ksnaviconfiles.activity.GroupListActivity;

public class SupplierRelationsFragment extends SupplierDetailsBaseFragment
{
    /**
     * Copied from mSupplier in onCreateView before any fill method runs; the DAO queries and
     * doShowOrders read it.
     */
    private String mSupplierGuid;

    /**
     * One instance serves every row; it is attached to each row's secondPartOfTheRow view, and the
     * branch is chosen by that view's parent id, so the view must be a direct child of the view
     * carrying the row id. A parent id with no branch does nothing.
     */
    private View.OnClickListener relationClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            View parentView = (View)v.getParent();
            int id = parentView.getId();

            if (id == R.id.addresses)
            {
                doShowAddresses();

            } else if (id == R.id.contacts)
            {
                doShowContacts();

            } else if (id == R.id.relations)
            {
                doShowCustomers();

            } else if (id == R.id.groups)
            {
                doCustomerGroups();

            } else if (id == R.id.categorizations)
            {
                doShowCategories();

            } else if (id == R.id.orders)
            {
                doShowOrders();
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layoutView = inflater.inflate(R.layout.fragment_supplier_relations, container, false);
        // Must come before the fill calls, which pass mSupplierGuid to the DAOs.
        mSupplierGuid = mSupplier.getGuid();
        fillAddressesComponent(layoutView);
        fillContactsComponent(layoutView);
        fillRelationsWithSuppliersComponent(layoutView);
        fillCategorizationComponent(layoutView);
        fillOrdersComponent(layoutView);
        fillGroupsComponent(layoutView);

        return layoutView;
    }


    /**
     * Passing true gives the tappable part of the row the enabled background; rows with a zero
     * count never reach this and keep the layout's colors.
     */
    private void colorEnableRow(View layoutView, int rowId)
    {
        View secondPartView = layoutView.findViewById(rowId).findViewById(R.id.secondPartOfTheRow);
        ColorHelper.setRowBackgroundColor(getActivity(), secondPartView, true);
    }


    private void fillAddressesComponent(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.addresses, R.id.titleTextView, R.string.details_addresses);
        // A zero count leaves the row without a listener or highlight, so tapping it does nothing;
        // the value text below is still set for every count, zero included.
        int addressCount = new AddressDAO().getAddressesCount(mSupplierGuid);
        if (addressCount > 0)
        {
            initRelationClickListener(layoutView, R.id.addresses);
            colorEnableRow(layoutView, R.id.addresses);
        }

        // The count and this row's string array of word forms go to ConvertHelper, which returns
        // the displayed text; each row passes its own array.
        String addressCountString = ConvertHelper.getQuantityStringForm(addressCount,
                getResources().getStringArray(R.array.countFormsAddress));
        ActivityHelper.setTextViewText(layoutView, R.id.addresses, R.id.valueTextView, addressCountString);
    }


    private void fillContactsComponent(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.contacts, R.id.titleTextView, R.string.details_contacts);
        // Same pattern as the addresses row: query, enable only when positive, then show the count
        // text.
        int contactsCount = new ContactDAO().getCustomerContactsCount(mSupplierGuid);
        if (contactsCount > 0)
        {
            initRelationClickListener(layoutView, R.id.contacts);
            colorEnableRow(layoutView, R.id.contacts);
        }

        String contacstCountString = ConvertHelper.getQuantityStringForm(contactsCount,
                getResources().getStringArray(R.array.countFormsContacts));
        ActivityHelper.setTextViewText(layoutView, R.id.contacts, R.id.valueTextView, contacstCountString);
    }


    private void fillRelationsWithSuppliersComponent(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.relations, R.id.titleTextView, R.string.details_relations_with_clients);
        int customersCount = new ClientSupplierRelationDAO().getSupplierRelatedCustomersCount(mSupplierGuid);
        if (customersCount > 0)
        {
            initRelationClickListener(layoutView, R.id.relations);
            colorEnableRow(layoutView, R.id.relations);
        }

        String customersCountString = ConvertHelper.getQuantityStringForm(customersCount,
                getResources().getStringArray(R.array.countFormsCustomers));
        ActivityHelper.setTextViewText(layoutView, R.id.relations, R.id.valueTextView, customersCountString);
    }


    private void fillCategorizationComponent(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.categorizations, R.id.titleTextView, R.string.details_categorization);
        int categoriesCount = new CategoryDAO().getCustomerCategoriesCount(mSupplierGuid);
        if (categoriesCount > 0)
        {
            initRelationClickListener(layoutView, R.id.categorizations);
            colorEnableRow(layoutView, R.id.categorizations);
        }

        String categoriesCountString = ConvertHelper.getQuantityStringForm(categoriesCount,
                getResources().getStringArray(R.array.countFormsCategories));
        ActivityHelper.setTextViewText(layoutView, R.id.categorizations, R.id.valueTextView, categoriesCountString);
    }


    private void fillOrdersComponent(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.orders, R.id.titleTextView, R.string.details_orders);
        int orderCount = new OrderDAO().getSupplierOrdersCount(mSupplierGuid);
        if (orderCount > 0)
        {
            initRelationClickListener(layoutView, R.id.orders);
            colorEnableRow(layoutView, R.id.orders);
        }

        String orderCountString = ConvertHelper.getQuantityStringForm(orderCount,
                getResources().getStringArray(R.array.countFormsOrders));
        ActivityHelper.setTextViewText(layoutView, R.id.orders, R.id.valueTextView, orderCountString);
    }


    private void fillGroupsComponent(View layoutView)
    {
        ActivityHelper.setTextViewText(layoutView, R.id.groups, R.id.titleTextView, R.string.details_groups);
        // Groups are counted by loading the full list and taking its size, while the other rows
        // ask their DAO for a count.
        int groupCount = new GroupDAO().getGroupsByCustomerGuid(mSupplierGuid).size();
        if (groupCount > 0)
        {
            initRelationClickListener(layoutView, R.id.groups);
            colorEnableRow(layoutView, R.id.groups);
        }

        String groupCountString = ConvertHelper.getQuantityStringForm(groupCount,
                getResources().getStringArray(R.array.countFormsGroups));

        ActivityHelper.setTextViewText(layoutView, R.id.groups, R.id.valueTextView, groupCountString);
    }


    private void initRelationClickListener(View layoutView, int id)
    {
        // The null check lets a row layout without a secondPartOfTheRow view stay inert instead of
        // failing.
        View rowView = layoutView.findViewById(id).findViewById(R.id.secondPartOfTheRow);
        if (rowView != null)
            rowView.setOnClickListener(relationClickListener);
    }


    private void doShowAddresses()
    {
        // Addresses, contacts and categories share one list activity and are told apart by the
        // ListType value; the name is passed along with the guid.
        NaviconActivityManager.getInstance().showCustomerRelationsListActivity(getActivity(),
                CustomerRelationListActivity.ListType.LIST_TYPE_ADDRESS, mSupplier.getGuid(), mSupplier.getName());
    }


    private void doShowContacts()
    {
        NaviconActivityManager.getInstance().showCustomerRelationsListActivity(getActivity(),
                CustomerRelationListActivity.ListType.LIST_TYPE_CONTACTS, mSupplier.getGuid(), mSupplier.getName());
    }


    private void doShowCustomers()
    {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, CustomerListActivity.class);
        // Both extras use string keys, so the target activity has to read these exact keys to get
        // the guid and the subtitle.
        intent.putExtra("supplierGuid", mSupplier.getGuid())
                .putExtra("activitySubtitle", mSupplier.getName());

        // Started through the host activity, so the result goes to that activity's
        // onActivityResult under CUSTOMER_LIST_ACTIVITY, not to this fragment.
        activity.startActivityForResult(intent, ActivityRequestCode.CUSTOMER_LIST_ACTIVITY);
    }


    private void doCustomerGroups()
    {
        Activity activity = getActivity();
        Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("supplierGuid", mSupplier.getGuid())
                .putExtra("activitySubtitle", mSupplier.getName());

        // As with the customer list, the result is delivered to the host activity, here under
        // GROUPS_LIST_ACTIVITY.
        activity.startActivityForResult(intent, ActivityRequestCode.GROUPS_LIST_ACTIVITY);
    }


    private void doShowCategories()
    {
        NaviconActivityManager.getInstance().showCustomerRelationsListActivity(getActivity(),
                CustomerRelationListActivity.ListType.LIST_TYPE_CATEGORIES, mSupplier.getGuid(), mSupplier.getName());
    }


    private void doShowOrders()
    {
        // Uses the cached mSupplierGuid instead of mSupplier.getGuid(); both hold the same value
        // once onCreateView has run.
        NaviconActivityManager.getInstance()
                .showOrderOfSupplier(getActivity(), mSupplierGuid, mSupplier.getName());
    }

}
