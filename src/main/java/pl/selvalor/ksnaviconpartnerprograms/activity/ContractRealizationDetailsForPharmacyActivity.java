/*
 * Lists the realization rows of one contract participant item, whose GUID comes from the intent.
 * The contract name is the title, the customer name the subtitle, and the customer address sits
 * above the list. Loader 19 builds the rows through the model view and feeds them to the list
 * adapter, and the activity itself is the SearchableView whose name filter goes to the loader. A
 * CONTRACT_DETAILS_REFRESH notification reloads with a data refresh at once when the activity is
 * not paused; otherwise the reload waits until onResume. Only the load after a refresh request
 * passes refreshData as true, because the next loader creation consumes the flag.
 */
package pl.selvalor.ksnaviconpartnerprograms.activity;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelper;
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelperInterface;
import pl.selvalor.ksnaviconcommon.notifications.NotificationReceiverInterface;
import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationObject;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.ContractRealizationDetailsListAdapter;
import pl.selvalor.ksnaviconpartnerprograms.loader.ContractRealizationDetailsForPharmacyListLoader;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailsForPharmacyBaseModelView;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailsForPharmacyModelView;

public class ContractRealizationDetailsForPharmacyActivity extends NaviconCommonActivity implements NotificationReceiverInterface, SearchableView {

    private static final int SEARCH_ACTION = 0;
    private ContractRealizationDetailsForPharmacyModelView modelView;
    private ContractRealizationDetailsForPharmacyBaseModelView baseModelView;
    private String contractParticipantItemGuid;
    private ListView mContractRealizationListView;
    private ContractRealizationDetailsListAdapter mContractRealizationListAdapter;
    private TextView mCustomerAddressTextView;
    private ProgressBar mListProgressBar;
    private SearchView mSearchView;
    /**
     * The progress bar is shown only when the first loader is created; later reloads leave the
     * current list visible without it.
     */
    private boolean mIsFirstLoadList = true;
    /**
     * Starts true so the first load, from onCreate, asks for a data refresh; refreshActivity sets
     * it again.
     */
    private boolean mIsRefreshData = true;
    /**
     * Set when a refresh notification arrives while paused, so onResume runs the refresh that was
     * missed.
     */
    private boolean mShouldBeRefresh = false;
    private boolean mIsPaused;
    private ArrayList<RowContractRealizationObject> mContractHeaderList = new ArrayList<>();
    private LoaderManager.LoaderCallbacks<ArrayList<RowContractRealizationObject>> mLoader = new LoaderManager.LoaderCallbacks<ArrayList<RowContractRealizationObject>>() {
        @Override
        public Loader<ArrayList<RowContractRealizationObject>> onCreateLoader(int arg0, Bundle info) {
            if (mIsFirstLoadList) {
                mIsFirstLoadList = false;
                mListProgressBar.setVisibility(View.VISIBLE);
            }

            // The flag is read and cleared in one step, so a filter change or a row click after a
            // refresh starts a load with false.
            boolean refreshData = mIsRefreshData;
            mIsRefreshData = false;

            return new ContractRealizationDetailsForPharmacyListLoader(
                    ContractRealizationDetailsForPharmacyActivity.this, info, modelView, refreshData);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<RowContractRealizationObject>> arg0, ArrayList<RowContractRealizationObject> contractList) {
            // The field is replaced along with the adapter's list because row clicks index into it
            // by position.
            mContractHeaderList = contractList;

            mContractRealizationListAdapter.setContractList(mContractHeaderList);
            mContractRealizationListAdapter.notifyDataSetInvalidated();
            mListProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<RowContractRealizationObject>> arg0) {
            // Hides the bar if the loader is reset before it delivers rows.
            mListProgressBar.setVisibility(View.INVISIBLE);
        }
    };
    private NotificationHelperInterface mNotificationHelper;
    private SearchView.SearchViewListener mSearchViewListener = new SearchView.SearchViewListener() {
        @Override
        public void doNotifyFilterChanged() {
            startLoader();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mNotificationsDrawerOptionEnable = false;
        contractParticipantItemGuid = getIntent().getExtras().getString("contractParticipantItemGuid");

        // Must run before super.onCreate because the contract name from the base model view
        // becomes the title passed there.
        initModelView();
        super.onCreate(savedInstanceState, baseModelView.getContractName());
        getSupportActionBar().setSubtitle(baseModelView.getCustomerName());
        getLayoutInflater().inflate(R.layout.activity_contract_realization_for_phramacy, drawerHeader);

        mNotificationHelper = new NotificationHelper(this);
        // The receiver is unregistered in onDestroy, and this action string must match the check
        // in didReceiveNotification.
        mNotificationHelper.registerReceiver(this, "CONTRACT_DETAILS_REFRESH");

        initUiComponents();
        // The first load carries a data refresh because mIsRefreshData starts true.
        startLoader();
    }

    @Override
    protected void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        // The deferred refresh runs once: the flag is cleared before refreshActivity starts the
        // reload.
        if (mShouldBeRefresh) {
            mShouldBeRefresh = false;
            refreshActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mNotificationHelper.unregisterReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, SEARCH_ACTION, R.drawable.ic_search, R.string.search);
        return super.onCreateOptionsMenu(menu);
    }

    private void initModelView() {
        baseModelView = new ContractRealizationDetailsForPharmacyBaseModelView(contractParticipantItemGuid);
        modelView = new ContractRealizationDetailsForPharmacyModelView(baseModelView);
    }

    private void initUiComponents() {
        mContractRealizationListView = (ListView) findViewById(R.id.list_view);
        mListProgressBar = (ProgressBar) findViewById(R.id.list_progress_bar);

        mCustomerAddressTextView = (TextView) findViewById(R.id.subtitle_text_view);
        // The address comes from the base model view, which is already built in onCreate.
        mCustomerAddressTextView.setText(baseModelView.getCustomerAddress());

        mContractRealizationListAdapter = new ContractRealizationDetailsListAdapter(this, mContractHeaderList);
        mContractRealizationListView.setAdapter(mContractRealizationListAdapter);
        mContractRealizationListView.setOnItemClickListener(getOnListViewItemClickListener());

        // Building the search view here means the first startLoader already puts the "name" key
        // from the search input into its bundle.
        initSearchView();
    }

    private void startLoader() {
        startLoader(null);
    }

    private void startLoader(Bundle info) {
        if (info == null)
            info = new Bundle();

        if (mSearchView != null)
            info.putString("name", mSearchView.getSearchTextInput().getText().toString());

        // Same pattern as in startLoader above: destroying id 19 forces a new loader, so the
        // current filter and refresh flag reach onCreateLoader.
        getLoaderManager().destroyLoader(19);
        Loader<ArrayList<RowContractRealizationObject>> loader = getLoaderManager().getLoader(19);

        if (loader == null) {
            loader = getLoaderManager().initLoader(19, info, mLoader);
            loader.forceLoad();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case SEARCH_ACTION:
                showSearchView();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private AdapterView.OnItemClickListener getOnListViewItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                RowContractRealizationObject obj = mContractHeaderList.get(position);

                // The selection is flipped in place and then loader 19 is restarted, without a
                // data refresh.
                obj.setSelected(!obj.isSelected());
                // Przeładuj listę
                startLoader();

            }
        };
    }

    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);
        SearchList searchList = new SearchList();
        // A single search field over Item.name; its filter changes call doNotifyFilterChanged,
        // which reloads with the typed text.
        searchList.add(new SearchItem("Nazwa", "Item.name", 0));
        mSearchView.setSearch(searchList);
        mSearchView.setSearchViewListener(mSearchViewListener);
    }

    @Override
    public void finalizeSearchView() {
        if (mSearchView != null) {
            // After this, mSearchView is null: isSearchViewVisible returns false, while
            // showSearchView and hideSearchView would throw until initSearchView runs again.
            mSearchView.finalize();
            mSearchView = null;
        }
    }

    @Override
    public void showSearchView() {
        mSearchView.showSearchView();
    }

    @Override
    public void hideSearchView() {
        mSearchView.hideSearchView();
    }

    @Override
    public boolean isSearchViewVisible() {
        if (mSearchView != null)
            return mSearchView.isVisible();

        return false;
    }

    @Override
    public void didReceiveNotification(String action) {
        // Only the refresh action is handled. While paused, the request is only recorded for
        // onResume.
        if (action.equals("CONTRACT_DETAILS_REFRESH")) {
            if (!mIsPaused) {
                refreshActivity();
            } else {
                mShouldBeRefresh = true;
            }
        }
    }

    private void refreshActivity() {
        // The flag makes the next onCreateLoader pass refreshData as true to the list loader.
        mIsRefreshData = true;
        startLoader();
    }
}
