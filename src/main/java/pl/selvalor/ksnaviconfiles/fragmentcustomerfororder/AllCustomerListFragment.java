/*
 * Shows a list of customers, loaded in the background, for the user to pick one, and passes the
 * picked customer's guid to the NaviconAction given at construction. A long press opens a menu
 * with details, call, SMS, e-mail and map actions, built from the customer's main contacts. Search
 * and filters take one of two paths. Without a group guid in the arguments, the search view's
 * where clause reloads the list through the loader. With one, a CustomersGroupSearchView filters
 * the already-loaded list in memory. mCustomerList and the adapter's list are always replaced
 * together, so a list position points to the same customer in both.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomerfororder;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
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

import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.GpsHelper;
import pl.selvalor.ksandroidcommon.helper.NavigationHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.action.NaviconAction;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.data.DialogItemAdapter;
import pl.selvalor.ksnaviconcommon.gps.GpsManager;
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
import pl.selvalor.ksnaviconcommon.object.DialogItem;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.CustomerDetailsFragmentActivity;
import pl.selvalor.ksnaviconfiles.list.CustomersGroupSearchView;
import pl.selvalor.ksnaviconfiles.listadapter.CustomerListAdapter;
import pl.selvalor.ksnaviconfiles.loader.CustomerListLoader;

/**
 * The SearchableView methods below forward straight to mSearchView, so they need it set:
 * initSearchView sets it and finalizeSearchView clears it.
 */
public class AllCustomerListFragment extends NaviconCommonFragment implements SearchableView {

    /**
     * Action ids carried by the long-press menu items; the switch in
     * onDialogListViewItemClickListener dispatches on them.
     */
    private static final int CUSTOMER_DETAILS_ACTION = 0;
    private static final int CALL_ACTION = 1;
    private static final int SMS_ACTION = 2;
    private static final int EMAIL_ACTION = 3;
    private final static int GEOLOCATION_ACTION = 4;
    /**
     * Keys that identify the FilterItems built in initSearchView.
     */
    public static final String RANGE_KEY_FILTER = "keyDistance";
    public static final String STREET_KEY_FILTER = "keyStreet";
    public static final String CITY_KEY_FILTER = "keyCity";
    public static final String ZIPCODE_KEY_FILTER = "keyZipCode";
    public static final String REGION_KEY_FILTER = "keyRegion";

    private View mListLayout;
    private CustomerListAdapter mCustomerListAdapter;
    /**
     * Read from the "customerGroupGuid" argument; a non-empty value switches the fragment into
     * group mode for both loading and filtering.
     */
    private String mGroupGuid = null;
    private Customer mSelectedCustomer;
    /**
     * These three are refilled by getDialogItemList each time the menu is built and read when a
     * menu item is tapped; a null value means the menu has no item for that action.
     */
    private String mPhoneNumber;
    private String mMobilePhoneNumber;
    private String mEmailAddress;
    private ContactDAO mContactDao;
    /**
     * Stays true only until the first onCreateView finishes, so later view recreations reuse the
     * existing search view instead of building a new one.
     */
    private boolean mIsFirstCall = true;
    private Dialog mMenuDialog;
    private ArrayList<Customer> mCustomerList = new ArrayList<>();
    private SearchView mSearchView;
    private ListView mListView;
    /**
     * Set by the constructor or restored in onCreate; it receives the tapped customer's guid.
     */
    private NaviconAction action;
    /**
     * Both lists go into every loader bundle built by startLoader.
     */
    private ArrayList<String> customerGuids;
    private ArrayList<String> excludingCustomerGuids;

    /**
     * Used when the system recreates the fragment; the fields the other constructor sets then come
     * from the saved state in onCreate.
     */
    public AllCustomerListFragment() {
    }

    public AllCustomerListFragment(NaviconAction action, ArrayList<String> customerGuids, ArrayList<String> excludingCustomerGuids) {
        this.action = action;
        this.customerGuids = customerGuids;
        this.excludingCustomerGuids = excludingCustomerGuids;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates takes back what its constructor was given.
        if (savedInstanceState != null) {
            action = (NaviconAction) savedInstanceState.getSerializable("naviconAction");
            customerGuids = savedInstanceState.getStringArrayList("customerGuids");
            excludingCustomerGuids = savedInstanceState.getStringArrayList("excludingCustomerGuids");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("naviconAction", action);
        outState.putStringArrayList("customerGuids", customerGuids);
        outState.putStringArrayList("excludingCustomerGuids", excludingCustomerGuids);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListLayout = inflater.inflate(R.layout.listview_search_layout, container, false);

        // Used only by the long-press handler to fetch contacts on demand.
        mContactDao = new ContactDAO();

        readFragmentArguments();
        initUiComponents();

        // Cleared after the first full setup; see initUiComponents for what it gates.
        mIsFirstCall = false;

        return mListLayout;
    }


    private void readFragmentArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGroupGuid = bundle.getString("customerGroupGuid", null);
        }
    }

    private void initUiComponents() {
        if (mIsFirstCall) {
            initSearchView();
        }
        initListView();
        // In group mode the loader gets the group guid under "groupGuid"; otherwise it gets only
        // the guid lists that startLoader adds.
        if (!TextUtils.isEmpty(mGroupGuid)) {
            Bundle bundle = new Bundle();
            bundle.putString("groupGuid", mGroupGuid);
            startLoader(bundle);
        } else {
            startLoader();
        }
    }

    private void initListView() {
        mListView = mListLayout.findViewById(R.id.list_view);
        // The adapter starts on the same list instance the click handlers index into.
        mCustomerListAdapter = new CustomerListAdapter(getActivity(), mCustomerList);
        mListView.setAdapter(mCustomerListAdapter);
        mListView.setOnItemClickListener(onListViewItemClickListener);
        mListView.setOnItemLongClickListener(onListViewItemLongClickListener);
    }

    private void openGoogleMaps() {
        Address address = mSelectedCustomer.getAddress();
        // TextUtils.isEmpty is true for null as well as "", so a missing city, street or building
        // number reaches the maps helper as "" and never as null.
        String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
        String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
        String buildingNumber = !TextUtils.isEmpty(address.getBuildingNumber()) ? address.getBuildingNumber() : "";
        NavigationHelper.localizeOnGoogleMaps(getActivity(), buildingNumber, street, city);
    }

    // ---------------------------------
    // SearchView
    // ---------------------------------

    @Override
    public void initSearchView() {
        // A group guid selects the in-memory group search view; otherwise the plain SearchView,
        // whose where clause drives the loader.
        mSearchView = !TextUtils.isEmpty(mGroupGuid) ? new CustomersGroupSearchView(this) : new SearchView(this);

        // Columns that free-text search covers, each with its position index.
        SearchList searchList = new SearchList();
        searchList.add(new SearchItem("name", 0));
        searchList.add(new SearchItem("nameExt", 1));
        searchList.add(new SearchItem("city", 2));
        searchList.add(new SearchItem("street", 3));
        searchList.add(new SearchItem("buildingNumber", 4));
        searchList.add(new SearchItem("zipCode", 5));

        mSearchView.setSearch(searchList);

        FilterList filterList = new FilterList();

        // Supplies the region filter's choices: active entries of the dictionary with shortcut
        // 'teritdivim', with the entry text as name and the guid as value, ordered by
        // abbreviation.
        String queryForRegionValues =
                "SELECT " +
                        "NVCDictionaryData.dictionaryEntry AS name, " +
                        "NVCDictionaryData.guid AS value " +
                        "FROM NVCDictionaryData " +
                        "WHERE NVCDictionaryData.isActive = 1 " +
                        "AND EXISTS (SELECT 1 FROM NVCDictionary WHERE NVCDictionary.guid = NVCDictionaryData.dictionaryGuid AND NVCDictionary.shortcut = 'teritdivim') " +
                        "ORDER BY NVCDictionaryData.dictionaryEntryAbbreviation";

        filterList.add(new FilterItem(REGION_KEY_FILTER, 4, getActivity().getString(R.string.filter_region), "territorialDivisionDictionaryGuid LIKE '%s'", queryForRegionValues));
        filterList.add(new FilterItem(CITY_KEY_FILTER, 1, "Miasto", "city LIKE %s"));
        filterList.add(new FilterItem(ZIPCODE_KEY_FILTER, 2, "Kod pocztowy", "zipCode LIKE %s"));
        filterList.add(new FilterItem(STREET_KEY_FILTER, 1, "Ulica", "street LIKE %s"));
        // The labels and conditions pair up by position, e.g. "5km" goes with getDistanceQuery(5).
        // The conditions are built once, here, from the location known at this moment, so later
        // position changes do not reach them.
        filterList.add(new FilterItem(RANGE_KEY_FILTER, 0, getActivity().getString(R.string.filter_range), "%s",
                new String[]{"1km", "3km", "5km", "10km", "25km"}, new String[]{getDistanceQuery(1), getDistanceQuery(3), getDistanceQuery(5), getDistanceQuery(10), getDistanceQuery(25)}
        ));
        mSearchView.setFilter(filterList);
        mSearchView.setSearchViewListener(searchViewListener);
    }

    /**
     * Compares the distance expression with the range squared in metres: for distance 3 the bound
     * is 3 * 3 * 1000000 = 9000000, which is 3000 squared. getLastLocation is called twice, and
     * both calls return the same cached object.
     */
    private String getDistanceQuery(final int distance) {
        return String.format("%s <= %s", GpsHelper.prepareDistanceSqlMeters(getLastLocation().getLatitude(),
                getLastLocation().getLongitude(), "NVCAddress.latitude", "NVCAddress.longitude"), distance * distance * 1000000);
    }

    /**
     * Kept across calls, so a fix obtained once is still used when the GPS manager later has none.
     */
    private Location lastLocation = null;

    private Location getLastLocation() {
        final GpsManager gpsManager = NaviconApplication.getInstance().getGpsManager();
        if (gpsManager != null) {
            final Location location = gpsManager.getLastKnownLocation();
            if (location != null) {
                lastLocation = location;
            }
        }
        // Reached only when no location has been obtained on any call so far.
        if (lastLocation == null) {
            // No known position: use coordinates outside the valid range
            lastLocation = new Location("");
            lastLocation.setLatitude(200.0);
            lastLocation.setLongitude(200.0);
        }
        return lastLocation;
    }

    @Override
    public void finalizeSearchView() {
        mSearchView = null;
    }

    // ---------------------------------
    // Listeners
    // ---------------------------------

    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Indexes mCustomerList, which matches what the adapter shows because both are always
            // replaced together.
            mSelectedCustomer = mCustomerList.get(position);
            action.invoke(getActivity(), mSelectedCustomer.getGuid());
        }
    };

    private AdapterView.OnItemLongClickListener onListViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectedCustomer = mCustomerList.get(position);

            ArrayList<Contact> contactList = mSelectedCustomer.getContactList();
            // Contacts are fetched once, limited to main contacts of this customer, and then
            // cached on the Customer, so later long presses on it skip the query.
            if (contactList == null) {
                String contactWhere = String.format(" NVCContact.isMainContact = 1 AND customerGuid = '%s' ", mSelectedCustomer.getGuid());
                contactList = mContactDao.getContacts(contactWhere);
                mSelectedCustomer.setContactList(contactList);
            }

            // notNull keeps a missing name extension out of the title text.
            String title = String.format("%s %s", mSelectedCustomer.getName(), TextHelper.notNull(mSelectedCustomer.getNameExt()));
            DialogItemAdapter adapter = new DialogItemAdapter(getActivity(), getDialogItemList(contactList));
            // Kept in a field so the menu's click handler can dismiss it.
            mMenuDialog = DialogHelper.getDialogWithCustomLayoutAndListView(getActivity(), R.layout.listview_simple_layout_wrapped, R.id.list_view, title, adapter, onDialogListViewItemClickListener);
            mMenuDialog.show();
            // Returning true consumes the long press, so the ordinary item-click action does not
            // also fire.
            return true;
        }
    };

    private AdapterView.OnItemClickListener onDialogListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DialogItem item = (DialogItem) parent.getAdapter().getItem(position);
            // Actions run only while the fragment is visible to the user, but the dialog is
            // dismissed in either case.
            if (getUserVisibleHint()) {
                switch (item.getActionId()) {
                    case CUSTOMER_DETAILS_ACTION:
                        showCustomerDetails(mSelectedCustomer);
                        break;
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
                }
            }
            mMenuDialog.dismiss();
        }
    };


    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
        @Override
        public void doNotifyFilterChanged() {
            // Skips filtering once the fragment is detached or the search view has been finalized.
            if (getActivity() != null && mSearchView != null) {
                if (TextUtils.isEmpty(mGroupGuid)) {
                    // Plain mode: the complete where clause goes to the loader, which queries
                    // again.
                    String whereClause = mSearchView.getFullWhereClause();
                    Bundle bundle = new Bundle();
                    bundle.putString("whereClause", whereClause);
                    startLoader(bundle);
                } else {

                    // Group mode: the group search view has already filtered the list given to it
                    // in onLoadFinished, so no loader runs.
                    ArrayList<Customer> filterList = ((CustomersGroupSearchView) mSearchView).getFilterList();
                    // Replaced together with the adapter's list so that click positions keep
                    // matching.
                    mCustomerList = filterList;
                    mCustomerListAdapter.setCustomerList(filterList);
                    mCustomerListAdapter.notifyDataSetInvalidated();
                }
            }
        }
    };

    /**
     * Builds the menu with details always first and geolocation always last; call, SMS and e-mail
     * appear between them only when a matching contact exists. As a side effect it stores the
     * chosen phone, mobile and e-mail values for the click handler.
     */
    private ArrayList<DialogItem<String>> getDialogItemList(ArrayList<Contact> contactList) {
        ArrayList<DialogItem<String>> dialogItemList = new ArrayList<DialogItem<String>>();

        dialogItemList.add(new DialogItem<String>(getString(R.string.action_customer_details), getString(R.string.context_dialog_details_subtitle), CUSTOMER_DETAILS_ACTION));

        mPhoneNumber = ContactHelper.getFirstPhoneContact(contactList);
        if (mPhoneNumber != null) {
            dialogItemList.add(new DialogItem<String>(getString(R.string.action_call), ContactHelper.getFormattedPhoneNumberDependOnLength(mPhoneNumber), CALL_ACTION));
        }

        mMobilePhoneNumber = ContactHelper.getFirstSmsContact(contactList);
        if (mMobilePhoneNumber != null) {
            dialogItemList.add(new DialogItem<String>(getString(R.string.action_sms), ContactHelper.getFormattedMobilePhoneNumber(mMobilePhoneNumber), SMS_ACTION));
        }
        mEmailAddress = ContactHelper.getFirstEmailContact(contactList);
        if (mEmailAddress != null) {
            dialogItemList.add(new DialogItem<String>(getString(R.string.action_email), mEmailAddress, EMAIL_ACTION));
        }
        // Reads the address of mSelectedCustomer, so the long-press handler must set that field
        // before calling this.
        dialogItemList.add(new DialogItem<String>(getString(R.string.action_geolocation), AddressHelper.getFromattedAddress(mSelectedCustomer.getAddress()), GEOLOCATION_ACTION));
        return dialogItemList;
    }

    private void doNewOrder(Customer customer) {
        String customerGuid = customer.getGuid();
        NaviconActivityManager.getInstance().showNewOrder(getActivity(), customerGuid);
    }

    private void showCustomerDetails(Customer customer) {
        // Opens the details screen, which finds the customer by the guid passed under
        // "customerGuid".
        Intent intent = new Intent(getActivity(), CustomerDetailsFragmentActivity.class);
        intent.putExtra("customerGuid", customer.getGuid());
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSearchView.onActivityResult(requestCode, resultCode, data)) {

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
        return mSearchView.isVisible();
    }

    // ------------------------------------------------------
    // Loaders
    // ------------------------------------------------------

    private LoaderManager.LoaderCallbacks<ArrayList<Customer>> loader = new LoaderManager.LoaderCallbacks<ArrayList<Customer>>() {
        @Override
        public Loader<ArrayList<Customer>> onCreateLoader(int i, Bundle bundle) {
            // The bundle is the one startLoader passed in, holding the guid lists and, where
            // present, a group guid or where clause.
            return new CustomerListLoader(getActivity(), bundle);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Customer>> loader, ArrayList<Customer> data) {
            // Replaces the list the click handlers read, in step with the adapter.
            mCustomerList = data;

            mCustomerListAdapter.setCustomerList(data);
            mCustomerListAdapter.notifyDataSetChanged();

            // In group mode, the loaded list becomes the source that later in-memory filtering
            // works on.
            if (mSearchView instanceof CustomersGroupSearchView) {
                ((CustomersGroupSearchView) mSearchView).setSearchList(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Customer>> loader) {

        }
    };

    private void startLoader() {
        startLoader(null);
    }

    /**
     * Every request carries the include and exclude guid lists, whether or not the caller supplied
     * a bundle.
     */
    private void startLoader(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("customerGuids", customerGuids);
        bundle.putSerializable("excludingCustomerGuids", excludingCustomerGuids);
        // A loader with this id that already exists is restarted so it picks up the new bundle;
        // otherwise it is created. In both cases forceLoad starts loading at once.
        if (getLoaderManager().getLoader(LoaderType.CUSTOMER_LIST_FRAGMENT) != null) {
            getLoaderManager().restartLoader(LoaderType.CUSTOMER_LIST_FRAGMENT, bundle, loader).forceLoad();
        } else {
            getLoaderManager().initLoader(LoaderType.CUSTOMER_LIST_FRAGMENT, bundle, loader).forceLoad();
        }
    }

}
