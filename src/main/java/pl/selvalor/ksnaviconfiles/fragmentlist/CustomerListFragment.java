/*
 * Shows customers (or suppliers) in a ListView, loaded from the database by a loader, with a
 * search and filter panel, a click action that depends on the list mode and a long-press context
 * dialog. onCreateView reads the arguments and builds the search view on first creation, which
 * starts the loader; loader results then replace the list and the adapter data. Filter changes
 * either rerun the loader with a SQL where clause or, for a customer group, take an in-memory
 * filtered list from the group search view. mCustomerList must match what the adapter shows,
 * because click positions index into it. The long-press handler stores the selected customer and
 * contact values in fields that the dialog click handler reads later.
 */
package pl.selvalor.ksnaviconfiles.fragmentlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.CommunicationHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.NavigationHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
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
import pl.selvalor.ksnaviconcommon.object.DialogItem;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerDetailsFragmentActivity;
import pl.selvalor.ksnaviconfiles.list.CustomersGroupSearchView;
import pl.selvalor.ksnaviconfiles.listadapter.CustomerListAdapter;
import pl.selvalor.ksnaviconfiles.loader.CustomerListLoader;

/**
 * Klasa odpowiedzialna za obsługę i wyświetlanie
 * ekranu z listą obiektów klas Customer. Klasa
 * ekranu rozszerza klasę {@link pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment}.
 *
 */
public class CustomerListFragment extends NaviconCommonFragment implements SearchableView {

    /**
     * Keys identifying the filter items built in initSearchView.
     */
    public static final String CITY_KEY_FILTER = "keyCity";
    public static final String REGION_KEY_FILTER = "keyRegion";
    public static final String ZIPCODE_KEY_FILTER = "keyZipCode";
    public static final String STREET_KEY_FILTER = "keyStreet";
    public static final String CENTRAL_ID_FILTER = "centralId";
    /**
     * READ and ORDER modes decide what a plain list click does; the *_ACTION values are the action
     * ids of the context dialog items, dispatched in onDialogListViewItemClickListener.
     */
    private static final int READ_CUSTOMER_MODE = 0;
    private static final int CUSTOMER_DETAILS_ACTION = 5;
    private static final int ORDER_CUSTOMER_MODE = 1;
    private static final int GEOLOCATION_ACTION = 4;
    private static final int EMAIL_ACTION = 3;
    private static final int SMS_ACTION = 2;
    private static final int CALL_ACTION = 1;
    private static final int ORDER_ACTION = 0;
    /**
     * Only shows the add-customer button; initUiComponents then switches the mode to
     * READ_CUSTOMER_MODE, so clicks behave as in read mode.
     */
    public static final int FILES_READ_CUSTOMER_MODE = 2;

    /**
     * Backing list of the adapter; it is replaced together with the adapter data so that ListView
     * positions stay valid indexes into it.
     */
    private ArrayList<Customer> mCustomerList = new ArrayList<>(); // lista klientów/dostawców
    /**
     * A non-empty group guid selects the group search view and in-memory filtering and is sent to
     * the loader; the supplier guid is sent only when no group guid is set.
     */
    private String mGroupGuid = null;
    private String mSupplierGuid = null;
    private CustomerListAdapter mCustomerListAdapter;   // adapter listy klientów/dostawców
    private SearchView mSearchView;                     // SearchView widoku listy klientów/dostawców
    /**
     * Stays true until the first onCreateView finishes, so the search view and the first load are
     * set up once per fragment instance even if the view is inflated again.
     */
    private boolean mIsFirstCall = true;
    private int mListMode = READ_CUSTOMER_MODE;
    private Customer mSelectedCustomer;
    /**
     * Contact values filled when the context dialog is built and read when one of its items is
     * chosen; they always belong to the last opened dialog.
     */
    private String mPhoneNumber;
    private String mMobilePhoneNumber;
    private String mEmailAddress;
    private AppCompatDialog mMenuDialog;
    private ListView mListView;
    private ContactDAO mContactDao;
    private View mListLayout;

    public CustomerListFragment() {}

    /**
     * Metoda wywoływana podczas tworzenia widoku fragmentu. Za jej pomocą wiązany jest layout
     * listy klientów.
     * @param inflater obiekt LayoutInflater do wiązania layoutu na podstawie XML
     * @param container obiekt ViewGroup, na którym umieszczany jest layout
     * @param savedInstanceState obiekt Bundle z zapisanym stanem obiektu Fragment
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        mListLayout = inflater.inflate(R.layout.fragment_customer_list_with_add_icon, container, false);
        mContactDao = new ContactDAO();
        // Arguments must be read first, because the mode and group guid decide the add button, the
        // search view type and the click behaviour.
        readFragmentArguments();
        initUiComponents();
        mIsFirstCall = false;
        setActionBarSubtitle();
        return mListLayout;
    }

    /**
     * Only ORDER_CUSTOMER_MODE gets a subtitle; other modes leave the action bar unchanged.
     */
    private void setActionBarSubtitle(){
        if (mListMode == ORDER_CUSTOMER_MODE) {
            getActivity().getActionBar().setSubtitle(R.string.actionbar_subtitle_customer_to_order);
        }
    }

    /**
     * Metoda odczytująca parametry przekazane przez obiekt Bundle
     * z argumenetami Fragmentu.
     */
    private void readFragmentArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Missing keys or missing arguments keep the defaults: no group, no supplier and
            // READ_CUSTOMER_MODE.
            mGroupGuid = args.getString("customerGroupGuid", null);
            mSupplierGuid = args.getString("supplierGuid", null);
            mListMode = args.getInt("customerListMode", READ_CUSTOMER_MODE);
        }
    }

    /**
     * Metoda inicjalizująca obiekt SearchView dla
     * listy klientów/dostawców.
     */
    @Override
    public void initSearchView() {
        // For a customer group, searching is done by CustomersGroupSearchView over the loaded
        // list; otherwise a plain SearchView searches the listed database columns.
        if (!TextUtils.isEmpty(mGroupGuid)) {
            mSearchView = new CustomersGroupSearchView(this);
        } else {
            mSearchView = new SearchView(this);

            SearchList searchList = new SearchList();
            searchList.add(new SearchItem("name", 0));
            searchList.add(new SearchItem("nameExt", 1));
            searchList.add(new SearchItem("city", 2));
            searchList.add(new SearchItem("street", 3));
            searchList.add(new SearchItem("buildingNumber", 4));
            searchList.add(new SearchItem("zipCode", 5));
            mSearchView.setSearch(searchList);
        }

        // The same filters are used in both cases; each has a key, a number, a translated label
        // and a where template whose %s takes the entered value.
        FilterList filterList = new FilterList();
        // Besides its where template, the region filter carries a query that lists active entries
        // of the dictionary with the given shortcut as name/value pairs, ordered by their
        // abbreviation.
        filterList.add(new FilterItem(REGION_KEY_FILTER, 4, getActivity().getString(R.string.filter_region),
                "territorialDivisionDictionaryGuid LIKE '%s'",
                "SELECT NVCDictionaryData.dictionaryEntry AS name, NVCDictionaryData.guid AS value FROM NVCDictionaryData " +
                        "WHERE NVCDictionaryData.isActive = 1 AND EXISTS (SELECT 1 FROM NVCDictionary WHERE NVCDictionary.guid = NVCDictionaryData.dictionaryGuid AND NVCDictionary.shortcut = 'teritdivim') " +
                        "ORDER BY NVCDictionaryData.dictionaryEntryAbbreviation"));
        filterList.add(new FilterItem(CITY_KEY_FILTER, 1, getActivity().getString(R.string.filter_city), "city LIKE %s"));
        filterList.add(new FilterItem(ZIPCODE_KEY_FILTER, 2, getActivity().getString(R.string.filter_zip_code), "zipCode LIKE %s"));
        filterList.add(new FilterItem(STREET_KEY_FILTER, 1, getActivity().getString(R.string.filter_street), "street LIKE %s"));
        filterList.add(new FilterItem(CENTRAL_ID_FILTER, 1, getActivity().getString(R.string.filter_centralid), "centralID LIKE %s"));
        mSearchView.setFilter(filterList);

        // The listener receives filter changes; startLoader then runs the first load without a
        // where clause.
        mSearchView.setSearchViewListener(searchViewListener);
        startLoader();
    }

    /**
     * Metoda finalizująca i zwalniająca obiekt SearchView.
     */
    @Override
    public void finalizeSearchView() {
        // The null check makes repeated calls harmless, and clearing the field makes
        // isSearchViewVisible return false afterwards.
        if (mSearchView != null) {
            mSearchView.finalize();
            mSearchView = null;
        }
    }

    /**
     * Obiekt nasłuchujący obsługującego wyszukiwanie
     * i filtrowanie danych listy klientów/dostawców i uruchamiający zapytanie do bazy danych.
     */
    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
        @Override
        public void doNotifyFilterChanged() {
            // Ignores notifications arriving after the fragment is detached or after the search
            // view was finalized.
            if (getActivity() == null || mSearchView == null) return;

            // Without a group the filter is applied in the database by reloading with the search
            // view's where clause; with a group the search view's filtered list is shown directly.
            if (TextUtils.isEmpty(mGroupGuid)) {
                startLoaderWithWhereClause();
            } else {
                ArrayList<Customer> filterList = ((CustomersGroupSearchView)mSearchView).getFilterList();
                // lista wybieranych elementów musi odpowiadać liście wyświetlanej
                if (filterList != null) {
                    mCustomerList = filterList;
                }
                // The adapter gets the filtered list so that what is shown matches mCustomerList.
                mCustomerListAdapter.setCustomerList(filterList);
                mCustomerListAdapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Metoda inicjalizująca elementy interfejsu użytkownika.
     */
    private void initUiComponents() {
        // Shows the add button and then collapses the mode to READ, since the click switch has no
        // case for FILES_READ_CUSTOMER_MODE.
        if(mListMode == FILES_READ_CUSTOMER_MODE){
            initCreateNewCustomerButton();
            mListMode = READ_CUSTOMER_MODE;
        }

        // The search view and loader are created only once, while the ListView is rebound every
        // time because the layout was just inflated.
        if (mIsFirstCall) {
            initSearchView();
        }
        initListView();
    }

    private void initCreateNewCustomerButton(){
        FloatingActionButton newCustomerButton = (FloatingActionButton) mListLayout.findViewById(R.id.newCustomerButton);
        newCustomerButton.setVisibility(View.VISIBLE);
        newCustomerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightDAO rightDAO = new RightDAO();
                // A null right for the shortcut means creation is not allowed and a message is
                // shown; otherwise the creation screen opens in add mode and its result comes back
                // to onActivityResult.
                if(rightDAO.getRighByShortcut("CLTCRT") == null){
                    DialogHelper.showDialogOk(getContext(), "", getContext().getString(R.string.dialog_create_customer_no_rights));
                } else {
                    Intent createIntent = new Intent(getActivity(), CustomerCreationFragmentActivity.class);
                    createIntent.putExtra("customerEditMode", CustomerCreationFragmentActivity.CUSTOMER_EDIT_MODE_ADD);
                    startActivityForResult(createIntent, ActivityRequestCode.NEW_CUSTOMER_ACTIVITY);
                }
            }
        });
    }

    /**
     * Metoda inicjalizująca elementy listy ListView obsługi i wyświetlania listy klientów/dostawców.
     */
    private void initListView() {
        mListView = (ListView) mListLayout.findViewById(R.id.list_view);
        // Built on the current mCustomerList, so a recreated view shows the data already loaded.
        mCustomerListAdapter = new CustomerListAdapter(getActivity(), mCustomerList);
        mListView.setAdapter(mCustomerListAdapter);
        mListView.setOnItemClickListener(onListViewItemClickListener);
        mListView.setOnItemLongClickListener(onListViewItemLongClickListener);
    }

    /**
     * Obiekt nasłuchujący ListView, który po wybraniu elementu z listy
     * tworzy nowe zamówienie lub wyświetla szczegóły klienta, zależnie od trybu listy.
     */
    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes mCustomerList, which holds the same list the adapter shows.
            mSelectedCustomer = mCustomerList.get(position);
            // Only ORDER and READ are handled; any other mode value does nothing on click.
            switch (mListMode) {
                case ORDER_CUSTOMER_MODE:
                    doNewOrder(mSelectedCustomer);
                    break;
                case READ_CUSTOMER_MODE:
                    showCustomerDetails(mSelectedCustomer);
                    break;
            }
        }
    };

    /**
     * Obiekt nasłuchujący ListView wyświetlającego
     * okno kontekstowe po przytrzymaniu elementu listy.
     */
    private AdapterView.OnItemLongClickListener onListViewItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            mSelectedCustomer = mCustomerList.get(position);
            // Contacts are loaded lazily and cached on the customer object, limited to main
            // contacts of this customer; single quotes in the guid are doubled so it stays inside
            // the SQL string literal.
            ArrayList<Contact> contactList = mSelectedCustomer.getContactList();
            if(contactList == null) {
                String where = String.format(" NVCContact.isMainContact = 1 AND customerGuid = '%s' ", String.valueOf(mSelectedCustomer.getGuid()).replace("'", "''"));
                contactList = mContactDao.getContacts(where);
                mSelectedCustomer.setContactList(contactList);
            }

            // The dialog title is the customer name and name extension separated by a space.
            String title = String.format("%s %s", mSelectedCustomer.getName(), TextHelper.notNull(mSelectedCustomer.getNameExt()));
            DialogItemAdapter adapter = new DialogItemAdapter(getActivity(), getDialogItemListDependOnMode(contactList));
            mMenuDialog = DialogHelper.getDialogWithCustomLayoutAndListView(
                    getActivity(),
                    R.layout.listview_simple_layout_wrapped,
                    R.id.list_view,
                    title,
                    adapter,
                    onDialogListViewItemClickListener);
            // Returning true consumes the long press, so the plain item click does not also fire.
            mMenuDialog.show();
            return true;
        }
    };

    /**
     * Obiekt nasłuchujący listy okna kontekstowego,
     * wykonujący akcję wybranej pozycji i zamykający okno.
     */
    private AdapterView.OnItemClickListener onDialogListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The action id picks the handler; the phone, SMS and email values were stored when
            // this dialog's items were built.
            DialogItem dialogItem = (DialogItem) adapterView.getAdapter().getItem(position);
            switch (dialogItem.getActionId()) {
                case ORDER_ACTION: doNewOrder(mSelectedCustomer);
                    break;
                case CUSTOMER_DETAILS_ACTION: showCustomerDetails(mSelectedCustomer);
                    break;
                case CALL_ACTION: CommunicationHelper.getInstance().makeCall(getActivity(), mPhoneNumber);
                    break;
                case SMS_ACTION: CommunicationHelper.getInstance().sendSms(getActivity(), mMobilePhoneNumber);
                    break;
                case EMAIL_ACTION: CommunicationHelper.getInstance().sendEmail(getActivity(), mEmailAddress);
                    break;
                case GEOLOCATION_ACTION: openGoogleMaps();
                    break;
            }
            // The dialog is closed after every choice, including action ids not matched above.
            mMenuDialog.dismiss();
        }
    };

    /**
     * Builds the context menu: first the action that a plain click does not perform in the current
     * mode, then call, SMS and email only when a matching contact exists, and the map entry last.
     * For example, in read mode a customer with only a landline gives Order, Call, Geolocation.
     */
    private ArrayList<DialogItem<String>> getDialogItemListDependOnMode(ArrayList<Contact> contactList) {
        ArrayList<DialogItem<String>> dialogItemList = new ArrayList<DialogItem<String>>();

        // pierwsza pozycja to akcja, której nie wykonuje zwykłe kliknięcie w danym trybie
        DialogItem dialogItem = null;
        // READ mode offers ordering; every other mode, ORDER included, offers customer details.
        switch (mListMode) {
            case READ_CUSTOMER_MODE: {
                dialogItem = new DialogItem(getString(R.string.action_order), getString(R.string.context_dialog_order_subtitle), ORDER_ACTION);
                break;
            }
            default: {
                dialogItem = new DialogItem(getString(R.string.action_customer_details), getString(R.string.context_dialog_details_subtitle), CUSTOMER_DETAILS_ACTION);
                break;
            }
        }
        dialogItemList.add(dialogItem);

        // Each field is overwritten for every dialog; a null value means no such contact, and the
        // item is left out.
        mPhoneNumber = ContactHelper.getFirstPhoneContact(contactList);
        if (mPhoneNumber != null) {
            dialogItemList.add(new DialogItem(getString(R.string.action_call), ContactHelper.getFormattedPhoneNumberDependOnLength(mPhoneNumber), CALL_ACTION));
        }

        mMobilePhoneNumber = ContactHelper.getFirstSmsContact(contactList);
        if (mMobilePhoneNumber != null) {
            dialogItemList.add(new DialogItem(getString(R.string.action_sms), ContactHelper.getFormattedMobilePhoneNumber(mMobilePhoneNumber), SMS_ACTION));
        }

        mEmailAddress = ContactHelper.getFirstEmailContact(contactList);
        if (mEmailAddress != null) {
            dialogItemList.add(new DialogItem(getString(R.string.action_email), mEmailAddress, EMAIL_ACTION));
        }

        // The map entry is always added, whatever the address contains.
        dialogItemList.add(new DialogItem(getString(R.string.action_geolocation), AddressHelper.getFromattedAddress(mSelectedCustomer.getAddress()), GEOLOCATION_ACTION));
        return dialogItemList;
    }

    /**
     * Metoda odpowiedzialna za zlokalizowanie wybranego
     * adresu klienta na mapie Google korzystając
     * z klasy NavigationHelper.
     */
    private void openGoogleMaps() {
        // Empty or null address parts are passed as empty strings.
        Address address = mSelectedCustomer.getAddress();

        String city = "";
        String street = "";
        String buildingNumber = "";
        if (!TextUtils.isEmpty(address.getCity())) {
            city = address.getCity();
        }
        if (!TextUtils.isEmpty(address.getStreet())) {
            street = address.getStreet();
        }
        if (!TextUtils.isEmpty(address.getBuildingNumber())) {
            buildingNumber = address.getBuildingNumber();
        }
        NavigationHelper.localizeOnGoogleMaps(getActivity(), buildingNumber, street, city);
    }

    /**
     * Metoda wywołująca ekran tworzenia nowego zamówienia dla wskazanego klienta.
     * @param customer żądany klient, lub dostawca
     */
    private void doNewOrder(Customer customer) {
        // Only the customer guid is passed to the new-order screen.
        String guid = customer.getGuid();
        NaviconActivityManager.getInstance().showNewOrder(getActivity(), guid);
    }

    /**
     * An empty where clause gives a plain load; otherwise the clause is passed under
     * "whereClause". Both paths go through startLoader(Bundle), which adds the group or supplier
     * guid.
     */
    protected void startLoaderWithWhereClause() {
        String whereClause = mSearchView.getFullWhereClause();
        if (TextUtils.isEmpty(whereClause)) {
            startLoader();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("whereClause", whereClause);
            startLoader(bundle);
        }
    }

    /**
     * Metoda uruchamiająca obiekt Fragmentu szczegółów klienta {@link CustomerDetailsFragmentActivity}
     * @param customer wybrany klient, lub dostawca
     */
    private void showCustomerDetails(Customer customer) {
        Intent intent = new Intent(getActivity(), CustomerDetailsFragmentActivity.class);
        // The details screen receives only the guid under "customerGuid".
        intent.putExtra("customerGuid", customer.getGuid());
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // odświeżenie listy po utworzeniu nowego klienta
        if(resultCode == 170){
            startLoaderWithWhereClause();
        }

        // The search view then gets the result as well, for its own requests.
        if (mSearchView.onActivityResult(requestCode, resultCode, data)) {
            return;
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
        // Returns false before the search view exists and after it has been finalized.
        if (mSearchView != null) {
            return mSearchView.isVisible();
        }
        return false;
    }

    /**
     * Metoda uruchamiająca obiekt Loader odpowiedzialny za pobranie
     * listy klientów/dostawców z bazy danych
     */
    private void startLoader() {
        // A null bundle is replaced by an empty one in the overload.
        startLoader(null);
    }

    private void startLoader(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

        // The group guid takes precedence; at most one of the two keys is put into the bundle.
        if (!TextUtils.isEmpty(mGroupGuid)) {
            bundle.putString("groupGuid", mGroupGuid);
        } else if (!TextUtils.isEmpty(mSupplierGuid)) {
            bundle.putString("supplierGuid", mSupplierGuid);
        }

        // usunięcie poprzedniego loadera, aby wymusić nowe zapytanie z aktualnymi parametrami
        getLoaderManager().destroyLoader(LoaderType.CUSTOMER_LIST_FRAGMENT);
        // After destroyLoader the lookup finds no loader, so initLoader creates a new one through
        // onCreateLoader with this bundle, and forceLoad starts the query.
        CustomerListLoader loader = (CustomerListLoader) getLoaderManager().<ArrayList<Customer>>getLoader(LoaderType.CUSTOMER_LIST_FRAGMENT);
        if (loader == null) {
            getLoaderManager().initLoader(LoaderType.CUSTOMER_LIST_FRAGMENT, bundle, this.loader).forceLoad();
        }
    }

    /**
     * Obiekt obsługujący taskloader i ładujący paczkę klientów/dostawców
     */
    private LoaderManager.LoaderCallbacks<ArrayList<Customer>> loader = new LoaderManager.LoaderCallbacks<ArrayList<Customer>>() {
        @Override
        public Loader<ArrayList<Customer>> onCreateLoader(int id, Bundle args) {
            // The bundle with where clause, group or supplier guid is handed unchanged to the
            // loader.
            return new CustomerListLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Customer>> loader, ArrayList<Customer> customerList) {
            // A null result keeps the list shown before; otherwise the field and the adapter are
            // replaced together.
            if (customerList != null) {
                mCustomerList = customerList;
                mCustomerListAdapter.setCustomerList(customerList);
                mCustomerListAdapter.notifyDataSetInvalidated();
                // The group search view gets the full loaded list, so its in-memory filtering
                // works on the latest data.
                if (mSearchView instanceof CustomersGroupSearchView) {
                    ((CustomersGroupSearchView)mSearchView).setSearchList(customerList);
                }
            }
        }

        // Nothing is held from the loader's data, so there is nothing to release on reset.
        @Override
        public void onLoaderReset(Loader<ArrayList<Customer>> loader) {
        }
    };
}
