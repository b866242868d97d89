/*
 * Hosts the offer screens as ViewPager pages with a tab indicator and a shared search action.
 * Every page returned by OffersPagerAdapter is treated as a SearchableView. The search menu item
 * opens search on the visible page, and back closes an open search before leaving. A page change
 * finalizes the old page's search view and initializes the new one, and mCurrentPage records the
 * last initialized page so the next change knows which one to finalize.
 */
package pl.selvalor.ksnaviconoffers.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabPageIndicator;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconoffers.R;
import pl.selvalor.ksnaviconoffers.pageradapter.OffersPagerAdapter;

public class OfferFragmentActivity extends NaviconCommonActivity {

    /**
     * Id given to the search menu item when it is added and matched again in
     * onOptionsItemSelected.
     */
    private static final int MENU_ACTION_SEARCH = 123;

    private ViewPager mViewPager;
    private int mCurrentPage = 0;
    private OffersPagerAdapter mAdapter;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read after the superclass has restored view state, so mCurrentPage matches the page the
        // restored pager shows and the next page change finalizes that page.
        mCurrentPage = mViewPager.getCurrentItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Oferta");
        // The pager layout must be inflated before initUiComponents looks up the pager and tab
        // views.
        getLayoutInflater().inflate(R.layout.pager_view, drawerHeader);
        initUiComponents();
    }

    private void initUiComponents() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mAdapter = new OffersPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mAdapter);
        TabPageIndicator titleIndicator = (TabPageIndicator) findViewById(R.id.tabs);
        titleIndicator.setViewPager(mViewPager);
        titleIndicator.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ACTION_SEARCH) {
            SearchableView fragment = (SearchableView) mAdapter.getItem(mViewPager.getCurrentItem());
            fragment.showSearchView();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        SearchableView currentFragment = (SearchableView) mAdapter.getItem(mViewPager.getCurrentItem());
        if (currentFragment.isSearchViewVisible()) {
            currentFragment.hideSearchView();
        } else {
            // Both offer list loaders are dropped only when no search view is open, just before
            // the activity leaves.
            getLoaderManager().destroyLoader(LoaderType.OFFER_ITEM_LIST_FRAGMENT);
            getLoaderManager().destroyLoader(LoaderType.PROMOTION_LIST_FRAGMENT);
            super.onBackPressed();
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            ((SearchableView) mAdapter.getItem(mCurrentPage)).finalizeSearchView();
            ((SearchableView) mAdapter.getItem(position)).initSearchView();
            // Example: swiping from page 0 to page 1 finalizes page 0, initializes page 1, then
            // stores 1 here.
            mCurrentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
