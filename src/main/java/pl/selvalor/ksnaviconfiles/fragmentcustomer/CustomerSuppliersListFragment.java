/*
 * Shows the suppliers linked to a customer or a client, with the preferred main supplier in its
 * own row above a list of the others. A background loader fetches the suppliers, rows sharing a
 * guid are merged into one, and the main supplier is taken out of that list. Loading starts once
 * in onStart and again whenever the search view is set up or its filter changes; each start builds
 * the loader arguments with the client guid if set, else the customer guid. Tapping a supplier
 * opens its details or, when a client guid was passed in, stores a prospect relation and finishes
 * the activity. A long press opens a contact menu whose handler reads phone, SMS, email and
 * supplier fields that the menu builder fills first.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.NavigationHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.data.DialogItemAdapter;
import pl.selvalor.ksnaviconcommon.helper.AddressHelper;
import pl.selvalor.ksnaviconcommon.helper.ContactHelper;
import pl.selvalor.ksnaviconcommon.list.FilterItem;
import pl.selvalor.ksnaviconcommon.list.FilterList;
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconcommon.object.DialogItem;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.SupplierDetailsFragmentActivity;
import pl.selvalor.ksnaviconfiles.listadapter.SupplierListAdapter;
import pl.selvalor.ksnaviconfiles.loader.SupplierListLoader;

/**
 * Implements SearchableView so the host can create, show, hide and tear down the search and filter
 * panel that triggers reloads.
 */
public class CustomerSuppliersListFragment extends NaviconCommonFragment implements SearchableView {

    private View mLayout;
    /**
     * Passed to the adapter at creation; onLoadFinished replaces it with a new list and hands that
     * new list to the adapter.
     */
    private ArrayList<Supplier> mSupplierList = new ArrayList<>();
    private SupplierListAdapter mSupplierListAdapter;
    private SearchView mSearchView;
    /**
     * Read from the arguments; the click handlers overwrite it with a supplier guid before opening
     * details or finishing, and showSupplierDetails sets it back from the arguments.
     */
    private String mCustomerGuid = null;
    /**
     * When set, tapping a row picks a supplier for this client, and this guid takes precedence
     * over the customer guid in the loader arguments.
     */
    private String mClientGuid = null;
    /**
     * Lets onStart start the loader only on the first start, not each time the fragment comes back
     * to the foreground.
     */
    private boolean mIsFirstCall = true;
    private ListView mListView;
    private ContactDAO mContactDao;

    /**
     * Last long-pressed supplier; the menu builder and the location action read its contacts and
     * address.
     */
    private Customer mSelectedSupplier;
    /**
     * Set by the menu builder on each long press and read by the menu handler; null when no
     * matching contact exists, and then that action is not offered.
     */
    private String mPhoneNumber;
    private String mMobilePhoneNumber;

    private Dialog mMenuDialog;
    private String mEmailAddress;
    /**
     * Action ids carried by each menu item and switched on when a menu row is tapped.
     */
    private static final int SMS_ACTION = 1;
    private static final int CALL_ACTION = 0;
    private static final int EMAIL_ACTION = 2;
    private static final int GEOLOCATION_ACTION = 3;
    private Supplier mMainSupplier;
    private View mMainSupplierSeparator;
    private View mMainSupplierRow;
    private View mAdditionalSuppliersSeparator;

    /**
     * Keys that identify each filter entry in the search view.
     */
    public static final String CITY_KEY_FILTER = "keyCity";
    public static final String ZIPCODE_KEY_FILTER = "keyZipCode";
    public static final String STREET_KEY_FILTER = "keyStreet";
    public static final String REGION_KEY_FILTER = "keyRegion";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_customer_suppliers_list_fragment, container, false);
        mContactDao = new ContactDAO();
        // The guids must be read before onStart starts the first load, which copies them into the
        // loader bundle.
        readFragmentArguments();
        initUiComponents();
        return mLayout;
    }

    private void initUiComponents(){
        mMainSupplierSeparator = mLayout.findViewById(R.id.main_supplier_separator);
        String separatorMainSupplier = getResources().getString(R.string.separator_main_supplier);
        ActivityHelper.setTextViewText(mMainSupplierSeparator, R.id.titleTextView, separatorMainSupplier);
        mMainSupplierRow = mLayout.findViewById(R.id.main_supplier);

        mAdditionalSuppliersSeparator = mLayout.findViewById(R.id.additional_suppliers_list_separator);
        ActivityHelper.setTextViewText(mAdditionalSuppliersSeparator, R.id.titleTextView, getResources().getString(R.string.separator_additional_suppliers));
        initAdditionalSupplierList();
    }

    /**
     * Asks the relation store for the customer's cooperating entries and considers only the first;
     * it becomes the main supplier only if flagged preferable, otherwise the main row and its
     * separator are hidden. Runs after each load, so mSupplierList must already hold the fresh
     * data.
     */
    private void initMainSupplier() {
        ClientSupplierRelationDAO dao = new ClientSupplierRelationDAO();
        List<ClientSupplierRelation> relations = dao.getCooperatingCustomers(mCustomerGuid, true);
        if (relations != null && relations.size() > 0) {
            ClientSupplierRelation clientSupplierRelation = relations.get(0);
            if(clientSupplierRelation.isPreferable()) {
                mMainSupplier = clientSupplierRelation.getSupplier();
                // Runs before the adapter gets the list, so the main supplier is not shown a
                // second time in the list below.
                updateSupplierList();
                fillMainSupplierComponents();
                setMainSupplierComponentIsVisible(true);
            }else{
                setMainSupplierComponentIsVisible(false);
            }
        } else {
            setMainSupplierComponentIsVisible(false);
        }
    }

    /**
     * Removes the first entry whose guid equals the main supplier's; the break right after the
     * removal stops the for-each loop from going on over the changed list. Example: guids [a, b,
     * c] with main supplier b removes index 1 and leaves [a, c].
     */
    private void updateSupplierList(){
        int index = 0;
        for (Supplier supplier : mSupplierList) {
            if(supplier.getGuid().equals(mMainSupplier.getGuid())){
                mSupplierList.remove(index);
                break;
            }
            index++;
        }
    }

    private void fillMainSupplierComponents(){
        fillNameComponent();
        fillAddressComponent();
        fillTerritorialCodeComponent();
        mMainSupplierRow.setOnClickListener(getOnMainSupplierClick());
    }

    /**
     * The listener reads mMainSupplier when clicked, not when created, so it opens whichever main
     * supplier the last load set.
     */
    private View.OnClickListener getOnMainSupplierClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showSupplierDetails sends mCustomerGuid as the supplier guid and then restores
                // it from the arguments.
                mCustomerGuid = mMainSupplier.getGuid();
                showSupplierDetails();
            }
        };
    }

    private void fillNameComponent() {
        String name = mMainSupplier.getFullName();
        TextView nameTextView  = (TextView) mMainSupplierRow.findViewById(R.id.supplier_name);
        nameTextView.setText(name);
    }

    /**
     * Null or empty parts become empty strings while the separators stay; e.g. zip 12345, city
     * Town, empty street and flat number gives "12345 Town,  ".
     */
    private void fillAddressComponent(){
        Address address = mMainSupplier.getAddress();
        String zipCodeText = TextUtils.isEmpty(address.getZipCode()) ? "" : address.getZipCode();
        String cityText = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
        String streetText = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
        String flatNumberText = TextUtils.isEmpty(address.getFlatNumber()) ? "" : address.getFlatNumber();

        String addressText = String.format("%s %s, %s %s", zipCodeText, cityText, streetText, flatNumberText);
        TextView supplierAddress = (TextView) mMainSupplierRow.findViewById(R.id.supplier_address);
        supplierAddress.setText(addressText);
    }

    /**
     * Shows the dictionary entry of the main supplier's territorial division.
     */
    private void fillTerritorialCodeComponent(){
        String territorialCode = mMainSupplier.getTerritorialDivisionDictionary().getDictionaryEntry();
        TextView supplierCityCode = (TextView) mMainSupplierRow.findViewById(R.id.supplier_city_code);
        supplierCityCode.setText(territorialCode);
    }

    /**
     * Row and separator always change together; GONE rather than INVISIBLE so their space
     * collapses.
     */
    private void setMainSupplierComponentIsVisible(boolean isVisible){
        if (isVisible) {
            mMainSupplierRow.setVisibility(View.VISIBLE);
            mMainSupplierSeparator.setVisibility(View.VISIBLE);
        } else {
            mMainSupplierRow.setVisibility(View.GONE);
            mMainSupplierSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        // Later reloads come from initSearchView and filter changes, not from onStart.
        if(mIsFirstCall) {
            startLoader();
            mIsFirstCall = false;
        }
        super.onStart();
    }

    /**
     * Both guids stay null when the arguments are missing or lack the key.
     */
    private void readFragmentArguments() {
        Bundle args = getArguments();
        if (args != null) {
            mCustomerGuid = args.getString("customerGuid", null);
            mClientGuid = args.getString("clientGuid", null);
        }
    }

    private void initAdditionalSupplierList(){
        mListView = (ListView) mLayout.findViewById(R.id.list_view);
        // The adapter starts on the empty list; data arrives later in onLoadFinished.
        mSupplierListAdapter = new SupplierListAdapter(getActivity(), mSupplierList);
        mListView.setAdapter(mSupplierListAdapter);
        mListView.setOnItemClickListener(onListViewItemClickListener);
        mListView.setOnItemLongClickListener(onListViewItemLongClickListener);
    }

    /**
     * Without a client guid a tap opens the supplier's details; with one, it stores a prospect
     * relation between client and supplier and closes the activity, returning the supplier guid.
     */
    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Supplier supplier = mSupplierListAdapter.getItem(position);
            mCustomerGuid = supplier.getGuid();
            if (mClientGuid == null) {
                showSupplierDetails();
            } else {
                ClientSupplierRelationDAO clientSupplierRelationDAO = new ClientSupplierRelationDAO();
                clientSupplierRelationDAO.insertClientSupplierRelationProspect(mClientGuid, supplier.getGuid(), false);
                // doFinishActivityWithResult reads mCustomerGuid, which was set just above to the
                // tapped supplier's guid.
                doFinishActivityWithResult();
            }
        }
    };

    private AdapterView.OnItemLongClickListener onListViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        // Runs the action whose id the tapped item carries, using the number, address or supplier
        // saved when the menu was built, then dismisses the dialog in every case; an unknown id
        // only dismisses.
        private AdapterView.OnItemClickListener onDialogListViewItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogItem item = (DialogItem) parent.getAdapter().getItem(position);
                int actionId = item.getActionId();

                switch (actionId) {
                    case CALL_ACTION:
                        CommunicationHelper.getInstance().makeCall(getActivity(), mPhoneNumber);
                        break;

                    case SMS_ACTION:
                        CommunicationHelper.getInstance().sendSms(getActivity(), mMobilePhoneNumber);
                        break;

                    case EMAIL_ACTION:
                        CommunicationHelper.getInstance().sendEmail(getActivity(), mEmailAddress);
                        break;

                    case GEOLOCATION_ACTION:
                        openGoogleMaps();
                        break;

                    default:
                        break;
                }
                mMenuDialog.dismiss();
            }
        };

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // Kept in a field because the menu actions run later, after this method returns.
            mSelectedSupplier = mSupplierListAdapter.getItem(position);
            ArrayList<Contact> contactList = mSelectedSupplier.getContactList();

            // When the supplier has no contact list yet, its main contacts are queried and stored
            // on it, so later long presses on the same object skip the query.
            if (contactList == null) {
                String whereClause = String.format("NVCContact.isMainContact = 1 AND customerGuid = '%s'", mSelectedSupplier.getGuid());
                contactList = mContactDao.getContacts(whereClause);

                mSelectedSupplier.setContactList(contactList);
            }

            String title = String.format("%s %s", mSelectedSupplier.getName(), TextHelper.notNull(mSelectedSupplier.getNameExt()));

            DialogItemAdapter adapter = new DialogItemAdapter(getActivity(), getDialogItemList(contactList));
            // Kept in mMenuDialog so the item handler can dismiss it.
            mMenuDialog = DialogHelper.getDialogWithCustomLayoutAndListView(getActivity(), R.layout.listview_simple_layout_wrapped, R.id.list_view, title, adapter, onDialogListViewItemClickListener);
            mMenuDialog.show();

            return true;
        }

        // Builds rows in fixed order: call, SMS, email, location; each contact row appears only
        // when the helper finds a matching contact, the location row is always added. It
        // overwrites the phone, mobile and email fields the handler reads. Example: a supplier
        // with only an email contact gets two rows, email and location.
        private List<DialogItem<String>> getDialogItemList(ArrayList<Contact> contactList) {
            List<DialogItem<String>> dialogItemList = new ArrayList<DialogItem<String>>();

            mPhoneNumber = ContactHelper.getFirstPhoneContact(contactList);
            if (mPhoneNumber != null) {
                DialogItem<String> actionCall = new DialogItem<String>(getString(R.string.action_call), ContactHelper.getFormattedPhoneNumberDependOnLength(mPhoneNumber), CALL_ACTION);
                dialogItemList.add(actionCall);
            }

            mMobilePhoneNumber = ContactHelper.getFirstSmsContact(contactList);
            if (mMobilePhoneNumber != null) {
                DialogItem<String> actionSms = new DialogItem<String>(getString(R.string.action_sms), ContactHelper.getFormattedMobilePhoneNumber(mMobilePhoneNumber), SMS_ACTION);
                dialogItemList.add(actionSms);
            }

            mEmailAddress = ContactHelper.getFirstEmailContact(contactList);
            if (mEmailAddress != null) {
                DialogItem<String> actionEmail = new DialogItem<String>(getString(R.string.action_email), mEmailAddress, EMAIL_ACTION);
                dialogItemList.add(actionEmail);
            }

            DialogItem<String> actionGeolocation = new DialogItem<String>(getString(R.string.action_geolocation), AddressHelper.getFromattedAddress(mSelectedSupplier.getAddress()), GEOLOCATION_ACTION);
            dialogItemList.add(actionGeolocation);

            return dialogItemList;
        }
    };

    /**
     * Uses the last long-pressed supplier's address, so it relies on the long-press handler having
     * set mSelectedSupplier.
     */
    private void openGoogleMaps() {
        Address address = mSelectedSupplier.getAddress();
        String cityText = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
        String streetText = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
        String buildingNumberText = TextUtils.isEmpty(address.getBuildingNumber()) ? "" : address.getBuildingNumber();

        // Empty or null address parts are passed as "". The helper takes them in the order
        // building number, street, city.
        NavigationHelper.localizeOnGoogleMaps(getActivity(), buildingNumberText, streetText, cityText);
    }

    /**
     * Registers six free-text search fields and four filters, attaches the filter listener, then
     * reloads the list.
     */
    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);

        // define search data
        SearchList searchList = new SearchList();
        searchList.add(new SearchItem("name", 0));
        searchList.add(new SearchItem("nameExt", 1));
        searchList.add(new SearchItem("city", 2));
        searchList.add(new SearchItem("street", 3));
        searchList.add(new SearchItem("buildingNumber", 4));
        searchList.add(new SearchItem("zipCode", 5));

        // define filter data
        FilterList filterList = new FilterList();
        // The region filter takes its choices from a dictionary query and matches on the
        // territorial division guid; the other three match a column with a LIKE pattern.
        filterList.add(new FilterItem(REGION_KEY_FILTER, 4, getActivity().getString(R.string.filter_region), "territorialDivisionDictionaryGuid LIKE '%s'", "SELECT NVCDictionaryData.dictionaryEntry AS name, NVCDictionaryData.guid AS value FROM NVCDictionaryData WHERE NVCDictionaryData.isActive = 1 AND EXISTS (SELECT 1 FROM NVCDictionary WHERE NVCDictionary.guid = NVCDictionaryData.dictionaryGuid AND NVCDictionary.shortcut = 'teritdivim') ORDER BY NVCDictionaryData.dictionaryEntryAbbreviation"));
        filterList.add(new FilterItem(CITY_KEY_FILTER, 1, getActivity().getString(R.string.filter_city), "city LIKE %s"));
        filterList.add(new FilterItem(ZIPCODE_KEY_FILTER, 2, getActivity().getString(R.string.filter_zip_code), "zipCode LIKE %s"));
        filterList.add(new FilterItem(STREET_KEY_FILTER, 1, getActivity().getString(R.string.filter_street), "street LIKE %s"));

        // set search data and listener
        mSearchView.setFilter(filterList);
        mSearchView.setSearch(searchList);
        mSearchView.setSearchViewListener(searchViewListener);

        // add loader
        startLoader();
    }

    @Override
    public void finalizeSearchView() {
        // Setting the field to null is what isSearchViewVisible and the filter listener check for
        // afterwards.
        if (mSearchView != null) {
            mSearchView.finalize();
            mSearchView = null;
        }
    }

    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {

        @Override
        public void doNotifyFilterChanged() {
            // Skips changes that arrive after the fragment is detached or after the search view
            // was torn down.
            if (getActivity() == null || mSearchView == null) {
                return;
            }
            // do search task when filter is set
            String selection = mSearchView.getFullWhereClause();
            // The where clause goes into the loader bundle under "whereClause"; startLoader then
            // adds the client or customer guid to the same bundle.
            Bundle bundle = new Bundle();
            bundle.putString("whereClause", selection);
            startLoader(bundle);
        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<Supplier>> loader = new LoaderManager.LoaderCallbacks<ArrayList<Supplier>>() {
        @Override
        public Loader<ArrayList<Supplier>> onCreateLoader(int id, Bundle args) {
            // args is the bundle built by startLoader, holding a guid and possibly the where
            // clause.
            return new SupplierListLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Supplier>> loader, ArrayList<Supplier> data) {
            // A null result leaves the current list and its visibility unchanged.
            if (data != null) {
                // Merges rows sharing a guid: a later row replaces the earlier one only if it has
                // no parent guid and is not older. Example: same guid at T1 then T2 after T1,
                // neither with a parent: T2 stays; if T2 has a parent guid, T1 is put back.
                Map<String, Supplier> suppliersMap = new HashMap<String, Supplier>();
                for (Supplier supplier : data) {
                    Supplier oldSupplier = suppliersMap.put(supplier.getGuid(), supplier);
                    if (oldSupplier != null) {
                        // keep the previous entry when the new one has a parent or is older
                        if (!TextUtils.isEmpty(supplier.getParentGuid())
                                || supplier.getUpdatedAt().compareTo(oldSupplier.getUpdatedAt()) < 0) {
                            suppliersMap.remove(supplier.getGuid());
                            suppliersMap.put(supplier.getGuid(), oldSupplier);
                        }
                    }
                }

                // HashMap iteration order is not defined, so the list order after a load need not
                // follow the loader's order.
                mSupplierList = new ArrayList<Supplier>(suppliersMap.values());
                // the preferred main supplier is shown separately and removed from the list
                initMainSupplier();
                // The adapter must be given the new list object, since mSupplierList no longer
                // refers to the one passed at creation.
                mSupplierListAdapter.setSupplierList(mSupplierList);
                mSupplierListAdapter.notifyDataSetInvalidated();
                // The separator and list become visible only once a non-null result has arrived.
                mAdditionalSuppliersSeparator.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Supplier>> loader) {
        }

    };

    /**
     * Opens the details screen for the guid in mCustomerGuid, which each caller sets just before
     * calling.
     */
    private void showSupplierDetails() {
        Intent intent = new Intent(getActivity(), SupplierDetailsFragmentActivity.class);
        intent.putExtra("supplierGuid", mCustomerGuid);
        getActivity().startActivity(intent);
        // Restored from the fragment arguments after starting details, so a later startLoader
        // sends the customer guid again.
        Bundle args = getArguments();
        mCustomerGuid = args != null ? args.getString("customerGuid", null) : null;
    }

    /**
     * Returns refresh=true and the picked supplier guid to the caller through ActivityHelper's
     * OK-result finish.
     */
    private void doFinishActivityWithResult() {
        Intent extra = new Intent();
        extra.putExtra("refresh", true);
        extra.putExtra("supplierGuid", mCustomerGuid);
        ActivityHelper.doFinishActivityWithResultOk(getActivity(), extra);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the search view, which reports whether it handled it; nothing else
        // follows either way.
        if (mSearchView.onActivityResult(requestCode, resultCode, data)) {
        }
    }

    @Override
    public void showSearchView() {
        // Expects initSearchView to have created the search view.
        mSearchView.showSearchView();
    }

    @Override
    public void hideSearchView() {
        mSearchView.hideSearchView();
    }

    @Override
    public boolean isSearchViewVisible() {
        // False before initSearchView runs or after finalizeSearchView.
        if (mSearchView != null) {
            return mSearchView.isVisible();
        }
        return false;
    }

    private void startLoader() {
        startLoader(null);
    }

    /**
     * The client guid wins when both are set; with neither, the bundle holds only what the caller
     * put in, such as the where clause. The old loader is destroyed first so initLoader creates a
     * new one with these arguments instead of reusing the old one, and forceLoad starts loading at
     * once.
     */
    private void startLoader(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        if (!TextUtils.isEmpty(mClientGuid)) {
            args.putString("clientGuid", mClientGuid);
        } else if (!TextUtils.isEmpty(mCustomerGuid)) {
            args.putString("customerGuid", mCustomerGuid);
        }
        getLoaderManager().destroyLoader(LoaderType.SUPPLIER_LIST_FRAGMENT);
        Loader<List<Supplier>> supplierLoader = getLoaderManager().getLoader(LoaderType.SUPPLIER_LIST_FRAGMENT);
        if (supplierLoader == null) {
            getLoaderManager().initLoader(LoaderType.SUPPLIER_LIST_FRAGMENT, args, loader).forceLoad();
        }
    }

}
