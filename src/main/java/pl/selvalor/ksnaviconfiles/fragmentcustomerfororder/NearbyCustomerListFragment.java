/*
 * Shows customers near the device's last known position in a list and lets the user act on them. A
 * location fix from the application's GpsManager goes into a Bundle, which starts or restarts a
 * loader; the loaded customers replace the list behind the adapter. A tap runs the NaviconAction
 * given to the constructor on the customer's guid. A long tap opens a dialog of contact actions,
 * whose phone, SMS and email targets are stored in fields when the dialog is built and read back
 * when an item is picked. The location runnable is registered only between onResume and onPause.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomerfororder;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.app.KSAndroidApplication;
import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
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
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.object.DialogItem;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.CustomerDetailsFragmentActivity;
import pl.selvalor.ksnaviconfiles.list.CustomersGroupSearchView;
import pl.selvalor.ksnaviconfiles.listadapter.CustomerListAdapter;
import pl.selvalor.ksnaviconfiles.loader.NearbyCustomerListLoader;

public class NearbyCustomerListFragment extends NaviconCommonFragment {

    /**
     * Action ids carried by each DialogItem and matched in the dialog click switch; each must stay
     * distinct.
     */
    private static final int CUSTOMER_DETAILS_ACTION = 0;
    private static final int CALL_ACTION            = 1;
    private static final int SMS_ACTION             = 2;
    private static final int EMAIL_ACTION           = 3;
    private static final int GEOLOCATION_ACTION     = 4;

    public static final String REGION_KEY_FILTER  = "keyRegion";
    public static final String ZIPCODE_KEY_FILTER = "keyZipCode";
    public static final String CITY_KEY_FILTER    = "keyCity";
    public static final String STREET_KEY_FILTER  = "keyStreet";

    private ContactDAO           mContactDao;
    private View                 mListLayout;
    private SearchView           mSearchView;
    private ListView             mListView;
    private CustomerListAdapter  mCustomerListAdapter;
    private ArrayList<Customer>  mCustomerList = new ArrayList<>();
    private Dialog               mMenuDialog;
    private Customer             mSelectedCustomer;
    private String               mPhoneNumber;
    private String               mMobilePhoneNumber;
    private String               mEmailAddress;
    private ArrayList<String>    mCustomerGuids;
    private ArrayList<String>    mExcludingCustomerGuids;
    private NaviconAction        mCustomerAction;
    
    //On actual location change reload list of customer nearby
    private Runnable onLocationChange = new Runnable() {
        @Override
        public void run() {
            Location location = getLastLocation();
            if (location != null) {
                boolean reloadList = (lastLocation == null || (location.getProvider().equals(LocationManager.GPS_PROVIDER) && !lastLocation.getProvider().equals(LocationManager.GPS_PROVIDER)));
                lastLocation = location;
                if (reloadList)
                    startLoader();
            }
        }
    };

    /**
     * Public no-argument constructor the framework uses to recreate the fragment; the fields the
     * other constructor sets are then restored in onCreate from the saved state.
     */
    public NearbyCustomerListFragment() {
    }

    /**
     * These arguments live only in fields, so onSaveInstanceState must store all three or a
     * recreated fragment would lose them.
     */
    public NearbyCustomerListFragment(NaviconAction customerAction, ArrayList<String> customerGuids, ArrayList<String> excludingCustomerGuids) {
        mCustomerAction = customerAction;
        mCustomerGuids = customerGuids;
        mExcludingCustomerGuids = excludingCustomerGuids;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates takes back what its constructor was given.
        if (savedInstanceState != null) {
            mCustomerAction = (NaviconAction) savedInstanceState.getSerializable("naviconAction");
            mCustomerGuids = savedInstanceState.getStringArrayList("customerGuids");
            mExcludingCustomerGuids = savedInstanceState.getStringArrayList("excludingCustomerGuids");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("naviconAction", mCustomerAction);
        outState.putStringArrayList("customerGuids", mCustomerGuids);
        outState.putStringArrayList("excludingCustomerGuids", mExcludingCustomerGuids);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        mListLayout = inflater.inflate(R.layout.listview_search_layout, container, false);
        mContactDao     = new ContactDAO();
        // The DAO is created first because the long-click handler queries it for contacts.
        initUiComponents();
        setActionBar();

        return mListLayout;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The runnable is removed here and added in onResume, so location updates reach the
        // fragment only while it is resumed.
        GpsManager gpsManager = NaviconApplication.getInstance().getGpsManager();
        if (gpsManager != null)
            gpsManager.removeOnLocationRunnable(onLocationChange);
    }

    @Override
    public void onResume() {
        super.onResume();
        GpsManager gpsManager = NaviconApplication.getInstance().getGpsManager();
        if (gpsManager != null)
            gpsManager.addOnLocationRunnable(onLocationChange);
    }

    private Location getLastLocation() {
        GpsManager gpsManager = NaviconApplication.getInstance().getGpsManager();
        return gpsManager != null ? gpsManager.getLastKnownLocation() : null;
    }

    private void setActionBar() {
        // The host must be an AppCompatActivity or this cast throws ClassCastException.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.onPrepareOptionsMenu(null);
    }

    private void initUiComponents() {
        // The adapter must exist before the loader starts, since onLoadFinished calls
        // setCustomerList on it.
        initListView();
        startLoader();
    }

    public void refreshList() {
        // mListLayout is set in onCreateView, so calls made before the view exists do nothing.
        if (mListLayout != null)
            startLoader();
    }

    public void doLocalize() {
        // Reloads only when the GpsManager check returns true and a last known location is
        // available.
        if (GpsManager.checkGpsEnabledWithQuestion(getActivity())) {
            if (getLastLocation() != null) {
                refreshList();
            }
        }
    }

    private void initListView() {
        mListView = (ListView) mListLayout.findViewById(R.id.list_view);
        mCustomerListAdapter = new CustomerListAdapter(getActivity(), mCustomerList);
        mListView.setAdapter(mCustomerListAdapter);
        mListView.setOnItemClickListener(onListViewItemClickListener);
        mListView.setOnItemLongClickListener(onListViewItemLongClickListener);
    }

    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mCustomerList, which is the same list handed to the adapter in
            // onLoadFinished, so rows and indices match.
            mSelectedCustomer = mCustomerList.get(position);
            mCustomerAction.invoke(getActivity(),mSelectedCustomer.getGuid());
        }
    };

    private AdapterView.OnItemLongClickListener onListViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            mSelectedCustomer = mCustomerList.get(position);
            ArrayList<Contact> contactList = mSelectedCustomer.getContactList();
            // Contacts are fetched once per customer and cached on it with setContactList; later
            // long taps on the same customer reuse them without a query.
            if (contactList == null) {
                // Limits the query to the customer's main contacts.
                String dynamicWhereClause = String.format(" NVCContact.isMainContact = 1 AND customerGuid = '%s' ", mSelectedCustomer.getGuid());
                contactList = mContactDao.getContacts(dynamicWhereClause);
                mSelectedCustomer.setContactList(contactList);
            }
            String title = String.format("%s %s", mSelectedCustomer.getName(), TextHelper.notNull(mSelectedCustomer.getNameExt()));
            // Building the item list also sets mPhoneNumber, mMobilePhoneNumber and mEmailAddress,
            // which the dialog click handler reads later.
            DialogItemAdapter dialogItemAdapter = new DialogItemAdapter(getActivity(), getDialogItemList(contactList));
            mMenuDialog = DialogHelper.getDialogWithCustomLayoutAndListView(getActivity(), R.layout.listview_simple_layout_wrapped, R.id.list_view, title, dialogItemAdapter, onDialogListViewItemClickListener);
            mMenuDialog.show();
            return true;
        }
    };

    private ArrayList<DialogItem<String>> getDialogItemList(ArrayList<Contact> contactList) {
        // Details always comes first and geolocation always last; call, SMS and email appear only
        // when ContactHelper returns a non-null value. With only a phone number, the items are
        // details, call and geolocation, so the list holds between two and five items.
        ArrayList<DialogItem<String>> dialogItemList = new ArrayList<>();
        dialogItemList.add(new DialogItem<>(getString(R.string.action_customer_details), getString(R.string.context_dialog_details_subtitle), CUSTOMER_DETAILS_ACTION));
        mPhoneNumber = ContactHelper.getFirstPhoneContact(contactList);
        if (mPhoneNumber !=  null)
            dialogItemList.add(new DialogItem<>(getString(R.string.action_call), ContactHelper.getFormattedPhoneNumberDependOnLength(mPhoneNumber), CALL_ACTION));
        mMobilePhoneNumber = ContactHelper.getFirstSmsContact(contactList);
        if (mMobilePhoneNumber != null)
            dialogItemList.add(new DialogItem<>(getString(R.string.action_sms), ContactHelper.getFormattedMobilePhoneNumber(mMobilePhoneNumber), SMS_ACTION));
        mEmailAddress = ContactHelper.getFirstEmailContact(contactList);
        if (mEmailAddress != null)
            dialogItemList.add(new DialogItem<>(getString(R.string.action_email), mEmailAddress, EMAIL_ACTION));
        dialogItemList.add(new DialogItem<>(getString(R.string.action_geolocation), AddressHelper.getFromattedAddress(mSelectedCustomer.getAddress()), GEOLOCATION_ACTION));

        return dialogItemList;
    }

    private AdapterView.OnItemClickListener onDialogListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item's action id, not its position, chooses the action, because the position
            // shifts with how many optional items were added.
            DialogItem dialogItem = (DialogItem) parent.getAdapter().getItem(position);
            // Actions run only when getUserVisibleHint returns true; the dialog is dismissed below
            // in either case.
            if (getUserVisibleHint()) {
                int actionId = dialogItem.getActionId();
                switch (actionId) {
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

    private void openGoogleMaps() {
        Address address = mSelectedCustomer.getAddress();
        // Empty or null address parts become empty strings before going to NavigationHelper, so it
        // receives no nulls for these three values.
        String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
        String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
        String buildingNr = TextUtils.isEmpty(address.getBuildingNumber()) ? "" : address.getBuildingNumber();
        NavigationHelper.localizeOnGoogleMaps(getActivity(), buildingNr, street, city);
    }

    private void showCustomerDetails(Customer mSelectedCustomer) {
        Intent intent = new Intent(getActivity(), CustomerDetailsFragmentActivity.class);
        // The details activity receives the guid under the "customerGuid" extra.
        intent.putExtra("customerGuid", mSelectedCustomer.getGuid());
        getActivity().startActivity(intent);
    }

    private void doNewOrder(Customer customer) {
        String customerGuid = customer.getGuid();
        NaviconActivityManager.getInstance().showNewOrder(getActivity(), customerGuid);
    }

    private void startLoader() {
        // Passes null, so the overload below builds a new Bundle.
        startLoader(null);
    }

    /**
     * Shared with the location runnable: it decides whether a reload is needed and stores the
     * newest fix here. It is updated here as well.
     */
    private Location lastLocation = null;
    private void startLoader(Bundle mBundle) {
        // A fresh fix from GpsManager replaces lastLocation. When none is available, the previous
        // value is kept, so the list can still load from an older fix.
        GpsManager gpsManager = NaviconApplication.getInstance().getGpsManager();
        if (gpsManager != null) {
            Location lastKnownLocation = gpsManager.getLastKnownLocation();
            if (lastKnownLocation != null) {
                lastLocation = lastKnownLocation;
            }
        }
        // With no fix ever seen, no loader starts and the list stays empty until the location
        // runnable triggers a load.
        if (lastLocation != null) {
            if (mBundle == null) {
                mBundle = new Bundle();
            }
            double latitude = lastLocation.getLatitude();
            double longitude = lastLocation.getLongitude();
            // These keys (customerGuids, excludingCustomerGuids, latitude, longitude) become the
            // args that onCreateLoader passes to NearbyCustomerListLoader.
            mBundle.putSerializable("customerGuids", mCustomerGuids);
            mBundle.putSerializable("excludingCustomerGuids", mExcludingCustomerGuids);
            mBundle.putDouble("latitude", latitude);
            mBundle.putDouble("longitude", longitude);

            KSAndroidApplication.appendTextToLog("NearbyCustomerListFragment.startingLoader");
            // initLoader on an existing id keeps that loader's old arguments, so a loader that
            // already exists is restarted to take the new coordinates. forceLoad then starts
            // loading in both branches.
            Loader<Object> loader = getLoaderManager().getLoader(LoaderType.NEARBY_CUSTOMER_LIST_FRAGMENT);
            if (loader != null) {
                getLoaderManager().restartLoader(LoaderType.NEARBY_CUSTOMER_LIST_FRAGMENT, mBundle, loaderCallbacks).forceLoad();
            } else {
                getLoaderManager().initLoader(LoaderType.NEARBY_CUSTOMER_LIST_FRAGMENT, mBundle, loaderCallbacks).forceLoad();
            }
        }
    }

    private LoaderManager.LoaderCallbacks<ArrayList<Customer>> loaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Customer>>() {
        @Override
        public Loader<ArrayList<Customer>> onCreateLoader(int id, Bundle args) {
            return new NearbyCustomerListLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Customer>> loader, ArrayList<Customer> loadedData) {
            // The loaded list replaces the reference rather than the contents, so it is passed to
            // the adapter again before notifyDataSetChanged.
            mCustomerList = loadedData;
            mCustomerListAdapter.setCustomerList(mCustomerList);
            mCustomerListAdapter.notifyDataSetChanged();
            // Only a CustomersGroupSearchView gets the new list; any other SearchView is left
            // unchanged.
            if (mSearchView instanceof CustomersGroupSearchView)
                ((CustomersGroupSearchView) mSearchView).setSearchList(mCustomerList);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Customer>> loader) {

        }
    };

}
