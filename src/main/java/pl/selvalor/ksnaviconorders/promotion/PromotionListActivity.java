package pl.selvalor.ksnaviconorders.promotion;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.list.PromotionSearchView;

/**
 * Promotions that can be added to the order (extras customerGuid, supplierGuid, orderGuid). A
 * promotion whose entry conditions are met opens its products; the saved promotion goes back to
 * the order with promotionGuid and promotionName.
 */
public class PromotionListActivity extends NaviconCommonActivity implements SearchableView {

    private static final int MENU_ACTION_SEARCH = 11;
    private static final int LOADER_ID = 1;

    private String mCustomerGuid;
    private String mSupplierGuid;
    private String mOrderGuid;

    private ListView mListView;
    private PromotionListAdapter mAdapter;
    private PromotionSearchView mSearchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSyncDrawerOptionEnable = false;
        super.onCreate(savedInstanceState, getString(R.string.dialog_name_promotions));
        getLayoutInflater().inflate(R.layout.activity_promotion_list, drawerHeader);

        initData();
        initUiComponents();
    }

    private void initData() {
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            mCustomerGuid = arguments.getString(PromotionListLoader.CUSTOMER_GUID);
            mSupplierGuid = arguments.getString(PromotionListLoader.SUPPLIER_GUID);
            mOrderGuid = arguments.getString(PromotionListLoader.ORDER_GUID);
        }
    }

    private void initUiComponents() {
        mListView = (ListView) findViewById(R.id.list_view);
        mAdapter = new PromotionListAdapter(this, new ArrayList<PromotionHeader>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(onListViewItemClickListener);

        initSearchView();
        startLoader();
    }

    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PromotionHeader promotionHeader = (PromotionHeader) mAdapter.getItem(position);
            // A promotion whose entry conditions are not met cannot be added to the order.
            if (!promotionHeader.isPrefilled()) {
                DialogHelper.showDialogOk(PromotionListActivity.this, promotionHeader.getName(),
                        getString(R.string.promotion_save_not_valid));
                return;
            }
            Intent intent = new Intent(PromotionListActivity.this, PromotionProductListActivity.class);
            intent.putExtra("promotionGuid", promotionHeader.getGuid());
            intent.putExtra("orderGuid", mOrderGuid);
            startActivityForResult(intent, ActivityRequestCode.PROMOTION_ITEM_LIST_ACTIVITY);
        }
    };

    private void startLoader() {
        Bundle bundle = new Bundle();
        bundle.putString(PromotionListLoader.CUSTOMER_GUID, mCustomerGuid);
        bundle.putString(PromotionListLoader.SUPPLIER_GUID, mSupplierGuid);
        bundle.putString(PromotionListLoader.ORDER_GUID, mOrderGuid);

        if (getLoaderManager().getLoader(LOADER_ID) != null) {
            getLoaderManager().restartLoader(LOADER_ID, bundle, this.loader).forceLoad();
        } else {
            getLoaderManager().initLoader(LOADER_ID, bundle, this.loader).forceLoad();
        }
    }

    private LoaderManager.LoaderCallbacks<ArrayList<PromotionHeader>> loader = new LoaderManager.LoaderCallbacks<ArrayList<PromotionHeader>>() {

        @Override
        public Loader<ArrayList<PromotionHeader>> onCreateLoader(int id, Bundle bundle) {
            return new PromotionListLoader(PromotionListActivity.this, bundle);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<PromotionHeader>> loader, ArrayList<PromotionHeader> data) {
            if (mSearchView != null) {
                mSearchView.setSearchList(data);
                data = mSearchView.getFilteredList();
            }
            mAdapter.setPromotionHeaderList(data);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<PromotionHeader>> loader) {
        }
    };

    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {

        @Override
        public void doNotifyFilterChanged() {
            mAdapter.setPromotionHeaderList(mSearchView.getFilteredList());
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void initSearchView() {
        mSearchView = new PromotionSearchView(this);
        mSearchView.setSearchList(new ArrayList<PromotionHeader>());
        mSearchView.setSearchViewListener(searchViewListener);
    }

    @Override
    public void finalizeSearchView() {
        mSearchView = null;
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
        return mSearchView.isVisible();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ACTION_SEARCH) {
            showSearchView();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The promotion saved on the products screen goes back to the order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ActivityRequestCode.PROMOTION_ITEM_LIST_ACTIVITY && resultCode == RESULT_OK) {
            ActivityHelper.doFinishActivityWithResultOk(this, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (isSearchViewVisible()) {
            hideSearchView();
            return;
        }
        super.onBackPressed();
    }
}
