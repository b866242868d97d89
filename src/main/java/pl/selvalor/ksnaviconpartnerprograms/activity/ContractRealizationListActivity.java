package pl.selvalor.ksnaviconpartnerprograms.activity;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.ContractHeaderDAO;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.list.SortDialogListAdapter;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelper;
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelperInterface;
import pl.selvalor.ksnaviconcommon.notifications.NotificationReceiverInterface;
import pl.selvalor.ksnaviconcommon.sync.manager.ContractSyncListener;
import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealization;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationStatus;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.ContractRealizationListAdapter;
import pl.selvalor.ksnaviconpartnerprograms.loader.ContractRealizationListLoader;

/**
 * Lists the participants' realization for one contract header through loader 17. It reloads on
 * search, sort and broadcast refresh events, and serves as its own SearchableView.
 */
public class ContractRealizationListActivity extends NaviconCommonActivity
        implements ContractSyncListener, NotificationReceiverInterface, SearchableView {

    public static final String STATUS_KEY_FILTER = "keyStatus";
    public static final String TYPE_KEY_FILTER = "keyType";
    public static final String PRIORITY_KEY_FILTER = "keyPriority";
    public static final String MEMBERSHIP_KEY_FILTER = "keyMembership";
    public static final String TIME_KEY_FILTER = "keyTime";

    private static final int SEARCH_ACTION = 0;
    private static final int SORT_ACTION = 1;

    private String contractHeaderGuid;
    private SearchView mSearchView;
    private ListView mContractRealizationListView;

    private ArrayList<RowContractRealization> mRowContractRealizationList = new ArrayList<>();

    /**
     * Starts as name ascending to match ORDER_BY_NAME below. The sort dialog's default case maps
     * back to this same clause.
     */
    private String mSelectedOrderByClause = "ORDER BY ContractParticipant.name";
    private String mSelectedOrderByItemTitle = ORDER_BY_NAME;
    private AlertDialog mDialog;
    private ProgressBar mListProgressBar;
    private ContractRealizationListAdapter mContractRealiationListAdapter;
    private NotificationHelperInterface mNotificationHelper;
    private NotificationHelperInterface mSyncNotificationHelper;
    private boolean mIsPaused = false;
    private boolean mShouldBeRefresh = false;
    /**
     * Holds the list's scroll state, captured in refreshActivity. It is applied once after the
     * next load finishes and then cleared.
     */
    Parcelable state;

    public static final String ORDER_BY_NAME = "Nazwa - rosnąco";
    public static final String ORDER_BY_NAME_DESC = "Nazwa - malejąco";
    public static final String ORDER_BY_PREMIUM_SALES = "Sprzedaż premiowana - rosnąco";
    public static final String ORDER_BY_PREMIUM_SALES_DESC = "Sprzedaż premiowana - malejąco";
    public static final String ORDER_BY_BONUS = "Wartość bonusu - rosnąco";
    public static final String ORDER_BY_BONUS_DESC = "Wartość bonusu - malejąco";
    public static final String ORDER_BY_POTENTIAL = "Potencjał - rosnąco";
    public static final String ORDER_BY_POTENTIAL_DESC = "Potencjał - malejąco";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        mNotificationsDrawerOptionEnable = false;

        //obtain contract header guid from extra bundle
        contractHeaderGuid = getIntent().getExtras().getString("contractHeaderGuid");
        //adequate contract header by contract guid
        ContractHeader contractHeader = (new ContractHeaderDAO()).getContractHeaderByGuid(contractHeaderGuid);

        // The header has to be loaded before super.onCreate, because its name is passed as the
        // title.
        super.onCreate(savedInstanceState, contractHeader.getName());

        //set sub title with "from" and "to" of contract realization
        getSupportActionBar().setSubtitle("od: " + DateTimeHelper.parseDateToString(contractHeader.getDateFrom()) + " do: " + DateTimeHelper.parseDateToString(contractHeader.getDateTo()));

        getLayoutInflater().inflate(R.layout.activity_contract_realization, drawerHeader);

        // initUiComponents creates mSearchView, which startLoaderWithWhereClause reads for its
        // where clause, so this order must stay.
        initUiComponents();
        //start loader for receiving list of data for list view
        startLoaderWithWhereClause();

        //init notification helper for receiving broadcast notifications about 'CONTRACT_DETAILS_REFRESH' events
        mNotificationHelper = new NotificationHelper(ContractRealizationListActivity.this);
        //register receiving broadcast notifications
        mNotificationHelper.registerReceiver(ContractRealizationListActivity.this, "CONTRACT_DETAILS_REFRESH");

        mSyncNotificationHelper = new NotificationHelper(ContractRealizationListActivity.this);
        mSyncNotificationHelper.registerReceiver(ContractRealizationListActivity.this, "SYNCHRONIZATION_DOWNLOAD_FINISHED");

        //register as listener of ContractSyncManager which sends asynchronous event with data received from server
        NaviconApplication.getInstance().getContractSyncManager(getApplicationContext()).registerContactSyncListener(this);
    }

    //in onPause() set flag that means activity is paused
    @Override
    protected void onPause() {
        // didReceiveNotification reads this flag, so events that arrive while paused are deferred
        // to onResume instead of reloading at once.
        mIsPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //in onResume() set flag that means activity is correctly running again
        mIsPaused = false;
        //an asynchronous event may have been missed while paused, so the data must be refreshed
        if (mShouldBeRefresh) {
            refreshActivity();
        }
    }

    //in onDestroy() we must unregister asynchronous handlers
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //unregister ContractSyncListener
        NaviconApplication.getInstance().getContractSyncManager(getApplicationContext()).unregisterContactSyncListener(this);
        //unregister receiving broadcast notifications
        mNotificationHelper.unregisterReceiver();
        mSyncNotificationHelper.unregisterReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, SEARCH_ACTION, R.drawable.ic_search, R.string.search);
        addItemToMenu(menu, SORT_ACTION, R.drawable.ic_sort, R.string.sort);

        return super.onCreateOptionsMenu(menu);
    }

    private void initUiComponents() {
        mContractRealizationListView = (ListView) findViewById(R.id.list_view);
        mListProgressBar = (ProgressBar) findViewById(R.id.list_progress_bar);

        mContractRealiationListAdapter = new ContractRealizationListAdapter(this, mRowContractRealizationList, mClickListener);
        mContractRealizationListView.setAdapter(mContractRealiationListAdapter);
        mContractRealizationListView.setOnItemClickListener(onContractRealizationClickListener);
        initSearchView();
    }

    //method make query to local db and load necessary data for list view
    private synchronized void startLoaderWithWhereClause() {

        // The progress bar stays visible until onLoadFinished or onLoaderReset hides it.
        mListProgressBar.setVisibility(View.VISIBLE);

        //get "where" part of sql query - it is necessary to set part of query from search view
        String whereClause = mSearchView.getFullWhereClause();

        //prepare bundle and put there data which must be passed to the ContractRealizationListLoader
        Bundle b = new Bundle();
        b.putString("contractHeaderGuid", contractHeaderGuid);
        b.putString("whereClause", whereClause);
        b.putString("orderByClause", mSelectedOrderByClause);

        //restart loader
        getLoaderManager().destroyLoader(17);
        // Loader 17 is destroyed first, so getLoader always returns null here and a fresh loader
        // is built with the current where and order clauses. initLoader on an existing id would
        // reuse the old loader and ignore the new bundle.
        Loader<ArrayList<RowContractRealization>> loader = getLoaderManager().getLoader(17);
        if (loader == null) {
            // forceLoad starts the query straight away, so every call runs a new load.
            getLoaderManager().initLoader(17, b, this.loader).forceLoad();
        }
    }

    private LoaderManager.LoaderCallbacks<ArrayList<RowContractRealization>> loader = new LoaderManager.LoaderCallbacks<ArrayList<RowContractRealization>>() {
        @Override
        public Loader<ArrayList<RowContractRealization>> onCreateLoader(int id, Bundle args) {
            //prepare and set in bundle necessary data for ContractRealizationListLoader
            // args is the bundle built in startLoaderWithWhereClause. This puts the same guid
            // again.
            args.putString("contractHeaderGuid", contractHeaderGuid);
            //return new loader with prepared args
            return new ContractRealizationListLoader(ContractRealizationListActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<RowContractRealization>> loader, ArrayList<RowContractRealization> data) {
            //reset mRowContractRealizationList with data which was loaded and repaint list
            mRowContractRealizationList = data;
            // The adapter gets the new list reference, because the field was replaced, not
            // refilled.
            mContractRealiationListAdapter.setContractList(mRowContractRealizationList);
            mContractRealiationListAdapter.notifyDataSetInvalidated();

            // The saved scroll position is restored only after a refresh-driven load. Clearing it
            // keeps later sort or search loads from jumping back to it.
            if (state != null) {
                mContractRealizationListView.onRestoreInstanceState(state);
                state = null;
            }

            mListProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<RowContractRealization>> loader) {
            mListProgressBar.setVisibility(View.INVISIBLE);
        }
    };

    //start request to server for detailed data about contract realization
    public void getContractRealizationDatas(String participantGuid, Date dateTime) {
        NaviconApplication.getInstance().getContractSyncManager(getApplicationContext()).downloadDetailedContractRealization(participantGuid, dateTime);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case SORT_ACTION:
                showDialogForSortItemList();
                return true;
            case SEARCH_ACTION:
                showSearchView();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);

        SearchList searchList = new SearchList();
        // The search filter covers the "name" and "nip" fields.
        searchList.add(new SearchItem("name", 0));
        searchList.add(new SearchItem("nip", 0));

        mSearchView.setSearch(searchList);
        mSearchView.setSearchViewListener(mSearchViewListener);
    }

    @Override
    public void finalizeSearchView() {
        if (mSearchView != null) {
            // Once this runs, isSearchViewVisible reports false, and initSearchView must run again
            // before showSearchView or hideSearchView is used.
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
        // A finalized (null) search view counts as hidden, so back handling falls through to
        // leaving the activity.
        return mSearchView != null ? mSearchView.isVisible() : false;
    }

    //dialog with different types of sort
    private void showDialogForSortItemList() {
        final ArrayList<String> items = new ArrayList<>();
        items.add(ORDER_BY_NAME);
        items.add(ORDER_BY_NAME_DESC);
        items.add(ORDER_BY_PREMIUM_SALES);
        items.add(ORDER_BY_PREMIUM_SALES_DESC);
        items.add(ORDER_BY_BONUS);
        items.add(ORDER_BY_BONUS_DESC);
        items.add(ORDER_BY_POTENTIAL);
        items.add(ORDER_BY_POTENTIAL_DESC);

        mDialog = DialogHelper.getListDialogWithCustomLayout(this, "Sortowanie",
                new SortDialogListAdapter(this, items, mSelectedOrderByItemTitle), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The title is taken by dialog index, and the switch maps it to a clause.
                        // ORDER_BY_NAME and any unlisted title fall to name ascending.
                        mSelectedOrderByItemTitle = items.get(i);

                        switch (mSelectedOrderByItemTitle) {
                            case ORDER_BY_NAME_DESC:
                                mSelectedOrderByClause = "ORDER BY ContractParticipant.name DESC";
                                break;
                            case ORDER_BY_PREMIUM_SALES:
                                mSelectedOrderByClause = "ORDER BY ContractRealization.purchaseFromSuppliersSumValue";
                                break;
                            case ORDER_BY_PREMIUM_SALES_DESC:
                                mSelectedOrderByClause = "ORDER BY ContractRealization.purchaseFromSuppliersSumValue DESC";
                                break;
                            case ORDER_BY_BONUS:
                                mSelectedOrderByClause = "ORDER BY ContractRealization.grantedTotalDiscountValue";
                                break;
                            case ORDER_BY_BONUS_DESC:
                                mSelectedOrderByClause = "ORDER BY ContractRealization.grantedTotalDiscountValue DESC";
                                break;
                            case ORDER_BY_POTENTIAL:
                                mSelectedOrderByClause = "ORDER BY ContractParticipant.pharmaciesInContractCount";
                                break;
                            case ORDER_BY_POTENTIAL_DESC:
                                mSelectedOrderByClause = "ORDER BY ContractParticipant.pharmaciesInContractCount DESC";
                                break;
                            default:
                                mSelectedOrderByClause = "ORDER BY ContractParticipant.name";
                        }

                        // The list reloads with the new order before the dialog is dismissed. The
                        // current search where clause is kept.
                        startLoaderWithWhereClause();
                        mDialog.dismiss();
                    }
                });

        mDialog.show();
    }

    private SearchView.SearchViewListener mSearchViewListener = new SearchView.SearchViewListener() {

        @Override
        public void doNotifyFilterChanged() {
            startLoaderWithWhereClause();
        }
    };

    //button for request to server, on each button has own tag, because we must identify what clicked contract has to be request to server
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            //the clicked view is always an ImageView
            ImageView imageView = (ImageView) view;
            //we must change image on 'refreshing'
            imageView.setImageResource(R.drawable.ic_refresh_black);

            //obtain button tag - which is position of contract
            int position = (Integer) imageView.getTag();
            //obtain contract with position
            RowContractRealization rowContractRealization = (RowContractRealization) mContractRealiationListAdapter.getItem(position);
            //set to them status in progress
            rowContractRealization.dataStatus = RowContractRealizationStatus.DURING_UPDATE;

            //need get current id of clicked contract realization
            String guid = rowContractRealization.contractParticipantGuid;
            Date dateTime = rowContractRealization.lastRequestDate;

            //send request to server
            getContractRealizationDatas(guid, dateTime);
        }
    };

    private AdapterView.OnItemClickListener onContractRealizationClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, final long l) {
            //start activity with details information about clicked contract realization

            Intent detailsIntent = new Intent(ContractRealizationListActivity.this, ContractRealizationDetailsFragmentActivity.class);
            // This key must match the one ContractRealizationDetailsFragmentActivity reads,
            // spelling included.
            detailsIntent.putExtra("contractParticipanGuid", ((RowContractRealization) mContractRealiationListAdapter.getItem(i)).contractParticipantGuid);
            startActivity(detailsIntent);
        }
    };

    /**
     * This turns the sync callback into a broadcast, so the refresh goes through
     * didReceiveNotification and its paused check.
     */
    @Override
    public synchronized void didEndDownloadDetailedContractRealization() {
        //send broadcast message about receiving data from server
        mNotificationHelper.sendNotfification("CONTRACT_DETAILS_REFRESH");
    }

    //receive broadcast notifications
    @Override
    public void didReceiveNotification(String notification) {
        //if received data concern detailed information about clicked contract realization or sync manager finished downloading data, refresh the list
        if (notification.equals("CONTRACT_DETAILS_REFRESH") || notification.equals("SYNCHRONIZATION_DOWNLOAD_FINISHED")) {
            //but only when activity is running, otherwise refresh on resume
            if (!mIsPaused) {
                refreshActivity();
            } else {
                // The refresh is deferred, and onResume performs it when this flag is set.
                mShouldBeRefresh = true;
            }
        }
    }

    private void refreshActivity() {
        // The flag is cleared before reloading so a later resume does not reload again. The scroll
        // state is saved so the reloaded list keeps its position.
        mShouldBeRefresh = false;
        state = mContractRealizationListView.onSaveInstanceState();
        startLoaderWithWhereClause();
    }
}
