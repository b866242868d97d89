/*
 * Hosts the partner program pages in a tabbed pager and routes search actions to the page
 * currently shown. The search menu item opens the search view of the pager's current page. Back
 * first hides an open search view, and otherwise destroys loaders 5 and 6 before the default back
 * handling. A page change moves the active search view from the page in mCurrentPage to the newly
 * selected one, so the pages reached this way must implement SearchableView.
 */
package pl.selvalor.ksnaviconpartnerprograms.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabPageIndicator;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.pageradapter.PartnerProgramsPagerAdapter;

public class PartnerProgramFragmentActivity extends NaviconCommonActivity {

    private static final int MENU_ACTION_SEARCH = 123;

    private ViewPager mViewPager;
    /**
     * Starts at 0 to match the pager's first page. After recreation it is taken from the pager's
     * restored page.
     */
    private int mCurrentPage = 0;
    private PartnerProgramsPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, getString(R.string.partner_programs_activity_name));
        // The pager layout must exist before initUiComponents looks up the viewPager and tabs
        // views.
        getLayoutInflater().inflate(R.layout.pager_view, drawerHeader);

        initUiComponents();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so mViewPager is set; the superclass call restores the view
        // hierarchy, and the pager's current item is copied here to keep the page-change listener
        // in step.
        mCurrentPage = mViewPager.getCurrentItem();
    }

    private void initUiComponents() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mAdapter = new PartnerProgramsPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mAdapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tabs);
        indicator.setViewPager(mViewPager);
        // Page changes are observed through the indicator, not the pager itself.
        indicator.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case MENU_ACTION_SEARCH:
                ((SearchableView) mAdapter.getItem(mViewPager.getCurrentItem())).showSearchView();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back with an open search view only hides it; the activity stays.
        SearchableView view = (SearchableView) mAdapter.getItem(mViewPager.getCurrentItem());
        if (view.isSearchViewVisible()) {
            view.hideSearchView();
        } else {
            getLoaderManager().destroyLoader(5);
            getLoaderManager().destroyLoader(6);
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
            mCurrentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
