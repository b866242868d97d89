/*
 * Shows contract headers in a ListView that a ContractHeaderListLoader fills, with a name filter
 * and long-click toggling of parent rows. startLoader is the single path for fetching. It packs
 * the search view's where clause and the toggled GUIDs into a Bundle, then restarts loader 5.
 * onLoadFinished swaps the result into mContractList and the adapter. Item clicks index
 * mContractList by list position, so it has to stay the list the adapter shows. mIsFirstCall
 * limits the initial load and the search view setup to the first time.
 */
package pl.selvalor.ksnaviconpartnerprograms.fragmentlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.listContentObject.RelationalRowtType;
import pl.selvalor.ksnaviconcommon.listContentObject.RowObject;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractActionActivity;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.ContractActionsAdapter;
import pl.selvalor.ksnaviconpartnerprograms.loader.ContractHeaderListLoader;

/**
 * Searchable list of contract actions (the partner programs hub page). A click on an action opens
 * its details, a long click unrolls or rolls up its later versions; a version opens through its
 * details button.
 */
public class ContractActionsFragment extends NaviconCommonFragment implements SearchableView {

    /**
     * A fixed id lets startLoader destroy and re-create the same loader on each load.
     */
    private static final int LOADER_ID = 5;

    /**
     * True until the first onStart. It also keeps initUiComponents from creating a new search view
     * when the view is rebuilt later.
     */
    private boolean mIsFirstCall = true;
    private View mListLayout;
    private ListView mListView;
    private SearchView mSearchView;
    private ContractActionsAdapter mContractActionsAdapter;
    /**
     * Replaced by each load result. Item click positions index into it, so it must match what the
     * adapter holds.
     */
    private ArrayList<RowObject> mContractList = new ArrayList<>();
    /**
     * GUIDs of parent rows toggled by long click. The list is sent to the loader on every load and
     * kept across reloads and filter changes.
     */
    private ArrayList<String> mSelectedItems = new ArrayList<>();

    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
        @Override
        public void doNotifyFilterChanged() {
            // Filter changes are ignored while the fragment is detached or after
            // finalizeSearchView.
            if (getActivity() != null && mSearchView != null) {
                startLoader();
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's tag is taken as the GUID to open; a tag that is not a String
            // throws ClassCastException.
            showContractAction((String) view.getTag());
        }
    };

    private LoaderManager.LoaderCallbacks<ArrayList<RowObject>> mLoader = new LoaderManager.LoaderCallbacks<ArrayList<RowObject>>() {
        @Override
        public Loader<ArrayList<RowObject>> onCreateLoader(int id, Bundle args) {
            // args carries SELECTED_ITEMS, plus WHERE_CLAUSE once the search view exists.
            return new ContractHeaderListLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<RowObject>> loader, ArrayList<RowObject> data) {
            // Replacing the list keeps click positions matched to the rows the adapter now shows.
            mContractList = data;
            mContractActionsAdapter.setContractList(mContractList);
            mContractActionsAdapter.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<RowObject>> loader) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListLayout = inflater.inflate(R.layout.fragment_contract_actions, container, false);

        initUiComponents();

        return mListLayout;
    }

    @Override
    public void onStart() {
        // Loads only here on the first start. Later loads come from filter changes and long
        // clicks, so returning to this screen does not reload.
        if (mIsFirstCall) {
            startLoader();
            mIsFirstCall = false;
        }
        super.onStart();
    }

    private void initUiComponents() {
        mContractActionsAdapter = new ContractActionsAdapter(getActivity(), mContractList, mClickListener);
        mListView = (ListView) mListLayout.findViewById(R.id.listView);
        mListView.setAdapter(mContractActionsAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setOnItemLongClickListener(onItemLongClickListener);

        // After the first onStart, a rebuilt view keeps the existing search view and its filter.
        if (mIsFirstCall) {
            initSearchView();
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each clicked row's object is cast to ContractHeader and opened by its GUID.
            ContractHeader contractHeader = (ContractHeader) mContractList.get(position).getObject();
            showContractAction(contractHeader.getGuid());
        }
    };

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            RowObject row = mContractList.get(position);
            // Only PARENT rows toggle. Returning false leaves the long press unconsumed.
            if (row.getRowType() != RelationalRowtType.PARENT.ordinal()) {
                return false;
            }
            String guid = ((ContractHeader) row.getObject()).getGuid();
            // A second long click on the same parent removes its GUID: [] becomes [g1], then []
            // again.
            if (mSelectedItems.contains(guid)) {
                mSelectedItems.remove(guid);
            } else {
                mSelectedItems.add(guid);
            }
            // Reloads so the loader gets the new set of toggled GUIDs.
            startLoader();
            return true;
        }
    };

    private void showContractAction(String contractHeaderGuid) {
        Intent intent = new Intent(getActivity(), ContractActionActivity.class);
        // The GUID travels under the key "contractHeaderGuid", which the opened activity has to
        // read back under the same key.
        intent.putExtra("contractHeaderGuid", contractHeaderGuid);
        startActivity(intent);
    }

    private void startLoader() {
        Bundle args = new Bundle();
        // No where clause is sent before initSearchView has run or after finalizeSearchView.
        if (mSearchView != null) {
            args.putString(ContractHeaderListLoader.WHERE_CLAUSE, mSearchView.getFullWhereClause());
        }
        args.putStringArrayList(ContractHeaderListLoader.SELECTED_ITEMS, mSelectedItems);

        // Destroying first makes the loader take the new args, because initLoader alone would
        // reuse an existing loader with its old arguments. forceLoad then starts the fetch at
        // once.
        getLoaderManager().destroyLoader(LOADER_ID);
        getLoaderManager().initLoader(LOADER_ID, args, mLoader).forceLoad();
    }

    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);
        SearchList searchList = new SearchList();
        // A single search item over the "name" field.
        searchList.add(new SearchItem("Nazwa", "name", 0));
        mSearchView.setSearch(searchList);
        mSearchView.setSearchViewListener(searchViewListener);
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
        // Returns false instead of failing when no search view exists yet or it was finalized.
        return mSearchView != null && mSearchView.isVisible();
    }

    @Override
    public void finalizeSearchView() {
        // Once this runs, filter callbacks stop reloading and later loads send no where clause.
        if (mSearchView != null) {
            mSearchView.finalize();
            mSearchView = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search view gets the first chance at a result; only the results it does not consume
        // reach the parent.
        if (mSearchView != null && mSearchView.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
