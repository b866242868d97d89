/*
 * Shows a list of suppliers loaded in the background and either opens a tapped supplier's details
 * or, when a client guid is passed in, links that supplier to the client and finishes the activity
 * with a result. A long press opens a menu to call, text, email or locate the supplier, built from
 * contact data that is fetched once per supplier. Search and filter changes from the search view
 * become a where clause that restarts the loader. The guids read from the arguments are added to
 * every loader start. Loaded rows are reduced to one per supplier guid before they reach the
 * adapter.
 */
package pl.selvalor.ksnaviconfiles.fragmentlist;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconcommon.object.DialogItem;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.SupplierDetailsFragmentActivity;
import pl.selvalor.ksnaviconfiles.listadapter.SupplierListAdapter;
import pl.selvalor.ksnaviconfiles.loader.SupplierListLoader;

/**
 * List screen for suppliers that also serves as the searchable view, so the hosting activity
 * drives its search view through the SearchableView methods.
 */
public class SupplierListFragment extends NaviconCommonFragment implements SearchableView {

    /**
     * Action ids stored in each DialogItem and switched on when a menu row is tapped; the four
     * values must stay distinct.
     */
    private static final int CALL_ACTION = 0;
    private static final int SMS_ACTION = 1;
    private static final int EMAIL_ACTION = 2;
    private static final int GEOLOCATION_ACTION = 3;

    /**
     * Keys that identify each filter added in initSearchView.
     */
    public static final String REGION_KEY_FILTER = "keyRegion";
    public static final String CITY_KEY_FILTER = "keyCity";
    public static final String ZIPCODE_KEY_FILTER = "keyZipCode";
    public static final String STREET_KEY_FILTER = "keyStreet";


    private View mListLayout;
    private ListView mListView;
    private ArrayList<Supplier> mSupplierList = new ArrayList<>();
    private SupplierListAdapter mSupplierListAdapter;
    /**
     * Supplier picked by the last long press; openGoogleMaps and getDialogItemList read it, so it
     * is only valid after a long press.
     */
    private Customer mSelectedSupplier;
    private Dialog mMenuDialog;
    private String mCustomerGuid = null;
    private String mClientGuid = null;
    /**
     * Set on every tap; showSupplierDetails clears it after use, while doFinishActivityWithResult
     * sends it as it is.
     */
    private String mSelectedSupplierGuid = null;
    /**
     * Makes onStart trigger a load only the first time, so coming back from the details screen
     * keeps the current list and search results.
     */
    private boolean mIsFirstCall = true;

    // caches
    private String mPhoneNumber;
    /**
     * These three values are overwritten by getDialogItemList on each long press and read by the
     * menu click handler, so they always belong to the supplier whose menu was opened last.
     */
    private String mMobilePhoneNumber;
    private String mEmailAddress;

    private SearchView mSearchView;
    private ContactDAO mContactDao;

    /**
     * Each filter change builds a new bundle holding only the where clause; startLoader then adds
     * the client or customer guid before restarting the loader.
     */
    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {

        @Override
        public void doNotifyFilterChanged() {
            // Skipped while detached from the activity or after finalizeSearchView has cleared the
            // search view.
            if (getActivity() != null && mSearchView != null) {
                String whereClause = mSearchView.getFullWhereClause();
                Bundle lArgs = new Bundle();
                lArgs.putString("whereClause", whereClause);
                startLoader(lArgs);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListLayout = inflater.inflate(R.layout.listview_search_layout, container, false);
        mContactDao = new ContactDAO();
        // Arguments are read before any loader can start, because startLoader copies the guids
        // read here into the loader arguments.
        readFragmentArguments();
        initListView();
        return mListLayout;
    }

    @Override
    public void onStart() {
        // The first load runs here rather than in onCreateView.
        if (mIsFirstCall) {
            startLoader();
            mIsFirstCall = false;
        }
        super.onStart();
    }


    private void readFragmentArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves the guid null, and startLoader then adds no guid.
            mCustomerGuid = args.getString("customerGuid", null);
            mClientGuid = args.getString("clientGuid", null);
        }
    }

    private void initListView() {
        mListView = (ListView) mListLayout.findViewById(R.id.list_view);
        // The adapter starts with the empty list; onLoadFinished later hands it a new list.
        mSupplierListAdapter = new SupplierListAdapter(getActivity(), mSupplierList);
        mListView.setAdapter(mSupplierListAdapter);
        mListView.setOnItemClickListener(onListViewItemClickListener);
        mListView.setOnItemLongClickListener(onListViewItemLongClickListener);
    }

    /**
     * Needs mSelectedSupplier from a long press. Null or empty address parts become "", so a city
     * of null, street "Main" and number "5" are passed as ("5", "Main", "").
     */
    private void openGoogleMaps() {
        Address address = mSelectedSupplier.getAddress();
        String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
        String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
        String number = TextUtils.isEmpty(address.getBuildingNumber()) ? "" : address.getBuildingNumber();
        NavigationHelper.localizeOnGoogleMaps(getActivity(), number, street, city);
    }


    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The guid is stored before branching because both branches read it through the field.
            final Supplier selectedSupplier = mSupplierListAdapter.getItem(position);
            // mSelectedSupplierGuid must be set before either branch, because showSupplierDetails and
            // doFinishActivityWithResult both read it.
            mSelectedSupplierGuid = selectedSupplier.getGuid();
            // Without a client guid the tap is a plain browse; with one, the tap records a
            // client–supplier relation and ends the activity.
            if (mClientGuid == null) {
                showSupplierDetails();
            } else {
                new ClientSupplierRelationDAO().insertClientSupplierRelationProspect(mClientGuid, selectedSupplier.getGuid(), false);

                doFinishActivityWithResult();
            }
        }
    };

    private AdapterView.OnItemLongClickListener onListViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long presses load contacts lazily and keep the list on the supplier object.
            mSelectedSupplier = mSupplierListAdapter.getItem(position);

            ArrayList<Contact> contactList = mSelectedSupplier.getContactList();
            // Contacts are fetched only when none are cached. An empty list is not null, so a
            // supplier with no contacts is not queried again.
            if (contactList == null) {
                // sqlEscapeString quotes the guid and doubles any single quote inside it, so a
                // guid ab'c becomes 'ab''c'.
                String filter = "NVCContact.isMainContact = 1 AND customerGuid = "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(mSelectedSupplier.getGuid()));
                contactList = mContactDao.getContacts(filter);
                mSelectedSupplier.setContactList(contactList);
            }

            // The title joins the name and the extended name with a single space.
            String title = String.format("%s %s", mSelectedSupplier.getName(), TextHelper.notNull(mSelectedSupplier.getNameExt()));
            DialogItemAdapter contactMenuAdapter = new DialogItemAdapter(getActivity(), getDialogItemList(contactList));
            mMenuDialog = DialogHelper.getDialogWithCustomLayoutAndListView(getActivity(), R.layout.listview_simple_layout_wrapped, R.id.list_view, title,
                    contactMenuAdapter, onDialogListViewItemClickListener);
            mMenuDialog.show();

            // Returning true consumes the long press, so the item click listener does not also
            // run.
            return true;
        }

        private AdapterView.OnItemClickListener onDialogListViewItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items come from getDialogItemList, so each row is a DialogItem<String>; an id
                // matching no case only closes the dialog.
                DialogItem<String> item = (DialogItem<String>) parent.getAdapter().getItem(position);
                switch (item.getActionId()) {
                    case CALL_ACTION: {
                        // These cases use the cached contact values rather than reading the row's
                        // text.
                        CommunicationHelper.getInstance().makeCall(getActivity(), mPhoneNumber);
                        break;
                    }
                    case SMS_ACTION: {
                        CommunicationHelper.getInstance().sendSms(getActivity(), mMobilePhoneNumber);
                        break;
                    }
                    case EMAIL_ACTION: {
                        CommunicationHelper.getInstance().sendEmail(getActivity(), mEmailAddress);
                        break;
                    }
                    case GEOLOCATION_ACTION: {
                        openGoogleMaps();
                        break;
                    }
                }
                // The dialog closes after any row is tapped.
                mMenuDialog.dismiss();
            }
        };

        // Rows come in a fixed order: call, SMS, email, then location. Each contact row appears
        // only when ContactHelper finds a value, and the location row is always present. Filling
        // the cache fields is a side effect the click handler depends on.
        private List<DialogItem<String>> getDialogItemList(ArrayList<Contact> contactList) {
            List<DialogItem<String>> resultList = new ArrayList<>();

            // numer stacjonarny zwracam
            mPhoneNumber = ContactHelper.getFirstPhoneContact(contactList);
            if (mPhoneNumber != null) {
                resultList.add(new DialogItem<>(getString(R.string.action_call),
                        ContactHelper.getFormattedPhoneNumberDependOnLength(mPhoneNumber), CALL_ACTION));
            }
            mMobilePhoneNumber = ContactHelper.getFirstSmsContact(contactList);
            if (mMobilePhoneNumber != null) {
                resultList.add(new DialogItem<>(getString(R.string.action_sms),
                        ContactHelper.getFormattedMobilePhoneNumber(mMobilePhoneNumber), SMS_ACTION));
            }
            mEmailAddress = ContactHelper.getFirstEmailContact(contactList);
            if (mEmailAddress != null) {
                resultList.add(new DialogItem<>(getString(R.string.action_email), mEmailAddress, EMAIL_ACTION));
            }

            // Always added, so the menu always has at least one row.
            resultList.add(new DialogItem<>(getString(R.string.action_geolocation),
                    AddressHelper.getFromattedAddress(mSelectedSupplier.getAddress()), GEOLOCATION_ACTION));

            return resultList;
        }
    };

    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);

        // <b>FRAZA</b><br/>
        // NAZWA 1<br/>
        // NAZWA 2<br/>
        // MIASTO<br/>
        // ULICA<br/>
        // NR DOMU/MIESZK.<br/>
        // KOD POCZTOWY<br/>
        // SKRÓT<br/>

        SearchList search = new SearchList();
        // Each searchable column is paired with its position, from 0 to 6.
        search.add(new SearchItem("name", 0));
        search.add(new SearchItem("nameExt", 1));
        search.add(new SearchItem("city", 2));
        search.add(new SearchItem("street", 3));
        search.add(new SearchItem("buildingNumber", 4));
        search.add(new SearchItem("zipCode", 5));
        search.add(new SearchItem("shortName", 6));

        FilterList filters = new FilterList();

        // Choices for the region filter: active entries of the dictionary with the given shortcut,
        // aliased as name and value and ordered by abbreviation.
        String regionQuery = "SELECT NVCDictionaryData.dictionaryEntry AS name, NVCDictionaryData.guid AS value FROM NVCDictionaryData WHERE NVCDictionaryData.isActive = 1 AND EXISTS " +
                "(SELECT 1 FROM NVCDictionary WHERE NVCDictionary.guid = NVCDictionaryData.dictionaryGuid AND NVCDictionary.shortcut = 'teritdivim') ORDER BY NVCDictionaryData.dictionaryEntryAbbreviation";

        // Only the region filter has a query that supplies its choices; the other three filters
        // compare a column with LIKE.
        filters.add(new FilterItem(REGION_KEY_FILTER, 4, getActivity().getString(R.string.filter_region), "territorialDivisionDictionaryGuid LIKE '%s'", regionQuery));
        filters.add(new FilterItem(CITY_KEY_FILTER, 1, getActivity().getString(R.string.filter_city), "city LIKE %s"));
        filters.add(new FilterItem(ZIPCODE_KEY_FILTER, 2, getActivity().getString(R.string.filter_zip_code), "zipCode LIKE %s"));
        filters.add(new FilterItem(STREET_KEY_FILTER, 1, getActivity().getString(R.string.filter_street), "street LIKE %s"));


        mSearchView.setFilter(filters);
        mSearchView.setSearch(search);

        mSearchView.setSearchViewListener(searchViewListener);

        // The load runs here as well, so the list matches the newly built search view even after
        // onStart's first load.
        startLoader();
    }

    private LoaderManager.LoaderCallbacks<ArrayList<Supplier>> loader = new LoaderManager.LoaderCallbacks<ArrayList<Supplier>>() {

        @Override
        public Loader<ArrayList<Supplier>> onCreateLoader(int id, Bundle args) {
            return new SupplierListLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Supplier>> loader, ArrayList<Supplier> supplierList) {
            // A null result leaves the current list and adapter unchanged.
            if (supplierList != null) {
                // Keeps one supplier per guid. A later duplicate replaces the earlier one unless
                // it has a parent guid or an earlier updatedAt. For example, A(t1) followed by
                // A(t2) with t2 after t1 and no parent keeps A(t2); if A(t2) had a parent, A(t1)
                // stays.
                Map<String,Supplier> map = new HashMap<>();
                for (Supplier supplier : supplierList){
                    Supplier oldSupplier = map.put(supplier.getGuid(), supplier);
                    if (oldSupplier != null) {
                        if (!TextUtils.isEmpty(supplier.getParentGuid()) || supplier.getUpdatedAt().compareTo(oldSupplier.getUpdatedAt()) < 0){//jesli nowy ma rodzica lub jest starszy, zostawic poprzedniego
                            // Removing and then putting back restores the earlier entry under the
                            // same key.
                            map.remove(supplier.getGuid());
                            map.put(supplier.getGuid(), oldSupplier);
                        }
                    }
                }
                ArrayList<Supplier> reducedList = new ArrayList<>();
                // The new list follows HashMap iteration order, not the order the loader returned.
                reducedList.addAll(map.values());
                mSupplierList = reducedList;

                // A new list object replaces the old one, so the adapter must receive it; the
                // field and the adapter share the same list afterwards.
                mSupplierListAdapter.setSupplierList(mSupplierList);
                mSupplierListAdapter.notifyDataSetInvalidated();
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Supplier>> loader) {

        }
    };

    @Override
    public void finalizeSearchView() {
        if (mSearchView != null) {
            mSearchView.finalize();
            mSearchView = null;
        }
    }

    private void showSupplierDetails() {
        // Only the selected guid is passed; the details screen works from it.
        Intent intent = new Intent(getActivity(), SupplierDetailsFragmentActivity.class);
        intent.putExtra("supplierGuid", mSelectedSupplierGuid);
        getActivity().startActivity(intent);
        // Cleared once the details screen for the selected supplier is opened.
        mSelectedSupplierGuid = null;
    }

    /**
     * Returns the chosen supplier guid together with a refresh flag to the caller that started
     * this activity.
     */
    private void doFinishActivityWithResult() {
        Intent intent = new Intent();
        intent.putExtra("refresh", true);
        intent.putExtra("supplierGuid", mSelectedSupplierGuid);
        ActivityHelper.doFinishActivityWithResultOk(getActivity(), intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to the search view, and its return value changes nothing here.
        if (mSearchView.onActivityResult(requestCode, resultCode, data)) {
            // nothing!
        }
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
        if (mSearchView != null) {
            return mSearchView.isVisible();
        } else {
            return false;
        }
    }

    /**
     * Starts a load with only the client or customer guid as arguments.
     */
    private void startLoader() {
        startLoader(null);
    }

    /**
     * Bundles with a where clause from the filter listener keep it, and the guid is added next to
     * it.
     */
    private void startLoader(Bundle lArgs) {
        if (lArgs == null) {
            lArgs = new Bundle();
        }
        // The client guid takes precedence: when both guids are set, only clientGuid is sent to
        // the loader.
        if(!TextUtils.isEmpty(mClientGuid)) {
            lArgs.putString("clientGuid", mClientGuid);
        } else if(!TextUtils.isEmpty(mCustomerGuid)) {
            lArgs.putString("customerGuid", mCustomerGuid);
        }
        // initLoader would reuse an existing loader with this id and ignore the new arguments, so
        // the old loader is destroyed first. getLoader then returns null, a fresh loader is built
        // with the new bundle, and forceLoad starts it right away.
        getLoaderManager().destroyLoader(LoaderType.SUPPLIER_LIST_FRAGMENT);
        if (getLoaderManager().getLoader(LoaderType.SUPPLIER_LIST_FRAGMENT) == null) {
            getLoaderManager().initLoader(LoaderType.SUPPLIER_LIST_FRAGMENT, lArgs, loader).forceLoad();
        }
    }

}
