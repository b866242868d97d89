/*
 * Hosts a pager of customer lists for an event: a GPS-driven nearby tab plus searchable tabs.
 * onCreate starts GPS if the application has no manager, then wires pager, adapter and tab
 * indicator, opening on the all-customers tab when GPS is unavailable. The search and localize
 * menu items follow the selected page, so setMenuItemsVisibility runs when the menu is built and
 * on each page change. Back closes an open search view first, and a child result flagged refresh
 * is passed back to the caller.
 */
package pl.selvalor.ksnaviconfiles.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.rey.material.widget.TabPageIndicator
import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity
import pl.selvalor.ksnaviconcommon.gps.GpsManager
import pl.selvalor.ksnaviconcommon.list.SearchableView
import pl.selvalor.ksnaviconfiles.R
import pl.selvalor.ksnaviconfiles.fragmentcustomerforevent.NearbyCustomerListForEventFragment
import pl.selvalor.ksnaviconfiles.pageadapter.CustomerForEventPagerAdapter

class CustomerForEventFragmentActivity : NaviconCommonActivity() {

    companion object {
        private const val MENU_ACTION_SEARCH = 123
        private const val MENU_ACTION_LOCALIZE = 124
    }

    private var mViewPager: ViewPager? = null
    private var mAdapter: CustomerForEventPagerAdapter? = null
    private var mSearchMenuItem: MenuItem? = null
    private var mGpsMenuItem: MenuItem? = null

    private val onPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        // Non-nearby pages are cast to SearchableView, so any other page must implement it or this
        // throws; selecting the nearby page may prompt to enable GPS.
        override fun onPageSelected(selectedPage: Int) {
            if (selectedPage != CustomerForEventPagerAdapter.NEARBY_CUSTOMER_LIST) {
                (mAdapter!!.getItem(selectedPage) as SearchableView).initSearchView()
                setMenuItemsVisibility()
            } else {
                setMenuItemsVisibility()
                GpsManager.checkGpsEnabledWithQuestion(this@CustomerForEventFragmentActivity)
            }

        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, getString(R.string.list_title_customers))
        // The drawer header is cast to ViewGroup, so it must be one for the pager layout to
        // inflate into it.
        layoutInflater.inflate(R.layout.pager_view, drawerHeader as ViewGroup)

        startGpsService()
        initUiComponents()
    }

    /**
     * True only when a GPS manager exists and its service has started; a null manager counts as
     * disabled.
     */
    private val isLocationServiceEnabled: Boolean
        get() {
            val gpsManager = NaviconApplication.getInstance().gpsManager
            return gpsManager != null && gpsManager.isServiceStarted
        }

    /**
     * The service check and the device GPS setting must both hold.
     */
    private val isGpsEnabled: Boolean
        get() = isLocationServiceEnabled && GpsManager.isGPSEnabled()

    private fun initUiComponents() {
        mViewPager = findViewById(R.id.viewPager)

        mAdapter = CustomerForEventPagerAdapter(this.supportFragmentManager, this)
        mViewPager!!.adapter = mAdapter

        val isGpsEnabled = isGpsEnabled

        val tabsIndicator = findViewById<TabPageIndicator>(R.id.tabs)!!
        tabsIndicator.setViewPager(mViewPager)

        // Without GPS, both indicator and pager are moved to the all-customers tab so they agree.
        if (!isGpsEnabled) {
            tabsIndicator.setCurrentItem(CustomerForEventPagerAdapter.ALL_CUSTOMER_LIST)
            mViewPager!!.currentItem = CustomerForEventPagerAdapter.ALL_CUSTOMER_LIST
        }

        // Registered after the initial page is set, so that switch does not reach onPageSelected's
        // GPS prompt or search setup.
        tabsIndicator.setOnPageChangeListener(onPageChangeListener)
    }

    private fun setMenuItemsVisibility() {
        // Before the pager exists the nearby tab is assumed; menu items stay null until
        // onCreateOptionsMenu, hence the checks.
        val selectedIndex = if (mViewPager != null) mViewPager!!.currentItem else CustomerForEventPagerAdapter.NEARBY_CUSTOMER_LIST

        // The two items are exclusive: nearby shows only localize, every other page only search.
        if (selectedIndex == CustomerForEventPagerAdapter.NEARBY_CUSTOMER_LIST) {
            if (mSearchMenuItem != null) mSearchMenuItem!!.isVisible = false
            if (mGpsMenuItem != null) mGpsMenuItem!!.isVisible = true
        } else {
            if (mGpsMenuItem != null) mGpsMenuItem!!.isVisible = false
            if (mSearchMenuItem != null) mSearchMenuItem!!.isVisible = true
        }
    }

    private fun getGpsManager() = NaviconApplication.getInstance().gpsManager

    private fun startGpsService() {
        if (getGpsManager() == null) {
            NaviconApplication.getInstance().startGpsService()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search)
        addItemToMenu(menu, MENU_ACTION_LOCALIZE, R.drawable.ic_gps, R.string.localize)

        mSearchMenuItem = menu.findItem(MENU_ACTION_SEARCH)
        mGpsMenuItem = menu.findItem(MENU_ACTION_LOCALIZE)
        // Only localize is forced to always show in the action bar.
        mGpsMenuItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        // Applies the current page's visibility once the items exist, since the menu may be built
        // after the pager.
        setMenuItemsVisibility()

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            MENU_ACTION_LOCALIZE -> {
                // Acts only on the nearby page, the one fragment cast to have doLocalize.
                if (mViewPager!!.currentItem == CustomerForEventPagerAdapter.NEARBY_CUSTOMER_LIST) {
                    (mAdapter!!.getItem(CustomerForEventPagerAdapter.NEARBY_CUSTOMER_LIST) as NearbyCustomerListForEventFragment).doLocalize()
                }
            }
            MENU_ACTION_SEARCH -> {
                // Assumes the current page is a SearchableView; search is hidden on the nearby
                // page.
                val currentFragment: SearchableView = mAdapter!!.getItem(mViewPager!!.currentItem) as SearchableView
                currentFragment.showSearchView()
            }
        }
        // The superclass still receives every item, including the two handled here.
        return super.onOptionsItemSelected(item)
    }

    private fun getCurrentFragment() = mAdapter!!.getItem(mViewPager!!.currentItem)

    override fun onBackPressed() {
        val fragment = getCurrentFragment()

        // An open search view consumes the back press; otherwise the activity handles it normally.
        if (fragment is SearchableView) {
            if (fragment.isSearchViewVisible) {
                fragment.hideSearchView()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without extras are ignored entirely, including the GPS settings request.
        if (data != null && data.extras != null) {
            when (requestCode) {
                GpsManager.GPS_CONFIG_REQUEST_CODE -> {
                    if (isGpsEnabled) {
                        if (NaviconApplication.getInstance().gpsManager == null)
                            NaviconApplication.getInstance().startGpsService()
                    }
                }
                else -> {
                    // Any other request returning refresh=true closes this screen and forwards the
                    // same data as RESULT_OK.
                    if (data.getBooleanExtra("refresh", false)) {
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    }
                }
            }
        }
    }


}
