/*
 * Shows the actions of one contract header, whose GUID comes from the launching intent, as
 * ViewPager pages with a tab indicator. The menu offers a search action and a jump to the
 * realization list for the same contract. The activity tracks the current page so that search
 * opens on it, and on each page change it finalizes the old page's search view and initializes the
 * new one's. startLoader rebuilds loader 16, whose result replaces mContractHeaderList and is
 * handed to contractDefinitionListAdapter.
 */
package pl.selvalor.ksnaviconpartnerprograms.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.rey.material.widget.TabPageIndicator;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.ContractHeaderDAO;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractDefinitionObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationType;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.ContractActionDefinitionAdapter;
import pl.selvalor.ksnaviconpartnerprograms.loader.ContractDefinitionListLoader;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractDefinitionModelView;
import pl.selvalor.ksnaviconpartnerprograms.pageradapter.ContractActionPagerAdapter;

public class ContractActionActivity extends NaviconCommonActivity {

    /**
     * These menu item ids are given to addItemToMenu and matched in onOptionsItemSelected, so the
     * two must stay distinct.
     */
    private static final int SEARCH_ACTION = 0;
    private static final int REALIZATION_ACTION = 1;
    Parcelable state;
    private String mContractHeaderGuid;
    private ViewPager mViewPager;
    private ContractActionPagerAdapter mAdapter;
    /**
     * Index of the page whose search view is active; onPageSelected and onRestoreInstanceState
     * keep it in step with the pager.
     */
    private int mCurrentPage = 0;
    private SearchView mSearchView;
    private boolean mRefresh;

    /**
     * Holds the rows of the last finished load; onItemClick indexes into it by list position, so
     * it must match what the adapter shows.
     */
    private ArrayList<RowContractDefinitionObject> mContractHeaderList = new ArrayList<>();
    private ContractDefinitionModelView modelView;
    private ContractActionDefinitionAdapter contractDefinitionListAdapter;

    private LoaderManager.LoaderCallbacks<ArrayList<RowContractDefinitionObject>> mLoader = new LoaderManager.LoaderCallbacks<ArrayList<RowContractDefinitionObject>>() {
        @Override
        public Loader<ArrayList<RowContractDefinitionObject>> onCreateLoader(int arg0, Bundle info) {
            // info is the Bundle passed to initLoader, carrying the optional "name" filter.
            return new ContractDefinitionListLoader(
                    ContractActionActivity.this, info, modelView);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<RowContractDefinitionObject>> mLoader, ArrayList<RowContractDefinitionObject> contractList) {
            mContractHeaderList = contractList;

            contractDefinitionListAdapter.setContractList(mContractHeaderList);
            // Invalidating rather than notifying a change makes the list treat its old rows as
            // gone and rebuild from the new list.
            contractDefinitionListAdapter.notifyDataSetInvalidated();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<RowContractDefinitionObject>> mLoader) {
        }
    };

    private SearchView.SearchViewListener mSearchViewListener = new SearchView.SearchViewListener() {
        @Override
        public void doNotifyFilterChanged() {
            startLoader();
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // mCurrentPage still holds the old index here, so it must be updated only after the
            // old page is finalized. Both pages must implement SearchableView or these casts
            // throw.
            SearchableView searchable = (SearchableView) mAdapter.getItem(mCurrentPage);
            searchable.finalizeSearchView();
            searchable = (SearchableView) mAdapter.getItem(position);
            searchable.initSearchView();
            mCurrentPage = position;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because initUiComponents and the pager adapter need the GUID.
        // getExtras returns null for an intent without extras, and this line then throws.
        mContractHeaderGuid = getIntent().getExtras().getString("contractHeaderGuid");
        super.onCreate(savedInstanceState, getString(R.string.contract_action_activity_name));
        // pager_view is inflated into the base activity's drawerHeader container before
        // initUiComponents looks up its views by id.
        getLayoutInflater().inflate(R.layout.pager_view, drawerHeader);

        initUiComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, SEARCH_ACTION, R.drawable.ic_search, R.string.search);
        addItemToMenu(menu, REALIZATION_ACTION, R.drawable.ic_header_progress, R.string.contract_realization_list_action);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored pager may already sit on a page other than 0, so the index is resynced and
        // the next page change finalizes the right page.
        mCurrentPage = mViewPager.getCurrentItem();
    }

    private void initUiComponents() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Each page gets the contract GUID through the adapter.
        mAdapter = new ContractActionPagerAdapter(mContractHeaderGuid, getSupportFragmentManager(), this);
        mViewPager.setAdapter(mAdapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.tabs);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(onPageChangeListener);

        // The header lookup runs on the main thread during onCreate. The subtitle is set only when
        // the name is non-empty.
        String contractHeaderName = new ContractHeaderDAO().getContractHeaderByGuid(mContractHeaderGuid).getName();
        if (!TextUtils.isEmpty(contractHeaderName)) {
            getSupportActionBar().setSubtitle(contractHeaderName);
        }
    }

    private void startLoader() {
        startLoader(null);
    }

    private void startLoader(Bundle info) {
        if (info == null)
            info = new Bundle();

        // Search text goes into the bundle under "name"; with no search view the bundle stays
        // empty.
        if (mSearchView != null)
            info.putString("name", mSearchView.getSearchTextInput().getText().toString());

        // Destroying loader 16 first makes getLoader return null, so initLoader always creates a
        // new loader with the current arguments instead of reusing the old one. forceLoad then
        // starts it.
        getLoaderManager().destroyLoader(16);
        Loader<ArrayList<RowContractDefinitionObject>> loader = getLoaderManager().getLoader(16);

        if (loader == null) {
            loader = getLoaderManager().initLoader(16, info, mLoader);
            loader.forceLoad();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case SEARCH_ACTION:
                showSearch();
                return true;
            case REALIZATION_ACTION:
                // Opens the realization list for this contract, passing the GUID under the same
                // extra key this activity reads.
                Intent intent = new Intent(this, ContractRealizationListActivity.class);
                intent.putExtra("contractHeaderGuid", mContractHeaderGuid);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showSearch() {
        // Search opens only when the current page implements SearchableView; otherwise nothing
        // happens, though the menu press is still reported as handled.
        if (mAdapter == null || !(mAdapter.getItem(mCurrentPage) instanceof SearchableView))
            return;

        SearchableView searchable = (SearchableView) mAdapter.getItem(mCurrentPage);
        // The page's search view is initialized before it is shown.
        searchable.initSearchView();
        searchable.showSearchView();
    }

    private AdapterView.OnItemClickListener getOnListViewItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                RowContractDefinitionObject obj = mContractHeaderList.get(position);
                // Realization rows cannot be selected. Any other row flips its selection, and
                // loader 16 is then restarted.
                if (obj.getType() == RowContractRealizationType.ITEMREALIZATION) {
                    return;
                }

                obj.setSelected(!obj.isSelected());
                // Przeładuj listę
                startLoader();

            }
        };
    }

    @Override
    public void onBackPressed() {
        // Back first hides a visible search, which consumes the press, and otherwise drops
        // loader 16 before the default back handling runs.
        if (mAdapter != null && mAdapter.getItem(mCurrentPage) instanceof SearchableView) {
            SearchableView searchable = (SearchableView) mAdapter.getItem(mCurrentPage);
            if (searchable.isSearchViewVisible()) {
                searchable.hideSearchView();
                return;
            } else {
                getLoaderManager().destroyLoader(16);
            }
        }
        super.onBackPressed();
    }
}
