/*
 * Shows all items loaded in the background, filtered by a where clause from the search view, and
 * opens the details screen of a tapped item. onCreateView binds the adapter to mItemList, but
 * nothing loads until initSearchView starts the loader. Each filter change then restarts the
 * loader with the new clause. Finished loads replace mItemList and the adapter's list together, so
 * a tapped position maps to the item shown in that row.
 */
package pl.selvalor.ksnaviconfiles.fragmentlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.activity.ItemDetailsActivity;
import pl.selvalor.ksnaviconfiles.listadapter.ItemListAdapter;
import pl.selvalor.ksnaviconfiles.loader.ItemListLoader;

public class ItemListFragment extends Fragment implements SearchableView {
    private View mListLayout;

    private ItemListAdapter mItemListAdapter;

    private ArrayList<Item> mItemList = new ArrayList<>();

    private ListView mListView;

    private SearchView mSearchView;

    /**
     * Callbacks for ItemListLoader. It receives the bundle given to startLoader, which is null for
     * an unfiltered load.
     */
    private LoaderManager.LoaderCallbacks<ArrayList<Item>> mLoader = new LoaderManager.LoaderCallbacks<ArrayList<Item>>() {

        @Override
        public Loader<ArrayList<Item>> onCreateLoader(int id, Bundle args) {
            return new ItemListLoader(getActivity(), args);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<Item>> loader, ArrayList<Item> itemList) {
            // mItemList is replaced along with the adapter's list because the click listener reads
            // items from it by position.
            mItemList = itemList;
            mItemListAdapter.setItemList(mItemList);
            mItemListAdapter.notifyDataSetInvalidated();
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Item>> loader) {
        }
    };

    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
        @Override
        public void doNotifyFilterChanged() {
            if (getActivity() == null || mSearchView == null) {
                return;
            }
            // The clause travels under "whereClause". A plain reload sends no bundle at all.
            String whereClause = mSearchView.getFullWhereClause();
            Bundle bundle = new Bundle();
            bundle.putString("whereClause", whereClause);
            startLoader(bundle);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mListLayout = inflater.inflate(R.layout.listview_search_layout, container, false);
        initListView();
        return mListLayout;
    }

    private void initListView() {
        // The adapter starts on the empty list until the first load finishes.
        mItemListAdapter = new ItemListAdapter(getActivity(), mItemList);
        mListView = (ListView) mListLayout.findViewById(R.id.list_view);
        mListView.setAdapter(mItemListAdapter);
        mListView.setOnItemClickListener(getOnListViewItemClickListener());
    }

    @Override
    public void initSearchView() {
        mSearchView = new SearchView(this);
        SearchList search = new SearchList();
        search.add(new SearchItem("Nazwa", "name", 0));
        mSearchView.setSearch(search);
        mSearchView.setSearchViewListener(searchViewListener);
        // The first load happens here, with no where clause, so the list stays empty until the
        // search view is set up.
        startLoader();
    }

    @Override
    public void finalizeSearchView() {
        if (mSearchView != null) {
            // After this, showSearchView and hideSearchView need another call to initSearchView.
            mSearchView.finalize();
            mSearchView = null;
        }
    }

    private AdapterView.OnItemClickListener getOnListViewItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Item item = mItemList.get(position);
                Intent startDetailsActivityIntent = new Intent(getActivity(), ItemDetailsActivity.class);
                // The tapped item's id goes to ItemDetailsActivity as the "itemGuid" extra.
                startDetailsActivityIntent.putExtra("itemGuid", item.getGuid());
                startActivity(startDetailsActivityIntent);
            }
        };
    }

    private void startLoader(Bundle bundle) {
        // Destroying first means getLoader returns null, so a fresh loader is always built from
        // this bundle and forceLoad starts it at once. No loader built with an older filter is
        // reused.
        getLoaderManager().destroyLoader(LoaderType.ITEM_LIST_FRAGMENT);
        Loader<ArrayList<Item>> loader = getLoaderManager().<ArrayList<Item>>getLoader(LoaderType.ITEM_LIST_FRAGMENT);
        if (loader == null) {
            loader = getLoaderManager().initLoader(LoaderType.ITEM_LIST_FRAGMENT, bundle, mLoader);
            loader.forceLoad();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only while a search view exists.
        if (mSearchView != null && mSearchView.onActivityResult(requestCode, resultCode, data)) {
            ;
        }
    }

    private void startLoader() {
        startLoader(null);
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
        // Reports the search view as hidden when none exists.
        if (mSearchView != null) {
            return mSearchView.isVisible();
        } else {
            return false;
        }
    }
}
