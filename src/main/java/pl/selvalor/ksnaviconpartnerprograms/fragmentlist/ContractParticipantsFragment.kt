/*
 * Shows the participants of one contract as a searchable, filterable list that a background loader
 * fills. The fragment arguments supply the contract header guid and, optionally, a participant
 * guid. The loader callbacks copy both into the loader bundle, next to the SQL where clause the
 * search view builds from its search fields and filters. Every reload goes through startLoader,
 * which recreates loader 20 so the current where clause is used; the results replace
 * mParticipantRows and reach the adapter. Refresh notifications reload the list at once, or wait
 * until onResume while the fragment is paused or detached.
 */
package pl.selvalor.ksnaviconpartnerprograms.fragmentlist

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.rey.material.widget.FloatingActionButton

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksnaviconcommon.NaviconActivityManager
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment
import pl.selvalor.ksnaviconcommon.dao.ContractHeaderDAO
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO
import pl.selvalor.ksnaviconcommon.list.FilterItem
import pl.selvalor.ksnaviconcommon.list.FilterList
import pl.selvalor.ksnaviconcommon.list.SearchItem
import pl.selvalor.ksnaviconcommon.list.SearchList
import pl.selvalor.ksnaviconcommon.list.SearchView
import pl.selvalor.ksnaviconcommon.list.SearchableView
import pl.selvalor.ksnaviconcommon.model.ContractHeader
import pl.selvalor.ksnaviconcommon.model.ContractParticipant
import pl.selvalor.ksnaviconcommon.model.dictionary.OfferMode
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelper
import pl.selvalor.ksnaviconcommon.notifications.NotificationReceiverInterface
import pl.selvalor.ksnaviconpartnerprograms.R
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractParticipantActivity
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.ContractParticipantRow
import pl.selvalor.ksnaviconpartnerprograms.listadapter.ContractParticipantsListAdapter
import pl.selvalor.ksnaviconpartnerprograms.loader.ContractParticipantsListLoader
import pl.selvalor.ksnaviconpartnerprograms.action.JoinCustomerToChainParticipantAction
import pl.selvalor.ksnaviconpartnerprograms.action.JoinCustomerToParticipantAction

class ContractParticipantsFragment : NaviconCommonFragment(), NotificationReceiverInterface , SearchableView {

    /**
     * Set in onPause and cleared in onResume; a notification that arrives while this is true is
     * held back through mShouldBeRefresh.
     */
    private var mIsPaused: Boolean = false
    /**
     * Marks that a refresh notification came while the fragment was paused or detached, so
     * onResume reloads the list.
     */
    private var mShouldBeRefresh: Boolean = false
    private var mNotificationHelper: NotificationHelper? = null
    private var mListLayout: View? = null
    private var mSearchView: SearchView? = null

    /**
     * Keys that identify each filter inside the FilterList handed to the search view.
     */
    val STATUS_KEY_FILTER = "keyStatus"
    val CLIENT_CATEGORY_KEY_FILTER = "keyCategory"
    val CONTACT_NEED_KEY_FILTER = "keyContactNeed"
    val CITY_KEY_FILTER = "keyCity"
    val ZIP_CODE_KEY_FILTER = "keyZipCode"

    /**
     * Rows currently shown. onLoadFinished replaces this list and gives it to the adapter, so the
     * item click handler can index it by list position.
     */
    private var mParticipantRows = ArrayList<ContractParticipantRow>()
    private val mSelectedGuids = ArrayList<String>()

    /**
     * Parallel arrays built in initStatusFilterData: the value at index i holds the SQL condition
     * for the label at index i of the descriptions.
     */
    private var mStatusFilterValues = arrayOf<String>()
    private var mStatusFilterDesc = arrayOf<String>()

    private var mContractListAdapter: ContractParticipantsListAdapter? = null
    private var mListView : ListView? = null

    /**
     * Cleared by initUiComponents, so the search view is built only the first time the view is
     * created; later recreations of the view reuse the existing search view.
     */
    private var mIsFirstCall: Boolean = true

    companion object {

        /**
         * Argument keys read from the fragment arguments and copied into the loader bundle.
         */
        const val CONTRACT_HEADER_GUID = "contractHeaderGuid"
        const val CONTRACT_PARTICIPANT_GUID    = "contractParticipantGuid"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Receivers are registered here, before any refresh can arrive; the matching unregister
        // call is in onDestroy.
        mNotificationHelper = NotificationHelper(context)
        mNotificationHelper!!.registerReceiver(this, "CONTRACT_DETAILS_REFRESH")
        mNotificationHelper!!.registerReceiver(this, "CONTRACT_PARTICIPANTS_REFRESH")
        mNotificationHelper!!.registerReceiver(this, "SYNCHRONIZATION_DOWNLOAD_FINISHED")
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        mListLayout = inflater.inflate(R.layout.fragment_participants, container,false)
        initUiComponents()

        return mListLayout
    }

    override fun onStart() {
        // Loads here only if view setup has not already cleared mIsFirstCall and started the
        // loader.
        if (mIsFirstCall) {
            startLoader()
            mIsFirstCall = false
        }
        super.onStart()
    }

    override fun onPause() {
        mIsPaused = true
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mIsPaused = false
        // Runs a refresh that was held back because a notification came while the fragment was
        // paused.
        if(mShouldBeRefresh){
            refreshActivity()
        }
    }

    override fun onDestroy() {
        mNotificationHelper!!.unregisterReceiver()
        super.onDestroy()
    }

    private fun initUiComponents() {
        // The list is wired first so the adapter exists before the loader can deliver rows. The
        // search view is built before startLoader so its where clause goes into the first query.
        initListView()
        if (mIsFirstCall) {
            initSearchView()
        }
        mIsFirstCall = false
        startLoader()
    }

    private fun initListView() {
        mContractListAdapter = ContractParticipantsListAdapter(activity, mParticipantRows)
        mListView = mListLayout!!.findViewById(R.id.swipeListView)
        mListView!!.adapter = mContractListAdapter
        mListView!!.onItemClickListener = getOnListViewItemClickListener()

        val buttonFloat = mListLayout!!.findViewById<FloatingActionButton>(R.id.newParticipantButton)
        // Visibility is decided once, when the view is built, from the contract header read
        // through ContractHeaderDAO.
        if (isVisibleAddButton())
            buttonFloat.visibility = View.VISIBLE
        else
            buttonFloat.visibility = View.GONE

        buttonFloat.setOnClickListener(onAddParticipantButtonClickListener)
    }

    /**
     * Returns true only when the contract header exists, its offerMode is above the ordinal of
     * PrepareByContractOrganizer, and the contract has no end date or today is not after that
     * date. A missing header gives false.
     */
    private fun isVisibleAddButton() : Boolean {
        val contractGuid = arguments!!.get(CONTRACT_HEADER_GUID) as String?
        val contractHeaderDAO: ContractHeaderDAO = ContractHeaderDAO()
        val header: ContractHeader? = contractHeaderDAO.getContractHeaderByGuid(contractGuid)
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        try {
            // Formatting today as a date-only string and parsing it back gives today at midnight.
            // A dateTo equal to that midnight is not "after", so the button stays visible through
            // the last day; a dateTo of yesterday makes after() true and hides it.
            val actualDateString = simpleDateFormat.format(Date())
            val actualDate = simpleDateFormat.parse(actualDateString)

            return if (header != null) {
                if( header.offerMode > OfferMode.PrepareByContractOrganizer.ordinal ) {
                    header.dateTo == null || !actualDate.after(header.dateTo)
                } else {
                    false
                }
            } else {
                false
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            return false
        }
    }

    override fun initSearchView() {
        mSearchView = SearchView(this)

        val searchList = SearchList()
        // Each item pairs a label with the column it searches. Several items share a label, so one
        // label searches across several columns.
        searchList.add(SearchItem("Nazwa", "ContractParticipant.name", 0))
        searchList.add(SearchItem("Nip", "ContractParticipant.nip", 0))
        searchList.add(SearchItem("Nazwa uczestnika", "Customer.name", 0))
        searchList.add(SearchItem("Nazwa uczestnika", "Customer.nameExt", 0))
        searchList.add(SearchItem("Nazwa uczestnika", "Customer.shortName", 0))
        searchList.add(SearchItem("Adres uczestnika", "Address.city", 0))
        searchList.add(SearchItem("Adres uczestnika", "Address.street", 0))
        searchList.add(SearchItem("Adres uczestnika", "Address.zipCode", 0))
        mSearchView!!.setSearch(searchList)

        initFilterList()

        mSearchView!!.setFilterIcon()
        mSearchView!!.setSearchViewListener(searchViewListener)
    }

    private fun initFilterList() {

        initStatusFilterData(DictionaryDataDAO())

        val filterList = FilterList()

        // The format is only %s because each value in mStatusFilterValues is already a full SQL
        // condition. Selecting index 0 makes "all except canceled" the default.
        val statusFilter = FilterItem(STATUS_KEY_FILTER, FilterItem.FilterType.LIST, getString(R.string.contract_participant_list_filter_name_status), "%s", mStatusFilterDesc, mStatusFilterValues)
        statusFilter.setEnabled(true)
        statusFilter.selectValue(0)
        filterList.add(statusFilter)

        // The category values come from DictionaryDataDAO and are put in place of %s in the
        // freezeCategoryGuid comparison.
        filterList.add(FilterItem(CLIENT_CATEGORY_KEY_FILTER, FilterItem.FilterType.SQL, getString(R.string.contract_participant_list_filter_name_category), "Customer.freezeCategoryGuid = '%s'", DictionaryDataDAO.getSqlFreezeCategories()))

        val contactNeedDictionary = arrayOf(getString(R.string.contract_participant_list_filter_contact_need_all),
                getString(R.string.contract_participant_list_filter_contact_need_yes),
                getString(R.string.contract_participant_list_filter_contact_need_no))

        // Labels and values line up by index: "all" gives IN (1, 0), "yes" gives IN (1) and "no"
        // gives IN (0). Index 0 is preselected, so by default no contact-need restriction applies.
        val fullContactNeedFilter = FilterItem(CONTACT_NEED_KEY_FILTER, FilterItem.FilterType.LIST, getString(R.string.contract_participant_list_filter_name_contact_need), "ContractParticipant.isContactNeed IN (%s)", contactNeedDictionary, getContactNeedFilterValues())
        fullContactNeedFilter.setEnabled(true)
        fullContactNeedFilter.selectValue(0)
        filterList.add(fullContactNeedFilter)

        // Text filters put the user's input into a LIKE pattern on the address column.
        filterList.add(FilterItem(CITY_KEY_FILTER, FilterItem.FilterType.TEXT, getString(R.string.contract_participant_list_filter_name_city), "Address.city LIKE '%s'"))
        filterList.add(FilterItem(ZIP_CODE_KEY_FILTER, FilterItem.FilterType.TEXT, getString(R.string.contract_participant_list_filter_name_zip_code), "Address.zipCode LIKE '%s'"))


        mSearchView!!.setFilter(filterList)
    }

    private fun initStatusFilterData(dictionaryDataDAO: DictionaryDataDAO) {
        // Both arrays get one slot more than there are statuses. Slot 0 holds the default, and the
        // status with ordinal k goes to slot k + 1; with five statuses, for example, each array
        // has six entries.
        val size = ContractParticipant.ContractParticipantStatus.values().size

        mStatusFilterValues = Array(size + 1) { "" }

        mStatusFilterDesc = Array(size + 1) { "" }

        //Default: all statuses except canceled
        mStatusFilterDesc[0] = getString(R.string.contract_participant_list_filter_status_all_except_canceled)
        mStatusFilterValues[0] = String.format("ContractParticipant.status != %d", ContractParticipant.ContractParticipantStatus.Canceled.ordinal)
        val iterator = ContractParticipant.ContractParticipantStatus.values().iterator()
        var position = 1
        while (iterator.hasNext()) {
            val status = iterator.next()
            // Conditions compare the stored ordinal, so the enum's declaration order must match
            // the stored status values.
            mStatusFilterValues[position] = String.format("ContractParticipant.status == %d", status.ordinal)
            mStatusFilterDesc[position] = ContractParticipant.statusText(status)
            position++
        }
    }

    override fun finalizeSearchView() {
        // The null check makes repeated calls do nothing. Afterwards, the methods that dereference
        // mSearchView with !! throw until initSearchView runs again.
        if (mSearchView != null) {
            mSearchView!!.finalize()
            mSearchView = null
        }
    }

    /**
     * Values for the contact-need filter, aligned by index with contactNeedDictionary in
     * initFilterList.
     */
    private fun getContactNeedFilterValues(): Array<String> {
        val contactNeedFilterValues = Array(3) { "" }
        contactNeedFilterValues[0] = String.format("%s, %s", 1, 0)
        contactNeedFilterValues[1] = Integer.toString(1)
        contactNeedFilterValues[2] = Integer.toString(0)
        return contactNeedFilterValues
    }

    /**
     * Asks whether to add an individual or a chain participant, then hands the matching join
     * action and the contract guid to NaviconActivityManager.
     */
    private val onAddParticipantButtonClickListener = View.OnClickListener {

        val data = arrayOf(getString(R.string.contract_participant_type_individual),
                           getString(R.string.contract_participant_type_network))

        val listener = DialogInterface.OnClickListener { _, index ->

                when(index) {
                    0 -> {
                        // The non-null cast means either choice needs a contract header guid in
                        // the fragment arguments.
                        val contractGuid = arguments!!.get(CONTRACT_HEADER_GUID) as String
                        NaviconActivityManager.getInstance().joinIndividualParticipantToContract(activity, JoinCustomerToParticipantAction(contractGuid), contractGuid)
                    }
                    1 -> {
                        val contractGuid = arguments!!.get(CONTRACT_HEADER_GUID) as String
                        NaviconActivityManager.getInstance().joinChainParticipantToContract(activity, JoinCustomerToChainParticipantAction(contractGuid), contractGuid)
                    }
                }
            }

        DialogHelper.showDialogChooice(context, getString(R.string.contract_participant_choose_type), null, true, data, listener)
    }

    private fun getOnListViewItemClickListener(): AdapterView.OnItemClickListener {
        // Reads the row from mParticipantRows, the same list last given to the adapter, so the
        // position matches the row shown.
        return AdapterView.OnItemClickListener { parent, view, position, id ->
            val participantRow = mParticipantRows[position]

            // Opens the participant details and passes both the participant guid and the item guid
            // of the clicked row.
            val intent = Intent(activity, ContractParticipantActivity::class.java)
            intent.putExtra("contractParticipanGuid", participantRow.contractParticipantGuid)
            intent.putExtra("contractParticipantItemGuid", participantRow.contractParticipantItemGuid)
            startActivity(intent)
        }
    }

    /**
     * Callers may pass their own bundle; otherwise a new one is used. When the search view exists,
     * its current where clause goes into the bundle under whereClause.
     */
    private fun startLoader(loaderBundle: Bundle? = null) {
        var loaderBundle = loaderBundle
        if (loaderBundle == null)
            loaderBundle = Bundle()

        if(mSearchView != null)
        {
            val whereClause = mSearchView!!.getFullWhereClause()
            loaderBundle.putString("whereClause", whereClause)
        }

        // initLoader reuses an existing loader with the same id and ignores new arguments.
        // Destroying the loader first lets the new bundle reach onCreateLoader, and forceLoad then
        // starts the query.
        loaderManager.destroyLoader(20)
        if (loaderManager.getLoader<ArrayList<ContractParticipantRow>>(20) == null)
            loaderManager.initLoader(20, loaderBundle, mLoader).forceLoad()

    }

    private val mLoader = object : LoaderManager.LoaderCallbacks<ArrayList<ContractParticipantRow>> {

        // Adds the contract header guid and participant guid from the fragment arguments to the
        // bundle. args must not be null, and startLoader always passes a bundle.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<ContractParticipantRow>> {
            val contractHeaderGuid = arguments!!.get(CONTRACT_HEADER_GUID) as String?
            args!!.putString(CONTRACT_HEADER_GUID, contractHeaderGuid)

            val contractParticipantGuid = arguments!!.get(CONTRACT_PARTICIPANT_GUID) as String?
            args.putString(CONTRACT_PARTICIPANT_GUID, contractParticipantGuid)
            return ContractParticipantsListLoader(activity, args)
        }

        override fun onLoadFinished(loader: Loader<ArrayList<ContractParticipantRow>>, data: ArrayList<ContractParticipantRow>) {
            // Replacing the field and handing the same list to the adapter keeps the click handler
            // and the adapter indexing one list.
            mParticipantRows = data
            mContractListAdapter!!.setContractList(mParticipantRows)

            // Invalidating makes the list redraw every row from the new data.
            mContractListAdapter!!.notifyDataSetInvalidated()
        }

        override fun onLoaderReset(loader: Loader<ArrayList<ContractParticipantRow>>) {}
    }

    /**
     * Forwards activity results to the search view; whether it handled them changes nothing here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mSearchView!!.onActivityResult(requestCode, resultCode, data)) {}

    }

    private val searchViewListener = object : SearchView.SearchViewListener{


        // Ignores changes once the fragment is detached or the search view has been finalized;
        // otherwise reloads with the new where clause.
        override fun doNotifyFilterChanged() {
           if (activity == null || mSearchView == null)
                return

            val whereClause = mSearchView!!.getFullWhereClause()
            val loaderBundle = Bundle()
            loaderBundle.putString("whereClause", whereClause)
            startLoader(loaderBundle)
        }
    }

    override fun showSearchView() {
        mSearchView!!.showSearchView()
    }

    override fun hideSearchView() {
        mSearchView!!.hideSearchView()
    }

    /**
     * Reports false when no search view exists.
     */
    override fun isSearchViewVisible(): Boolean {
        return mSearchView?.isVisible ?: false
    }

    /**
     * Only the three notifications registered in onCreate trigger a reload.
     */
    override fun didReceiveNotification(notification: String) {
        if(notification == "SYNCHRONIZATION_DOWNLOAD_FINISHED"
                || notification == "CONTRACT_DETAILS_REFRESH"
                || notification == "CONTRACT_PARTICIPANTS_REFRESH") {
            // While the fragment is paused or not attached, the reload waits for onResume instead
            // of touching the loader now.
            if(mIsPaused || !isAdded) {
                mShouldBeRefresh = true
                return
            }
            refreshActivity()
        }

    }

    /**
     * A refresh reruns the loader with the search view's current where clause.
     */
    private fun refreshActivity(){
        startLoader()
    }
}
