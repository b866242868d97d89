/*
 * Shows the supplier relations of the customer being created, pulling the first active,
 * non-tombstone preferable relation out into a separate main-supplier row above a list of the
 * rest. The working list comes from the CustomerSingleton customer and is shared by the adapter
 * and the search view. The main supplier is put back into that list before the chooser opens, on
 * finish and in onStop, and taken out again by initMainSupplier and onResume. Adding suppliers
 * needs a right check and a chooser activity. A long press can promote another relation when that
 * is allowed, and search results replace the adapter's list.
 */
package pl.selvalor.ksnaviconfiles.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentcustomerforcreation.CustomerSingleton;
import pl.selvalor.ksnaviconfiles.list.ClientSupplierRelationSearchView;
import pl.selvalor.ksnaviconfiles.listadapter.CustomerCreationSupplierRelationListAdapter;

/**
 * Besides the activity lifecycle, implements the SearchableView callbacks that open, close and
 * query the search bar.
 */
public class CustomerCreationRelationsWithSuppliersActivity extends NaviconCommonActivity implements SearchableView {

    /**
     * Shares the value 1 with MENU_ACTION_FINISH without a clash, because context items go to
     * onContextItemSelected and options items go to onOptionsItemSelected.
     */
    private static final int CONTEXT_MENU_ACTION_SET_AS_PREF = 1;
    private static final int MENU_ACTION_SEARCH = 0;
    private static final int MENU_ACTION_FINISH = 1;
    private ArrayList<ClientSupplierRelation> mClientSupplierRelationList;
    private ClientSupplierRelationSearchView mSearchView;
    /**
     * Holds the main supplier as it was just before a context menu opened, so that choosing the
     * item can demote it.
     */
    private ClientSupplierRelation mPreviousMainSupplier;
    private ClientSupplierRelation mMainSupplier;
    private FloatingActionButton mAddSuppliersButton;
    private CustomerCreationSupplierRelationListAdapter mAdapter;
    private ListView mListView;
    /**
     * False until setCanChangeMainSuppliers(true) is called; until then long presses add no menu
     * item and leave both supplier fields alone.
     */
    private boolean mCanChangeMainSupplier = false;
    private View mMainSupplierRow;
    private View mAdditionalSupplierSeparator;
    private View mMainSupplierSeparator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.activity_name_supplier_relations_addition));
        getLayoutInflater().inflate(R.layout.activity_customer_creation_relations_with_suppliers, drawerHeader);
        // The activity edits this list in place, and the adapter and the search view are handed
        // the same reference.
        mClientSupplierRelationList = CustomerSingleton.getInstance().getCustomer().getClientSupplierRelationList();

        Customer customer = CustomerSingleton.getInstance().getCustomer();
        // The subtitle is set only for a non-null, non-empty name; otherwise the action bar keeps
        // no subtitle.
        if(customer.getName() != null && !customer.getName().equals("")) {
            getSupportActionBar().setSubtitle(customer.getName());
        }

        // The order matters: initUiComponents creates mAdapter, which initMainSupplier notifies
        // once it removes the main supplier.
        initUiComponents();
        initMainSupplier();
    }

    @Override
    public void onBackPressed() {

        // The first back press only closes an open search bar; the next one finishes with
        // RESULT_OK, and onStop then puts the main supplier back into the list.
        if (isSearchViewVisible()) {
            hideSearchView();
        } else {
            ActivityHelper.doFinishActivityWithResultOk(this);
        }
    }

    private void initUiComponents() {

        ActivityHelper.setTextViewText(this, R.id.main_supplier_separator, R.id.titleTextView, getResources().getString(R.string.separator_main_supplier));
        mMainSupplierSeparator = findViewById(R.id.main_supplier_separator);
        mMainSupplierRow = findViewById(R.id.main_supplier);
        mAdditionalSupplierSeparator = findViewById(R.id.additional_suppliers_list_separator);

        // Must run after the separator view is looked up above, because it toggles that view's
        // visibility from the list size.
        initAdditionalSuppliersView();

        initSearchView();

        initAddSuppliersButtonListener();
        initListView();
    }

    private void initMainSupplier() {
        boolean isPreferableFound = false;

        int index = 0;
        for (ClientSupplierRelation clientSupplierRelation : mClientSupplierRelationList) {
            if (clientSupplierRelation.isPreferable() && clientSupplierRelation.isActive() && !clientSupplierRelation.isTombstone()) {
                // The main supplier is shown in its own row, so it is taken out of the list
                mMainSupplier = clientSupplierRelation;
                // Removing by index inside a for-each is only workable because the loop breaks
                // right after; iterating on would throw ConcurrentModificationException.
                mClientSupplierRelationList.remove(index);
                fillMainSupplierComponents();
                mAdapter.notifyDataSetChanged();
                isPreferableFound = true;
                break;
            }
            index++;
        }

        if (!isPreferableFound) {
            // With no qualifying relation, the row and its separator are hidden; neither is
            // cleared of earlier text.
            hideMainSupplierComponents();
        }
        else {
            showMainSupplierComponents();
        }
        // Runs again because the removal may have changed the list size: for example, [A
        // preferable, B] becomes [B], so the separator stays visible, while [A preferable] becomes
        // empty and hides it.
        initAdditionalSuppliersView();
    }

    private void initAdditionalSuppliersView() {

        ActivityHelper.setTextViewText(this, R.id.additional_suppliers_list_separator, R.id.titleTextView, getResources().getString(R.string.separator_all_suppliers));

        if(mClientSupplierRelationList.size() == 0){
            mAdditionalSupplierSeparator.setVisibility(View.GONE);
        }
        else {
            mAdditionalSupplierSeparator.setVisibility(View.VISIBLE);
        }
    }

    private void initAddSuppliersButtonListener() {
        mAddSuppliersButton = (FloatingActionButton) findViewById(R.id.addSuppliersButton);
        mAddSuppliersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RightDAO rightDAO = new RightDAO();
                // A null lookup for the CLTSUPCRT shortcut means the user lacks the right, so only
                // an OK dialog is shown and no chooser opens.
                if (rightDAO.getRighByShortcut("CLTSUPCRT") == null) {
                    DialogHelper.showDialogOk(CustomerCreationRelationsWithSuppliersActivity.this, "",
                                    getString(R.string.dialog_update_client_supplier_relation_no_rights));
                } else {
                    Intent showChooseActivityIntent = new Intent(CustomerCreationRelationsWithSuppliersActivity.this, CustomerCreationRelationsWithSuppliersChooseActivity.class);
                    if(mMainSupplier != null) {
                        // Puts the main supplier back so the list holds every relation while the
                        // chooser runs; initMainSupplier in onActivityResult takes it out again.
                        mClientSupplierRelationList.add(mMainSupplier);
                    }
                    // Request code 210 is never checked; onActivityResult handles every result and
                    // result code the same way.
                    CustomerCreationRelationsWithSuppliersActivity.this.startActivityForResult(showChooseActivityIntent, 210);
                }
            }
        });
    }

    private void initListView() {

        mListView = (ListView) findViewById(R.id.suppliers_list_view);
        mAdapter = new CustomerCreationSupplierRelationListAdapter(this, mClientSupplierRelationList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onListViewItemClickListener);
        registerForContextMenu(mListView);
    }

    @Override
    public void initSearchView() {
        mSearchView = new ClientSupplierRelationSearchView(this);
        mSearchView.setSearchList(mClientSupplierRelationList);
        mSearchView.setSearchViewListener(searchViewListener);
    }

    @Override
    public void finalizeSearchView() {
        mSearchView = null;
    }

    @Override
    public void showSearchView() {
        mSearchView.showSearchView();
    }

    @Override
    public void hideSearchView() {
        mSearchView.hideSearchView();
    }

    @Override
    public boolean isSearchViewVisible() {
        return mSearchView.isVisible();
    }

    private AdapterView.OnItemClickListener onListViewItemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // Reads the position from the adapter's current list, which may be filtered.
            String supplierGuid = mAdapter.getItem(position).getSupplierGuid();
            NaviconActivityManager.getInstance().showSupplierDetails(CustomerCreationRelationsWithSuppliersActivity.this, supplierGuid);
        }
    };

    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void doNotifyFilterChanged() {

            // After finalizeSearchView the field is null, and filter callbacks are then ignored.
            if (mSearchView == null) {
                return;
            }

            ArrayList<ClientSupplierRelation> filteredList = mSearchView.getFilterList();
            // From here the adapter serves the filtered list, so the positions in item clicks and
            // context menus refer to it rather than to the full list.
            mAdapter.setClientSupplierRelationList(filteredList);
            mAdapter.notifyDataSetInvalidated();
        }
    };

    private void fillMainSupplierComponents() {
        fillNameComponent();
        fillAddressComponent();
        fillTerritorialCodeComponent();
        mMainSupplierRow.setOnClickListener(onMainSupplierClickListener);
    }

    private void hideMainSupplierComponents() {
        mMainSupplierRow.setVisibility(View.GONE);
        mMainSupplierSeparator.setVisibility(View.GONE);
    }

    private void showMainSupplierComponents() {
        mMainSupplierRow.setVisibility(View.VISIBLE);
        mMainSupplierSeparator.setVisibility(View.VISIBLE);
    }

    private void fillNameComponent() {
        String supplierName = mMainSupplier.getSupplier().getFullName();
        TextView supplierNameView = (TextView) mMainSupplierRow.findViewById(R.id.supplier_name);
        supplierNameView.setText(supplierName);

    }

    private void fillAddressComponent() {
        Address address = mMainSupplier.getSupplier().getAddress();
        // Each missing part becomes an empty string rather than printing "null". For example, zip
        // 12-345, city Town, street Main and no flat number give "12-345 Town, Main " with a
        // trailing space.
        String addressString = String.format("%s %s, %s %s",
                TextUtils.isEmpty(address.getZipCode()) ? "" : address.getZipCode(),
                TextUtils.isEmpty(address.getCity()) ? "" : address.getCity(),
                TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet(),
                TextUtils.isEmpty(address.getFlatNumber()) ? "" : address.getFlatNumber());
        TextView addressView = (TextView) mMainSupplierRow.findViewById(R.id.supplier_address);
        addressView.setText(addressString);
    }

    private void fillTerritorialCodeComponent() {
        String territoryCode = mMainSupplier.getSupplier().getTerritorialDivisionDictionary().getDictionaryEntry();
        TextView territoryCodeView = (TextView) mMainSupplierRow.findViewById(R.id.supplier_city_code);
        territoryCodeView.setText(territoryCode);
    }

    /**
     * Tapping the separate main-supplier row opens the same supplier details screen that list
     * items open.
     */
    private View.OnClickListener onMainSupplierClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NaviconActivityManager.getInstance().showSupplierDetails(CustomerCreationRelationsWithSuppliersActivity.this, mMainSupplier.getSupplier().getGuid());
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search);
        addItemToMenu(menu, MENU_ACTION_FINISH, R.drawable.ic_checkmark_lightgray, R.string.action_name_finish_adding_suppliers);
        // getItem takes a position, not an id, so this reaches the finish item only while it is
        // the second item in the menu.
        menu.getItem(MENU_ACTION_FINISH).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ACTION_SEARCH: {
                showSearchView();
                break;
            }
            case MENU_ACTION_FINISH: {
                // The contains check keeps the main supplier from being added twice, for example
                // when it was already put back before the chooser opened.
                if (mMainSupplier != null && !mClientSupplierRelationList.contains(mMainSupplier)) {
                    mClientSupplierRelationList.add(mMainSupplier);
                }
                ActivityHelper.doFinishActivityWithResultOk(this);
                break;
            }
        }
        // The parent's result is returned for every item, handled here or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        if(mCanChangeMainSupplier) {
            if(view.getId() == R.id.suppliers_list_view) {
                AdapterView.AdapterContextMenuInfo adapterContextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                // The adapter row id is used as the position in the adapter's current, possibly
                // filtered, list.
                int position = (int) adapterContextInfo.id;
                // The candidate is taken when the menu opens, not when its item is chosen, and the
                // old main supplier is saved so that a later choice can swap the two.
                mPreviousMainSupplier = mMainSupplier;
                mMainSupplier = mAdapter.getItem(position);
            }

            menu.add(0, CONTEXT_MENU_ACTION_SET_AS_PREF, 0,
                    getResources().getString(R.string.action_set_as_main_supplier));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case CONTEXT_MENU_ACTION_SET_AS_PREF: {
                // Compares references; when the two are the same object, nothing is changed.
                if(mMainSupplier != mPreviousMainSupplier) {
                    if(mMainSupplier != null) {
                        mMainSupplier.setPreferable(true);
                        mMainSupplier.setContainsUnsavedChanges(true);
                    }
                    if(mPreviousMainSupplier != null) {
                        mPreviousMainSupplier.setPreferable(false);
                        mPreviousMainSupplier.setContainsUnsavedChanges(true);
                        // The demoted relation goes back into the list, and initMainSupplier then
                        // pulls out the new preferable one. For example, with main A and list [B,
                        // C], choosing C gives [B, C, A] here, then [B, A] with C shown in the
                        // row.
                        mClientSupplierRelationList.add(mPreviousMainSupplier);
                    }
                    initMainSupplier();
                }
            }
        }

        // Returns true for any context item, so none is passed on to the parent.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The search bar is closed first so that the adapter is refreshed against the full list
        // and not a stale filter.
        if(isSearchViewVisible()) {
            hideSearchView();
        }
        mAdapter.fillHiddenItemsIndexesList();
        mAdapter.notifyDataSetChanged();
        initAdditionalSuppliersView();
        // Removes the main supplier that was re-added before the chooser opened, as long as it is
        // still preferable, active and not a tombstone.
        initMainSupplier();
    }

    public void setAddSuppliersButtonEnabled(boolean isAddSuppliersButtonEnabled) {
        mAddSuppliersButton.setEnabled(isAddSuppliersButtonEnabled);
        // A disabled button is also hidden, and an enabled one is shown.
        mAddSuppliersButton.setVisibility(isAddSuppliersButtonEnabled ? View.VISIBLE : View.GONE);
    }

    public void setCanChangeMainSuppliers(boolean canChangeMainSupplier) {
        mCanChangeMainSupplier = canChangeMainSupplier;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The main supplier is shown in its own row, so it is taken out of the list again.
        if (mMainSupplier != null && mMainSupplier.isPreferable() && mClientSupplierRelationList.remove(mMainSupplier)) {
            // remove returns true only when the relation was in the list, so the adapter is
            // refreshed only on a real change. After onActivityResult has already removed it, this
            // does nothing.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        // While the activity is stopped, the list holds every relation, main supplier included;
        // onResume takes it out again.
        if (mMainSupplier != null && !mClientSupplierRelationList.contains(mMainSupplier)) {
            mClientSupplierRelationList.add(mMainSupplier);
        }
        super.onStop();
    }
}
