/*
 * Shows the activities of one event in a list, lets the user open order activities in order
 * details, and lets them add extra activities picked from the active activity definitions. Rows
 * come from ActivityListLoader through the LoaderManager under one fixed loader id. startLoader
 * recreates that loader on each call, and onLoadFinished swaps the new rows into the adapter.
 * Search filter changes, refreshList, returning results and the add-activity dialog all end in
 * startLoader. mEvent must be set by the two-argument constructor, or restored in onCreate, before
 * onCreateView, because the button setup and the loader both read it.
 */
package pl.selvalor.ksnaviconevents.fragment

import android.app.Activity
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

import pl.selvalor.ksandroidcommon.data.CustomAdapter
import pl.selvalor.ksandroidcommon.data.IObjectDescription
import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksnaviconcommon.ActivityRequestCode
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment
import pl.selvalor.ksnaviconcommon.dao.ActivityDefinitionDAO
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO
import pl.selvalor.ksnaviconcommon.dao.EventActivityDAO
import pl.selvalor.ksnaviconcommon.dao.EventCategoryDAO
import pl.selvalor.ksnaviconcommon.dao.RightDAO
import pl.selvalor.ksnaviconcommon.data.ListDialog
import pl.selvalor.ksnaviconcommon.list.SearchItem
import pl.selvalor.ksnaviconcommon.list.SearchList
import pl.selvalor.ksnaviconcommon.list.SearchView
import pl.selvalor.ksnaviconcommon.list.SearchableView
import pl.selvalor.ksnaviconcommon.model.ActivityDefinition
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconcommon.model.EventActivity
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.data.model.ActivityRow
import pl.selvalor.ksnaviconevents.listAdapter.ActivityListAdapter
import pl.selvalor.ksnaviconevents.loader.ActivityListLoader
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity

class ActivityListFragment() : NaviconCommonFragment(), SearchableView {

    /**
     * Reading this before the constructor or the saved-state restore assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mEvent: Event
    /**
     * In the shown code this only decides whether the new-activity button is shown.
     */
    private var mIsEditable: Boolean = false

    constructor(event: Event, isEditable: Boolean) : this() {
        mEvent = event
        mIsEditable = isEditable
    }

    private var mListLayout: View? = null
    private var mListView: ListView? = null
    private var mListAdapter: ActivityListAdapter? = null
    /**
     * Replaced as a whole by each finished load; the click listener indexes it by position, so it
     * must be the same list the adapter displays.
     */
    private var mRows: ArrayList<ActivityRow> = arrayListOf()
    /**
     * Kept in a field so the dismiss listener can read which item was selected.
     */
    private var mAdditionalActivityDialog: ListDialog? = null
    /**
     * Makes onStart load only once per fragment instance; later reloads come from explicit
     * startLoader calls.
     */
    private var mIsFirstCall = true

    private var mSearchView: SearchView? = null

    private var mEventGuid: String? = null

    private val searchViewListener = object : SearchView.SearchViewListener {
        override fun doNotifyFilterChanged() {
            // Skips the reload while the fragment is detached, since the loader callback needs the
            // activity.
            if (activity != null) {
                mSearchView?.let {
                    val fullWhereClause = it.fullWhereClause
                    val args = Bundle()
                    // The loader callback later adds eventGuid to this same bundle, so the loader
                    // receives both the filter and the event.
                    args.putString("whereClause", fullWhereClause)
                    startLoader(args)
                }
            }
        }
    }

    /**
     * Also re-runs the button setup, which looks up the event category again and may change the
     * button's visibility.
     */
    fun refreshList() {
        startLoader()
        initCreateNewActivityButton()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment that the system recreates takes back what its constructor was given.
        savedInstanceState?.let {
            mEvent = it.getSerializable("event") as Event
            mIsEditable = it.getBoolean("isEditable")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("event", mEvent)
        outState.putBoolean("isEditable", mIsEditable)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mListLayout = inflater.inflate(R.layout.fragment_activity_list, container, false)
        // Runs before the views are built, so the arguments are already in place when the list and
        // button are set up.
        readFragmentArguments()

        initListView()
        // Needs mEvent already set, because it looks up the event's category.
        initCreateNewActivityButton()

        return mListLayout
    }

    override fun onStart() {
        if (mIsFirstCall) {
            startLoader()
            mIsFirstCall = false
        }
        super.onStart()
    }

    private fun readFragmentArguments() {
        arguments?.let {
            mEventGuid = it.getString("eventGuid", null)
        }
    }

    private fun initListView() {
        mListView = mListLayout!!.findViewById<View>(R.id.list_view) as ListView
        // The adapter starts on the current mRows, which is empty before the first load.
        mListAdapter = ActivityListAdapter(activity!!, mRows)

        mListView?.adapter = mListAdapter
        mListView?.onItemClickListener = onListViewItemClickListener
    }

    override fun initSearchView() {
        mSearchView = SearchView(this)
        val searchList = SearchList()
        searchList.add(SearchItem("Nazwa", "name", 0))
        mSearchView?.setSearch(searchList)
        mSearchView?.setSearchViewListener(searchViewListener)
        // Loads with no where clause, so the list starts unfiltered as soon as the search view
        // exists.
        startLoader()
    }

    /**
     * After this, isSearchViewVisible returns false, while showSearchView and hideSearchView need
     * initSearchView to have run again because they dereference with !!.
     */
    override fun finalizeSearchView() {
        mSearchView?.let {
            it.finalize()
            mSearchView = null
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The search view gets the result first. Anything it does not consume, such as returning
        // from order details with request 150, triggers a reload. Without a search view, every
        // result triggers a reload.
        if (mSearchView?.onActivityResult(requestCode, resultCode, data) == true) return

        startLoader()
    }

    override fun showSearchView() {
        mSearchView!!.showSearchView()
    }

    override fun hideSearchView() {
        mSearchView!!.hideSearchView()
    }

    override fun isSearchViewVisible(): Boolean {
        return mSearchView?.let { it.isVisible } ?: false
    }

    /**
     * Planned events ignore clicks. Events at realization open an order row only if the user holds
     * the ORDSTDCRT right, and show a dialog for any other case. Other events open order rows
     * without checking rights and ignore all other rows. A row whose order is null does nothing.
     */
    private val onListViewItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        val row = mRows[position]
        if (mEvent.isEventAtRealization) {
            if (row.activityCode() == "order") {
                // A null result from the right lookup means the user lacks the right, which leads
                // to the no-rights dialog.
                if (RightDAO().getRighByShortcut("ORDSTDCRT") != null) {
                    val order = row.order
                    order?.let {
                        // 2 opens an open order for editing, 0 for viewing only
                        val orderMode: Int = if (it.status.dictionaryEntryCode == "open") {
                            OrderDetailsFragmentActivity.ORDER_MODE_EDIT
                        } else {
                            OrderDetailsFragmentActivity.ORDER_MODE_VIEW
                        }
                        val orderIntent = Intent(
                            activity,
                            OrderDetailsFragmentActivity::class.java
                        )
                        orderIntent.putExtra("orderMode", orderMode)
                        orderIntent.putExtra("orderGuid", it.guid)
                        orderIntent.putExtra("activitySubtitle", it.client.name)
                        // The result comes back to onActivityResult, which reloads the list so
                        // that any changes to the order show up.
                        startActivityForResult(orderIntent, ActivityRequestCode.ORDER_DETAILS_ACTIVITY)
                    }
                } else {
                    DialogHelper.showDialogOk(context, "", context!!.getString(R.string.dialog_create_standard_order_no_rights))
                }
            } else {
                DialogHelper.showDialogOk(activity, "", getString(R.string.dialog_activity_is_not_supported))
            }
        } else if (!mEvent.isEventPlanned) {
            if (row.activityCode() == "order") {
                val order = row.order
                order?.let {
                    // 2 opens an open order for editing, 0 for viewing only
                    val orderMode: Int = if (it.status.dictionaryEntryCode == "open") {
                        OrderDetailsFragmentActivity.ORDER_MODE_EDIT
                    } else {
                        OrderDetailsFragmentActivity.ORDER_MODE_VIEW
                    }
                    val orderIntent = Intent(
                        activity,
                        OrderDetailsFragmentActivity::class.java
                    )
                    orderIntent.putExtra("orderMode", orderMode)
                    orderIntent.putExtra("orderGuid", it.guid)
                    orderIntent.putExtra("activitySubtitle", it.client.name)
                    startActivityForResult(orderIntent, ActivityRequestCode.ORDER_DETAILS_ACTIVITY)
                }
            }
        }
    }

    /**
     * Destroying the loader first makes getLoader return null, so initLoader builds a fresh loader
     * with the new bundle. Otherwise initLoader would reuse the existing loader and ignore the new
     * arguments. forceLoad starts the load at once. For example, a filter change passes a bundle
     * with whereClause, the old loader is dropped, and onCreateLoader builds a new loader from
     * that bundle.
     */
    private fun startLoader(args: Bundle? = null) {
        val bundle = args ?: Bundle()
        loaderManager.destroyLoader(22)
        val loader = loaderManager.getLoader<ArrayList<ActivityRow>>(22)
        if (loader == null) {
            loaderManager.initLoader(22, bundle, this.loader).forceLoad()
        }
    }

    private val loader = object : LoaderManager.LoaderCallbacks<ArrayList<ActivityRow>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<ActivityRow>> {
            // args is never null here, because startLoader always passes a bundle, even an empty
            // one.
            args!!.putString("eventGuid", mEvent.guid)
            return ActivityListLoader(activity!!, args, mEvent)
        }

        override fun onLoadFinished(loader: Loader<ArrayList<ActivityRow>>, data: ArrayList<ActivityRow>?) {
            // A null result keeps the rows already on screen.
            if (data != null) {
                mRows = data
                mListAdapter!!.setRows(mRows)
                mListAdapter!!.notifyDataSetInvalidated()
            }
        }

        override fun onLoaderReset(loader: Loader<ArrayList<ActivityRow>>) {}
    }

    private fun initCreateNewActivityButton() {

        val addActivityButton = mListLayout!!.findViewById<View>(
            R.id.newActivityButton
        ) as FloatingActionButton
        // The category lookup runs again on every call, so visibility follows the current category
        // data.
        val eventCategory = EventCategoryDAO().getEventCategoryByGuid(mEvent.eventCategoryGuid)

        //Gdy edytown oraz możliwe dodawanie aktywności
        if( mIsEditable && eventCategory != null && eventCategory.allowanceForAddingActivities) {
            addActivityButton.visibility = View.VISIBLE
        } else {
            // The button is also hidden when no category matches the event's category guid. The
            // click listener below is attached in either case.
            addActivityButton.visibility = View.GONE
        }
        addActivityButton.setOnClickListener(onNewActivityButtonClickListener)
    }

    private val onNewActivityButtonClickListener = View.OnClickListener { doNewActivity(activity!!) }

    private fun doNewActivity(activity: Activity) {
        val activityDefinitionDAO = ActivityDefinitionDAO()
        // The dialog lists the active activity definitions, and each one is labelled with its
        // description through the descriptor below.
        val activityDefinitionCustomerAdapter = CustomAdapter(activity, activityDefinitionDAO.getActiveActivityDefinitionList(), activityDefinitionObjectDescriptor)
        val prompt = resources.getString(R.string.dialog_name_additional_activity)
        mAdditionalActivityDialog = ListDialog(activity, prompt, activityDefinitionCustomerAdapter, false)
        mAdditionalActivityDialog!!.setOnDismissListener(onAdditionalActivityDialogDismissed)
        mAdditionalActivityDialog!!.show()
    }

    private val activityDefinitionObjectDescriptor: IObjectDescription
        get() {
            return object : IObjectDescription {
                override fun <T> getString(`object`: T): String {
                    // Every definition shown must have a description, since a null one throws
                    // here.
                    return (`object` as ActivityDefinition).description!!
                }
            }
        }

    /**
     * This runs on every dismissal of the dialog; when a definition was chosen it inserts an
     * activity built from it.
     */
    private val onAdditionalActivityDialogDismissed = DialogInterface.OnDismissListener {
        // Closing the dialog without a selection inserts nothing and skips the reload.
        if (mAdditionalActivityDialog?.selectedItem != null) {
            val activityDefinition = mAdditionalActivityDialog!!.selectedItem as ActivityDefinition
            val dictionaryDataDAO = DictionaryDataDAO()
            val activity = EventActivity()
            // Each added activity gets a new guid, so picking the same definition twice creates
            // two separate activities.
            activity.setNewGuid()
            activity.eventGuid = mEvent.guid
            activity.activityDefinitionGuid = activityDefinition.guid
            activity.shortcut = activityDefinition.shortcut
            activity.description = activityDefinition.description
            activity.questionareGuid = activityDefinition.questionnaireGuid
            activity.trainingDefinitionGuid = activityDefinition.trainingDefinitionGuid
            // Activities added here are never obligatory and always start with the unrealized
            // status from the activitystatus dictionary.
            activity.isObligatory = false
            val status = dictionaryDataDAO.getDictionaryDataByEntryCode("activitystatus", "unrealized")
            activity.statusGuid = status.guid
            activity.setLocalUpdate(true)
            EventActivityDAO().insertObject(activity)
            // Reloads so the new activity appears in the list.
            startLoader()
        }
    }
}
