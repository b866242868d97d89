/*
 * Shows a list of events, loads them in the background through a loader, and opens an event's
 * screen when a row is tapped or the create screen when the add button is pressed. onCreateView
 * reads the customer and category arguments, builds the list and a one-time search view, then
 * starts the loader. Every load passes the search view's full where clause plus those arguments to
 * EventListLoader. Loaded rows replace mRows, which both the adapter and the click listener read.
 * Changing a filter in the search view restarts the loader with the new clause.
 */
package pl.selvalor.ksnaviconevents.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.rey.material.widget.FloatingActionButton

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksnaviconcommon.ActivityRequestCode
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO
import pl.selvalor.ksnaviconcommon.dao.EventCategoryDAO
import pl.selvalor.ksnaviconcommon.dao.RightDAO
import pl.selvalor.ksnaviconcommon.list.FilterItem
import pl.selvalor.ksnaviconcommon.list.FilterList
import pl.selvalor.ksnaviconcommon.list.LoaderType
import pl.selvalor.ksnaviconcommon.list.SearchItem
import pl.selvalor.ksnaviconcommon.list.SearchList
import pl.selvalor.ksnaviconcommon.list.SearchView
import pl.selvalor.ksnaviconcommon.list.SearchableView
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.activity.EventDetailsActivity
import pl.selvalor.ksnaviconevents.activity.EventRealizationActivity
import pl.selvalor.ksnaviconevents.data.model.EventRow
import pl.selvalor.ksnaviconevents.data.model.SimpleRow
import pl.selvalor.ksnaviconevents.listAdapter.EventListAdapter
import pl.selvalor.ksnaviconevents.loader.EventListLoader
import pl.selvalor.ksnaviconevents.loader.EventListType

/**
 * The no-argument constructor lets the system recreate the fragment. eventListType is lateinit, so
 * it must be set by the secondary constructor or restored in onCreate before anything reads it,
 * otherwise Kotlin throws UninitializedPropertyAccessException.
 */
class EventsListFragment() : NaviconCommonFragment(), SearchableView {

    private lateinit var eventListType: EventListType

    constructor(eventListType: EventListType) : this() {
        this.eventListType = eventListType
    }

    private var mEventListAdapter: EventListAdapter? = null
    /**
     * Filled from fragment arguments in readFragmentArguments. They stay null when there are no
     * arguments or a key is absent.
     */
    private var mCustomerGuid: String? = null
    private var mSupplierGuid: String? = null
    private var mEventCategoryGuid: String? = null

    // views
    private var mListLayout: View? = null
    private var mListView: ListView? = null
    private var mSearchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment that the system recreates takes back the list type its constructor was given.
        savedInstanceState?.let { eventListType = it.getSerializable("eventListType") as EventListType }
        // Without this, onCreateOptionsMenu is not called and the search menu item never appears.
        setHasOptionsMenu(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same key that onCreate reads, so a recreated fragment keeps its list type.
        outState.putSerializable("eventListType", eventListType)
    }

    /**
     * The order matters: arguments are read before startLoader because onCreateLoader copies
     * mCustomerGuid and mEventCategoryGuid into the loader arguments. The adapter is built before
     * loading because onLoadFinished calls it with !!. On the first call the search view exists
     * before the first load, so its default filters apply to that load.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mListLayout = inflater.inflate(R.layout.listview_and_add_button_search_layout, container, false)

        readFragmentArguments()
        initListView()
        initCreateNewActivityButton()
        startLoader()

        return mListLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After the first view is created, later onCreateView calls on the same instance keep the
        // existing mSearchView and its filter selections instead of building a new one.
        mIsFirstCall = false
    }

    override fun onStart() {
        if (mIsFirstCall) {
            startLoader()
        }
        super.onStart()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Resets the menu sequence before adding the search item, which gets the id
        // MENU_ACTION_SEARCH.
        resetMenuSequenceId()
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search)
    }

    private fun readFragmentArguments() {
        val fragmentArgs = arguments
        if (fragmentArgs != null) {
            mCustomerGuid = fragmentArgs.getString("clientGuid", null)
            mSupplierGuid = fragmentArgs.getString("supplierGuid", null)
            mEventCategoryGuid = fragmentArgs.getString("eventCategoryGuid", null)
        }
    }

    private fun initListView() {
        // Requires mListLayout to be inflated already, as done at the start of onCreateView.
        mListView = mListLayout!!.findViewById(R.id.list_view) as ListView
        // The adapter starts with mRows. onLoadFinished later swaps in both a new mRows and the
        // adapter's rows, so the click listener indexes the same list the user sees.
        mEventListAdapter = EventListAdapter(activity!!, mRows)
        mListView!!.adapter = mEventListAdapter
        mListView!!.onItemClickListener = onListViewItemClickListener

        if (mIsFirstCall) {
            initSearchView()
        }
    }

    override fun initSearchView() {
        mSearchView = SearchView(this)
        initSearchList()
        initFilterList()
        mSearchView!!.setSearchViewListener(searchViewListener)
        mSearchView!!.setFilterIcon()
    }

    private fun initSearchList() {
        val searchList = SearchList()
        // Each item pairs a label shown to the user with the column it searches.
        searchList.add(SearchItem("Kategoria zdarzenia", "subject", 0))
        searchList.add(SearchItem("Skrócona nazwa klienta", "client_shortName", 0))
        searchList.add(SearchItem("Nazwa klienta", "client_name", 0))
        searchList.add(SearchItem("Nazwa klienta", "client_nameExt", 0))
        searchList.add(SearchItem("Ulica", "client_street", 0))
        searchList.add(SearchItem("Miasto", "client_city", 0))
        searchList.add(SearchItem("Kod pocztowy", "client_zipcode", 0))

        mSearchView!!.setSearch(searchList)
    }

    /**
     * Fills the category, status and date arrays first, because the filter items below take those
     * arrays. Defaults are set here: membership selects index 1, whose value is "1", and status
     * selects index 0, "all except canceled".
     */
    private fun initFilterList() {
        val dictionaryDataDAO = DictionaryDataDAO()
        initEventCategoryFilterData()
        initStatusFilterData(dictionaryDataDAO)
        fillDateFilterValuesAndDescriptions()

        val filterList = FilterList()
        if (mEventCategoriesFilterValues != null) {
            filterList.add(FilterItem(EVENT_CATEGORY_KEY_FILTER, FilterItem.FilterType.LIST,
                    getString(R.string.event_list_filter_name_event_category),
                    "%s", mEventCategoriesFilterDesc, mEventCategoriesFilterValues))
        }
        // The date entries are in index order: 0 is the current month, 1 is the current week, and
        // 2 is the date scope whose template is left unfilled.
        val dateDescriptions = mDateFilterDesc.toTypedArray()
        val dateValues = mDateFilterValues.toTypedArray()
        filterList.add(FilterItem(DATE_KEY_FILTER, FilterItem.FilterType.DATE_LIST,
                getString(R.string.event_list_filter_name_date), "%s", dateDescriptions, dateValues))

        val membershipFilterDescriptions = arrayOf(
                getString(R.string.event_list_filter_membership_mine_representation),
                getString(R.string.event_list_filter_membership_mine))
        // The template is filled with one of membershipFilterValues. For example, index 0 gives
        // "eventMembership IN (1, 0)".
        val membershipFilterItem = FilterItem("keyMembership", FilterItem.FilterType.LIST,
                getString(R.string.event_list_filter_name_membership), "eventMembership IN (%s)",
                membershipFilterDescriptions, membershipFilterValues)
        membershipFilterItem.setEnabled(true)
        membershipFilterItem.selectValue(1)
        filterList.add(membershipFilterItem)

        if (eventListType !== EventListType.TODO) {
            if (mStatusFilterValues != null) {
                val statusFilterItem = FilterItem(STATUS_KEY_FILTER, FilterItem.FilterType.LIST,
                        getString(R.string.event_list_filter_name_status), "%s", mStatusFilterDesc,
                        mStatusFilterValues)
                statusFilterItem.setEnabled(true)
                statusFilterItem.selectValue(0)
                filterList.add(statusFilterItem)
            }
        }
        // A SQL-type item: its choices come from the query returned by
        // DictionaryDataDAO.getSqlFreezeCategories, and the chosen value fills
        // customerCategoryGuid = '%s'.
        filterList.add(FilterItem(CLIENT_CATEGORY_KEY_FILTER, FilterItem.FilterType.SQL,
                getString(R.string.event_list_filter_name_category), "customerCategoryGuid = '%s'",
                DictionaryDataDAO.getSqlFreezeCategories()))
        // A free-text item: the typed text is placed into the LIKE pattern on client_city.
        filterList.add(FilterItem("keyCity", FilterItem.FilterType.TEXT,
                getString(R.string.order_list_filter_name_city), "client_city LIKE '%s'"))

        mSearchView!!.setFilter(filterList)
    }

    /**
     * The !! throws if the DAO returns null. Each category yields a LIKE clause on its guid and
     * its name at the same index, so 3 categories give two arrays of length 3. With no categories,
     * the arrays keep their earlier contents.
     */
    private fun initEventCategoryFilterData() {
        val eventCategories = EventCategoryDAO().getActiveEventCategories()!!
        if (eventCategories.size > 0) {
            mEventCategoriesFilterValues = Array(eventCategories.size) { "" }
            mEventCategoriesFilterDesc = Array(eventCategories.size) { "" }
            var i = 0
            val categoriesEnumeration = eventCategories.iterator()
            while (categoriesEnumeration.hasNext()) {
                val category = categoriesEnumeration.next()
                mEventCategoriesFilterValues[i] = String.format("NVCEvent.eventCategoryGuid LIKE '%s'", category.guid)
                mEventCategoriesFilterDesc[i] = category.name!!
                i++
            }
        }
    }

    /**
     * The arrays are one longer than the status list because index 0 is reserved for "all except
     * canceled". For example, 4 statuses give 5 entries: index 0 is a NOT LIKE on the canceled
     * guid, and indexes 1 to 4 hold one LIKE clause each with its dictionary entry as the label.
     */
    private fun initStatusFilterData(dictionaryDataDAO: DictionaryDataDAO) {
        val statusCodes = dictionaryDataDAO.getDictionaryDataByDictShortcut("eventstat")
        if (statusCodes.size > 0) {
            mStatusFilterValues = Array(statusCodes.size + 1) { "" }
            mStatusFilterDesc = Array(statusCodes.size + 1) { "" }

            val canceledStatus = dictionaryDataDAO.getDictionaryDataByEntryCode("eventstat", "canceled")

            mStatusFilterDesc[0] = getString(pl.selvalor.ksnaviconorders.R.string.order_list_filter_status_all_except_canceled)
            mStatusFilterValues[0] = String.format("NVCEvent.statusGuid NOT LIKE '%s'", canceledStatus.guid)

            var i = 1
            for (dictionaryData in statusCodes) {
                mStatusFilterValues[i] = String.format("NVCEvent.statusGuid LIKE '%s'", dictionaryData.guid)
                mStatusFilterDesc[i] = dictionaryData.dictionaryEntry
                i++
            }
        }
    }

    private fun fillDateFilterValuesAndDescriptions() {
        mDateFilterValues = ArrayList()
        mDateFilterDesc = ArrayList()

        mDateFilterDesc.add(getString(pl.selvalor.ksnaviconorders.R.string.order_list_filter_time_current_month))
        mDateFilterDesc.add(getString(pl.selvalor.ksnaviconorders.R.string.order_list_filter_time_current_week))

        val calendar = Calendar.getInstance()
        calendar.time = DateTimeHelper.getCurrentDate()

        // Moves to the first day of the current month at 00:00:00.000. getActualMinimum and
        // getActualMaximum follow the real month length, so February in a non-leap year ends on
        // the 28th at 23:59:59.
        calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMinimum(Calendar.DAY_OF_MONTH)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        // Calendar.getTime returns a new Date, so later changes to calendar do not move dateFrom.
        val dateFrom = calendar.time
        calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 0

        val dateTo = calendar.time
        mDateFilterValues.add(getDateFilterWhereClause(dateFrom, dateTo))

        var dateInMilis: Long
        // Reads the current week of month, month and year with Monday as the first day, clears the
        // calendar and sets only those three fields back. With no day of week set, the date
        // resolves to the week's first day, Monday, at midnight.
        val currentCalendar = Calendar.getInstance()
        currentCalendar.firstDayOfWeek = Calendar.MONDAY
        val weekOfMonthOfCurrentDate = currentCalendar[Calendar.WEEK_OF_MONTH]
        val monthOfCurrentDate = currentCalendar[Calendar.MONTH]
        val yearOfCurrentDate = currentCalendar[Calendar.YEAR]
        currentCalendar.clear()
        currentCalendar.firstDayOfWeek = Calendar.MONDAY
        currentCalendar[Calendar.WEEK_OF_MONTH] = weekOfMonthOfCurrentDate
        currentCalendar[Calendar.MONTH] = monthOfCurrentDate
        currentCalendar[Calendar.YEAR] = yearOfCurrentDate
        // Taken before the time is pushed to 23:59:59, so weekDateFrom stays at Monday 00:00.
        val weekDateFrom = currentCalendar.time
        currentCalendar[Calendar.HOUR_OF_DAY] = 23
        currentCalendar[Calendar.MINUTE] = 59
        currentCalendar[Calendar.SECOND] = 59
        currentCalendar[Calendar.MILLISECOND] = 0

        dateInMilis = currentCalendar.timeInMillis
        // Adds 6 days, which is 518,400,000 ms. For example, with Monday 23:59:59 as the base,
        // weekDateTo becomes Sunday 23:59:59 of the same week.
        dateInMilis += (3600 * 1000 * 24 * 6).toLong()
        val weekDateTo = Date(dateInMilis)

        mDateFilterValues.add(getDateFilterWhereClause(weekDateFrom, weekDateTo))

        mDateFilterDesc.add(getString(pl.selvalor.ksnaviconorders.R.string.order_list_filter_time_date_scope))
        // Unlike the month and week entries, the date-scope entry stores the raw template with
        // both '%s' placeholders unfilled.
        mDateFilterValues.add(DATE_FILTER_WHERE_CLAUSE)
    }

    /**
     * Builds an IN list from the guids of the given status entry codes. Each guid is appended as "
     * 'guid'," and the last character, the trailing comma, is cut off. For example, guids a and b
     * give "NVCEvent.statusGuid IN ( 'a', 'b')".
     */
    private fun getStatusWhereClause(dictionaryDataDAO: DictionaryDataDAO, statusEntryCodes: Array<String>): String {
        val orderStatusCodes = dictionaryDataDAO.getDictionaryDataByDictShortcut("eventstat", statusEntryCodes)
        var statusesEntryCodes = ""
        for (orderStatus in orderStatusCodes) {
            statusesEntryCodes += String.format(" '%s',", orderStatus.guid)
        }
        val entryCodeSeparator = statusesEntryCodes.length - 1
        statusesEntryCodes = statusesEntryCodes.substring(0, entryCodeSeparator)
        return String.format("NVCEvent.statusGuid IN (%s)", statusesEntryCodes)
    }


    /**
     * A new array is created on each access. Index 0 ("1, 0") and index 1 ("1") match the two
     * membership descriptions by position.
     */
    private val membershipFilterValues: Array<String>
        get() = arrayOf(String.format("%s, %s", 1, 0), Integer.toString(1))

    /**
     * Fills the template's two placeholders, from and then to, so sortDate must lie between them
     * with both ends included.
     */
    private fun getDateFilterWhereClause(from: Date, to: Date): String {
        return String.format(DATE_FILTER_WHERE_CLAUSE, DateTimeHelper.parseDateToString(from), DateTimeHelper.parseDateToString(to))
    }

    private fun initCreateNewActivityButton() {
        // Makes the add button visible and sends its clicks to startNewEventActivity.
        with(mListLayout!!.findViewById(R.id.newActivityButton) as FloatingActionButton) {
            visibility = View.VISIBLE
            setOnClickListener(onNewEventButtonClickListener)
        }
    }

    /**
     * Nulling the field after finalize makes a second call do nothing and makes
     * isSearchViewVisible return false.
     */
    override fun finalizeSearchView() {
        if (mSearchView != null) {
            mSearchView!!.finalize()
            mSearchView = null
        }
    }

    // =================================================================================================================
    // ON CLICK LISTENERS
    // =================================================================================================================
    private val onListViewItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        val row = mRows[position] as SimpleRow
        val intent: Intent
        // Rows that are not EventRow are ignored. An event at realization opens an editable
        // realization screen, and any other event opens the details screen. Both screens receive
        // the event guid and use the same request code.
        if (row is EventRow) {
            when {
                row.event.isEventAtRealization -> {
                    intent = Intent(activity, EventRealizationActivity::class.java)
                    intent.putExtra("isEditable", true)
                    intent.putExtra("eventGuid", row.event.guid)
                    startActivityForResult(intent, 0x000000f0)
                }
                else -> {
                    intent = Intent(activity, EventDetailsActivity::class.java)
                    intent.putExtra("eventGuid", row.event.guid)
                    startActivityForResult(intent, 0x000000f0)
                }
            }
        }
    }

    private val onNewEventButtonClickListener = View.OnClickListener {
        // activity!! throws if the fragment is not attached when the button is clicked.
        startNewEventActivity(activity!!)
    }

    /**
     * Every result is passed on to the search view after super. mSearchView must be non-null here,
     * or !! throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (mSearchView!!.onActivityResult(requestCode, resultCode, data)) {

        }
    }

    override fun showSearchView() {
        mSearchView!!.showSearchView()
    }

    override fun hideSearchView() {
        mSearchView!!.hideSearchView()
    }

    override fun isSearchViewVisible(): Boolean {
        // Returns false when the search view is null, for example after finalizeSearchView.
        return mSearchView?.isVisible() ?: false
    }

    private val searchViewListener = object : SearchView.SearchViewListener {
        // Reloads only while the fragment is attached and the search view exists. The where clause
        // put into args here is read again, with the same value, inside startLoader.
        override fun doNotifyFilterChanged() {
            if (activity != null) {
                if (mSearchView != null) {
                    val whereClause = mSearchView!!.getFullWhereClause()
                    val args = Bundle()
                    args.putString("whereClause", whereClause)
                    startLoader(args)
                }
            }
        }
    }

    // data
    private var mRows = ArrayList<SimpleRow>()
    /**
     * Becomes false in onViewCreated. It controls whether initListView builds the search view and
     * whether onStart starts a load.
     */
    private var mIsFirstCall = true

    //for refreshing
    private val loader = object : LoaderManager.LoaderCallbacks<ArrayList<SimpleRow>> {
        // The !! holds for calls from startLoader, which always passes a Bundle. The customer and
        // category guids are added beside the where clause, and eventListType picks the loader's
        // list kind.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<SimpleRow>> {
            args!!.putString("clientGuid", mCustomerGuid)
            args.putString("eventCategoryGuid", mEventCategoryGuid)
            return EventListLoader(activity!!, args, eventListType)
        }

        // A null result keeps the previous rows. mRows is reassigned together with the adapter's
        // rows so taps map to the displayed row.
        override fun onLoadFinished(loader: Loader<ArrayList<SimpleRow>>, data: ArrayList<SimpleRow>?) {
            if (data != null) {
                mRows = data
                mEventListAdapter!!.setRows(data)
                mEventListAdapter!!.notifyDataSetInvalidated()
            }
        }

        override fun onLoaderReset(loader: Loader<ArrayList<SimpleRow>>) {

        }
    }

    /**
     * A null args gets a fresh Bundle, so callers may pass nothing.
     */
    private fun startLoader(args: Bundle? = null) {
        var args = args
        if (args == null) {
            args = Bundle()
        }

        // When a search view exists, its current clause overwrites any whereClause the caller put
        // in args.
        if (mSearchView != null) {
            val whereClause = mSearchView!!.getFullWhereClause()
            args.putString("whereClause", whereClause)
        }

        // initLoader reuses an existing loader and ignores new args. Destroying it first means
        // getLoader finds nothing, so a new loader is created with these args. forceLoad then
        // starts it at once.
        loaderManager.destroyLoader(LOADER_ID)
        if (loaderManager.getLoader<ArrayList<SimpleRow>>(LOADER_ID) == null) {
            loaderManager.initLoader(LOADER_ID, args, loader)
                    .forceLoad()
        }
    }

    /**
     * Reloads with the current arguments and the search view's current filters.
     */
    fun refresh() {
        startLoader(null)
    }

    private fun startNewEventActivity(activity: FragmentActivity) {
        val righDAO = RightDAO()
        // Without the right, a dialog is shown and nothing opens. With it, the details screen
        // opens as a new, editable event.
        val createEventRight = righDAO.getRighByShortcut("EVENTCRT")

        if (createEventRight == null) {
            DialogHelper.showDialogOk(activity, "", getString(R.string.dialog_create_event_no_rights))
        } else {
            val intent = Intent(activity, EventDetailsActivity::class.java)
            intent.putExtra("isEditable", true)
            intent.putExtra("isNewObject", true)
            startActivityForResult(intent, ActivityRequestCode.EVENT_DETAILS_ACTIVITY)
        }
    }

    /**
     * The id given to the search item in onCreateOptionsMenu.
     */
    private val MENU_ACTION_SEARCH = 0x0000007b
    private val MENU_ACTION_COPY_PLAN_OF_DAY = 0x00000237

    /**
     * Used in two ways: filled with month and week bounds by getDateFilterWhereClause, and stored
     * raw as the third date option.
     */
    private val DATE_FILTER_WHERE_CLAUSE = " '%s' <= sortDate AND '%s' >= sortDate "
    /**
     * Keys that identify each filter item inside FilterList.
     */
    val EVENT_CATEGORY_KEY_FILTER = "keyEventCategory"
    val CLIENT_CATEGORY_KEY_FILTER = "keyCategory"
    val STATUS_KEY_FILTER = "keyStatus"
    val DATE_KEY_FILTER = "keyDate"

    /**
     * Parallel arrays: the clause and description at the same index describe one filter choice.
     * They are refilled each time initFilterList runs.
     */
    private var mEventCategoriesFilterValues: Array<String> = arrayOf()
    private var mEventCategoriesFilterDesc: Array<String> = arrayOf()

    private var mStatusFilterValues: Array<String> = arrayOf()
    private var mStatusFilterDesc: Array<String> = arrayOf()

    /**
     * Refilled by fillDateFilterValuesAndDescriptions, with descriptions and clauses paired by
     * index.
     */
    private var mDateFilterDesc: ArrayList<String> = ArrayList()
    private var mDateFilterValues: ArrayList<String> = ArrayList()

    companion object {

        // One id shared by destroyLoader, getLoader and initLoader, so each reload replaces the
        // same loader.
        private const val LOADER_ID = LoaderType.EVENT_LIST_FRAGMENT
    }
}
