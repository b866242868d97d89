/*
 * Shows one of three lists for a customer (addresses, categories or contacts), chosen by the
 * "listType" intent extra, for the customer given in the "customerGuid" extra. onCreate reads the
 * type and starts the matching background loader. That loader's callback stores its result in the
 * shared mDataArray and rebuilds the list adapter. All three loaders use loader id 0, so only one
 * is active at a time. On the categories list, a menu action asks the sync service to download
 * categories, and either sync outcome reloads the list.
 */
package pl.selvalor.ksnaviconfiles.activity;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.sync.SyncListener;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.listadapter.AddressListAdapter;
import pl.selvalor.ksnaviconfiles.listadapter.CategoryListAdapter;
import pl.selvalor.ksnaviconfiles.listadapter.ContactListAdapter;
import pl.selvalor.ksnaviconfiles.loader.AddressListLoader;
import pl.selvalor.ksnaviconfiles.loader.CategoriesListLoader;
import pl.selvalor.ksnaviconfiles.loader.ContactsListLoader;
import pl.selvalor.ksnaviconfiles.model.CategoryObject;

public class CustomerRelationListActivity extends NaviconCommonActivity implements SyncListener {

    /**
     * Menu item id for the category download action, which is added only when the list shows
     * categories.
     */
    private static final int DOWNLOAD_DATA = 1;

    /**
     * Holds a ListType constant; onCreate overwrites it from the extras before anything reads it,
     * so the initial 1 is never used.
     */
    private int listType = 1;

    private String mCustomerGuid;
    /**
     * Result of the loader that finished last. Only the loader for listType is started, so its
     * element type matches listType, which the casts in getListAdapter depend on. It stays null
     * until the first load finishes.
     */
    private ArrayList<?> mDataArray;

    /**
     * Each of the three callback sets builds its own loader from the bundle carrying the customer
     * GUID. On completion it replaces mDataArray and rebuilds the adapter.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<Contact>> contactLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Contact>>() {

        @Override
        public Loader<ArrayList<Contact>> onCreateLoader(int id, Bundle args) {
            return new ContactsListLoader(CustomerRelationListActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Contact>> loader, ArrayList<Contact> data) {
            mDataArray = data;
            initListView();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Contact>> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<Address>> addressLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Address>>() {

        @Override
        public Loader<ArrayList<Address>> onCreateLoader(int id, Bundle args) {
            return new AddressListLoader(CustomerRelationListActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Address>> loader, ArrayList<Address> data) {
            mDataArray = data;
            initListView();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Address>> loader) {

        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<CategoryObject>> categoryLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<CategoryObject>>() {

        @Override
        public Loader<ArrayList<CategoryObject>> onCreateLoader(int id, Bundle args) {
            return new CategoriesListLoader(CustomerRelationListActivity.this, args);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<CategoryObject>> loader, ArrayList<CategoryObject> data) {
            mDataArray = data;
            initListView();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<CategoryObject>> loader) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate because getActivityName, evaluated as that call's argument,
        // picks the title from listType.
        listType = getListTypeFromExtras();

        super.onCreate(savedInstanceState, getActivityName());
        // Inflates the list layout into the drawer content area, so R.id.list_view exists when
        // initListView looks it up.
        getLayoutInflater().inflate(R.layout.listview_simple_layout, drawerHeader);

        initExtraParams();
        initUiComponents();

        // Loading is asynchronous, so on a fresh instance the initListView call just after finds
        // mDataArray still null and does nothing. The list is filled later from onLoadFinished.
        initData();
        initListView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the categories list gets the download action.
        if (listType == ListType.LIST_TYPE_CATEGORIES) {
            addItemToMenuToGroupAndShowAsAction(menu, DOWNLOAD_DATA, R.drawable.ic_download, R.string.action_download_categories, 0, 0);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case DOWNLOAD_DATA:
                // Passes this activity as the sync listener, so onSyncFinish or onSyncError
                // follows and reloads the categories.
                NaviconApplication.getInstance().getSync(getApplicationContext()).getCategoriesForCustomerGuid(this, mCustomerGuid);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns LIST_TYPE_UNKNOWN (0) when the extra is absent. For that value no loader starts and
     * the title falls back to the unknown string.
     */
    private int getListTypeFromExtras() {
        Bundle extras = getIntent().getExtras();

        if (extras.containsKey("listType")) {
            return extras.getInt("listType");
        }

        return ListType.LIST_TYPE_UNKNOWN;
    }

    private String getActivityName() {
        switch (listType) {
            case ListType.LIST_TYPE_ADDRESS:
                return getString(R.string.list_title_address);
            case ListType.LIST_TYPE_CATEGORIES:
                return getString(R.string.list_title_categories);
            case ListType.LIST_TYPE_CONTACTS:
                return getString(R.string.list_title_contacts);
            default:
                return getString(R.string.list_title_unknown);
        }
    }

    /**
     * Returns null for LIST_TYPE_UNKNOWN, which leaves the ListView without an adapter. For
     * example, listType 2 wraps mDataArray as CategoryObject items in a CategoryListAdapter.
     */
    private ListAdapter getListAdapter() {
        if (listType == ListType.LIST_TYPE_ADDRESS) {
            return new AddressListAdapter(this, (ArrayList<Address>) mDataArray);
        } else if (listType == ListType.LIST_TYPE_CATEGORIES) {
            return new CategoryListAdapter(this, (ArrayList<CategoryObject>) mDataArray);
        } else if (listType == ListType.LIST_TYPE_CONTACTS) {
            return new ContactListAdapter(this, (ArrayList<Contact>) mDataArray);
        }

        return null;
    }

    /**
     * Sets the action bar subtitle from "activitySubtitle" only when that extra is non-empty. A
     * missing bundle or an empty string leaves the subtitle as it was.
     */
    private void initUiComponents() {
        String subtitle = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            subtitle = extras.getString("activitySubtitle", null);
        }

        if (!TextUtils.isEmpty(subtitle)) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    private void initExtraParams() {
        Bundle extras = getIntent().getExtras();

        mCustomerGuid = extras.getString("customerGuid");
    }

    /**
     * At most one branch matches, since listType holds a single value.
     */
    private void initData() {
        if (listType == ListType.LIST_TYPE_ADDRESS) {
            startAddressLoader();
        }

        if (listType == ListType.LIST_TYPE_CATEGORIES) {
            startCategoryLoader();
        }

        if (listType == ListType.LIST_TYPE_CONTACTS) {
            startContactsLoader();
        }
    }

    /**
     * Builds a new adapter on every call, so each finished load replaces what the list shows.
     */
    private void initListView() {
        if (mDataArray != null) {
            ListView listView = (ListView) findViewById(R.id.list_view);
            listView.setAdapter(getListAdapter());
        }
    }

    /**
     * If loader 0 already exists, it is restarted: its previous result is dropped and it is
     * rebound to these callbacks. Otherwise it is created. In both cases forceLoad starts the load
     * at once.
     */
    private void startAddressLoader() {
        Bundle bundle = new Bundle();
        bundle.putString("customerGuid", mCustomerGuid);

        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().restartLoader(0, bundle, addressLoaderCallbacks).forceLoad();
        } else {
            getLoaderManager().initLoader(0, bundle, addressLoaderCallbacks).forceLoad();
        }
    }

    private void startCategoryLoader() {
        Bundle bundle = new Bundle();
        bundle.putString("customerGuid", mCustomerGuid);

        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().restartLoader(0, bundle, categoryLoaderCallbacks).forceLoad();
        } else {
            getLoaderManager().initLoader(0, bundle, categoryLoaderCallbacks).forceLoad();
        }
    }

    private void startContactsLoader() {
        Bundle bundle = new Bundle();
        bundle.putString("customerGuid", mCustomerGuid);

        if (getLoaderManager().getLoader(0) != null) {
            getLoaderManager().restartLoader(0, bundle, contactLoaderCallbacks).forceLoad();
        } else {
            getLoaderManager().initLoader(0, bundle, contactLoaderCallbacks).forceLoad();
        }
    }

    /**
     * Reloads after a finished download so the list shows the fetched categories.
     */
    @Override
    public void onSyncFinish() {
        if (listType == ListType.LIST_TYPE_CATEGORIES) {
            startCategoryLoader();
        }
    }

    /**
     * Reloads on error as well, so the list is refreshed however the download ends.
     */
    @Override
    public void onSyncError() {
        if (listType == ListType.LIST_TYPE_CATEGORIES) {
            startCategoryLoader();
        }
    }

    /**
     * Values accepted in the "listType" extra. Any other value shows the unknown title and no list
     * adapter.
     */
    public static class ListType {
        public static final int LIST_TYPE_UNKNOWN = 0;
        public static final int LIST_TYPE_ADDRESS = 1;
        public static final int LIST_TYPE_CATEGORIES = 2;
        public static final int LIST_TYPE_CONTACTS = 3;
    }

}
