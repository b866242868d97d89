/*
 * Shows the suppliers related to one client. The relation flagged as preferable is shown in its
 * own row above a list of the others. onCreate reads the client and order guids from the intent
 * extras, builds the views and starts a loader keyed by the client guid. When the load finishes, a
 * leading preferable relation is moved out of the result into the main supplier row, and the rest
 * is shared by the adapter and the click handlers. From here the user can search, open supplier
 * details, mark a relation as preferred through the long-press menu, or add a supplier. After a
 * supplier is added, the user can also make it the order's supplier and return that choice to the
 * caller.
 */
package pl.selvalor.ksnaviconorders.activity;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.listadapter.OrderRelatedSuppliersListAdapter;
import pl.selvalor.ksnaviconorders.loader.OrderRelatedSuppliersListLoader;

public class OrderRelatedSuppliersActivity extends NaviconCommonActivity implements SearchableView {

    private static final int MENU_ACTION_SEARCH = 11;
    private static final int CONTEXT_MENU_ACTION_SET_AS_PREF = 1;
    private SearchView mSearchView;

    private String mClientGuid;

    private View mMainSupplierRow;
    private View mMainSupplierSeparator;
    private ListView mListView;
    private OrderRelatedSuppliersListAdapter mOrderRelatedSuppliersListAdapter;
    /**
     * Replaced wholesale by each load result and handed to the adapter as the same object, so list
     * positions here match the rows on screen.
     */
    private ArrayList<ClientSupplierRelation> mClientSupplierRelationList = new ArrayList<>();
    /**
     * Set in onCreateContextMenu and read when the context item is chosen; it keeps its value
     * until the next long press.
     */
    private ClientSupplierRelation mSelectedRelation;
    /**
     * Set only when the first loaded relation is preferable; a later load without one hides the
     * row but leaves this value unchanged.
     */
    private Customer mMainSupplier;
    /**
     * Holds the guid returned by the add-supplier screen until the user answers the
     * change-supplier dialog.
     */
    private String mNewSupplierGuid;
    private String mOrderGuid;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mSyncDrawerOptionEnable = false;
        super.onCreate(savedInstanceState, getString(R.string.actionbar_name_order_related_suppliers));
        getLayoutInflater().inflate(R.layout.activity_order_related_suppliers, drawerHeader);

        // Must run before initUiComponents, whose final startLoader call copies mClientGuid into
        // the loader arguments. Without extras, both guids stay null.
        initData();
        initUiComponents();
    }


    private void initData() {
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            mClientGuid = arguments.getString("clientGuid");
            mOrderGuid = arguments.getString("orderGuid");
        }
    }

    private void initUiComponents() {
        ActivityHelper.setTextViewText(this, R.id.main_supplier_separator, R.id.titleTextView,
                getResources().getString(R.string.separator_main_supplier));
        mMainSupplierSeparator = findViewById(R.id.main_supplier_separator);
        mMainSupplierRow = findViewById(R.id.main_supplier);
        // The main supplier row and separator start in their layout state; initMainSupplier shows
        // or hides them after each load.
        initAdditionalSuppliersView();

        initSearchView();
        initFloatingAcitonButton();
        startLoader();
    }

    private void initAdditionalSuppliersView() {
        ActivityHelper.setTextViewText(this, R.id.additional_suppliers_list_separator, R.id.titleTextView,
                getResources().getString(R.string.separator_additional_suppliers));

        initListView();
    }


    private void initListView() {
        mListView = (ListView) findViewById(R.id.suppliers_list_view);
        mOrderRelatedSuppliersListAdapter = new OrderRelatedSuppliersListAdapter(
                this, mClientSupplierRelationList);
        mListView.setAdapter(mOrderRelatedSuppliersListAdapter);
        mListView.setOnItemClickListener(onListViewItemClickListener);
        // Registering the list makes a long press call onCreateContextMenu with
        // AdapterContextMenuInfo for the pressed row.
        registerForContextMenu(mListView);
    }


    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the list after the main supplier was removed from it, so it
            // matches the adapter's rows.
            ClientSupplierRelation clientSupplierRelation = mClientSupplierRelationList.get(position);
            String supplierGuid = clientSupplierRelation.getSupplierGuid();
            NaviconActivityManager.getInstance().showSupplierDetails(
                    OrderRelatedSuppliersActivity.this, supplierGuid);
        }
    };


    private void initFloatingAcitonButton() {
        FloatingActionButton addSuppliersButton = (FloatingActionButton)findViewById(R.id.addSuppliersButton);
        addSuppliersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RightDAO rightDAO = new RightDAO();
                // A null right means the user lacks the "CLTSUPCRT" right: a message dialog is
                // shown and the supplier list is not opened.
                if (rightDAO.getRighByShortcut("CLTSUPCRT") == null) {
                    DialogHelper.showDialogOk(OrderRelatedSuppliersActivity.this, "",
                            getString(R.string.dialog_update_client_supplier_relation_no_rights));
                    return;
                }

                // Whatever this screen sends back is handled in onActivityResult through the
                // "refresh" and "supplierGuid" extras.
                NaviconActivityManager.getInstance().showSuppliersWithNoRelationsList(
                        OrderRelatedSuppliersActivity.this, mClientGuid);
            }
        });
    }

    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {

        @Override
        public void doNotifyFilterChanged() {
            // The filter is passed as "whereClause"; startLoader adds the client guid to the same
            // bundle, so searches stay limited to this client.
            String fullWhereClause = mSearchView.getFullWhereClause();
            Bundle bundle = new Bundle();
            bundle.putString("whereClause", fullWhereClause);
            startLoader(bundle);
        }
    };

    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);
        SearchList searchList = new SearchList();
        // The searchable fields are name and nameExt, registered with the indices 0 and 1.
        searchList.add(new SearchItem("name", 0));
        searchList.add(new SearchItem("nameExt", 1));
        mSearchView.setSearch(searchList);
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



    private void startLoader() {
        // Loads without a filter: the loader arguments hold only the client guid.
        startLoader(null);
    }

    private void startLoader(Bundle bundle) {
        // Every load, filtered or not, goes through this single loader id.
        final int LOADER_ID = 1;

        // A fresh bundle is created so the client guid can be added even when no filter is given.
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putString("clientGuid", mClientGuid);

        Loader loader = getLoaderManager().getLoader(LOADER_ID);

        // restartLoader discards the existing loader, so onCreateLoader runs again with the new
        // bundle; initLoader would reuse an existing loader with its old arguments. forceLoad
        // starts the load at once in both cases.
        if (loader != null) {
            getLoaderManager().restartLoader(LOADER_ID, bundle, this.loader).forceLoad();
        } else {
            getLoaderManager().initLoader(LOADER_ID, bundle, this.loader).forceLoad();
        }
    }


    private LoaderManager.LoaderCallbacks<ArrayList<ClientSupplierRelation>> loader = new LoaderManager.LoaderCallbacks<ArrayList<ClientSupplierRelation>>() {

        @Override
        public Loader<ArrayList<ClientSupplierRelation>> onCreateLoader(int id, Bundle bundle) {
            return new OrderRelatedSuppliersListLoader(OrderRelatedSuppliersActivity.this, bundle);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<ClientSupplierRelation>> loader,
                                   ArrayList<ClientSupplierRelation> data) {
            // Must run before the list is shared, because it removes the preferable entry at index
            // 0 from this same list. For example, [A preferable, B, C] makes A the main supplier
            // and leaves [B, C] for the adapter and the click handlers.
            initMainSupplier(data);
            mClientSupplierRelationList = data;
            mOrderRelatedSuppliersListAdapter.setClientSupplierRelationList(data);
            // Invalidating makes the list view redraw from the newly set data.
            mOrderRelatedSuppliersListAdapter.notifyDataSetInvalidated();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<ClientSupplierRelation>> loader) {
        }
    };


    private void initMainSupplier(ArrayList<ClientSupplierRelation> clientSupplierRelations) {
        // An empty or null result hides the main supplier row and its separator.
        if (clientSupplierRelations == null || clientSupplierRelations.size() <= 0) {
            setMainSupplierComponentIsVisible(false);
            return;
        }

        ClientSupplierRelation clientSupplierRelation = clientSupplierRelations.get(0);
        // Only the first entry is examined; a preferable relation at any other index stays in the
        // list as an ordinary row.
        if (!clientSupplierRelation.isPreferable()) {
            setMainSupplierComponentIsVisible(false);
            return;
        }

        mMainSupplier = clientSupplierRelation.getSupplier();
        clientSupplierRelations.remove(0);

        fillMainSupplierComponents();
        setMainSupplierComponentIsVisible(true);
    }

    private void fillMainSupplierComponents() {
        fillNameComponent();
        fillAddressComponent();
        fillTerritorialCodeComponent();
        // The listener reads mMainSupplier when clicked, so it opens whichever supplier the latest
        // load put there.
        mMainSupplierRow.setOnClickListener(onMainSupplierClickListener);
    }

    private void setMainSupplierComponentIsVisible(boolean isVisible) {
        if (isVisible) {
            mMainSupplierRow.setVisibility(View.VISIBLE);
            mMainSupplierSeparator.setVisibility(View.VISIBLE);
        } else {
            mMainSupplierRow.setVisibility(View.GONE);
            mMainSupplierSeparator.setVisibility(View.GONE);
        }
    }

    private void fillNameComponent() {
        String fullName = mMainSupplier.getFullName();
        ((TextView) mMainSupplierRow.findViewById(R.id.supplier_name)).setText(fullName);
    }

    private void fillAddressComponent() {
        Address address = mMainSupplier.getAddress();
        // Null or empty parts become "" so the text never shows "null". For example, zip "12-345",
        // city "Town", no street and no flat give "12-345 Town,  ".
        String zipCode = TextUtils.isEmpty(address.getZipCode()) ? "" : address.getZipCode();
        String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
        String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
        String flatNumber = TextUtils.isEmpty(address.getFlatNumber()) ? "" : address.getFlatNumber();

        String fullAddress = String.format("%s %s, %s %s", zipCode, city, street, flatNumber);
        ((TextView) mMainSupplierRow.findViewById(R.id.supplier_address)).setText(fullAddress);
    }

    private void fillTerritorialCodeComponent() {
        String dictionaryEntry = mMainSupplier.getTerritorialDivisionDictionary().getDictionaryEntry();
        ((TextView) mMainSupplierRow.findViewById(R.id.supplier_city_code)).setText(dictionaryEntry);
    }


    private View.OnClickListener onMainSupplierClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NaviconActivityManager.getInstance().showSupplierDetails(
                    OrderRelatedSuppliersActivity.this, mMainSupplier.getGuid());
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addItemToMenu(menu, MENU_ACTION_SEARCH, R.drawable.ic_search, R.string.search);
        // The search item is added before the base class adds its own menu entries.
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The search item opens the search view, and the base handler still runs for it.
        if (itemId == MENU_ACTION_SEARCH) {
            showSearchView();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.suppliers_list_view) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // The adapter's item id, cast to int, is used as the index into
            // mClientSupplierRelationList.
            long contextMenuItemPosition = info.id;
            mSelectedRelation = mClientSupplierRelationList.get((int) contextMenuItemPosition);
        }

        // The set-as-main entry is added for any view that gets a context menu; only the list is
        // registered for one.
        menu.add(Menu.NONE, CONTEXT_MENU_ACTION_SET_AS_PREF, Menu.NONE, R.string.dialog_set_supplier_as_main_supplier);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == CONTEXT_MENU_ACTION_SET_AS_PREF) {
            updatePreferedSupplier();
        }

        // Returns true for every item, so selections are consumed here and never reach the base
        // class.
        return true;
    }

    private void updatePreferedSupplier() {
        ClientSupplierRelationDAO clientSupplierRelationDAO = new ClientSupplierRelationDAO();
        // The change is stored first, then the reload rebuilds the main row and the list from the
        // stored relations.
        clientSupplierRelationDAO.updatePreferedSupplier(mSelectedRelation);
        startLoader();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are ignored; only a true "refresh" extra triggers the reload
        // and the dialog.
        if (data != null && data.getExtras() != null) {
            boolean needsRreshData = data.getBooleanExtra("refresh", false);
            if (needsRreshData) {
                // The reload starts before the question is asked, so the list is refreshed
                // whatever the user answers.
                startLoader();

                mNewSupplierGuid = data.getStringExtra("supplierGuid");

                String orderTitle = getString(R.string.order);
                String dialogQuestion = getString(R.string.dialog_ask_change_main_supplier);
                DialogInterface.OnClickListener positiveButton = onDialogButtonYesClickListener;
                DialogInterface.OnClickListener negativeButton = onDialogButtonNoClickListener;
                DialogHelper.createDialogYesNo(this, orderTitle,
                        dialogQuestion, false, positiveButton, negativeButton).show();
            }
        }
    }


    private DialogInterface.OnClickListener onDialogButtonYesClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            OrderDAO orderDAO = new OrderDAO();
            // The order is looked up by the guid from this activity's intent and saved with the
            // newly added supplier. The activity then finishes, returning "refresh" and the new
            // supplier guid to its caller.
            Order order = orderDAO.getOrderByGuid(mOrderGuid);
            order.setSupplierGuid(mNewSupplierGuid);
            orderDAO.updateObject(order);
            Intent intent = new Intent();
            intent.putExtra("refresh", true);
            intent.putExtra("supplierGuid", mNewSupplierGuid);
            ActivityHelper.doFinishActivityWithResultOk(OrderRelatedSuppliersActivity.this, intent);
        }
    };


    private DialogInterface.OnClickListener onDialogButtonNoClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining only closes the dialog; the activity stays open with the list already
            // reloaded.
            dialog.dismiss();
        }
    };


    @Override
    public void onBackPressed() {
        // Back first closes an open search view; only a second press reaches the base behaviour.
        if (isSearchViewVisible()) {
            hideSearchView();
            return;
        }

        super.onBackPressed();
    }
}
