/*
 * Shows the items of the current order in a searchable list that a background loader fills, scoped
 * by the order's guid. Tapping an item opens OrderItemDividerActivity for that item. When that
 * screen returns a sub-item amount, the amount is written into both the displayed list entry and
 * the matching item of mOrder. The selected item's guid is kept in saved state, so a result that
 * arrives after the fragment is recreated can still be matched once the list is reloaded. mOrder
 * must be available before onCreateView, either set through setOrder or supplied by the host
 * during onCreateFragmentView, because startLoader reads its guid.
 */
package pl.selvalor.ksnaviconorders.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.activity.OrderItemDividerActivity;
import pl.selvalor.ksnaviconorders.listadapter.DistributorItemListAdapter;
import pl.selvalor.ksnaviconorders.loader.DistributorItemListLoader;

public class DistributorItemListFragment extends OrderDetailsBaseFragment implements SearchableView {

    private View mListLayout;
    private ListView mListView;
    private DistributorItemListAdapter mDistributorListAdapter;
    /**
     * Holds the tapped item's object reference, which is lost on recreation; the guid field below
     * is the copy that survives in the saved-state bundle.
     */
    private OrderItem mSelectedOrderItem;
    private String mSelectedOrderItemGuid;
    private ArrayList<OrderItem> mItemList;
    private SearchView mSearchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mSelectedOrderItemGuid = savedInstanceState.getString("selectedOrderItemGuid");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedOrderItemGuid", mSelectedOrderItemGuid);
    }

    /**
     * Does a linear scan of the loaded list. It returns null for a null guid, for a list not yet
     * created, or when no entry matches.
     */
    private OrderItem findItemByGuid(String guid) {
        if (guid == null || mItemList == null) return null;
        for (OrderItem item : mItemList) {
            if (guid.equals(item.getGuid())) return item;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Must run before startLoader, because it is where mOrder may be obtained from the hosting
        // activity.
        super.onCreateFragmentView(savedInstanceState);
        mListLayout = inflater.inflate(R.layout.listview_search_layout, container, false);
        initListView();
        startLoader();

        return mListLayout; // We have to return the created layout
    }

    private void initListView() {
        mListView = (ListView) mListLayout.findViewById(R.id.list_view);

        // The adapter starts with an empty list. onLoadFinished later replaces both this field and
        // the adapter's list.
        mItemList = new ArrayList<OrderItem>();
        mDistributorListAdapter = new DistributorItemListAdapter(getActivity(), mItemList);
        mListView.setAdapter(mDistributorListAdapter);
        mListView.setOnItemClickListener(onListViewItemClickListener);
        registerForContextMenu(mListView);
    }

    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
            // The click position indexes mItemList directly. onLoadFinished swaps the field to
            // each new result so that positions refer to the freshly loaded list.
            mSelectedOrderItem = mItemList.get(position);
            mSelectedOrderItemGuid = mSelectedOrderItem.getGuid();
            FragmentActivity activity = getActivity();
            Intent intent = new Intent(activity, OrderItemDividerActivity.class);
            intent.putExtra("orderGuid", mOrder.getGuid());
            intent.putExtra("orderItemGuid", mSelectedOrderItem.getGuid());
            // The result arrives in onActivityResult, which does not check the request code.
            startActivityForResult(intent, 150);
        }
    };

    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);
        SearchList searchList = new SearchList();
        // A single search column is registered, at index 0.
        searchList.add(new SearchItem("NVCItem.name", 0));
        mSearchView.setSearch(searchList);
        mSearchView.setSearchViewListener(searchViewListener);
    }

    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {

        @Override
        public void doNotifyFilterChanged() {
            if (mSearchView == null) return;
            String whereClause = mSearchView.getFullWhereClause();

            Bundle bundle = new Bundle();
            // The order guid is passed along with the filter, so the filtered load stays limited
            // to this order.
            bundle.putString("orderGuid", mOrder.getGuid());
            bundle.putString("whereClause", whereClause);

            startLoader(bundle);
        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<OrderItem>> loader =
            new LoaderManager.LoaderCallbacks<ArrayList<OrderItem>>() {

                @Override
                public Loader<ArrayList<OrderItem>> onCreateLoader(int id, Bundle args) {
                    return new DistributorItemListLoader(getActivity(), args);
                }

                @Override
                public void onLoadFinished(Loader<ArrayList<OrderItem>> loader,
                                           ArrayList<OrderItem> orderItems) {
                    // A null result leaves the previous list and adapter contents in place.
                    if (orderItems != null) {
                        mItemList = orderItems;
                        mDistributorListAdapter.setDistributorItemList(orderItems);
                        mDistributorListAdapter.notifyDataSetInvalidated();
                    }
                }

                @Override
                public void onLoaderReset(Loader<ArrayList<OrderItem>> loader) {
                }
            };

    @Override
    public void finalizeSearchView() {
        // Requires that initSearchView ran first, since mSearchView is dereferenced without a
        // check.
        mSearchView.finalize();
        mSearchView = null;
    }

    @Override
    public void showSearchView() {
        mSearchView.showSearchView();
    }

    @Override
    public void hideSearchView() {
        if (mSearchView != null) {
            mSearchView.hideSearchView();
        }
    }

    @Override
    public boolean isSearchViewVisible() {
        // Requires a search view created by initSearchView; otherwise mSearchView is null here.
        return mSearchView.isVisible();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no intent or no extras are ignored entirely.
        if (data == null || data.getExtras() == null) return;

        int subOrderItemAmount = data.getIntExtra("subOrderItemAmount",
                -1);
        // The default of -1 marks the extra as absent, while 0 is a valid amount. For example, an
        // extra of 3 sets 3 on both objects, and a missing extra gives -1 and changes nothing.
        if (subOrderItemAmount >= 0) {
            // After recreation the object reference is null, so it is recovered from the persisted
            // guid. If the list has not been reloaded yet, this stays null and only the mOrder
            // copy is updated.
            if (mSelectedOrderItem == null) {
                mSelectedOrderItem = findItemByGuid(mSelectedOrderItemGuid);
            }
            if (mSelectedOrderItem != null) {
                mSelectedOrderItem.setSubItemAmount(subOrderItemAmount);
            }
            mDistributorListAdapter.notifyDataSetInvalidated();
            if (mOrder != null) {
                OrderItem orderItem;
                // The order's own item is updated separately, so mOrder carries the new amount
                // whatever the displayed list holds.
                orderItem = mOrder.getOrderItemByGuid(mSelectedOrderItemGuid);
                if (orderItem != null) {
                    orderItem.setSubItemAmount(subOrderItemAmount);
                }
            }
        }
    }

    private void startLoader() {
        Bundle args = new Bundle();
        // Only the order guid is passed, so refreshFragment reloads without any search where
        // clause that was active.
        args.putString("orderGuid", mOrder.getGuid());
        startLoader(args);
    }

    private void startLoader(Bundle args) {
        // Destroying first makes the following getLoader check find nothing, so initLoader always
        // builds a new loader with the new args instead of reusing one created with old args.
        getLoaderManager().destroyLoader(LoaderType.DISTRIBUTOR_ITEM_LIST_FRAGMENT);
        if (getLoaderManager().<ArrayList<OrderItem>>getLoader(LoaderType.DISTRIBUTOR_ITEM_LIST_FRAGMENT) == null) {
            getLoaderManager().initLoader(LoaderType.DISTRIBUTOR_ITEM_LIST_FRAGMENT, args, loader)
                    .forceLoad();
        }
    }

    public void refreshFragment() {
        startLoader();
    }
}
