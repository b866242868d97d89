/*
 * Shows the items of the current offer in a filterable list, under a collapsible header that
 * describes the offer itself. On view creation it inflates the layout, reads the current offer
 * from OfferDAO, fills the header, builds the search view once per fragment instance and starts
 * the item loader. Every load, whether initial or caused by a filter change, goes through
 * startLoader: it discards the previous loader and runs a new OfferItemListLoader with the
 * filter's where clause in its arguments. The results replace the list the adapter shows, and
 * tapping a row opens OfferItemDetailsActivity with that item's GUID.
 */
package pl.selvalor.ksnaviconoffers.fragmentlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.dao.OfferDAO;
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.Offer;
import pl.selvalor.ksnaviconcommon.model.OfferItem;
import pl.selvalor.ksnaviconoffers.R;
import pl.selvalor.ksnaviconoffers.activity.OfferItemDetailsActivity;
import pl.selvalor.ksnaviconoffers.listadapter.OfferListAdapter;
import pl.selvalor.ksnaviconoffers.loader.OfferItemListLoader;

public class OfferListFragment extends NaviconCommonFragment implements SearchableView {
	
	private ListView				mListView;
	private LinearLayout			mContainerLayout;
	private LinearLayout			mDetailsLayout;
	/**
	 * Starts empty so the adapter has a list before the first load, and is replaced by each
	 * non-null load result; the click handler indexes into it, so it must stay the same list the
	 * adapter was last given.
	 */
	private ArrayList<OfferItem>	mOfferList			= new ArrayList<OfferItem>();
	private OfferListAdapter		mOfferListAdapter;
	private Offer					mCurrentOffer;
	/**
	 * Cleared by the first initUiComponents call and never set back, so the search view is built
	 * once even if the view is created again, and onStart starts a loader only while this flag is
	 * still true.
	 */
	private boolean					mIsFirstCall		= true;
	private View					mOfferListLayout;
	private ImageView				mExpandIcon;
	/**
	 * Null until initSearchView runs and again after finalizeSearchView; the filter listener and
	 * isSearchViewVisible check for null, but the show, hide and activity-result methods call it
	 * directly.
	 */
	private SearchView 				mSearchView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mOfferListLayout = inflater.inflate(R.layout.activity_offers, container, false);
		readFragmentArguments();
		mCurrentOffer = new OfferDAO().getCurrentOffer();
		initUiComponents();
		
		return mOfferListLayout;
	}
	
	/**
	 * Order matters here: the list view and adapter must exist before any loader can deliver
	 * results into them, and the header is filled from mCurrentOffer, which onCreateView sets just
	 * before this call.
	 */
	private void initUiComponents() {
		initListView();
		initExpandLayout(mCurrentOffer);
		if(mIsFirstCall)
			initSearchView();
		mIsFirstCall = false;
		// initSearchView also starts a loader, but this call destroys that one and starts a new
		// one with empty arguments, so the first load has no filter.
		startLoader();
	}
	
	@Override
	public void onStart() {
		if(mIsFirstCall) {
			startLoader();
			mIsFirstCall = false;
		}
		super.onStart();
	}
	
	private void readFragmentArguments() {
		if(getArguments() != null) {}
	}
	
	private void initListView() {
		mListView = (ListView) mOfferListLayout.findViewById(R.id.list_view);
		mOfferListAdapter = new OfferListAdapter(getActivity(), mOfferList);
		mListView.setAdapter(mOfferListAdapter);
		mListView.setOnItemClickListener(onListViewItemClickListener);
	}
	
	private void initLackOffer() {
		((TextView) ActivityHelper.findViewInGroupById(mContainerLayout, R.id.name_row, R.id.valueTextView))
				.setText(getResources().getString(R.string.lackOfCurrentOffer));
	}
	
	/**
	 * Looks up the header views anew on each call because the layout is inflated again whenever
	 * the view is recreated.
	 */
	private void initExpandLayout(Offer offer) {
		RelativeLayout expandLayout = (RelativeLayout) mOfferListLayout.findViewById(R.id.offer_details_expand_layout);
		mContainerLayout = (LinearLayout) mOfferListLayout.findViewById(R.id.offer_details_container_layout);
		mDetailsLayout = (LinearLayout) mOfferListLayout.findViewById(R.id.offer_details_layout);
		TextView titleView = (TextView) mOfferListLayout.findViewById(R.id.expand_title);
		mExpandIcon = (ImageView) mOfferListLayout.findViewById(R.id.expand_icon);
		// With an offer, the header starts collapsed with a down arrow and becomes clickable.
		// Without one, it shows the lack-of-offer text, the icon is blanked, no click listener is
		// set and the name and date rows are left unfilled.
		if(offer != null) {
			titleView.setText(R.string.tab_name_details);
			mExpandIcon.setImageResource(R.drawable.ic_down_arrow_white);
			expandLayout.setOnClickListener(getDetailsLayoutOnClickListener());
			initOfferName(offer, expandLayout);
			initOfferExpirationDate(offer, expandLayout);
		} else {
			titleView.setText(R.string.lackOfCurrentOffer);
			mExpandIcon.setImageResource(android.R.color.transparent);
		} 
	}
	
	private void initOfferExpirationDate(Offer offer, RelativeLayout expandLayout) {
		TextView nameTextView;
		nameTextView = (TextView) ActivityHelper.findViewInGroupById(mContainerLayout, R.id.expiration_date_row,
				R.id.titleTextView);
		nameTextView.setText(getResources().getString(R.string.expiration_date));
		
		TextView valueTextView;
		valueTextView = (TextView) ActivityHelper.findViewInGroupById(mContainerLayout, R.id.expiration_date_row,
				R.id.valueTextView);
		
		// Produces a line of the form "<from> X <to> Y", with both words taken from string
		// resources and each date passed through TextHelper.notNull, so a missing date does not
		// stop the text from being built.
		String from = DateTimeHelper.parseDateToString(offer.getDateTimeFrom());
		String to = DateTimeHelper.parseDateToString(offer.getDateTimeTo());
		valueTextView.setText(String.format("%s %s %s %s",getResources().getString(R.string.from),
				TextHelper.notNull(from),
				getResources().getString(R.string.to),
				TextHelper.notNull(to)));
	}
	
	private void initOfferName(Offer offer, RelativeLayout expandLayout) {
		TextView nameTextView;
		nameTextView = (TextView) ActivityHelper.findViewInGroupById(mContainerLayout, R.id.name_row, R.id.titleTextView);
		nameTextView.setText(getResources().getString(R.string.name));
		
		TextView valueTextView;
		
		// Name followed by the version in brackets; for example, name "Spring" and version 3 give
		// "Spring (3)".
		String name = String.format("%s (%s)", 
				TextHelper.notNull(offer.getName()),
				Integer.toString(offer.getVersion()));
		valueTextView = (TextView) ActivityHelper.findViewInGroupById(mContainerLayout, R.id.name_row, R.id.valueTextView);
		valueTextView.setText(name);
	}
	
	private android.view.View.OnClickListener getDetailsLayoutOnClickListener() {
		return new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isShown is used as the current state, so each tap flips the details between GONE
				// and VISIBLE and swaps the arrow to match: down while collapsed, up while
				// expanded.
				if(mDetailsLayout.isShown()) {
					mDetailsLayout.setVisibility(View.GONE);
					mExpandIcon.setImageResource(R.drawable.ic_down_arrow_white);
				} else {
					mDetailsLayout.setVisibility(View.VISIBLE);
					mExpandIcon.setImageResource(R.drawable.ic_up_arrow_white);
				}
			}
		};
	}
	
	private AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(getActivity(), OfferItemDetailsActivity.class);
			// The position maps straight into mOfferList because onLoadFinished hands the adapter
			// this same list.
			OfferItem offerItem = mOfferList.get(position);
			intent.putExtra("offerItemGuid", offerItem.getGuid());
			startActivity(intent);
		}
	};
	

	private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
		
		@Override
		public void doNotifyFilterChanged() {
			// Skips the reload when the fragment is detached or the search view has been
			// finalized. Otherwise it passes the combined where clause under the "whereClause"
			// key, which onCreateLoader forwards to OfferItemListLoader.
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
		// Defines one search field, labelled "Nazwa" and tied to "item_name".
		search.add(new SearchItem("Nazwa", "item_name", 0));
		
		mSearchView.setSearch(search);
		mSearchView.setSearchViewListener(searchViewListener);
		startLoader();
	}
	
	
	@Override
	public void finalizeSearchView() {
		// Setting the field to null afterwards makes isSearchViewVisible return false and makes
		// filter notifications be ignored.
		if(mSearchView != null) {
			mSearchView.finalize();
			mSearchView = null;
		}
	}

	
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
		return (mSearchView != null) ? mSearchView.isVisible() : false;
	}

	private void startLoader() {
		startLoader(null);
	}
	
	private void startLoader(Bundle args) {
		// Replaces null arguments with an empty Bundle so the loader always receives one.
		if(args == null)
			args = new Bundle();
		// initLoader reuses any existing loader with the same ID and ignores new arguments, so the
		// old loader is destroyed first; getLoader then returns null and a fresh loader is built
		// with the current filter.
		getLoaderManager().destroyLoader(LoaderType.OFFER_ITEM_LIST_FRAGMENT);
		Loader<Object> loader;
		loader = getLoaderManager().getLoader(LoaderType.OFFER_ITEM_LIST_FRAGMENT);
		if(loader == null) {
			// forceLoad starts the load at once instead of waiting for the loader's own start
			// logic.
			getLoaderManager().initLoader(LoaderType.OFFER_ITEM_LIST_FRAGMENT, args, this.loader).forceLoad();
		}
	}
		
	private LoaderManager.LoaderCallbacks<ArrayList<OfferItem>> loader 
		= new LoaderManager.LoaderCallbacks<ArrayList<OfferItem>>() {
	
		@Override
		public Loader<ArrayList<OfferItem>> onCreateLoader(int id, Bundle bundle) {
			return new OfferItemListLoader(getActivity(), bundle);
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<OfferItem>> loader, ArrayList<OfferItem> data) {
			// A null result leaves the previous list and adapter contents unchanged.
			if(data != null) {
				mOfferList = data;
				mOfferListAdapter.setOfferList(data);
				mOfferListAdapter.notifyDataSetInvalidated();
			}			
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<OfferItem>> loader) { }
		
	};
}
