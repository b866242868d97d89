/*
 * Shows the contract realization details of one contract participant as tabbed pages. The
 * participant guid from the launching intent builds a model view, which supplies the action bar
 * title and subtitle and is passed to the pager adapter. The search menu item, the back key and
 * page changes each act on the page behind the pager's current item, cast to SearchableView.
 * mCurrentPage records which page holds the active search view, survives recreation through the
 * saved state bundle and is changed only by the page-change listener.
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
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailsBaseModelView;
import pl.selvalor.ksnaviconpartnerprograms.pageradapter.ContractRealizationDetailsFragmentAdapter;

public class ContractRealizationDetailsFragmentActivity extends NaviconCommonActivity {

    /**
     * Key under which mCurrentPage is written in onSaveInstanceState and read back in onCreate.
     */
    private static final String RESTORE_CURRENT_PAGE = "CurrentPage";
    private static final int MENU_ACTION_SEARCH = 123;

    private ViewPager mViewPager;
    /**
     * Index of the page whose search view was last initialized; onPageSelected compares against it
     * so reselecting the same page does nothing.
     */
    private int mCurrentPage = 0;
    private ContractRealizationDetailsFragmentAdapter mAdapter;
    private ContractRealizationDetailsBaseModelView mContractRealizationDetailsBaseModelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, getString(R.string.contract_realization_details_activity_name));

        // Null on a first launch, which leaves mCurrentPage at 0, the pager's first page.
        if (savedInstanceState != null) {
            mCurrentPage = savedInstanceState.getInt(RESTORE_CURRENT_PAGE);
        }

        // The pager layout must be inflated before initUiComponents looks up the viewPager and
        // tabs views.
        getLayoutInflater().inflate(R.layout.pager_view, drawerHeader);

        // Order matters: initUiComponents reads the contract and participant names from the model
        // view built here.
        initModelView();
        initUiComponents();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(RESTORE_CURRENT_PAGE, mCurrentPage);
    }

    private void initModelView() {
        Bundle bundle = getIntent().getExtras();
        // The key must match the extra put by ContractRealizationListActivity; missing extras make
        // bundle null and this line throws.
        String participantGuid = bundle.getString("contractParticipanGuid");

        mContractRealizationDetailsBaseModelView = new ContractRealizationDetailsBaseModelView(participantGuid);
    }

    private void initUiComponents() {
        getSupportActionBar().setTitle(mContractRealizationDetailsBaseModelView.getContractName());
        getSupportActionBar().setSubtitle(mContractRealizationDetailsBaseModelView.getParticipantName());

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mAdapter = new ContractRealizationDetailsFragmentAdapter(getSupportFragmentManager(), this, mContractRealizationDetailsBaseModelView);
        mViewPager.setAdapter(mAdapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tabs);
        indicator.setViewPager(mViewPager);
        // The listener is set on the indicator, not on the pager.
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
            // The adapter's item for the current page must implement SearchableView, otherwise
            // this cast throws ClassCastException.
            case MENU_ACTION_SEARCH:
                ((SearchableView) mAdapter.getItem(mViewPager.getCurrentItem())).showSearchView();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        SearchableView view = (SearchableView) mAdapter.getItem(mViewPager.getCurrentItem());
        // Back first closes an open search view; only a back press with no search view showing
        // leaves the activity.
        if (view.isSearchViewVisible()) {
            view.hideSearchView();
        } else {
            getLoaderManager().destroyLoader(18);
            getLoaderManager().destroyLoader(20);
            getLoaderManager().destroyLoader(21);
            super.onBackPressed();
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example: on page 0, selecting page 1 finalizes page 0's search view, initializes
            // page 1's and sets mCurrentPage to 1; selecting page 1 again changes nothing.
            if (position != mCurrentPage) {
                ((SearchableView) mAdapter.getItem(mCurrentPage)).finalizeSearchView();
                ((SearchableView) mAdapter.getItem(position)).initSearchView();
                mCurrentPage = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
