/*
 * Shows a contract participant as a set of paged tabs, picked by either a participant guid or a
 * participant item guid taken from the intent extras. ContractParticipantPagerAdapter supplies the
 * pages and the tab indicator drives the pager. mCurrentPage records which page the search menu
 * action and the back key act on, but only pages that implement SearchableView respond to them. On
 * each page change the old page's search view is finalized before the new page's is initialized.
 * The action bar subtitle comes from the participant name, or else from the item's customer full
 * name.
 */
package pl.selvalor.ksnaviconpartnerprograms.activity

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.viewpager.widget.ViewPager

import com.rey.material.widget.TabPageIndicator

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO
import pl.selvalor.ksnaviconcommon.list.SearchView
import pl.selvalor.ksnaviconcommon.list.SearchableView
import pl.selvalor.ksnaviconpartnerprograms.R
import pl.selvalor.ksnaviconpartnerprograms.listadapter.ContractActionDefinitionAdapter
import pl.selvalor.ksnaviconpartnerprograms.pageradapter.ContractParticipantPagerAdapter

class ContractParticipantActivity : NaviconCommonActivity() {
    /**
     * Read from the extra key "contractParticipanGuid"; when it is null, initUiComponents falls
     * back to the item guid for the subtitle.
     */
    private var mContractParticipantGuid: String? = null
    private var mContractParticipantItemGuid: String? = null

    private var mSearchView: SearchView? = null
    private var mViewPager: ViewPager? = null
    private var mAdapter: ContractParticipantPagerAdapter? = null
    /**
     * The index that search and back target; onPageSelected still reads it as the page being left,
     * then overwrites it.
     */
    private var mCurrentPage: Int = 0
    private var mRefresh: Boolean = false
    var state: Parcelable? = null
    private var contractDefinitionListAdapter: ContractActionDefinitionAdapter? = null

    /**
     * Callback class for SearchView filter change notification handling.
     */
    private val mSearchViewListener = object : SearchView.SearchViewListener {
        /**
         * Calls startLoader when the SearchView filter changes.
         */
        override fun doNotifyFilterChanged() {
            startLoader()
        }
    }

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(i: Int, v: Float, i1: Int) {

        }

        override fun onPageSelected(selectedPage: Int) {
            // mCurrentPage still names the page being left here, so that page's search view is
            // torn down before the selected page sets up its own.
            if (mAdapter!!.getItem(mCurrentPage) is SearchableView) {
                (mAdapter!!.getItem(mCurrentPage) as SearchableView).finalizeSearchView()
            }

            if (mAdapter!!.getItem(selectedPage) is SearchableView) {
                (mAdapter!!.getItem(selectedPage) as SearchableView).initSearchView()
            }

            // Updated last; moving it up would make the finalize step act on the new page instead
            // of the old one.
            mCurrentPage = selectedPage
        }

        override fun onPageScrollStateChanged(i: Int) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate; a missing extras bundle leaves both guids null
        // through the safe call.
        mContractParticipantGuid = intent.extras?.getString("contractParticipanGuid")
        mContractParticipantItemGuid = intent.extras?.getString("contractParticipantItemGuid")
        super.onCreate(savedInstanceState, getString(R.string.contract_participant_activity_name))
        // The pager layout must be inflated into drawerHeader before initUiComponents, because the
        // viewPager and tabs lookups and their casts there need those views to exist.
        layoutInflater.inflate(R.layout.pager_view, drawerHeader as ViewGroup)
        initUiComponents()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The SEARCH_ACTION id registered here is the one onOptionsItemSelected matches on.
        addItemToMenu(menu, SEARCH_ACTION, R.drawable.ic_search, R.string.search)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // After recreation this realigns mCurrentPage with the page the pager shows, so search and
        // back target the visible page; it falls back to 0 without a pager.
        mCurrentPage = mViewPager?.currentItem ?: 0
    }

    private fun initUiComponents() {
        mViewPager = findViewById(R.id.viewPager) as ViewPager

        // Both guids are passed on as they are, so one of them may be null.
        mAdapter = ContractParticipantPagerAdapter(mContractParticipantGuid, mContractParticipantItemGuid, this.supportFragmentManager, this)

        mViewPager!!.adapter = mAdapter
        val tabPageIndicator: TabPageIndicator = findViewById(R.id.tabs) as TabPageIndicator
        tabPageIndicator.setViewPager(mViewPager)
        // The page listener is attached through the indicator rather than set on the pager
        // directly.
        tabPageIndicator.setOnPageChangeListener(onPageChangeListener)

        // The participant guid wins when present; a null or empty name leaves the subtitle
        // unchanged, since TextUtils.isEmpty counts null as empty.
        if (mContractParticipantGuid != null) {
            val contractParticipantDAO = ContractParticipantDAO()
            val contractParticipant = contractParticipantDAO.getContractParticipantByGuid(mContractParticipantGuid)
            val name = contractParticipant.name
            if (!TextUtils.isEmpty(name))
                supportActionBar!!.subtitle = name
        } else {
            val contractParticipantItemDAO = ContractParticipantItemDAO()
            val contractParticipantItem = contractParticipantItemDAO.getContractParticipantItemByGuid(mContractParticipantItemGuid)
            val name = contractParticipantItem.customer.fullName
            if (!TextUtils.isEmpty(name))
                supportActionBar!!.subtitle = name
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The search action consumes the event by returning true, and every other id goes to
            // the superclass.
            SEARCH_ACTION -> showSearch()

            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    private fun showSearch() {
        if (mAdapter != null) {
            // On a page that is not a SearchableView the search action does nothing.
            if (mAdapter!!.getItem(mCurrentPage) is SearchableView) {
                val searchableView = mAdapter!!.getItem(mCurrentPage) as SearchableView
                searchableView.initSearchView()
                searchableView.showSearchView()
            }
        }
    }

    /**
     * Item click listener for the list view; it does nothing.
     * @return OnItemClickListener
     */
    private val onListViewItemClickListener: AdapterView.OnItemClickListener
        get() = AdapterView.OnItemClickListener { adapterView, view, position, id ->

        }

    private fun startLoader(args: Bundle? = null) {


    }

    /**
     * Back first hides a visible search view, otherwise it destroys loader 16. Hiding the search
     * view consumes the press; otherwise super.onBackPressed runs afterwards.
     */
    override fun onBackPressed() {
        if (mAdapter != null) {
            if (mAdapter!!.getItem(mCurrentPage) is SearchableView) {
                val searchableView = mAdapter!!.getItem(mCurrentPage) as SearchableView
                if (searchableView.isSearchViewVisible()) {
                    searchableView.hideSearchView()
                    return
                } else {
                    loaderManager.destroyLoader(16)
                }
            }
        }

        // Reached when there is no adapter, when the page is not searchable, or when its search
        // view is already hidden.
        super.onBackPressed()
    }

    companion object {

        private const val SEARCH_ACTION = 0
    }

}
