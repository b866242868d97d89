/*
 * Shows a list of groups loaded in the background, narrowed to one customer, one supplier or a set
 * of group ids taken from the fragment arguments, and further filtered by a where clause built in
 * the search view. onCreateView reads the arguments and binds the adapter to mGroupList. The first
 * onStart or initSearchView starts the loader, and each filter change restarts it with the new
 * clause. Finished loads replace mGroupList and the adapter's list together, so a tapped position
 * picks the group shown in that row, and its id is handed to the action given at construction.
 */
package pl.selvalor.ksnaviconfiles.fragmentlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.action.NaviconAction;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.Group;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.listadapter.GroupListAdapter;
import pl.selvalor.ksnaviconfiles.loader.GroupListLoader;

public class GroupListFragment extends NaviconCommonFragment implements SearchableView {
    /**
     * Action run with the tapped group's id. It is kept in the saved state because the no-argument
     * constructor, which the system uses when it recreates the fragment, leaves it null.
     */
    private NaviconAction mAction;

    private View mListLayout;

    private ArrayList<Group> mGroupList = new ArrayList<>();

    private GroupListAdapter mCustomerGroupListAdapter;

    private ListView mListView;

    private SearchView mSearchView;

    /**
     * These filters are read by readFragmentArguments. startLoader passes on only the first one
     * that is set, in the order customer, supplier, group ids.
     */
    private String mCustomerGuid = null;

    private String mSupplierGuid = null;

    private ArrayList<String> mGroupGuids = null;

    /**
     * Makes onStart load only the first time, so returning to the fragment keeps the current list
     * and filter instead of reloading.
     */
    private boolean mIsFirstCall = true;

    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
        @Override
        public void doNotifyFilterChanged() {
            if (getActivity() == null || mSearchView == null) {
                return;
            }
            // The search view composes the clause, which travels under "whereClause". startLoader
            // then adds the customer, supplier or group filter to the same bundle.
            String whereClause = mSearchView.getFullWhereClause();
            Bundle bundle = new Bundle();
            bundle.putString("whereClause", whereClause);
            startLoader(bundle);
        }
    };

    public GroupListFragment() {
    }

    public GroupListFragment(NaviconAction action) {
        mAction = action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates takes back what its constructor was given.
        if (savedInstanceState != null) {
            mAction = (NaviconAction) savedInstanceState.getSerializable("naviconAction");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("naviconAction", mAction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListLayout = inflater.inflate(R.layout.listview_search_layout, container, false);
        // Arguments are read here, before onStart runs, because startLoader copies these filters
        // into every load request.
        readFragmentArguments();
        initListView();
        return mListLayout;
    }

    @Override
    public void onStart() {
        if (mIsFirstCall) {
            startLoader();
            mIsFirstCall = false;
        }
        super.onStart();
    }

    private void readFragmentArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            mCustomerGuid = bundle.getString("customerGuid", null);
            mSupplierGuid = bundle.getString("supplierGuid", null);
            mGroupGuids = bundle.getStringArrayList("customerGroupGuids");
        }
    }

    private void initListView() {
        mListView = (ListView) mListLayout.findViewById(R.id.list_view);
        // The adapter starts on the empty list until onLoadFinished swaps in loaded data.
        mCustomerGroupListAdapter = new GroupListAdapter(getActivity(), mGroupList);
        mListView.setAdapter(mCustomerGroupListAdapter);
        mListView.setOnItemClickListener(onListViewItemClickListener);
    }

    private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes mGroupList, which onLoadFinished keeps identical to the
            // adapter's list.
            Group group = mGroupList.get(position);
            mAction.invoke(getActivity(), group.getGuid());
        }
    };

    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);
        SearchList search = new SearchList();
        // Offers one search field, labelled "Nazwa" and mapped to the name column.
        search.add(new SearchItem("Nazwa", "name", 0));
        mSearchView.setSearch(search);
        mSearchView.setSearchViewListener(searchViewListener);
        // Reloads with no where clause, so a newly created search view starts from the unfiltered
        // list for the current customer, supplier or groups.
        startLoader();
    }

    @Override
    public void finalizeSearchView() {
        if (mSearchView != null) {
            mSearchView.finalize();
            mSearchView = null;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the search view only while one exists.
        if (mSearchView != null) {
            if (mSearchView.onActivityResult(requestCode, resultCode, data)) {
                ;
            }
        }
    }

    @Override
    public void showSearchView() {
        // Needs initSearchView to have run first, because mSearchView is null before it and again
        // after finalizeSearchView.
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
        } else {
            return false;
        }
    }

    private void startLoader() {
        startLoader(null);
    }

    private LoaderManager.LoaderCallbacks<ArrayList<Group>> loader = new LoaderManager.LoaderCallbacks<ArrayList<Group>>() {

        @Override
        public Loader<ArrayList<Group>> onCreateLoader(int i, Bundle bundle) {
            return new GroupListLoader(getActivity(), bundle);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Group>> arrayListLoader, ArrayList<Group> groupList) {
            // A null result leaves the previous list and the adapter untouched.
            if (groupList != null) {
                mGroupList = groupList;
                mCustomerGroupListAdapter.setGroupList(mGroupList);
                // Invalidating makes the list view rebuild all its rows from the new list.
                mCustomerGroupListAdapter.notifyDataSetInvalidated();
            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Group>> loader) {
        }
    };

    private void startLoader(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Only one filter goes in. For example, with both a customer and a supplier id set, only
        // "customerGuid" is sent. Group ids go under "groupGuids", not under the argument key they
        // were read from. With none set, the loader gets only the where clause, or an empty
        // bundle.
        if (!TextUtils.isEmpty(mCustomerGuid)) {
            bundle.putString("customerGuid", mCustomerGuid);
        } else if (!TextUtils.isEmpty(mSupplierGuid)) {
            bundle.putString("supplierGuid", mSupplierGuid);
        } else if (mGroupGuids != null) {
            bundle.putStringArrayList("groupGuids", mGroupGuids);
        }
        // Destroying the loader first means getLoader finds none, so initLoader builds a fresh
        // GroupListLoader from this bundle instead of reusing one made with an older filter.
        // forceLoad then starts it at once.
        getLoaderManager().destroyLoader(LoaderType.GROUP_LIST_FRAGMENT);
        Loader<ArrayList<Group>> loader = getLoaderManager().<ArrayList<Group>>getLoader(LoaderType.GROUP_LIST_FRAGMENT);
        if (loader == null) {
            loader = getLoaderManager().initLoader(LoaderType.GROUP_LIST_FRAGMENT, bundle, this.loader);
            loader.forceLoad();
        }
    }
}
