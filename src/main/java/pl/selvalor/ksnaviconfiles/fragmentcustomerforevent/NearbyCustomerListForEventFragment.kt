/*
 * Shows customers near the device's last known location and returns the one the user taps to the
 * calling activity as the customer for an event. onCreateView wires the list to its adapter and
 * starts a loader whose bundle holds the current latitude and longitude. The results arrive in
 * onLoadFinished, which replaces the backing list and refreshes the adapter. Between onResume and
 * onPause, a runnable registered with the GPS manager reloads the list when a first fix arrives,
 * or when the fix moves from a non-GPS provider to GPS. A long press opens an action dialog, and
 * its choices read the contact values stored while the dialog was being built.
 */
package pl.selvalor.ksnaviconfiles.fragmentcustomerforevent

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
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

import pl.selvalor.ksandroidcommon.app.KSAndroidApplication
import pl.selvalor.ksandroidcommon.helper.CommunicationHelper
import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksandroidcommon.helper.NavigationHelper
import pl.selvalor.ksandroidcommon.helper.TextHelper
import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment
import pl.selvalor.ksnaviconcommon.dao.ContactDAO
import pl.selvalor.ksnaviconcommon.data.DialogItemAdapter
import pl.selvalor.ksnaviconcommon.gps.GpsManager
import pl.selvalor.ksnaviconcommon.helper.AddressHelper
import pl.selvalor.ksnaviconcommon.helper.ContactHelper
import pl.selvalor.ksnaviconcommon.list.LoaderType
import pl.selvalor.ksnaviconcommon.list.SearchView
import pl.selvalor.ksnaviconcommon.model.Contact
import pl.selvalor.ksnaviconcommon.model.Customer
import pl.selvalor.ksnaviconcommon.`object`.DialogItem
import pl.selvalor.ksnaviconfiles.R
import pl.selvalor.ksnaviconfiles.activity.CustomerDetailsFragmentActivity
import pl.selvalor.ksnaviconfiles.list.CustomersGroupSearchView
import pl.selvalor.ksnaviconfiles.listadapter.CustomerListAdapter
import pl.selvalor.ksnaviconfiles.loader.NearbyCustomerListLoader

class NearbyCustomerListForEventFragment : NaviconCommonFragment() {
    private var mListLayout: View? = null
    private var mContactDao: ContactDAO? = null
    private var mSearchView: SearchView? = null
    private var mListView: ListView? = null
    private var mCustomerListAdapter: CustomerListAdapter? = null
    private var lastLocation: Location? = null
    private var mSelectedCustomer: Customer? = null
    private var mMenuDialog: Dialog? = null
    /**
     * The phone, mobile and e-mail fields are overwritten by getDialogItemList on every long press
     * and then read by the dialog click listener, so they always describe the customer whose
     * dialog was opened last.
     */
    private var mPhoneNumber: String? = null
    private var mMobilePhoneNumber: String? = null
    private var mEmailAddress: String? = null
    /**
     * List positions from the click listeners index directly into this list, so it must be the
     * same list the adapter shows; onLoadFinished swaps both together.
     */
    private var mCustomerList = ArrayList<Customer>()
    private val onDialogListViewItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
        val dialogItem = parent.adapter.getItem(position) as DialogItem<String>
        // Actions run only while the fragment is marked visible to the user; otherwise the tap
        // just closes the dialog.
        if (userVisibleHint) {
            when (dialogItem.actionId) {
                CUSTOMER_DETAILS_ACTION -> showCustomerDetails(mSelectedCustomer)
                CALL_ACTION -> CommunicationHelper.getInstance().makeCall(activity, mPhoneNumber)
                SMS_ACTION -> CommunicationHelper.getInstance().sendSms(activity, mMobilePhoneNumber)
                EMAIL_ACTION -> CommunicationHelper.getInstance().sendEmail(activity, mEmailAddress)
                GEOLOCATION_ACTION -> openGoogleMaps()
            }
        }
        // The dialog is dismissed after every tap, whether or not an action ran.
        mMenuDialog!!.dismiss()
    }
    private val onListViewItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
        mSelectedCustomer = mCustomerList[i]
        selectCustomer(mSelectedCustomer)
    }
    private val onListViewItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, i, _ ->
        mSelectedCustomer = mCustomerList[i]
        // Contacts are cached on the Customer object, so only the first long press on a given
        // customer queries the DAO; later presses reuse the stored list even if it is empty.
        var customerContactList = mSelectedCustomer!!.contactList
        if (customerContactList == null) {
            // Apostrofy w GUID są podwajane, aby nie naruszyć składni zapytania
            val selection =
                String.format(
                    " NVCContact.isMainContact = 1 AND customerGuid = '%s' ",
                    mSelectedCustomer!!.guid?.replace("'", "''")
                )
            // Only contacts flagged as main contacts of this customer are fetched, and they are
            // stored back on the customer for the next long press.
            customerContactList = mContactDao!!.getContacts(selection) as ArrayList<Contact>
            mSelectedCustomer!!.contactList = customerContactList
        }
        val dialogTitle = String.format(
            "%s %s",
            mSelectedCustomer!!.name,
            TextHelper.notNull(mSelectedCustomer!!.nameExt)
        )
        mMenuDialog = DialogHelper.getDialogWithCustomLayoutAndListView(
            activity,
            R.layout.listview_simple_layout_wrapped,
            R.id.list_view,
            dialogTitle,
            DialogItemAdapter(
                activity,
                getDialogItemList(customerContactList)
            ),
            onDialogListViewItemClickListener
        )
        mMenuDialog!!.show()
        // Returning true consumes the long press, so the plain click listener does not also fire
        // and select the customer.
        true
    }
    private val onLocationChange: Runnable = object : Runnable {
        override fun run() {
            // This runs whenever the GPS manager reports a location, and it must not reload on
            // every fix.
            val currentLocation = lastKnownLocation
            if (currentLocation != null) {
                // The list reloads only on the first fix or when accuracy improves to GPS. For
                // example, a previous network fix followed by a GPS fix gives true. Two GPS fixes
                // in a row give false, even if the device moved.
                var isChange = if (lastLocation != null) {
                    currentLocation.provider == LocationManager.GPS_PROVIDER
                            && lastLocation!!.provider != LocationManager.GPS_PROVIDER
                } else {
                    true
                }
                // The new fix is stored before the check, so the next comparison is against this
                // provider.
                lastLocation = currentLocation
                if (isChange) {
                    startLoader()
                }
            }
        }
    }
    private val loaderCallbacks: LoaderManager.LoaderCallbacks<ArrayList<Customer>> =
        object : LoaderManager.LoaderCallbacks<ArrayList<Customer>> {
            override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<Customer>> {
                // The bundle passed here carries the latitude and longitude put in by startLoader.
                return NearbyCustomerListLoader(activity, args)
            }

            override fun onLoadFinished(loader: Loader<ArrayList<Customer>>, customerList: ArrayList<Customer>) {
                // The reference is replaced, not copied into, so item clicks index the newly
                // loaded customers.
                mCustomerList = customerList
                mCustomerListAdapter!!.setCustomerList(customerList)
                mCustomerListAdapter!!.notifyDataSetChanged()
                if (mSearchView is CustomersGroupSearchView) {
                    (mSearchView as CustomersGroupSearchView?)!!.setSearchList(customerList)
                }
            }

            override fun onLoaderReset(loader: Loader<ArrayList<Customer>>) {}
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mListLayout = inflater.inflate(R.layout.listview_search_layout, container, false)
        // A fresh DAO is created for each view; it is used only for the long-press contact query.
        mContactDao = ContactDAO()
        initUiComponents()
        setActionBar()
        return mListLayout
    }

    /**
     * Location updates stop reaching this fragment while it is paused. With no GPS manager,
     * nothing is unregistered.
     */
    override fun onPause() {
        super.onPause()
        val gpsManager = NaviconApplication.getInstance().gpsManager
        gpsManager?.removeOnLocationRunnable(onLocationChange)
    }

    override fun onResume() {
        super.onResume()
        val gpsManager = NaviconApplication.getInstance().gpsManager
        // The same runnable instance is added here and removed in onPause, so registration and
        // removal match.
        gpsManager?.addOnLocationRunnable(onLocationChange)
    }

    /**
     * Null when the application has no GPS manager or the manager has no fix yet.
     */
    private val lastKnownLocation: Location?
        get() {
            val gpsManager = NaviconApplication.getInstance().gpsManager
            return gpsManager?.lastKnownLocation
        }

    private fun setActionBar() {
        val activity = (this.activity as AppCompatActivity?)!!
        val actionBar = activity.supportActionBar
        actionBar!!.setSubtitle(R.string.actionbar_subtitle_customer_to_event)
        activity.onPrepareOptionsMenu(null)
    }

    private fun initUiComponents() {
        initListView()
        // The first load starts at once. If no location is known yet, it does nothing and the
        // location runnable triggers the load later.
        startLoader()
    }

    fun refreshList() {
        // Calls made before onCreateView has inflated the layout are ignored, because the list
        // view and adapter do not exist yet.
        if (mListLayout != null) {
            startLoader()
        }
    }

    /**
     * Odświeża listę, jeśli GPS jest włączony i znana jest lokalizacja
     */
    fun doLocalize() {
        // A refresh happens only when GPS is reported enabled and a fix is available; otherwise
        // the current list stays unchanged.
        val gpsEnabled: Boolean = GpsManager.checkGpsEnabledWithQuestion(activity)
        if (gpsEnabled) {
            if (lastKnownLocation != null) {
                refreshList()
            }
        }
    }

    private fun initListView() {
        // The adapter starts with the current mCustomerList, which is empty on first creation;
        // onLoadFinished later hands it the loaded list.
        mListView = mListLayout!!.findViewById<View>(R.id.list_view) as ListView
        mCustomerListAdapter = CustomerListAdapter(activity, mCustomerList)
        mListView!!.adapter = mCustomerListAdapter
        mListView!!.onItemClickListener = onListViewItemClickListener
        mListView!!.onItemLongClickListener = onListViewItemLongClickListener
    }

    /**
     * Pobierz dane kontaktowe klienta do menu dialogowego
     */
    private fun getDialogItemList(customerContactList: ArrayList<Contact>?): ArrayList<DialogItem<String>> {
        // Items appear in a fixed order: details first, then call, SMS and e-mail only when a
        // matching contact exists, and geolocation last. So the dialog has between three and five
        // entries.
        val dialogItemList = ArrayList<DialogItem<String>>()
        var title = getString(R.string.action_customer_details)
        var subtitle: String? = getString(R.string.context_dialog_details_subtitle)
        dialogItemList.add(DialogItem(title, subtitle, CUSTOMER_DETAILS_ACTION))
        // A null result from the helper means no phone contact, and the call entry is then
        // omitted.
        mPhoneNumber = ContactHelper.getFirstPhoneContact(customerContactList)
        if (mPhoneNumber != null) {
            title = getString(R.string.action_call)
            subtitle = ContactHelper.getFormattedPhoneNumberDependOnLength(mPhoneNumber)
            dialogItemList.add(DialogItem(title, subtitle, CALL_ACTION))
        }
        mMobilePhoneNumber = ContactHelper.getFirstSmsContact(customerContactList)
        if (mMobilePhoneNumber != null) {
            title = getString(R.string.action_sms)
            subtitle = ContactHelper.getFormattedMobilePhoneNumber(mMobilePhoneNumber)
            dialogItemList.add(DialogItem(title, subtitle, SMS_ACTION))
        }
        mEmailAddress = ContactHelper.getFirstEmailContact(customerContactList)
        if (mEmailAddress != null) {
            title = getString(R.string.action_email)
            subtitle = mEmailAddress
            dialogItemList.add(DialogItem(title, subtitle, EMAIL_ACTION))
        }
        title = getString(R.string.action_geolocation)
        // The geolocation entry is always added, even when the customer's address fields are
        // empty.
        subtitle = AddressHelper.getFromattedAddress(mSelectedCustomer!!.address)
        dialogItemList.add(DialogItem(title, subtitle, GEOLOCATION_ACTION))
        return dialogItemList
    }

    /**
     * Uruchom okno mapy GoogleMaps celem namierzenia trasy do Klienta
     */
    private fun openGoogleMaps() {
        val clientAddress = mSelectedCustomer!!.address
        // Null or empty address parts are passed to the map helper as empty strings. For example,
        // a missing building number becomes "" while the street and city are kept.
        val city = if (TextUtils.isEmpty(clientAddress!!.city)) "" else clientAddress.city
        val street = if (TextUtils.isEmpty(clientAddress.street)) "" else clientAddress.street
        val buildingNumber = if (TextUtils.isEmpty(clientAddress.buildingNumber)) "" else clientAddress.buildingNumber
        NavigationHelper.localizeOnGoogleMaps(
            activity,
            buildingNumber,
            street,
            city
        )
    }

    /* Uruchomienie okna szczegółów Klienta (Customer Details) */
    private fun showCustomerDetails(customer: Customer?) {
        val intent = Intent(activity, CustomerDetailsFragmentActivity::class.java)
        // The details activity receives only the customer's guid under the "customerGuid" extra.
        intent.putExtra("customerGuid", customer!!.guid)
        activity!!.startActivity(intent)
    }

    /**
     * Ustawia klienta do aktualnego eventu
     *
     * @param customer wybrany klient
     */
    private fun selectCustomer(customer: Customer?) {
        val clientGuid = customer!!.guid
        val returnIntent = Intent()
        // The result carries the guid under "clientGuid" with RESULT_OK, and finishing closes the
        // picker so the caller receives it.
        returnIntent.putExtra("clientGuid", clientGuid)
        activity!!.setResult(Activity.RESULT_OK, returnIntent)
        activity!!.finish()
    }

    /* Uruchamianie loadera z parametrami lokalizacji */
    private fun startLoader(args: Bundle? = null) {
        /* Przygotowanie aktualnej lokalizacji */
        val currentLocation = lastKnownLocation
        // If the GPS manager has no fix right now, the previously remembered location is kept and
        // used for the query.
        if (currentLocation != null) lastLocation = currentLocation
        // With no location ever known, no loader is started and the list keeps its current
        // contents.
        if (lastLocation != null) {
            var bundle = args
            if (bundle == null) bundle = Bundle()
            val latitude = lastLocation!!.latitude
            val longitude = lastLocation!!.longitude
            bundle.putDouble("latitude", latitude)
            bundle.putDouble("longitude", longitude)
            KSAndroidApplication.appendTextToLog("NearbyCustomerListFragment.startingLoader")
            // 7 - identyfikator loadera klientów w pobliżu
            val loader: Loader<ArrayList<Customer>> =
                if (loaderManager.getLoader<Any>(LoaderType.NEARBY_CUSTOMER_LIST_FRAGMENT) != null) {
                    loaderManager.restartLoader(
                        LoaderType.NEARBY_CUSTOMER_LIST_FRAGMENT,
                        bundle,
                        loaderCallbacks
                    )
                } else {
                    loaderManager.initLoader(
                        LoaderType.NEARBY_CUSTOMER_LIST_FRAGMENT,
                        bundle,
                        loaderCallbacks
                    )
                }
            // forceLoad starts the load immediately, on both the first start and every restart.
            loader.forceLoad()
        }
    }

    companion object {
        //-----------------------------------------------------
        // ActionIds
        //-----------------------------------------------------
        private const val CUSTOMER_DETAILS_ACTION = 0
        private const val CALL_ACTION = 1
        private const val SMS_ACTION = 2
        private const val EMAIL_ACTION = 3
        private const val GEOLOCATION_ACTION = 4

        //-----------------------------------------------------
        // Static Components: Variables
        //-----------------------------------------------------
        var REGION_KEY_FILTER = "keyRegion"
            private set
        var CITY_KEY_FILTER = "keyCity"
            private set
        var ZIPCODE_KEY_FILTER = "keyZipCode"
            private set
        var STREET_KEY_FILTER = "keyStreet"
            private set
    }
}
