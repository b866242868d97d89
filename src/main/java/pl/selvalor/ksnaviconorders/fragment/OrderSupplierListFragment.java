/*
 * Lists the orders that OrderDAO.getSubOrdersWithEmpty returns for the current order. The list is
 * loaded synchronously when the view is built, and reloaded through a background loader on each
 * search change or refresh. The adapter receives the current order's supplier guid as the selected
 * one, and a flag that is true whenever the order's status code is anything other than "open".
 * Search covers six client fields, and the resulting where clause is passed to the loader together
 * with the parent order's guid.
 */
package pl.selvalor.ksnaviconorders.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.listadapter.OrderSupplierListAdapter;
import pl.selvalor.ksnaviconorders.loader.OrderSupplierListLoader;

public class OrderSupplierListFragment extends OrderDetailsBaseFragment implements SearchableView {

    private OrderSupplierListAdapter mOrderSupplierListAdapter;
    private ListView mListView;
    private SearchView mSearchView;
    /**
     * Starts empty. It is replaced when the view is created and again on every finished load.
     */
    private ArrayList<Order> mOrderList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listview_search_layout, container, false);
        initListView(rootView);
        return rootView;
    }

    private void initListView(View rootView) {
        mListView = (ListView) rootView.findViewById(R.id.list_view);

        OrderDAO orderDAO = new OrderDAO();

        // Casting null to OrderItem selects the getSubOrdersWithEmpty overload that takes an
        // OrderItem.
        mOrderList = orderDAO.getSubOrdersWithEmpty(mOrder, (OrderItem) null);

        String selectedSupplierGuid = mOrder.getSupplierGuid();

        // The status code must be non-null, since equals is called on it.
        boolean isOpen = mOrder.getStatusCode().equals("open");

        // The last argument is true for every status except "open".
        mOrderSupplierListAdapter = new OrderSupplierListAdapter(getActivity(), mOrderList, selectedSupplierGuid, !isOpen);
        mListView.setAdapter(mOrderSupplierListAdapter);
    }

    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);
        SearchList searchList = new SearchList();
        // Columns are registered with indices 0 to 5 in this order.
        searchList.add(new SearchItem("client_name", 0));
        searchList.add(new SearchItem("client_nameExt", 1));
        searchList.add(new SearchItem("clientStreet", 2));
        searchList.add(new SearchItem("clientCity", 3));
        searchList.add(new SearchItem("clientBuildingNumber", 4));
        searchList.add(new SearchItem("clientZipCode", 5));

        mSearchView.setSearch(searchList);
        mSearchView.setSearchViewListener(searchViewListener);
    }

    private SearchView.SearchViewListener searchViewListener =
            new SearchView.SearchViewListener() {
                @Override
                public void doNotifyFilterChanged() {
                    if (mSearchView == null) return;
                    String whereClause = mSearchView.getFullWhereClause();

                    startLoader(getLoaderBundle(whereClause));
                }
            };

    private void startLoader(Bundle bundle) {
        // Destroying first means getLoader returns null, so a fresh loader is always created with
        // the given bundle.
        getLoaderManager().destroyLoader(LoaderType.ORDER_SUPPLIER_LIST_FRAGMENT);

        if (getLoaderManager().getLoader(LoaderType.ORDER_SUPPLIER_LIST_FRAGMENT) == null) {
            getLoaderManager()
                    .initLoader(LoaderType.ORDER_SUPPLIER_LIST_FRAGMENT, bundle, loader).forceLoad();
        }
    }

    private Bundle getLoaderBundle(String selectFilterClause) {
        Bundle bundle = new Bundle();
        // A null or empty filter leaves the whereClause key out. Since refreshFragment passes
        // null, a refresh drops any active search filter.
        if (!TextUtils.isEmpty(selectFilterClause)) {
            bundle.putString("whereClause", selectFilterClause);
        }
        bundle.putString("parentOrder", mOrder.getGuid());
        return bundle;
    }

    private LoaderManager.LoaderCallbacks<ArrayList<Order>> loader =
            new LoaderManager.LoaderCallbacks<ArrayList<Order>>() {

                @Override
                public Loader<ArrayList<Order>> onCreateLoader(int id, Bundle args) {
                    return new OrderSupplierListLoader(getActivity(), args);
                }

                @Override
                public void onLoadFinished(Loader<ArrayList<Order>> loader, ArrayList<Order> orderList) {
                    // Both the field and the adapter's data are replaced with the loader's list.
                    mOrderList = orderList;
                    mOrderSupplierListAdapter.setOrders(orderList);
                    mOrderSupplierListAdapter.notifyDataSetInvalidated();
                }

                @Override
                public void onLoaderReset(Loader<ArrayList<Order>> loader) {
                }
            };

    @Override
    public void finalizeSearchView() {
        // Only the reference is cleared. showSearchView and isSearchViewVisible then require
        // initSearchView again before use.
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
        // Requires a search view created by initSearchView, since mSearchView is dereferenced
        // without a check.
        return mSearchView.isVisible();
    }

    public void refreshFragment(){
        startLoader(getLoaderBundle(null));
    }
}
