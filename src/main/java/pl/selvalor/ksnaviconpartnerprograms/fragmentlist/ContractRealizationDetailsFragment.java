/*
 * Shows a contract's realization summary (header figures, two progress bars) above a selectable,
 * name-filterable list of rows. onCreate restores the model objects from saved state and, if no
 * request was made today, asks the shared contract sync manager to download detailed data. When
 * that download ends, the fragment broadcasts a refresh notification to itself, which reloads the
 * list, or defers the reload until onResume if the fragment is paused or detached. Every list load
 * goes through loader id 18, which is destroyed and rebuilt on each start so it picks up the
 * current search text and refresh flag. Each finished load replaces the row list and redraws the
 * header from modelView.
 */
package pl.selvalor.ksnaviconpartnerprograms.fragmentlist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.formatter.CurrencyFormat;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelper;
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelperInterface;
import pl.selvalor.ksnaviconcommon.notifications.NotificationReceiverInterface;
import pl.selvalor.ksnaviconcommon.sync.manager.ContractSyncListener;
import pl.selvalor.ksnaviconcommon.sync.manager.ContractSyncManager;
import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationObject;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.ContractRealizationDetailsListAdapter;
import pl.selvalor.ksnaviconpartnerprograms.loader.ContractRealizationDetailsListLoader;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailInterface;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailsBaseModelView;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailsItemListModelView;
import pl.selvalor.ksnaviconpartnerprograms.modelView.ContractRealizationDetailsModelView;

public class ContractRealizationDetailsFragment extends NaviconCommonFragment implements ContractSyncListener, NotificationReceiverInterface, SearchableView {
    /**
     * Bundle keys for the three model objects; onSaveInstanceState writes them and onCreate reads
     * them back.
     */
    private static final String RESTORE_BASE_MODEL_VIEW = "BaseViewModel";
    private static final String RESTORE_MODEL_VIEW = "ModelView";
    private static final String RESTORE_MODEL_LIST_VIEW = "ModelListView";

    private ContractRealizationDetailsModelView modelView;
    private ContractRealizationDetailsBaseModelView baseViewModel;
    /**
     * Data source handed to every ContractRealizationDetailsListLoader; built in initModelView and
     * replaced by the saved copy when state is restored.
     */
    private ContractRealizationDetailInterface modelListView;
    /**
     * Rows shown by the adapter; each onLoadFinished replaces the whole list, and the click
     * handler indexes into it by list position.
     */
    private ArrayList<RowContractRealizationObject> mContractHeaderList = new ArrayList<RowContractRealizationObject>();

    private ProgressBar mListProgressBar;
    private View mLayout;
    /**
     * Lets initSearchView run only on the first onCreateView, so a recreated view keeps the
     * existing search view.
     */
    private boolean mIsFirstCall = true;
    private ContractRealizationDetailsListAdapter mContractRealizationListAdapter;
    private ListView mListView;
    private SearchView mSearchView;
    /**
     * Makes only the first loader creation show the progress bar.
     */
    private boolean mIsFirstLoadList = true;
    private NotificationHelperInterface mNotificationHelper;
    private NotificationHelperInterface mSyncNotificationHelper;
    /**
     * Set in onPause and cleared in onResume; didReceiveNotification uses it to decide whether to
     * refresh now or later.
     */
    private boolean mIsPaused = false;
    /**
     * Read and reset by onCreateLoader, so only the first load after initModelView or
     * refreshActivity is told to download data.
     */
    private boolean mIsRefreshData = true;
    /**
     * Set when a refresh notification arrives while paused or detached; onResume then refreshes.
     */
    private boolean mShouldBeRefresh = false;

    public ContractRealizationDetailsBaseModelView getBaseViewModel() {
        return baseViewModel;
    }

    public void setBaseViewModel(ContractRealizationDetailsBaseModelView baseViewModel) {
        this.baseViewModel = baseViewModel;
    }

    public ContractRealizationDetailsModelView getModelView() {
        return modelView;
    }

    public void setModelView(ContractRealizationDetailsModelView modelView) {
        this.modelView = modelView;
    }

    //region Initialization
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before saved state is read, so on recreation the freshly built list model is
        // replaced by the restored one; on first creation it uses whatever baseViewModel was set
        // through setBaseViewModel.
        initModelView();

        // Two helpers, each registering this fragment for one notification name; both deliver to
        // didReceiveNotification. The first is also used to send the refresh after a download.
        mNotificationHelper = new NotificationHelper(getContext());
        mNotificationHelper.registerReceiver(this, "CONTRACT_DETAILS_REFRESH");

        mSyncNotificationHelper = new NotificationHelper(getContext());
        mSyncNotificationHelper.registerReceiver(this, "SYNCHRONIZATION_DOWNLOAD_FINISHED");

        if (savedInstanceState != null){
            baseViewModel = (ContractRealizationDetailsBaseModelView) savedInstanceState.getSerializable(RESTORE_BASE_MODEL_VIEW);
            modelView =  (ContractRealizationDetailsModelView) savedInstanceState.getSerializable(RESTORE_MODEL_VIEW);
            modelListView = (ContractRealizationDetailInterface) savedInstanceState.getSerializable(RESTORE_MODEL_LIST_VIEW);
        }

        // modelView must be non-null here, set through setModelView or restored, because the check
        // reads its last request date.
        if (shouldDownloadDetailedContractDatas()){
            downloadDetailedContractDatas();
        }
    }

    private ContractRealizationDetailInterface getModelListView() {
        return modelListView;
    }

    private void setModelListView(ContractRealizationDetailInterface modelListView) {
        this.modelListView = modelListView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // mLayout must be assigned before initUiComponents, which looks up every view through it.
        mLayout = inflater.inflate(R.layout.fragment_contract_realization_details, container, false);
        initUiComponents();
        return mLayout;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    //endregion


    @Override
    public void onPause() {
        mIsPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
        // Applies a refresh that was deferred because a notification arrived while the fragment
        // was paused.
        if ( mShouldBeRefresh){
            refreshActivity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops the list loader, then detaches from the sync manager and from both notification
        // receivers registered in onCreate.
        getLoaderManager().destroyLoader(18);
        super.onDestroy();
        unregisterContractSyncManager();
        mNotificationHelper.unregisterReceiver();
        mSyncNotificationHelper.unregisterReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(RESTORE_BASE_MODEL_VIEW, baseViewModel);
        outState.putSerializable(RESTORE_MODEL_VIEW, modelView);
        // The cast requires the list model implementation to be Serializable; otherwise saving
        // state throws ClassCastException.
        outState.putSerializable(RESTORE_MODEL_LIST_VIEW, (Serializable)modelListView);
    }

    //region Download detailed contract. If there was no request today start downloading
    private boolean shouldDownloadDetailedContractDatas(){
        // True when there is no previous request date or it is not today by the device's local
        // date; for example, a request made yesterday triggers a new download.
        Date date = modelView.getLastRequestDate();
        return ( date == null || !DateUtils.isToday(date.getTime()) );
    }

    private void downloadDetailedContractDatas(){
        // Registers as listener before starting the download so
        // didEndDownloadDetailedContractRealization reaches this fragment; the last request date
        // is passed along with the participant guid.
        ContractSyncManager manager = NaviconApplication.getInstance().getContractSyncManager(getContext().getApplicationContext());
        manager.registerContactSyncListener(this);
        manager.downloadDetailedContractRealization(baseViewModel.getContractParticipantGuid(), modelView.getLastRequestDate());
    }

    private void unregisterContractSyncManager(){
        NaviconApplication.getInstance().getContractSyncManager(getContext().getApplicationContext()).unregisterContactSyncListener(this);
    }
    //endregion

    private void initModelView(){
        // Builds the list model from the current baseViewModel and sets mIsRefreshData so the
        // first loader created asks for fresh data.
        modelListView = new ContractRealizationDetailsItemListModelView(baseViewModel);
        mIsRefreshData = true;
    }

    private void initUiComponents(){
        // The progress bar is looked up first because initListView hides it.
        mListProgressBar = (ProgressBar) mLayout.findViewById(R.id.list_progress_bar);

        initListView();

        // Fills the header from modelView before any list load finishes; onLoadFinished fills it
        // again later.
        updateUIComponents();

        // On the first call the search view is created after initListView has already started a
        // load, so that first load carries no name filter.
        if (mIsFirstCall) {
            initSearchView();
        }
        mIsFirstCall = false;
    }

    /**
     * Writes the header labels from baseViewModel and modelView. The target label turns
     * positive_color at 100% realization or more, otherwise warning_color; the bonus turns
     * positive_color only when above zero, otherwise black. Null pharmacy counts are shown as
     * empty text.
     */
    private void updateUIComponents(){
        CurrencyFormat currencyFormat = new CurrencyFormat();
        ((TextView) mLayout.findViewById(R.id.contract_name)).setText(baseViewModel.getContractName() + " (od " + DateTimeHelper.parseDateToString(modelView.getDateFrom()) + " do " + DateTimeHelper.parseDateToString(modelView.getDateTo()) + ")");
        TextView targetName = (TextView) mLayout.findViewById(R.id.target_name);
        targetName.setText(modelView.getTargetName() + " " + modelView.getPercentOfRealization() + "% (" + modelView.getGoalValue() + " zł)");
        if (modelView.getPercentOfRealization().doubleValue() >= 100.0){
            targetName.setTextColor(getResources().getColor(R.color.positive_color));
        }else{
            targetName.setTextColor(getResources().getColor(R.color.warning_color));
        }
        ((TextView) mLayout.findViewById(R.id.pharmacies_from_nip_count)).setText((modelView.getPharmaciesFromNipCount() != null ? modelView.getPharmaciesFromNipCount().toString() : ""));
        ((TextView) mLayout.findViewById(R.id.pharmacies_with_program_action_count)).setText((modelView.getPhrmaciesWithProgramActionCount() != null ? modelView.getPhrmaciesWithProgramActionCount().toString() : ""));
        ((TextView) mLayout.findViewById(R.id.pharmacies_in_contract_count)).setText((modelView.getPhrmaciesInContractCount() != null ? modelView.getPhrmaciesInContractCount().toString() : ""));

        TextView bonusTextView = (TextView) mLayout.findViewById(R.id.bonus_text_view);
        bonusTextView.setText(currencyFormat.format(modelView.getBonus()));
        if (modelView.getBonus().doubleValue() > 0.0){
            bonusTextView.setTextColor(getResources().getColor(R.color.positive_color));
        }else{
            bonusTextView.setTextColor(Color.BLACK);
        }
        ((TextView) mLayout.findViewById(R.id.premium_sale)).setText(currencyFormat.format(modelView.getPremiumSale().doubleValue()));

        // sekcja realizacji
        ((TextView) mLayout.findViewById(R.id.realization_text_view)).setText(currencyFormat.format(modelView.getRealizationValue().doubleValue()) + " / " + modelView.getPercentOfRealization() + " %");
        ((TextView) mLayout.findViewById(R.id.goal_text_view)).setText(currencyFormat.format(modelView.getGoalValue().doubleValue()));

        // sekcja prognozy
        ((TextView) mLayout.findViewById(R.id.forecast_text_view)).setText(currencyFormat.format(modelView.getForecastValue().doubleValue()) + " / " + modelView.getPercentOfForecast() + " %");

        // Bar weights for a realization percent p of at most 100: realization_view gets 100 - p
        // and realization_empty_view gets p, while the surplus containers get 50 and 0. For
        // example, p = 70 gives weights 30 and 70.
        if (modelView.getPercentOfRealization().intValue() <= 100){
            mLayout.findViewById(R.id.realization_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100 - modelView.getPercentOfRealization().intValue()));
            mLayout.findViewById(R.id.realization_empty_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, modelView.getPercentOfRealization().intValue()));

            mLayout.findViewById(R.id.realization_surplus_container).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100 / 2));
            mLayout.findViewById(R.id.realization_surplus_empty_container).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        }else{
            // Above 100 the main pair is fixed at 0 and 100, and the surplus s = min(p - 100, 50)
            // goes to the surplus containers as 50 - s and s. For example, p = 130 gives s = 30
            // and weights 20 and 30, while p = 180 is capped at s = 50, giving 0 and 50.
            mLayout.findViewById(R.id.realization_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
            mLayout.findViewById(R.id.realization_empty_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100));

            Integer surplusValue = Math.min(modelView.getPercentOfRealization().intValue() - 100, 100 / 2);
            mLayout.findViewById(R.id.realization_surplus_container).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100 / 2 - surplusValue));
            mLayout.findViewById(R.id.realization_surplus_empty_container).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, surplusValue));
        }

        // Same weighting as the realization bar, driven by the forecast percent; for example, a
        // forecast of 120% gives a surplus of 20 and surplus weights 30 and 20.
        if (modelView.getPercentOfForecast().intValue() <= 100){
            mLayout.findViewById(R.id.forecast_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100 - modelView.getPercentOfForecast().intValue()));
            mLayout.findViewById(R.id.forecast_empty_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, modelView.getPercentOfForecast().intValue()));

            mLayout.findViewById(R.id.forecast_surplus_container).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100 / 2));
            mLayout.findViewById(R.id.forecast_surplus_empty_container).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        }else{
            mLayout.findViewById(R.id.forecast_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
            mLayout.findViewById(R.id.forecast_empty_view).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100));

            Integer surplusValue = Math.min(modelView.getPercentOfForecast().intValue() - 100, 100 / 2);
            mLayout.findViewById(R.id.forecast_surplus_container).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100 / 2 - surplusValue));
            mLayout.findViewById(R.id.forecast_surplus_empty_container).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, surplusValue));
        }
    }

    private void initListView() {
        // The adapter wraps the current row list; later loads hand it the new list through
        // setContractList.
        mContractRealizationListAdapter = new ContractRealizationDetailsListAdapter(getActivity(), mContractHeaderList);

        mListView = (ListView) mLayout.findViewById(R.id.list_view);
        mListView.setAdapter(mContractRealizationListAdapter);
        mListView.setOnItemClickListener(getOnListViewItemClickListener());

        mListProgressBar.setVisibility(View.INVISIBLE);

        // Starts the first load whenever the view is created, including after recreation.
        startLoader();
    }

    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);
        SearchList searchList = new SearchList();
        // One search field, labelled "Nazwa" and keyed "Item.name"; filter changes are routed to
        // searchViewListener.
        searchList.add(new SearchItem("Nazwa", "Item.name", 0));
        mSearchView.setSearch(searchList);
        mSearchView.setSearchViewListener(searchViewListener);
    }

    @Override
    public void finalizeSearchView() {
        if (mSearchView != null) {
            // Nulling the field makes isSearchViewVisible return false and stops startLoader and
            // searchViewListener from reading search text.
            mSearchView.finalize();
            mSearchView = null;
        }
    }

    private AdapterView.OnItemClickListener getOnListViewItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped row's selection, then reloads the list; the reload does not
                // download data unless a refresh is pending.
                RowContractRealizationObject obj = mContractHeaderList.get(position);
                obj.setSelected(!obj.isSelected());
                startLoader();
            }
        };
    }

    //region Helpers for loader
    private void startLoader() {
        startLoader(null);
    }

    private void startLoader(Bundle loaderArgs)
    {
        // When the search view exists, its current text is stored under "name", replacing any name
        // already in the given args.
        Bundle args = loaderArgs == null ? new Bundle() : loaderArgs;
        if (mSearchView != null) {
            args.putString("name", mSearchView.getSearchTextInput().getText().toString());
        }
        // Destroying first means getLoader finds nothing, so initLoader builds a fresh loader with
        // the new args instead of reusing one with stale args; forceLoad then starts it
        // immediately.
        getLoaderManager().destroyLoader(18);
        Loader loader = getLoaderManager().getLoader(18);
        if (loader == null) {
            getLoaderManager().initLoader(18, args, mLoader).forceLoad();
        }
    }

    private LoaderManager.LoaderCallbacks<ArrayList<RowContractRealizationObject>> mLoader = new LoaderManager.LoaderCallbacks<ArrayList<RowContractRealizationObject>>()
    {
        @Override
        public Loader<ArrayList<RowContractRealizationObject>> onCreateLoader(int id, Bundle bundle)
        {
            // Only the first creation shows the progress bar; later reloads run with it hidden.
            if (mIsFirstLoadList)
            {
                mIsFirstLoadList = false;
                mListProgressBar.setVisibility(View.VISIBLE);
            }

            // Consumes the refresh flag so only this loader downloads data, and loads started
            // afterwards reuse local data.
            boolean shouldDownloadData = mIsRefreshData;
            mIsRefreshData = false;
            return new ContractRealizationDetailsListLoader(getActivity(), bundle, modelListView, shouldDownloadData);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<RowContractRealizationObject>> loader, ArrayList<RowContractRealizationObject> data)
        {
            // The loaded list replaces the backing list, so row positions in the click handler
            // refer to this data. The header is then redrawn from modelView and the progress bar
            // hidden.
            mContractHeaderList = data;
            mContractRealizationListAdapter.setContractList(mContractHeaderList);
            mContractRealizationListAdapter.notifyDataSetInvalidated();
            updateUIComponents();
            mListProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<RowContractRealizationObject>> loader)
        {

        }
    };
    //endregion

    //region Activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes activity results to the search view and ignores whether it handled them;
        // mSearchView must not be null here.
        if (mSearchView.onActivityResult(requestCode, resultCode, data)) { }
    }
    //endregion

    //region Search view show/hide/binding
    @Override
    public void showSearchView() {
        // Both show and hide require the search view to have been created and not yet finalized.
        mSearchView.showSearchView();
    }

    @Override
    public void hideSearchView() {
        mSearchView.hideSearchView();
    }

    @Override
    public boolean isSearchViewVisible() {
        if (mSearchView != null) {
            return mSearchView.isVisible();
        }
        return false;
    }

    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
        @Override
        public void doNotifyFilterChanged() {
            // Ignores filter changes while detached or after the search view is finalized;
            // otherwise reloads with the typed text as the name filter.
            if (getActivity() != null) {
                if (mSearchView != null){
                    Bundle args = new Bundle();
                    args.putString("name", mSearchView.getSearchTextInput().getText().toString());
                    startLoader(args);
                }
            }
        }
    };
    //endregion

    //region Helpers for contract synchronization
    @Override
    public synchronized void didEndDownloadDetailedContractRealization() {
        // Called by the sync manager when the detailed download ends. It does not reload directly
        // but broadcasts CONTRACT_DETAILS_REFRESH, which comes back through
        // didReceiveNotification, where the paused check applies.
        mNotificationHelper.sendNotfification("CONTRACT_DETAILS_REFRESH");
    }
    //endregion

    @Override
    public void didReceiveNotification(String notification) {
        // Both notification names take the same path: refresh now if resumed and attached,
        // otherwise mark the refresh for onResume.
        if (notification.equals("CONTRACT_DETAILS_REFRESH") || notification.equals("SYNCHRONIZATION_DOWNLOAD_FINISHED"))    {
            if (!mIsPaused && isAdded()) {
                refreshActivity();
            } else {
                mShouldBeRefresh = true;
            }
        }
    }

    private void refreshActivity(){
        // The flag must be set before startLoader so that the new loader's onCreateLoader passes
        // true for downloading data.
        mIsRefreshData = true;
        startLoader();
    }
}
