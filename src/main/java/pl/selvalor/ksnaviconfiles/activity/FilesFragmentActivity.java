/*
 * Hosts the files section as tabbed pages in a ViewPager filled by FilesPagerAdapter, with a
 * TabPageIndicator for switching tabs. Every page is treated as a SearchableView. On a page
 * change, the previous page's search view is finalized and the new page's one initialized. The
 * search menu item shows the current page's search view, and Back hides it if it is open.
 * Otherwise Back destroys the customer, group, supplier and item list loaders before leaving.
 */
package pl.selvalor.ksnaviconfiles.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabPageIndicator;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.pageadapter.FilesPagerAdapter;

public class FilesFragmentActivity extends NaviconCommonActivity {

    private static final int MENU_ACTION_SEARCH = 123;

    private FilesPagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * Index of the page whose search view was last initialized, which tells onPageSelected which
     * page to finalize.
     */
    private int mCurrentPage = 0;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {
            ((SearchableView)mAdapter.getItem(mCurrentPage)).finalizeSearchView();
            ((SearchableView)mAdapter.getItem(position)).initSearchView();
            // Recorded only after the old page is finalized and the new one initialized. Every
            // adapter page must implement SearchableView, or the casts above fail.
            mCurrentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore the pager may sit on a page other than 0, so the index is resynced to
        // keep the next finalize on the right page.
        mCurrentPage = mViewPager.getCurrentItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.actionbar_name_files));
        getLayoutInflater().inflate(R.layout.pager_view, drawerHeader);
        initUiComponents();
    }

    private void initUiComponents() {
        mViewPager = (ViewPager)findViewById(R.id.viewPager);
        mAdapter = new FilesPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mAdapter);

        TabPageIndicator tabPageIndicator = (TabPageIndicator)findViewById(R.id.tabs);
        tabPageIndicator.setViewPager(mViewPager);
        // The page-change listener is registered on the indicator, which was bound to the pager on
        // the line above.
        tabPageIndicator.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ACTION_SEARCH) {
            ((SearchableView)mAdapter.getItem(mViewPager.getCurrentItem())).showSearchView();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The current page is read from the pager itself, not from mCurrentPage.
        SearchableView selectedPage = ((SearchableView)mAdapter.getItem(mViewPager.getCurrentItem()));
        if (selectedPage.isSearchViewVisible()) {
            selectedPage.hideSearchView();
        } else {
            // Destroys the four list loaders by their LoaderType ids before the default back
            // handling runs.
            getLoaderManager().destroyLoader(LoaderType.CUSTOMER_LIST_FRAGMENT);
            getLoaderManager().destroyLoader(LoaderType.GROUP_LIST_FRAGMENT);
            getLoaderManager().destroyLoader(LoaderType.SUPPLIER_LIST_FRAGMENT);
            getLoaderManager().destroyLoader(LoaderType.ITEM_LIST_FRAGMENT);
            super.onBackPressed();
        }
    }
}
