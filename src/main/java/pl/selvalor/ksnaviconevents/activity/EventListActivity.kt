/*
 * Hosts an events list fragment inside the common navigation activity and adds a search action to
 * the toolbar. onCreate always builds a fragment whose list type depends on the launching intent.
 * On first creation it adds that fragment with the intent extras as arguments; on recreation it
 * rebinds the field to the fragment the fragment manager restored. The search item sets up the
 * fragment's search view once and then shows it, and back first hides a visible search view before
 * destroying the list loader and leaving.
 */
package pl.selvalor.ksnaviconevents.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity
import pl.selvalor.ksnaviconcommon.list.LoaderType
import pl.selvalor.ksnaviconevents.R
import pl.selvalor.ksnaviconevents.fragment.EventsListFragment
import pl.selvalor.ksnaviconevents.loader.EventListType

// ---------------------------------------------------------------------------------------

class EventListActivity : NaviconCommonActivity() {

    /**
     * Built in every onCreate, but after recreation it is replaced by the restored fragment, so
     * later menu and back handling reach the fragment actually on screen.
     */
    var mEventListFragment: EventsListFragment? = null
    /**
     * Lets initSearchView run at most once per activity instance; it is not saved in state, so a
     * recreated activity initializes the search view again.
     */
    private var mIsSearchViewCreated = false

    // onCreate
    // ---------------------------------------------------------------------------------------

    public override fun onCreate(savedInstanceState: Bundle?) {
        val extras = intent.extras
        val selectedEventCategoryGuid = extras?.getString("eventCategoryGuid", null)

        // A category GUID in the extras selects the category-filtered list; without one, or with
        // no extras at all, the list is for the selected client.
        mEventListFragment = if (selectedEventCategoryGuid != null)
            EventsListFragment(EventListType.SELECTEDEVENTCATEGORY) else EventsListFragment(EventListType.SELECTEDCLIENT)

        super.onCreate(savedInstanceState, getString(R.string.events_activity_name))

        // Inflated before the fragment transaction that targets R.id.content_view.
        layoutInflater.inflate(R.layout.activity_simple_content, drawerHeader)

        val subtitle = extras?.getString("activitySubtitle", null)
        // isEmpty is true for both null and "", so a missing subtitle extra leaves the action bar
        // subtitle untouched.
        if (!TextUtils.isEmpty(subtitle)){
            supportActionBar!!.subtitle = subtitle
        }

        // add the fragment on first creation
        if (savedInstanceState == null) {
            val args = this.intent.extras
            if (args != null) {
                // The fragment receives the launch extras plus searchViewHide = true; with no
                // extras it gets no arguments at all.
                args.putBoolean("searchViewHide", true)
                mEventListFragment!!.arguments = args
            }
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.content_view, mEventListFragment!!)
                    .commit()
        } else {
            // If the content_view fragment is missing or of another type, as? gives null and the
            // freshly built, unattached instance is kept.
            mEventListFragment = supportFragmentManager
                    .findFragmentById(R.id.content_view) as? EventsListFragment ?: mEventListFragment
        }
    }

    // Initialization and state event
    // ---------------------------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Falls through to super even for the search item, so the click is not reported as
        // consumed here.
        if (item.itemId == MENU_ACTION_SEARCH) {
            initializeAndShowSearchView()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {

        //nawigacja wstecz powoduje zamkniecie activity oraz wyrejestrowanie loader'ów

        if (mEventListFragment != null && mEventListFragment!!.isSearchViewVisible) {
            mEventListFragment!!.hideSearchView()
        } else {
            // The list loader keyed by EVENT_LIST_FRAGMENT is destroyed before the activity
            // finishes.
            this.loaderManager.destroyLoader(LoaderType.EVENT_LIST_FRAGMENT)
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (data != null) {
            val extras = data.extras
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Helpers
    // ---------------------------------------------------------------------------------------

    private fun initializeAndShowSearchView() {

        if (mEventListFragment != null) {

            // The first search tap creates the search view; every tap shows it.
            if (!mIsSearchViewCreated) {
                mEventListFragment!!.initSearchView()
                mIsSearchViewCreated = true
            }
            mEventListFragment!!.showSearchView()
        }
    }

    companion object {

        private const val MENU_ACTION_SEARCH = 1
    }

}
