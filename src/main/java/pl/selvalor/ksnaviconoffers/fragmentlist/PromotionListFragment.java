/*
 * Shows promotion headers in a filterable list and opens PromotionDetailsActivity with a header's
 * GUID when its row is tapped. View creation builds the list and adapter, creates the search view
 * once per fragment instance and starts PromotionHeaderListLoader. A filter change restarts that
 * loader with the search view's where clause under "whereClause". The loader's result then
 * replaces the list the adapter shows.
 */
package pl.selvalor.ksnaviconoffers.fragmentlist;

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
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconoffers.R;
import pl.selvalor.ksnaviconoffers.activity.PromotionDetailsActivity;
import pl.selvalor.ksnaviconoffers.listadapter.PromotionListAdapter;
import pl.selvalor.ksnaviconoffers.loader.PromotionHeaderListLoader;

public class PromotionListFragment extends NaviconCommonFragment implements SearchableView {
	
	private ListView				mListView;
	/**
	 * Starts empty so the adapter has a list before the first load; the click handler indexes into
	 * whatever list the last load delivered.
	 */
	private ArrayList<PromotionHeader>	mPromotionHeaderList	= new ArrayList<PromotionHeader>();
	private PromotionListAdapter	mPromotionListAdapter;
	/**
	 * Cleared by the first initUiComponents call and never reset, so the search view is built only
	 * once, and onStart starts a loader only while this is still true.
	 */
	private boolean					mIsFirstCall		= true;
	private View					mListLayout;
	private SearchView 				mSearchView;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListLayout = inflater.inflate(R.layout.listview_search_layout, container, false);
		initUiComponents();
		
		return mListLayout;
	}
	
	@Override
	public void onStart() {
		if(mIsFirstCall) {
			startLoader();
			mIsFirstCall = false;
		}
		super.onStart();
	}
	
	private void initUiComponents() {
		initListView();
		if(mIsFirstCall)
			initSearchView();
		mIsFirstCall = false;
		// Destroys the loader that initSearchView just started and begins an unfiltered one in its
		// place.
		startLoader();
	}
	
	private void initListView() {
		mPromotionListAdapter = new PromotionListAdapter(getActivity(), mPromotionHeaderList);
		mListView = (ListView) mListLayout.findViewById(R.id.list_view);
		mListView.setAdapter(mPromotionListAdapter);
		mListView.setOnItemClickListener(getOnListViewItemClickListener());
	}

	private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
		
		@Override
		public void doNotifyFilterChanged() {
			// Reloads only while the fragment is attached and the search view has not been
			// finalized; the where clause reaches PromotionHeaderListLoader through the Bundle
			// that onCreateLoader receives.
			if(getActivity() != null && mSearchView != null) {
				String whereClause = mSearchView.getFullWhereClause();
				Bundle bundle = new Bundle();
				bundle.putString("whereClause", whereClause);
				startLoader(bundle);				
			}
		}
	};	
	
	@Override
	public void initSearchView() {
		mSearchView = new SearchView(this);
		SearchList search = new SearchList();
		// One search field, labelled "Nazwa" and tied to "promotion_header_name".
		search.add(new SearchItem("Nazwa", "promotion_header_name", 0));
		
		mSearchView.setSearch(search);
		mSearchView.setSearchViewListener(searchViewListener);
		startLoader();
	}
	
	@Override
	public void finalizeSearchView() {
		if(mSearchView != null) {
			// Nulling the field makes isSearchViewVisible return false and makes later filter
			// notifications be ignored.
			mSearchView.finalize();
			mSearchView = null;
		}
	}

	private AdapterView.OnItemClickListener getOnListViewItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list that onLoadFinished last gave the adapter, so
				// rows and entries line up.
				PromotionHeader promotionHeader = mPromotionHeaderList.get(position);
				Intent intent = new Intent(getActivity(), PromotionDetailsActivity.class);
				intent.putExtra("promotionGuid", promotionHeader.getGuid());
				startActivity(intent);
			}
		};
	}
	
	private void startLoader() {
		startLoader(null);
	}
	
	private void startLoader(Bundle args) {
		if(args == null)
			args = new Bundle();
		// Destroying first is what lets new arguments take effect, since initLoader would
		// otherwise reuse a loader that already has this ID along with its old arguments.
		getLoaderManager().destroyLoader(LoaderType.PROMOTION_LIST_FRAGMENT);
		Loader<Object> loader;
		loader = getLoaderManager().getLoader(LoaderType.PROMOTION_LIST_FRAGMENT);
		if(loader == null) {
			getLoaderManager().initLoader(LoaderType.PROMOTION_LIST_FRAGMENT, args, mLoader).forceLoad();
		}
	}

	private LoaderManager.LoaderCallbacks<ArrayList<PromotionHeader>> mLoader
		= new LoaderManager.LoaderCallbacks<ArrayList<PromotionHeader>>() {
	
		@Override
		public Loader<ArrayList<PromotionHeader>> onCreateLoader(int id, Bundle bundle) {
			return new PromotionHeaderListLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<PromotionHeader>> loader, ArrayList<PromotionHeader> data) {
			// Unlike the offer list, the result is stored and given to the adapter without a null
			// check.
			mPromotionHeaderList = data;
			mPromotionListAdapter.setPromotionList(mPromotionHeaderList);
			mPromotionListAdapter.notifyDataSetInvalidated();
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<PromotionHeader>> loader) { }
		
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(mSearchView.onActivityResult(requestCode, resultCode, intent)) {
		}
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
		// Reports false when no search view exists.
		return (mSearchView != null) ? mSearchView.isVisible() : false;
	}
}
