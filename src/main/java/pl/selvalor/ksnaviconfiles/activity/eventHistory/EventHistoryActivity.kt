/*
 * Shows one customer's event history in a RecyclerView and hands loading to EventHistoryPresenter.
 * onCreate inflates the layout, builds the search view from the presenter's filter list and sets
 * the layout manager. onResume attaches the view and then calls loadData, which sends the events
 * back through showEvents. onStop detaches the view, so a later loadData has no screen to send to.
 * Back closes an open search view before it leaves the screen.
 */
package pl.selvalor.ksnaviconfiles.activity.eventHistory

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.selvalor.ksnaviConfiles.activity.eventHistory.IEventHistoryPresenter
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity
import pl.selvalor.ksnaviconcommon.list.SearchView
import pl.selvalor.ksnaviconcommon.model.Event
import pl.selvalor.ksnaviconfiles.activity.eventHistory.adapter.EventHistoryAdapter
import pl.selvalor.ksnaviconfiles.R

class EventHistoryActivity : NaviconCommonActivity(), IEventHistoryView {

    private var SEARCH_ACTION = 0

    private var searchView: SearchView? = null
    /**
     * Created on first use, which is initSearchView in onCreate, from the "customerGuid" extra of
     * the starting intent.
     */
    private val presenter: IEventHistoryPresenter by lazy {
        EventHistoryPresenter(intent.getStringExtra("customerGuid"))
    }

    val layoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val title: String = getString(R.string.activity_name_event_history)
        super.onCreate(savedInstanceState, title)
        supportActionBar?.subtitle = intent.getStringExtra("activitySubtitle")

        // Must come before initAdapter and showEvents: their findViewById needs the RecyclerView
        // from this layout, and the !! throws without it.
        layoutInflater.inflate(R.layout.activity_event_history, drawerHeader)

        initSearchView()
        initAdapter()
    }

    override fun onResume() {
        // Attach comes first because loadData passes its list to view?.showEvents, and with no
        // view attached the list goes nowhere.
        presenter.attachView(this)
        presenter.loadData()
        super.onResume()
    }

    override fun onStop() {
        // Pairs with the attach in onResume, which attaches again when the screen returns.
        presenter.detachView()
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The id SEARCH_ACTION is the one onOptionsItemSelected checks to open the search view.
        addItemToMenu(menu, SEARCH_ACTION, R.drawable.ic_search, R.string.search)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The base handler runs for every item, but its result is ignored: only the search item
        // returns true.
        super.onOptionsItemSelected(item)
        if (item.itemId == SEARCH_ACTION) {
            showSearchView()
            return true
        }
        return false
    }

    override fun onBackPressed() {
        if (isSearchViewVisible()) {
            hideSearchView()
        } else {
            super.onBackPressed()
        }
    }

    override fun initSearchView() {
        searchView = SearchView(this)
        searchView?.setFilter(presenter.loadFilterList())
        searchView?.setFilterIcon()
    }

    override fun initAdapter() {
        val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.eventHistoryRecyclerView)!!
        recyclerView.layoutManager = layoutManager
    }

    /**
     * Each load builds a new adapter, so the whole list is replaced, not merged.
     */
    override fun showEvents(eventList: List<Event>) {
        val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.eventHistoryRecyclerView)!!
        recyclerView.adapter = EventHistoryAdapter(this, eventList)
    }

    override fun showSearchView() {
        searchView?.showSearchView()
    }

    override fun hideSearchView() {
        searchView?.hideSearchView()
    }

    override fun isSearchViewVisible(): Boolean {
        return searchView?.isVisible()!!
    }

}
