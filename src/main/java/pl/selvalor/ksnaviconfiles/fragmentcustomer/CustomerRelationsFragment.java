/*
 * Shows a customer's related records as rows with counts: addresses, contacts, supplier relations,
 * categories, orders, groups and the event timeline. Each count comes from a DAO and is worded by
 * ConvertHelper.getQuantityStringForm using a string array of word forms. The address, contact,
 * supplier, order and group rows become clickable and get the enabled color only when their count
 * is above zero; the category and timeline rows always do. One shared listener identifies the
 * tapped row by its parent's id and opens the matching list screen with the customer's guid and
 * name. onCreateView caches the guid that every fill method uses, so it must run before onStart or
 * refreshView fills anything.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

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
import pl.selvalor.ksnaviconfiles.activity.CustomerRelationListActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerSuppliersListActivity;
import pl.selvalor.ksnaviconfiles.activity.GroupListActivity;
import pl.selvalor.ksnaviconfiles.activity.eventHistory.EventHistoryActivity;

/**
 * Used to show and manage customer's relations of a customer
 * (addresses, contacts, relations with suppliers).
 */
public class CustomerRelationsFragment extends CustomerDetailsBaseFragment {
    /**
     * Cached from mCustomer in onCreateView and used by all the count queries. The click handlers
     * read mCustomer.getGuid() directly instead.
     */
    private String mCustomerGuid;

    /**
     * Init relationship view (addresses, contacts, relations with suppliers) and set up listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_relations, container, false);
        // mCustomer must be set through setCustomer before the view is created.
        mCustomerGuid = mCustomer.getGuid();

        fillAddressesComponent(view);
        fillContactsComponent(view);
        fillRelationsWithSuppliersComponent(view);
        fillOrdersComponent(view);
        fillGroupsComponent(view);
        fillTimelineComponent(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Categories are filled in onStart rather than onCreateView, so their count is queried
        // again each time the fragment starts, e.g. after returning from the category list.
        // getView() is non-null here once onCreateView has returned a view.
        fillCategorizationComponent(getView());
    }

    private void colorEnableRow(View view, int relationRowId) {
        View rowView = view.findViewById(relationRowId);
        // Unlike initRelationClickListener, this does not check for null, so every row passed here
        // must contain secondPartOfTheRow.
        View row = rowView.findViewById(R.id.secondPartOfTheRow);
        ColorHelper.setRowBackgroundColor(getActivity(), row, true);
    }

    /**
     * Attached to each row's secondPartOfTheRow view, so v.getParent() is the row container, and
     * that container's id picks the action. This needs secondPartOfTheRow to be a direct child of
     * the row.
     */
    private View.OnClickListener relationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = ((View) v.getParent()).getId();
            if (id == R.id.addresses) {
                doShowAddresses();
            } else if (id == R.id.contacts) {
                doShowContacts();
            } else if (id == R.id.relations) {
                doShowSupliers();
            } else if (id == R.id.groups) {
                doCustomerGroups();
            } else if (id == R.id.categorizations) {
                doShowCategories();
            } else if (id == R.id.orders) {
                doShowOrders();
            } else if (id == R.id.timeline) {
                doShowTimeline();
            }
        }
    };

    private void fillAddressesComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.addresses, R.id.titleTextView, R.string.details_addresses);


        // Rows with zero addresses get no listener and keep their default color, so they cannot be
        // tapped.
        int addressCount = new AddressDAO().getAddressesCount(mCustomerGuid);
        if (addressCount > 0) {
            initRelationClickListener(view, R.id.addresses);
            colorEnableRow(view, R.id.addresses);
        }
        // The count picks one of the forms in countFormsAddress; ConvertHelper makes the choice,
        // and the same pattern is used for every row below.
        String formattedCount = ConvertHelper.getQuantityStringForm(addressCount,
                getResources().getStringArray(R.array.countFormsAddress));
        ActivityHelper.setTextViewText(view, R.id.addresses, R.id.valueTextView, formattedCount);
    }

    private void fillContactsComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.contacts, R.id.titleTextView, R.string.details_contacts);

        int contactCount = new ContactDAO().getCustomerContactsCount(mCustomerGuid);
        if (contactCount > 0) {
            initRelationClickListener(view, R.id.contacts);
            colorEnableRow(view, R.id.contacts);
        }

        String formattedCount = ConvertHelper.getQuantityStringForm(contactCount,
                getResources().getStringArray(R.array.countFormsContacts));
        ActivityHelper.setTextViewText(view, R.id.contacts, R.id.valueTextView, formattedCount);
    }

    private void fillRelationsWithSuppliersComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.relations, R.id.titleTextView,
                R.string.details_relations_with_suppliers);

        // The supplier row shows the number of cooperating relations from
        // ClientSupplierRelationDAO, counted by the customer's guid.
        int customerCount = new ClientSupplierRelationDAO().getCooperatingCustomersCount(mCustomerGuid);
        if (customerCount > 0) {
            initRelationClickListener(view, R.id.relations);
            colorEnableRow(view, R.id.relations);
        }

        String formattedCount = ConvertHelper.getQuantityStringForm(customerCount,
                getResources().getStringArray(R.array.countFormsSuppliers));
        ActivityHelper.setTextViewText(view, R.id.relations, R.id.valueTextView, formattedCount);
    }

    private void fillCategorizationComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.categorizations, R.id.titleTextView, R.string.details_categorization);

        int categoryCount = new CategoryDAO().getCustomerCategoriesCount(mCustomerGuid);

        // A count of zero is shown as 1, e.g. no stored categories still display the form chosen
        // for 1.
        if (categoryCount == 0) {
            categoryCount = 1;
        }

        // Enabled without any count check, so the category list can always be opened.
        initRelationClickListener(view, R.id.categorizations);
        colorEnableRow(view, R.id.categorizations);

        String formattedString = ConvertHelper.getQuantityStringForm(categoryCount,
                getResources().getStringArray(R.array.countFormsCategories));

        ActivityHelper.setTextViewText(view, R.id.categorizations, R.id.valueTextView, formattedString);
    }

    private void fillOrdersComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.orders, R.id.titleTextView, R.string.details_orders);

        int orderCount = new OrderDAO().getCustomerOrdersCount(mCustomerGuid);
        if (orderCount > 0) {
            initRelationClickListener(view, R.id.orders);
            colorEnableRow(view, R.id.orders);
        }

        String formattedCount = ConvertHelper.getQuantityStringForm(orderCount,
                getResources().getStringArray(R.array.countFormsOrders));
        ActivityHelper.setTextViewText(view, R.id.orders, R.id.valueTextView, formattedCount);
    }

    private void fillGroupsComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.groups, R.id.titleTextView, R.string.details_groups);

        // Groups are counted by loading the whole list and taking its size, so the DAO must return
        // a non-null list.
        int groupCount = new GroupDAO().getGroupsByCustomerGuid(mCustomerGuid).size();
        if (groupCount > 0) {
            initRelationClickListener(view, R.id.groups);
            colorEnableRow(view, R.id.groups);
        }

        String formattedCount = ConvertHelper.getQuantityStringForm(groupCount,
                getResources().getStringArray(R.array.countFormsGroups));
        ActivityHelper.setTextViewText(view, R.id.groups, R.id.valueTextView, formattedCount);
    }

    private void fillTimelineComponent(View view) {
        ActivityHelper.setTextViewText(view, R.id.timeline, R.id.titleTextView, R.string.details_timeline);

        // Always enabled, so the timeline can be opened whatever the customer's data.
        initRelationClickListener(view, R.id.timeline);
        colorEnableRow(view, R.id.timeline);

        // Formatted from the fixed number 5; no event count is queried.
        String formattedCount = ConvertHelper.getQuantityStringForm(5,
                getResources().getStringArray(R.array.countFormsEvents));
        ActivityHelper.setTextViewText(view, R.id.timeline, R.id.valueTextView, formattedCount);
    }

    private void initRelationClickListener(View view, int relationRowId) {
        View rowView = view.findViewById(relationRowId);
        View row = rowView.findViewById(R.id.secondPartOfTheRow);
        // Rows without secondPartOfTheRow are silently left without a listener.
        if (row != null) {
            row.setOnClickListener(relationClickListener);
        }

    }

    /**
     * Opens the shared relation list screen in address mode; contacts and categories below use the
     * same call with another list type.
     */
    private void doShowAddresses() {
        // customer guid, tytul okna
        NaviconActivityManager.getInstance().showCustomerRelationsListActivity(
                getActivity(), CustomerRelationListActivity.ListType.LIST_TYPE_ADDRESS,
                mCustomer.getGuid(), mCustomer.getName());
    }

    private void doShowContacts() {
        // customerGuid, tytul okna
        NaviconActivityManager.getInstance().showCustomerRelationsListActivity(
                getActivity(), CustomerRelationListActivity.ListType.LIST_TYPE_CONTACTS,
                mCustomer.getGuid(), mCustomer.getName());
    }

    // przekazujemy guid customera do do CustomerSuppliersList
    private void doShowSupliers() {
        // Started from the activity, so the result with SUPPLIER_LIST_ACTIVITY goes to the host
        // activity's onActivityResult, not this fragment's. getActivity() must be non-null, i.e.
        // the fragment must be attached.
        Activity activity = getActivity();
        final Intent intent = new Intent(activity, CustomerSuppliersListActivity.class);
        intent.putExtra("customerGuid", mCustomer.getGuid())
                .putExtra("activitySubtitle", mCustomer.getName());
        activity.startActivityForResult(intent, ActivityRequestCode.SUPPLIER_LIST_ACTIVITY);
    }

    // przekazujemy guid customera do do GroupsActivity
    private void doCustomerGroups() {
        // Started from the host activity like the supplier list, with the GROUPS_LIST_ACTIVITY
        // request code; the fragment must be attached.
        Activity activity = getActivity();
        final Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("customerGuid", mCustomer.getGuid())
                .putExtra("activitySubtitle", mCustomer.getName());
        activity.startActivityForResult(intent, ActivityRequestCode.GROUPS_LIST_ACTIVITY);
    }

    private void doShowCategories() {
        NaviconActivityManager.getInstance().showCustomerRelationsListActivity(
                getActivity(), CustomerRelationListActivity.ListType.LIST_TYPE_CATEGORIES,
                mCustomer.getGuid(), mCustomer.getName());
    }

    private void doShowOrders() {
        // Orders are opened through NaviconActivityManager with the customer's guid and name.
        NaviconActivityManager.getInstance().showOrderOfCustomer(
                getActivity(), mCustomer.getGuid(), mCustomer.getName());
    }

    private void doShowTimeline() {
        FragmentActivity activity = getActivity();
        // Started through the fragment, not the activity.
        Intent intent = new Intent(activity, EventHistoryActivity.class);
        intent.putExtra("customerGuid", mCustomer.getGuid())
                .putExtra("activitySubtitle", mCustomer.getName());
        // Plain startActivity: no request code is used and no result is expected.
        startActivity(intent);
    }

    @Override
    public void refreshView() {
        if (getView() == null) {
            return;
        }

        // Every fill re-queries its DAO with the cached guid, so counts change by reloading data,
        // not by editing the rows.
        fillAddressesComponent(getView());
        fillContactsComponent(getView());
        fillRelationsWithSuppliersComponent(getView());
        fillCategorizationComponent(getView());
        fillOrdersComponent(getView());
        fillGroupsComponent(getView());
        fillTimelineComponent(getView());
    }
}
