/*
 * Lists the rows of one contract action, fetched by loader 23 and mirrored in
 * ContractActionViewModel, which also supplies the action period and days-in-contract texts. The
 * fragment gets the action guid from its constructor and keeps it across recreation through the
 * saved state. A search view over four Item fields turns the user's filter into a where clause,
 * which goes to the loader as an argument. Finished loads replace both the adapter list and the
 * view model rows, so clicks on a list position resolve against the same list. Clicking a row
 * toggles its unrolled state, and clicking a view tagged with a guid opens ContractActionActivity.
 * The SearchableView methods let the host activity set up, show, hide and tear down search as its
 * pages change.
 */
package pl.selvalor.ksnaviconpartnerprograms.fragmentlist

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment
import pl.selvalor.ksnaviconcommon.list.SearchItem
import pl.selvalor.ksnaviconcommon.list.SearchList
import pl.selvalor.ksnaviconcommon.list.SearchView
import pl.selvalor.ksnaviconcommon.list.SearchableView
import pl.selvalor.ksnaviconevents.loader.ContractDefinitionRowsLoader
import pl.selvalor.ksnaviconpartnerprograms.R
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractActionActivity
import pl.selvalor.ksnaviconpartnerprograms.listadapter.ContractActionListAdapter
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractActionViewModel
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractBaseRow

@SuppressLint("ValidFragment")
class ContractActionFragment() : NaviconCommonFragment(), SearchableView {
    /**
     * This must be set before onCreate builds the view model, either by the one-argument
     * constructor or from the saved state.
     */
    private lateinit var mContractActionGuid: String
    private var mSearchView: SearchView? = null
    private var mListView: ListView? = null
    private var mListLayout: View? = null
    private var mContractHeaderList: ArrayList<ContractBaseRow> = arrayListOf()
    private val mSelectedGuids = ArrayList<String>()
    /**
     * Shared by onStart and initUiComponents; whichever of them runs first while it is true does
     * its one-time work and clears it.
     */
    private var mIsFirstCall: Boolean = true

    private lateinit var contractActionViewModel: ContractActionViewModel
    private var mContractActionsAdapter: ContractActionListAdapter? = null

    constructor(contractActionGuid: String) : this() {
        mContractActionGuid = contractActionGuid
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment that the system recreates takes back the action guid its constructor was
        // given. The view model is built once, from the action guid, when the fragment is created.
        savedInstanceState?.let { mContractActionGuid = it.getString("contractActionGuid")!! }
        contractActionViewModel = ContractActionViewModel(mContractActionGuid, null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one onCreate reads back.
        outState.putString("contractActionGuid", mContractActionGuid)
    }

    /**
     * Callback class for SearchView filter change notification handling.
     */
    private val searchViewListener = object: SearchView.SearchViewListener
    {
        /**
         * Start loading data using filter coming from SearchView.
         */
        override fun doNotifyFilterChanged() {
            if (activity != null && mSearchView != null) {
                // The current filter travels to the loader under "whereClause" in the loader args.
                val filter = mSearchView!!.fullWhereClause
                val args = Bundle()
                args.putString("whereClause", filter)
                startLoader(args)
            }
        }
    }

    private val mClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Row views carry the contract header guid as their tag, and the cast expects a String
            // there.
            val contractHeaderGuid = view.tag as String

            val intent = Intent(activity, ContractActionActivity::class.java)
            intent.putExtra("contractHeaderGuid", contractHeaderGuid)
            startActivity(intent)
        }
    }

    private val mLoader = object : LoaderManager.LoaderCallbacks<ArrayList<ContractBaseRow>>
    {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<ContractBaseRow>> {
            // The loader gets the args (with or without whereClause) plus the action guid.
            return ContractDefinitionRowsLoader(activity!!, args, mContractActionGuid)
        }


        override fun onLoadFinished(loader: Loader<ArrayList<ContractBaseRow>>, data: ArrayList<ContractBaseRow>) {
            // The adapter and the view model are given the same list, which the item click
            // listener depends on when it indexes the view model rows by list position.
            mContractHeaderList = data
            mContractActionsAdapter!!.setContractList(mContractHeaderList)
            contractActionViewModel.rows = mContractHeaderList
            mContractActionsAdapter!!.notifyDataSetInvalidated()
        }

        override fun onLoaderReset(loader: Loader<ArrayList<ContractBaseRow>>) {

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mListLayout = inflater.inflate(R.layout.fragment_contract_action, container, false)
        return mListLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUiComponents()
    }


    override fun onStart() {
        if(mIsFirstCall) {
            startLoader()
            mIsFirstCall = false
        }
        super.onStart()
    }

    /**
     * Invoke all UI elements initialization.
     */
    private fun initUiComponents() {
        initListView()

        if(mIsFirstCall)
            initSearchView()
        mIsFirstCall = false

        // view!! holds here because this runs from onViewCreated.
        val contractActionPeriodInformation = view!!.findViewById<TextView>(R.id.contractActionPeriodInformation)
        contractActionPeriodInformation.text = contractActionViewModel.actionPeriodInformation

        val contractActionEndInformation = view!!.findViewById<TextView>(R.id.contractActionEndInformation)
        contractActionEndInformation.text = contractActionViewModel.numberOfDaysInContractInformation

        // Every startLoader call restarts loader 23, so this replaces any load already started by
        // initSearchView.
        startLoader()
    }

    /**
     * Initialize ListView object with ContractActionListAdapter for the view model rows.
     */
    private fun initListView() {
        // The adapter starts on the view model rows and gets a new list on every finished load or
        // row toggle.
        mContractActionsAdapter = ContractActionListAdapter(context!!, contractActionViewModel.rows, mClickListener)
        (view!!.findViewById<ListView>(R.id.listView)).adapter = mContractActionsAdapter
        view!!.findViewById<ListView>(R.id.listView).onItemClickListener = getOnListViewItemClickListener()
    }

    /**
     * Initialize SearchView object.
     */
    override fun initSearchView() {
        mSearchView = SearchView(this)
        val searchList = SearchList()
        // Each searchable field pairs a display label with an Item field path, and the search view
        // builds fullWhereClause from these.
        searchList.add(SearchItem("Nazwa", "Item.name", 0))
        searchList.add(SearchItem("Postać", "Item.form", 0))
        searchList.add(SearchItem("Dawka", "Item.dose", 0))
        searchList.add(SearchItem("Opakowanie", "Item.package", 0))

        mSearchView!!.setSearch(searchList)
        mSearchView!!.setSearchViewListener(searchViewListener)
        // A freshly created search view has no filter yet, so the list is reloaded without a where
        // clause.
        startLoader()
    }

    override fun finalizeSearchView() {
        if(mSearchView != null)
        {
            // The reference is dropped so that isSearchViewVisible reports false and a later
            // initSearchView builds a new view.
            mSearchView!!.finalize()
            mSearchView = null
        }
    }

    /**
     * Create listener that unrolls or rolls up the clicked row and refreshes the list.
     * @return new OnItemClickListener
     */
    fun getOnListViewItemClickListener(): AdapterView.OnItemClickListener {
        return AdapterView.OnItemClickListener { parent, view, position, id ->
            val contractBaseRow = contractActionViewModel.rows[position]

            // An unrolled row is deselected and a rolled-up one is selected; the adapter then gets
            // the view model rows again, so any change the view model made is shown.
            if (contractBaseRow.isUnrolled) {
                contractActionViewModel.deselectRow(contractBaseRow)
            } else {
                contractActionViewModel.selectRow(contractBaseRow)
            }

            if (mContractActionsAdapter != null) {
                mContractActionsAdapter!!.setContractList(contractActionViewModel.rows)
            }
            if (mContractActionsAdapter != null) {
                mContractActionsAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Start data loading from database.
     */
    private fun startLoader(args: Bundle? = null) {
        var args: Bundle? = args
        if (args == null) {
            args = Bundle()
        }

        // Destroying loader 23 first makes getLoader return null, so initLoader always builds a
        // new loader with the new args instead of reusing the old one. For a filter change, loader
        // 23 is destroyed, then recreated with whereClause, and forceLoad starts the query at
        // once.
        loaderManager.destroyLoader(23)
        if (loaderManager.getLoader<Any>(23) == null)
            loaderManager.initLoader(23, args, mLoader).forceLoad()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The search view gets the first chance at the result and returns true when it has handled
        // it.
        if (mSearchView!!.onActivityResult(requestCode, resultCode, data)) {

            return
        }

    }

    override fun showSearchView() {
        // This needs a live search view, so initSearchView must have run with no
        // finalizeSearchView since; the same holds for hideSearchView.
        mSearchView!!.showSearchView()
    }

    override fun hideSearchView() {
        mSearchView!!.hideSearchView()
    }

    override fun isSearchViewVisible(): Boolean {
        // A search view that is absent counts as hidden.
        return if(mSearchView != null) mSearchView!!.isVisible else false
    }
}
