/*
 * Lets the user pick a customer from a tabbed pager whose tabs include a nearby-customer list and
 * an all-customer list. On creation it starts the application's GPS service if there is none, then
 * builds the pager adapter from the intent's action and customer GUID lists. It chooses the
 * starting tab from the GPS state. The current page decides which menu item shows: localize on the
 * nearby tab, search elsewhere. Back presses close an open search first, and a child result that
 * carries a refresh flag is passed back to the caller, which closes this screen.
 */
package pl.selvalor.ksnaviconfiles.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabPageIndicator;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.action.NaviconAction;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.gps.GpsManager;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.fragmentcustomerfororder.NearbyCustomerListFragment;
import pl.selvalor.ksnaviconfiles.pageadapter.SelectCustomerPagerAdapter;

public class SelectCustomerFragmentActivity extends NaviconCommonActivity {
    /**
     * Menu item ids local to this activity; onOptionsItemSelected switches on them.
     */
    private static final int MENU_ACTION_SEARCH = 123;
    private static final int MENU_ACTION_LOCALIZE = 124;
    /**
     * Intent extra keys under which callers put ArrayList<String> GUIDs to include or exclude;
     * both lists go straight into the pager adapter.
     */
    public static final String CUSTOMER_GUIDS = "CUSTOMER GUIDS";
    public static final String EXCLUDE_CUSTOMER_GUIDS = "EXCLUDE CUSTOMER GUIDS";
    private NaviconAction action;

    private SelectCustomerPagerAdapter mAdapter;
    private ViewPager mViewPager;

    /**
     * Filled in onCreateOptionsMenu, so they are null until the menu exists;
     * setMenuItemsVisibility checks for that.
     */
    private MenuItem mSearchMenuItem;
    private MenuItem mGpsMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.list_title_customers));
        LayoutInflater inflater = getLayoutInflater();
        // The pager layout must be inflated into the base class's container before
        // initUiComponents looks up viewPager and tabs.
        inflater.inflate(R.layout.pager_view, drawerHeader);
        // Runs before initUiComponents, which reads the GPS state to choose the starting tab.
        startGpsService();
        initUiComponents();
    }

    /**
     * True only when the application has a GpsManager and that manager reports its service
     * started.
     */
    private boolean isLocationServiceEnabled() {
        NaviconApplication ksapp = NaviconApplication.getInstance();
        GpsManager ksGpsManager = ksapp.getGpsManager();
        return ksGpsManager != null && ksGpsManager.isServiceStarted();
    }

    /**
     * Needs both the running service and device GPS on, so GPS switched on without a started
     * service still counts as disabled.
     */
    private boolean isGpsEnabled() {
        return isLocationServiceEnabled() && GpsManager.isGPSEnabled();
    }

    private void initUiComponents() {
        action = (NaviconAction) getIntent().getSerializableExtra("naviconAction");
        // getSerializableExtra returns null for a missing key, so either list may reach the
        // adapter as null.
        ArrayList<String> guidList = (ArrayList<String>) getIntent().getSerializableExtra(CUSTOMER_GUIDS);
        ArrayList<String> excludeGuidList = (ArrayList<String>) getIntent().getSerializableExtra(EXCLUDE_CUSTOMER_GUIDS);

        mViewPager = findViewById(R.id.viewPager);
        mAdapter = new SelectCustomerPagerAdapter(getSupportFragmentManager(), this, action, guidList, excludeGuidList);
        mViewPager.setAdapter(mAdapter);
        boolean isGpsEnabled = isGpsEnabled();
        TabPageIndicator tabsIndicator = findViewById(R.id.tabs);
        tabsIndicator.setViewPager(mViewPager);
        // Without GPS, start on the second tab instead of the nearby customers
        if (!isGpsEnabled) {
            tabsIndicator.setCurrentItem(SelectCustomerPagerAdapter.ALL_CUSTOMER_LIST);
            mViewPager.setCurrentItem(SelectCustomerPagerAdapter.ALL_CUSTOMER_LIST);
        }
        // The listener is attached only after the starting tab is set, so it is not yet in place
        // for that first selection.
        tabsIndicator.setOnPageChangeListener(onPageChangeListener);

        String subTitle = getIntent().getStringExtra("activitySubtitle");
        getSupportActionBar().setSubtitle(subTitle);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Every page other than the nearby one is cast to SearchableView here, so the adapter must
        // return only searchable fragments for those positions.
        @Override
        public void onPageSelected(int position) {
            if (position == SelectCustomerPagerAdapter.NEARBY_CUSTOMER_LIST) {
                setMenuItemsVisibility();
                GpsManager.checkGpsEnabledWithQuestion(SelectCustomerFragmentActivity.this);
            } else {
                SearchableView fragment = (SearchableView) mAdapter.getItem(position);
                fragment.initSearchView();
                setMenuItemsVisibility();
            }
        }
    };

    /**
     * Before the pager exists the page counts as nearby, so search is hidden and localize is
     * shown. It is called both from menu creation and from page changes because either can happen
     * first.
     */
    private void setMenuItemsVisibility() {
        if ((mViewPager != null ? mViewPager.getCurrentItem() : SelectCustomerPagerAdapter.NEARBY_CUSTOMER_LIST) == SelectCustomerPagerAdapter.NEARBY_CUSTOMER_LIST) {
            if (mSearchMenuItem != null) {
                mSearchMenuItem.setVisible(false);
            }
            if (mGpsMenuItem != null) {
                mGpsMenuItem.setVisible(true);
            }
        } else {
            if (mGpsMenuItem != null) {
                mGpsMenuItem.setVisible(false);
            }
            if (mSearchMenuItem != null) {
                mSearchMenuItem.setVisible(true);
            }
        }
    }

    private GpsManager getGpsManager() {
        return NaviconApplication.getInstance().getGpsManager();
    }

    /**
     * A service is started only when the application holds no GpsManager, so recreating this
     * activity does not start a second one.
     */
    private void startGpsService() {
        GpsManager ksGpsManager = getGpsManager();
        if (ksGpsManager == null) {
            NaviconApplication.getInstance().startGpsService();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search);
        addItemToMenu(menu, MENU_ACTION_LOCALIZE, R.drawable.ic_gps, R.string.localize);
        mSearchMenuItem = menu.findItem(MENU_ACTION_SEARCH);
        mGpsMenuItem = menu.findItem(MENU_ACTION_LOCALIZE);
        mGpsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        setMenuItemsVisibility();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Search is only visible off the nearby tab, and that page's fragment is assumed to be
            // a SearchableView.
            case MENU_ACTION_SEARCH:
                SearchableView fragment = (SearchableView) mAdapter.getItem(mViewPager.getCurrentItem());
                fragment.showSearchView();
                break;

            case MENU_ACTION_LOCALIZE:
                // Localize acts only when the nearby page is current, whatever the item's
                // visibility.
                if (mViewPager.getCurrentItem() == SelectCustomerPagerAdapter.NEARBY_CUSTOMER_LIST) {
                    NearbyCustomerListFragment nearbyCustomerListFragment = (NearbyCustomerListFragment) mAdapter.getItem(SelectCustomerPagerAdapter.NEARBY_CUSTOMER_LIST);
                    nearbyCustomerListFragment.doLocalize();
                }
                break;
        }
        // Even a handled item is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    private Fragment getCurrentFragment() {
        return mAdapter.getItem(mViewPager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        // A first back press on a page with an open search view only hides it. Pages that are not
        // SearchableView go straight to the base handling.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof SearchableView && ((SearchableView) fragment).isSearchViewVisible()) {
            ((SearchableView) fragment).hideSearchView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without extras are ignored entirely, including the return from the GPS settings
        // screen.
        if (data != null && data.getExtras() != null) {
            // Request code 4: returning from the GPS activation screen
            if (requestCode == GpsManager.GPS_CONFIG_REQUEST_CODE) {
                if (isGpsEnabled()) {
                    if (NaviconApplication.getInstance().getGpsManager() == null) {
                        NaviconApplication.getInstance().startGpsService();
                    }
                }
            } else {
                // For any other request, a result with refresh=true is forwarded unchanged as
                // RESULT_OK and this picker finishes. Without the flag, nothing happens.
                boolean callRefresh = data.getBooleanExtra("refresh", false);
                if (callRefresh) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        }
    }
}
