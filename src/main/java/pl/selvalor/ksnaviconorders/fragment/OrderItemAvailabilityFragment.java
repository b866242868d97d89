/*
 * Shows the order's items against the product availability of suppliers that cooperate with the
 * order's client, in an expandable list. initUi collects the suppliers from client-supplier
 * relations. refreshAvailabilityList then queries availability for them, moves suppliers that have
 * data to the front, and rebuilds the adapter. onSyncFinish re-queries, writes each record back
 * through the DAO, and rebuilds the adapter. Search filters mOrder.getOrderItems() in memory and
 * swaps the adapter's item list rather than reloading. onCreateView here does not call
 * onCreateFragmentView, so mOrder must already be set through setOrder.
 */
package pl.selvalor.ksnaviconorders.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.ProductAvailabilityDAO;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.ProductAvailability;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconcommon.sync.SyncListener;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.list.OrderItemSearchView;
import pl.selvalor.ksnaviconorders.listadapter.AvailabilityListAdapter;

public class OrderItemAvailabilityFragment extends OrderDetailsBaseFragment implements SyncListener,
        SearchableView {

    private View mListLayout;
    private ExpandableListView mExpandableListView;
    private AvailabilityListAdapter mExpandableListAdapter;
    private ArrayList<Supplier> mSupplierList;
    private ArrayList<ProductAvailability> mProductAvailability;
    private SearchView mSearchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mListLayout = inflater.inflate(R.layout.fragment_availability, container, false);
        initUi();

        return mListLayout; // We have to return the created layout
    }


    private void initUi() {
        ClientSupplierRelationDAO relationDAO = new ClientSupplierRelationDAO();

        ArrayList<ClientSupplierRelation> myCooperatingCustomers = relationDAO
                .getCooperatingCustomers(mOrder.getClientGuid(), false);
        mProductAvailability = new ArrayList<ProductAvailability>();
        mSupplierList = new ArrayList<Supplier>();

        // This is basically list of my cooperating suppliers with current client
        for (int i = 0; i < myCooperatingCustomers.size(); i++) {
            // Takes the supplier from each relation in order, giving the base supplier list before
            // sorting.
            Supplier supplier = myCooperatingCustomers.get(i).getSupplier();
            mSupplierList.add(supplier);
        }


        refreshAvailabilityList();
    }

    private void refreshAvailabilityList() {
        ProductAvailabilityDAO availabilityDAO = new ProductAvailabilityDAO();
        // Replaces the availability list with records for this client limited to the given
        // suppliers.
        mProductAvailability = availabilityDAO
                .getProductAvailabilityByClientGuid(mOrder.getClientGuid(), mSupplierList);

        // Must follow the query, because the ordering is derived from the freshly loaded
        // availability records.
        sortSupplierList();

        mExpandableListView = (ExpandableListView) mListLayout.findViewById(R.id.list_view);
        // Uses the adapter constructor without availability data when nothing was found, and the
        // one taking the records otherwise.
        if (mProductAvailability.size() == 0) {
            mExpandableListAdapter = new AvailabilityListAdapter(mOrder.getOrderItems(),
                    mSupplierList, getActivity());
            mExpandableListView.setAdapter(mExpandableListAdapter);
        } else {
            mExpandableListAdapter = new AvailabilityListAdapter(getActivity(),
                    mOrder.getOrderItems(), mSupplierList, mProductAvailability);
            mExpandableListView.setAdapter(mExpandableListAdapter);
        }
    }

    /**
     * Sort suppliers list: suppliers with availability data first, then the remaining ones.
     */
    private void sortSupplierList() {
        // The map is used only to skip repeated supplier guids. Example: records for suppliers B,
        // A, B with mSupplierList [A, C, B] give [B, A] from the first loop, and the second loop
        // appends C, producing [B, A, C].
        Map<String, Supplier> supplierMap = new HashMap<String, Supplier>();
        List<Supplier> orderedSupplierList = new ArrayList<Supplier>();
        String guid;
        for (ProductAvailability availability : mProductAvailability) {
            guid = availability.getSupplierGuid();
            if (!supplierMap.containsKey(guid)) {
                supplierMap.put(guid, availability.getSupplier());
                // Suppliers in the front part are the objects from the availability records, not
                // those from mSupplierList.
                orderedSupplierList.add(availability.getSupplier());
            }
        }

        for (Supplier supplier : mSupplierList) {
            // This membership test relies on Supplier equality between the two sources.
            if (!orderedSupplierList.contains(supplier)) {
                orderedSupplierList.add(supplier);
            }
        }
        // Updated in place, so the field keeps the same list instance.
        mSupplierList.clear();
        mSupplierList.addAll(orderedSupplierList);
    }

    @Override
    public void onSyncFinish() {
        ProductAvailabilityDAO availabilityDAO = new ProductAvailabilityDAO();
        // Requires that onCreateView already ran, since mExpandableListView is used below.
        // Supplier order from the last sort is kept because no re-sort happens here.
        mProductAvailability = availabilityDAO.getProductAvailabilityByClientGuid(mOrder
                .getClientGuid(), mSupplierList);

        for (int i = 0; i < mProductAvailability.size(); i++) {
            availabilityDAO.updateObject(mProductAvailability.get(i));
        }

        mExpandableListAdapter = new AvailabilityListAdapter(getActivity(), mOrder.getOrderItems(),
                mSupplierList, mProductAvailability);
        mExpandableListView.setAdapter(mExpandableListAdapter);
    }

    @Override
    public void onSyncError() {
    }

    @Override
    public void initSearchView() {
        mSearchView = new OrderItemSearchView(this);
        ((OrderItemSearchView) mSearchView).setSearchList(mOrder.getOrderItems());
        mSearchView.setSearchViewListener(searchViewListener);
        mSearchView.getSearchTextInput().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // hide search view on search confirm
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    hideSearchView();
                }
                return false;
            }
        });
    }

    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
        @Override
        public void doNotifyFilterChanged() {
            if (mSearchView instanceof OrderItemSearchView) {
                // Filtering is done by the search view over the items given in initSearchView, and
                // the result replaces the adapter's item list without any database query.
                ArrayList<OrderItem> orderItems = ((OrderItemSearchView) mSearchView)
                        .getFilteredList();
                mExpandableListAdapter.setmOrderItemList(orderItems);
                mExpandableListAdapter.notifyDataSetInvalidated();

            }
        }
    };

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
        return mSearchView.isVisible();
    }

    @Override
    public void finalizeSearchView() {
        if (mSearchView != null) {
            // The view is hidden before it is finalized. The null check makes repeated calls do
            // nothing.
            mSearchView.hideSearchView();
            mSearchView.finalize();
            mSearchView = null;
        }
    }

    public void refreshFragment() {
        refreshAvailabilityList();
    }
}
