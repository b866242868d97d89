/*
 * Shows a searchable list of customers for the user to pick one for an event, and returns the
 * chosen customer's guid to the hosting activity. onCreateView reads the optional group guid,
 * builds the search view (only on the first call), binds the list adapter and starts a
 * CustomerListLoader whose result replaces mCustomerList. Without a group, each filter change
 * builds a SQL where clause and reloads. With a group, the loaded list is handed to
 * CustomersGroupSearchView and later filtering is done there in memory. A long click opens a
 * context dialog whose phone, SMS and email targets are stored in fields while the dialog items
 * are built, and are read back when an item is chosen.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomerforevent

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import pl.selvalor.ksandroidcommon.helper.CommunicationHelper
import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksandroidcommon.helper.GpsHelper
import pl.selvalor.ksandroidcommon.helper.NavigationHelper
import pl.selvalor.ksandroidcommon.helper.TextHelper
import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment
import pl.selvalor.ksnaviconcommon.dao.ContactDAO
import pl.selvalor.ksnaviconcommon.data.DialogItemAdapter
import pl.selvalor.ksnaviconcommon.helper.AddressHelper
import pl.selvalor.ksnaviconcommon.helper.ContactHelper
import pl.selvalor.ksnaviconcommon.list.FilterItem
import pl.selvalor.ksnaviconcommon.list.FilterList
import pl.selvalor.ksnaviconcommon.list.LoaderType
import pl.selvalor.ksnaviconcommon.list.SearchItem
import pl.selvalor.ksnaviconcommon.list.SearchList
import pl.selvalor.ksnaviconcommon.list.SearchView
import pl.selvalor.ksnaviconcommon.list.SearchableView
import pl.selvalor.ksnaviconcommon.model.Contact
import pl.selvalor.ksnaviconcommon.model.Customer
import pl.selvalor.ksnaviconcommon.`object`.DialogItem
import pl.selvalor.ksnaviconfiles.R
import pl.selvalor.ksnaviconfiles.activity.CustomerDetailsFragmentActivity
import pl.selvalor.ksnaviconfiles.list.CustomersGroupSearchView
import pl.selvalor.ksnaviconfiles.listadapter.CustomerListAdapter
import pl.selvalor.ksnaviconfiles.loader.CustomerListLoader

/**
 * Implements SearchableView, so the host drives visibility of the search view through
 * showSearchView, hideSearchView and isSearchViewVisible, which all require mSearchView to be set.
 */
class AllCustomerListForEventFragment : NaviconCommonFragment(), SearchableView {

    /**
     * The filter keys can only be changed inside the class, so elsewhere they act as constants;
     * the action ids map dialog items to the branches of onDialogListViewItemClickListener.
     */
    companion object {

        var REGION_KEY_FILTER = "keyRegion"
            private set

        var CITY_KEY_FILTER = "keyCity"
            private set

        var ZIPCODE_KEY_FILTER = "keyZipCode"
            private set

        var STREET_KEY_FILTER = "keyStreet"
            private set

        var RANGE_KEY_FILTER = "keyDistance"
            private set

        /**
         * These ids are stored in each DialogItem by getDialogItemList and matched again by the
         * dialog click listener, so both places must use the same values.
         */
        private const val CUSTOMER_DETAILS_ACTION = 0

        private const val CALL_ACTION = 1

        private const val SMS_ACTION = 2

        private const val EMAIL_ACTION = 3

        private const val GEOLOCATION_ACTION = 4
    }

    /**
     * The inflated root view; initListView looks up the list inside it, so it must be set before
     * initUiComponents runs.
     */
    private var mListLayout: View? = null

    private var mListView: ListView? = null

    private var mCustomerListAdapter: CustomerListAdapter? = null

    /**
     * Referencja do kontekstowego dialogu z informacją o kontrahencie.
     */
    private var mMenuDialog: Dialog? = null

    /**
     * Referencja do kontrahenta dla którego wyświetlone zostało okno kontekstowe z danymi.
     */
    private var mSelectedCustomer: Customer? = null

    /**
     * Numer telefonu dla którego wyświetlane jest okno kontekstowe.
     */
    private var mPhoneNumber: String? = null

    /**
     * Numer telefonu komórkowego dla którego wyświetlane jest okno kontekstowe.
     */
    private var mMobilePhoneNumber: String? = null

    /**
     * Adres email-owy dla którego wyświetlane jest okno kontekstowe.
     */
    private var mEmailAddress: String? = null

    /**
     * A CustomersGroupSearchView when a group guid is present, otherwise a plain SearchView; the
     * loader and filter listener check this type to choose between in-memory and database
     * filtering.
     */
    private var mSearchView: SearchView? = null

    /**
     * Is true only until the end of the first onCreateView, so a recreated view reuses the
     * existing search view instead of building a new one.
     */
    private var mIsFirstCall = true

    /**
     * Starts empty so the adapter can be created before the first load finishes; onLoadFinished
     * replaces the reference instead of filling this list.
     */
    private var mCustomerList: ArrayList<Customer> = arrayListOf()

    /**
     * Identyfikator grupy którą wybrał użytkownik. Jeśli ta wartosc jest niepusta to obowiązuje wyszukiwanie po elementach grupy ( [CustomersGroupSearchView] ).
     * Odczytywany z argumentu "customerGroupGuid" fragmentu.
     * @see readFragmentArguments
     */
    private var mGroupGuid: String? = null

    // DAO kontaktów kontrahentów
    private var mContactDao: ContactDAO? = null

    // ostatnia pozycja GPS, potrzebna do wyznaczenia odległości do miejsca docelowego
    private var lastLocation: Location? = null

    /**
     * The order of steps matters: the layout and DAO are needed by the list setup, and the group
     * guid must be read before initUiComponents picks the search view type and the loader
     * arguments.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mListLayout = inflater.inflate(R.layout.listview_search_layout, container, false)
        mContactDao = ContactDAO()
        readFragmentArguments()
        initUiComponents()
        mIsFirstCall = false
        setActionBarSubtitle()
        return mListLayout
    }

    /**
     * Requires the fragment to be attached to an AppCompatActivity that has a support action bar;
     * otherwise the non-null assertions throw.
     */
    private fun setActionBarSubtitle() {
        val activity = activity as AppCompatActivity?
        val actionBar = activity!!.supportActionBar!!
        actionBar.setSubtitle(R.string.actionbar_subtitle_customer_to_event)
    }

    /**
     * With no arguments, or no "customerGroupGuid" key, mGroupGuid stays null and the fragment
     * lists all customers.
     */
    private fun readFragmentArguments() {
        val arguments = arguments
        if (arguments != null) {
            mGroupGuid =
                arguments.getString("customerGroupGuid", null)
        }
    }

    /**
     * Builds the search view first because the filter listener and loader callbacks expect it to
     * exist.
     */
    private fun initUiComponents() {
        if (mIsFirstCall) {
            initSearchView()
        }
        initListView()
        // A non-empty group guid is passed to the loader as "groupGuid"; otherwise the loader gets
        // null args, e.g. an empty string guid also counts as no group.
        if (!TextUtils.isEmpty(mGroupGuid)) {
            val bundle = Bundle()
            bundle.putString("groupGuid", mGroupGuid)
            startLoader(bundle)
        } else {
            startLoader()
        }
    }

    /**
     * The adapter holds the current mCustomerList reference; later loads push the new list in
     * through setCustomerList.
     */
    private fun initListView() {
        mListView = mListLayout!!.findViewById(R.id.list_view)
        mCustomerListAdapter = CustomerListAdapter(activity, mCustomerList)
        mListView!!.adapter = mCustomerListAdapter
        mListView!!.onItemClickListener = onListViewItemClickListener
        mListView!!.onItemLongClickListener = onListViewItemLongClickListener
    }

    /**
     * A single tap picks the customer and ends the activity with that result.
     */
    private val onListViewItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            mSelectedCustomer = parent!!.getItemAtPosition(position) as Customer
            selectCustomer(mSelectedCustomer)
        }
    }

    /**
     * Returns true so the long click is consumed and does not also fire the single tap that would
     * pick the customer.
     */
    private val onListViewItemLongClickListener = object : AdapterView.OnItemLongClickListener {
        override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long
        ): Boolean {
            mSelectedCustomer = parent!!.getItemAtPosition(position) as Customer
            val customer = mSelectedCustomer!!
            var customerContactList = customer.contactList
            // Contacts are fetched once per customer and cached on the Customer object, so later
            // long clicks on the same row skip the query; only main contacts for that customer
            // guid are selected.
            if (customerContactList == null) {
                val contactDao = mContactDao
                val whereClause = String.format(
                    " NVCContact.isMainContact = 1 AND customerGuid = '%s' ",
                    customer.guid
                )
                customerContactList = contactDao!!.getContacts(whereClause) as ArrayList<Contact>
                customer.contactList = customerContactList
            }
            // A null nameExt is turned into text by TextHelper.notNull, so the title is built from
            // the name and that result.
            val title = String.format("%s %s", customer.name, TextHelper.notNull(customer.nameExt))
            val adapter =
                DialogItemAdapter(activity, getDialogItemList(customerContactList))
            mMenuDialog = DialogHelper.getDialogWithCustomLayoutAndListView(
                activity, R.layout.listview_simple_layout_wrapped,
                R.id.list_view, title, adapter, onDialogListViewItemClickListener
            )
            mMenuDialog!!.show()
            return true
        }
    }

    /**
     * Reads mPhoneNumber, mMobilePhoneNumber, mEmailAddress and mSelectedCustomer, which the
     * long-click handler set through getDialogItemList just before the dialog was shown.
     */
    private val onDialogListViewItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val item = parent!!.adapter.getItem(position) as DialogItem<String?>
            // Actions run only while the fragment is visible to the user, but the dialog is
            // dismissed in either case.
            if (userVisibleHint) {
                when (item.actionId) {
                    CUSTOMER_DETAILS_ACTION -> showCustomerDetails(mSelectedCustomer)
                    CALL_ACTION -> CommunicationHelper.getInstance()
                        .makeCall(activity, mPhoneNumber)
                    SMS_ACTION -> CommunicationHelper.getInstance()
                        .sendSms(activity, mMobilePhoneNumber)
                    EMAIL_ACTION -> CommunicationHelper.getInstance()
                        .sendEmail(activity, mEmailAddress)
                    GEOLOCATION_ACTION -> openGoogleMaps()
                }
            }
            mMenuDialog!!.dismiss()
        }
    }

    /**
     * Each empty or null part of the address becomes "" before it is passed on, but the address
     * itself must not be null.
     */
    private fun openGoogleMaps() {
        val address = mSelectedCustomer!!.address
        val city = if (TextUtils.isEmpty(address!!.city)) ("") else (address.city)
        val street = if (TextUtils.isEmpty(address.street)) ("") else (address.street)
        val buildingNumber: String =
            if (TextUtils.isEmpty(address.buildingNumber)) ("") else (address.buildingNumber)
        NavigationHelper.localizeOnGoogleMaps(activity, buildingNumber, street, city)
    }

    /**
     * Called by initUiComponents only on the first view creation, after mGroupGuid has been read.
     */
    override fun initSearchView() {
        mSearchView =
            if (!TextUtils.isEmpty(mGroupGuid)) CustomersGroupSearchView(this) else SearchView(this)

        // The second argument gives each searchable column its own sequential index, from 0 for
        // "name" to 5 for "zipCode".
        val searchList = SearchList()
        searchList.add(SearchItem("name", 0))
        searchList.add(SearchItem("nameExt", 1))
        searchList.add(SearchItem("city", 2))
        searchList.add(SearchItem("street", 3))
        searchList.add(SearchItem("buildingNumber", 4))
        searchList.add(SearchItem("zipCode", 5))
        mSearchView!!.setSearch(searchList)

        // The region filter takes its choices from the SQL query over active entries of the
        // dictionary with the given shortcut, and each chosen guid is put into the LIKE clause.
        val filterList = FilterList()
        filterList.add(
            FilterItem(
                REGION_KEY_FILTER,
                4, activity!!.getString(R.string.filter_region),
                "territorialDivisionDictionaryGuid LIKE '%s'",
                "SELECT NVCDictionaryData.dictionaryEntry AS name, NVCDictionaryData.guid AS value FROM " +
                        "NVCDictionaryData " +
                        "WHERE NVCDictionaryData.isActive = 1 " +
                        "AND EXISTS (SELECT 1 FROM NVCDictionary WHERE NVCDictionary.guid = NVCDictionaryData.dictionaryGuid " +
                        "AND NVCDictionary.shortcut = 'teritdivim') " +
                        "ORDER BY NVCDictionaryData.dictionaryEntryAbbreviation"
            )
        )
        filterList.add(
            FilterItem(
                CITY_KEY_FILTER, 1, "Miasto",
                "city LIKE %s"
            )
        )
        filterList.add(
            FilterItem(
                ZIPCODE_KEY_FILTER, 2, "Kod pocztowy",
                "zipCode LIKE %s"
            )
        )
        filterList.add(
            FilterItem(
                STREET_KEY_FILTER, 1, "Ulica",
                "street LIKE %s"
            )
        )
        // The distance clauses are built once here from the location known at this moment, so a
        // later GPS fix does not change them until the search view is rebuilt.
        filterList.add(
            FilterItem(
                RANGE_KEY_FILTER, 0, activity!!.getString(R.string.filter_range),
                "%s", arrayOf("1km", "3km", "5km", "10km", "25km"),
                arrayOf(
                    getDistanceQuery(1), getDistanceQuery(3), getDistanceQuery(5),
                    getDistanceQuery(10), getDistanceQuery(25)
                )
            )
        )
        mSearchView!!.setFilter(filterList)
        mSearchView!!.setSearchViewListener(searchViewListener)
    }

    /**
     * Every load goes through the same loader id, so a new query replaces the previous one instead
     * of running next to it.
     */
    private val loader = object : LoaderManager.LoaderCallbacks<ArrayList<Customer>> {

        override fun onCreateLoader(i: Int, args: Bundle?): Loader<ArrayList<Customer>> {
            return CustomerListLoader(activity, args)
        }

        // Runs again after each restart caused by a filter change, so the adapter always shows the
        // result of the latest query.
        override fun onLoadFinished(
            finishedLoader: Loader<ArrayList<Customer>>,
            data: ArrayList<Customer>
        ) {
            // The loaded list replaces mCustomerList.
            mCustomerList = data
            mCustomerListAdapter!!.setCustomerList(mCustomerList)
            mCustomerListAdapter!!.notifyDataSetChanged()
            // In group mode the search view keeps the full loaded list and filters it in memory
            // from then on.
            if (mSearchView is CustomersGroupSearchView) {
                (mSearchView as CustomersGroupSearchView?)!!.setSearchList(mCustomerList)
            }
        }

        override fun onLoaderReset(finishedLoader: Loader<ArrayList<Customer>>) {
            // ignore
        }
    }

    /**
     * Skips the work when the fragment is detached or the search view has been cleared by
     * finalizeSearchView.
     */
    private val searchViewListener = object : SearchView.SearchViewListener {

        override fun doNotifyFilterChanged() {
            val activity = activity
            if (activity != null && mSearchView != null) {
                // Without a group, the combined where clause is sent to the loader as
                // "whereClause"; this replaces any "groupGuid" argument used earlier.
                if (TextUtils.isEmpty(mGroupGuid)) {
                    val whereClause = mSearchView!!.fullWhereClause
                    val bundle = Bundle()
                    bundle.putString("whereClause", whereClause)
                    startLoader(bundle)
                } else {
                    // In group mode no database query runs; the search view's filtered list is
                    // shown and the adapter is invalidated so the list view redraws completely.
                    val customerList = (mSearchView as CustomersGroupSearchView?)!!.filterList
                    mCustomerListAdapter!!.setCustomerList(customerList)
                    mCustomerListAdapter!!.notifyDataSetInvalidated()
                }
            }
        }
    }

    /**
     * Reads lastKnownLocation, so when no real fix exists the distance is measured from the
     * out-of-range fallback point.
     */
    private fun getDistanceQuery(range: Int): String {
        val fromLatitude = lastKnownLocation!!.latitude
        val fromLongitude = lastKnownLocation!!.longitude
        val distnace = GpsHelper.prepareDistanceSqlMeters(
            fromLatitude, fromLongitude, "NVCAddress.latitude", "NVCAddress.longitude"
        )
        // The distance expression is in square metres, so range km is compared with its square:
        // range 5 gives "<distance expression> <= 25000000".
        return String.format("%s <= %s", distnace, (range * range * 1000000))
    }

    /**
     * Remembers the latest non-null fix from the GPS manager in lastLocation, so a later call
     * still returns it when the manager has no position.
     */
    private val lastKnownLocation: Location?
        get() {
            val gpsManager = NaviconApplication.getInstance().gpsManager
            if (gpsManager != null) {
                val lastKnownLocation = gpsManager.lastKnownLocation
                if (lastKnownLocation != null) {
                    lastLocation = lastKnownLocation
                }
            }
            // A Location is always returned, so callers can dereference it without a null check.
            if (lastLocation == null) {
                // brak znanej pozycji - współrzędne spoza zakresu
                lastLocation = Location("")
                lastLocation!!.latitude = 200.0
                lastLocation!!.longitude = 200.0
            }
            return lastLocation
        }

    /**
     * After this, the search view methods that assert mSearchView is non-null throw until it is
     * set again.
     */
    override fun finalizeSearchView() {
        mSearchView = null
    }

    /**
     * Wygenerowanie elementów do wyświetlenia w kontekstowym oknie dialogowym zawierającym dane
     * adresowe korespondencyjne kontrahenta.
     * @param customerContactList lista kontaktów kontrahenta
     * @return lista elementów
     */
    private fun getDialogItemList(customerContactList: ArrayList<Contact>): ArrayList<DialogItem<String>> {
        // The details item is always first and the geolocation item always last; call, SMS and
        // email items appear only when a matching contact is found.
        val list: ArrayList<DialogItem<String>> = ArrayList()
        var title = getString(R.string.action_customer_details)
        var subtitle: String? = getString(R.string.context_dialog_details_subtitle)
        list.add(DialogItem(title, subtitle, CUSTOMER_DETAILS_ACTION))
        // These fields are overwritten on every long click, so a missing contact resets them to
        // null rather than keeping the previous customer's value.
        mPhoneNumber = ContactHelper.getFirstPhoneContact(customerContactList)
        if (mPhoneNumber != null) {
            title = getString(R.string.action_call)
            subtitle = ContactHelper.getFormattedPhoneNumberDependOnLength(
                mPhoneNumber
            )
            list.add(DialogItem(title, subtitle, CALL_ACTION))
        }
        mMobilePhoneNumber = ContactHelper.getFirstSmsContact(customerContactList)
        if (mMobilePhoneNumber != null) {
            title = getString(R.string.action_sms)
            subtitle = ContactHelper.getFormattedMobilePhoneNumber(mMobilePhoneNumber)
            list.add(DialogItem(title, subtitle, SMS_ACTION))
        }
        mEmailAddress = ContactHelper.getFirstEmailContact(customerContactList)
        if (mEmailAddress != null) {
            title = getString(R.string.action_email)
            subtitle = mEmailAddress
            list.add(DialogItem(title, subtitle, EMAIL_ACTION))
        }
        // Uses the address of mSelectedCustomer, which must be set before this method is called.
        title = getString(R.string.action_geolocation)
        subtitle = AddressHelper.getFromattedAddress(mSelectedCustomer!!.address)
        list.add(DialogItem(title, subtitle, GEOLOCATION_ACTION))
        return list
    }

    /**
     * Wybór kontrahenta.
     * @param customer kontrahent do wyboru
     */
    private fun selectCustomer(customer: Customer?) {
        // The guid is returned under "clientGuid" with RESULT_OK, and the hosting activity is
        // finished right away.
        val customerGuid = customer!!.guid
        val result = Intent()
        result.putExtra("clientGuid", customerGuid)
        activity!!.setResult(Activity.RESULT_OK, result)
        activity!!.finish()
    }

    /**
     * Wyświetlenie szczegółów kontrahenta.
     * @param customer kontrahent dla którego ma być wyświetlony szczegółowy widok danych
     */
    private fun showCustomerDetails(customer: Customer?) {
        val intent = Intent(activity, CustomerDetailsFragmentActivity::class.java)
        intent.putExtra("customerGuid", customer!!.guid)
        activity!!.startActivity(intent)
    }

    /**
     * The request is passed only to the search view; its returned flag has no effect here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mSearchView!!.onActivityResult(requestCode, resultCode, data)) {
            // nadklasa nie jest wywoływana
        }
    }

    override fun showSearchView() {
        mSearchView!!.showSearchView()
    }

    override fun hideSearchView() {
        mSearchView!!.hideSearchView()
    }

    override fun isSearchViewVisible(): Boolean {
        return mSearchView!!.isVisible
    }

    /**
     * If a loader with this id already exists it is restarted with the new args, otherwise it is
     * created; forceLoad starts loading right away in both cases.
     */
    private fun startLoader(args: Bundle? = null) {
        if (loaderManager.getLoader<Any>(LoaderType.CUSTOMER_LIST_FRAGMENT) != null) {
            loaderManager.restartLoader(
                LoaderType.CUSTOMER_LIST_FRAGMENT, args,
                loader
            ).forceLoad()
        } else {
            loaderManager.initLoader(
                LoaderType.CUSTOMER_LIST_FRAGMENT, args,
                loader
            ).forceLoad()
        }
    }
}
