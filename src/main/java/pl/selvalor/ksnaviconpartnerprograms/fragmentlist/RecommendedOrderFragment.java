/*
 * Shows a list of recommended order rows and turns them into orders on request. Every reload goes
 * through startLoader with the shared mBundle, which holds the "daysOfSupply" value from the text
 * field and the "whereClause" from the search view. The loader's result is handed to the list
 * adapter. Notifications about contract refreshes or finished downloads trigger a reload at once,
 * or at the next onResume if the fragment is paused or detached. The row buttons check a user
 * right, create the order through RecommendedOrderCreator and open it in
 * OrderDetailsFragmentActivity.
 */
package pl.selvalor.ksnaviconpartnerprograms.fragmentlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonFragment;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelper;
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelperInterface;
import pl.selvalor.ksnaviconcommon.notifications.NotificationReceiverInterface;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity;
import pl.selvalor.ksnaviconpartnerprograms.R;
import pl.selvalor.ksnaviconpartnerprograms.helpers.RecommendedOrderCreator;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowRecommendedOrderObject;
import pl.selvalor.ksnaviconpartnerprograms.listadapter.RecommendedOrderListAdapter;
import pl.selvalor.ksnaviconpartnerprograms.loader.RecommendedOrderListLoader;
import pl.selvalor.ksnaviconpartnerprograms.modelView.RecommendedOrderModelView;

public class RecommendedOrderFragment extends NaviconCommonFragment implements NotificationReceiverInterface, SearchableView
{
	private static final String RESTORE_MODEL_VIEW = "ModelView";
	/**
	 * Cleared by initUiComponents during the first onCreateView, so the search view is built only
	 * once per fragment instance and survives a recreated view.
	 */
	private boolean mIsFirstCall = true;
	private RecommendedOrderListAdapter mRecommendedOrderListAdapter;
	/**
	 * Loader arguments that live as long as the fragment: each filter or days change overwrites
	 * one key and reloads with the whole bundle, so the other key is kept.
	 */
	private Bundle mBundle = new Bundle();
	private RecommendedOrderModelView modelView;
	private EditText daysOfSypplyTextEdit;

	private ListView mListView;
	private View mListLayout;
	private SearchView mSearchView;

	/**
	 * mShouldBeRefresh records a notification that arrived while paused or detached, so that
	 * onResume can reload then.
	 */
	private boolean mIsPaused = false, mShouldBeRefresh = false;
	private NotificationHelperInterface mNotificationHelper;
	private NotificationHelperInterface mSyncNotificationHelper;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mNotificationHelper = new NotificationHelper(getContext());
		mNotificationHelper.registerReceiver(this, "CONTRACT_DETAILS_REFRESH");
		mSyncNotificationHelper = new NotificationHelper(getContext());
		mSyncNotificationHelper.registerReceiver(this, "SYNCHRONIZATION_DOWNLOAD_FINISHED");

		if (savedInstanceState != null)
		{
			// The model view is serialized whole in onSaveInstanceState and read back here; with
			// no saved state it stays as setModelView left it, possibly null.
			modelView = (RecommendedOrderModelView) savedInstanceState.getSerializable(RESTORE_MODEL_VIEW);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mListLayout = inflater.inflate(R.layout.fragment_recommended_order, container, false);

		// initUiComponents needs mListLayout to be inflated first, because it looks up the list
		// and the days field inside it.
		initUiComponents();

		return mListLayout;
	}

	@Override
	public void onStart()
	{
		// onCreateView runs before onStart and already clears mIsFirstCall and starts the loader,
		// so this branch loads only if no view was created first.
		if (mIsFirstCall)
		{
			startLoader(mBundle);
			mIsFirstCall = false;
		}
		super.onStart();
	}

	@Override
	public void onPause()
	{
		mIsPaused = true;
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		mIsPaused = false;
		if (mShouldBeRefresh)
		{
			refreshActivity();
		}
	}

	@Override
	public void onDestroy()
	{
		// Both receivers are registered in onCreate, so they are released here at the matching end
		// of the lifecycle.
		mNotificationHelper.unregisterReceiver();
		mSyncNotificationHelper.unregisterReceiver();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable(RESTORE_MODEL_VIEW, modelView);
	}

	private void initUiComponents()
	{
		initListView();
		daysOfSypplyTextEdit = mListLayout.findViewById(R.id.days_of_supply);
		daysOfSypplyTextEdit.addTextChangedListener(textWatcher);

		// initListView runs before this check and resets "daysOfSupply" to the default in the
		// bundle, even though the text field may still hold another value.
		if (mIsFirstCall)
		{
			initSearchView();
		}
		mIsFirstCall = false;
		
		startLoader(mBundle);
	}

	private void initListView()
	{
		mBundle.putInt("daysOfSupply", RecommendedOrderModelView.DEFAULT_DAYS_OF_SUPPLY);

		mRecommendedOrderListAdapter = new RecommendedOrderListAdapter(getActivity());
		mRecommendedOrderListAdapter.setMainOrderClickListener(submmitMainOrdOnClickListener);
		mRecommendedOrderListAdapter.setOrderClickListener(submmitOrdOnClickListener);

		mListView = mListLayout.findViewById(R.id.list_view);
		mListView.setAdapter(mRecommendedOrderListAdapter);
	}

	@Override
	public void initSearchView()
	{
		mSearchView = new SearchView(this);
		SearchList searchList = new SearchList();
		// Offers a single searchable field, the item name, which the search view turns into part
		// of the where clause.
		searchList.add(new SearchItem("Nazwa towaru", "Item.name", 0));
		mSearchView.setSearch(searchList);
		mSearchView.setSearchViewListener(searchViewListener);
		startLoader(mBundle);
	}

	@Override
	public void finalizeSearchView()
	{
		if (mSearchView != null)
		{
			mSearchView.finalize();
			mSearchView = null;
		}
	}

	private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener()
	{
		@Override
		public void doNotifyFilterChanged()
		{
			if (getActivity() != null)
			{
				if (mSearchView != null)
				{
					// The full clause replaces any earlier one in the shared bundle, so the new
					// filter is combined with the current days of supply.
					String whereClause = mSearchView.getFullWhereClause();
					mBundle.remove("whereClause");
					mBundle.putString("whereClause", whereClause);
					startLoader(mBundle);
				}
			}
		}
	};

	/**
	 * Bridges the loader and the adapter: each load creates a new RecommendedOrderListLoader, and
	 * its result list replaces the adapter's rows.
	 */
	private LoaderManager.LoaderCallbacks<ArrayList<RowRecommendedOrderObject>> mLoader =
			new LoaderManager.LoaderCallbacks<ArrayList<RowRecommendedOrderObject>>()
			{
				@Override
				public Loader<ArrayList<RowRecommendedOrderObject>> onCreateLoader(int id, Bundle args)
				{
					// The loader receives the modelView as it is at creation time, so a later
					// setModelView takes effect on the next startLoader.
					return new RecommendedOrderListLoader(getActivity(), args, modelView);
				}

				@Override
				public void onLoadFinished(Loader<ArrayList<RowRecommendedOrderObject>> loader, ArrayList<RowRecommendedOrderObject> data)
				{
					mRecommendedOrderListAdapter.updateRecommendedOrderObjectList(data);
				}

				@Override
				public void onLoaderReset(Loader<ArrayList<RowRecommendedOrderObject>> loader)
				{
				}
			};

	private void startLoader(Bundle arguments)
	{
		if (arguments == null)
		{
			arguments = new Bundle();
		}

		// Destroying loader id 21 first means getLoader returns null, so the branch below always
		// creates a fresh loader with the current arguments and forceLoad starts it at once,
		// dropping any load still running.
		this.getLoaderManager().destroyLoader(21);

		Loader loader = this.getLoaderManager().getLoader(21);

		if (null == loader)
		{
			this.getLoaderManager().initLoader(21, arguments, mLoader).forceLoad();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Passes every result to the search view, which is expected to exist here because the
		// search view is created on the first view creation.
		if (mSearchView.onActivityResult(requestCode, resultCode, data))
		{
		}
	}

	@Override
	public void showSearchView()
	{
		mSearchView.showSearchView();
	}

	@Override
	public void hideSearchView()
	{
		mSearchView.hideSearchView();
	}

	@Override
	public boolean isSearchViewVisible()
	{
		if (mSearchView != null)
		{
			return mSearchView.isVisible();
		}
		return false;
	}

	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			final String daysOfSupplyStringValue = daysOfSypplyTextEdit.getText().toString();
			mBundle.remove("daysOfSupply");
			// Empty text falls back to the default days of supply; otherwise the text is parsed as
			// an int, and each keystroke restarts the loader.
			mBundle.putInt("daysOfSupply", TextUtils.isEmpty(daysOfSupplyStringValue) ? RecommendedOrderModelView.DEFAULT_DAYS_OF_SUPPLY : Integer.parseInt(daysOfSupplyStringValue));
			startLoader(mBundle);
		}
	};

	private View.OnClickListener submmitMainOrdOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A null right for this shortcut means the user lacks it, so only a dialog is shown
			// and no order is created.
			if (new RightDAO().getRighByShortcut("ORDNETCRT") == null)
			{
				DialogHelper.showDialogOk(getContext(), "", getContext().getString(R.string.dialog_create_standard_order_no_rights));
			}
			else
			{
				Order createdOrder = new RecommendedOrderCreator().createChainOrder(modelView);

				// Only an order whose status code is "open" is opened for editing; any other
				// status opens it read-only.
				int mode = (createdOrder.getStatus().getDictionaryEntryCode().equals("open") ? OrderDetailsFragmentActivity.ORDER_MODE_EDIT : OrderDetailsFragmentActivity.ORDER_MODE_VIEW);
				Intent intent = new Intent(getActivity(), OrderDetailsFragmentActivity.class);
				intent.putExtra("orderMode", mode);
				intent.putExtra("orderGuid", createdOrder.getGuid());
				intent.putExtra("activitySubtitle", createdOrder.getClient().getName());
				startActivityForResult(intent, ActivityRequestCode.ORDER_DETAILS_ACTIVITY);
			}
		}
	};

	private View.OnClickListener submmitOrdOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The single-row order checks a different right shortcut from the chain order above
			// but shows the same no-rights message.
			if (new RightDAO().getRighByShortcut("ORDSTDCRT") == null)
			{
				DialogHelper.showDialogOk(getContext(), "", getContext().getString(R.string.dialog_create_standard_order_no_rights));
			}
			else
			{
				// Relies on the adapter having stored the row object as the clicked button's tag;
				// the order is built from that row and the current modelView.
				RowRecommendedOrderObject item = (RowRecommendedOrderObject) v.getTag();
				Order createdOrder = new RecommendedOrderCreator().createSimpleOrder(modelView, item);

				int mode = (createdOrder.getStatus().getDictionaryEntryCode().equals("open") ? OrderDetailsFragmentActivity.ORDER_MODE_EDIT : OrderDetailsFragmentActivity.ORDER_MODE_VIEW);
				Intent intent = new Intent(getActivity(), OrderDetailsFragmentActivity.class);
				intent.putExtra("orderMode", mode);
				intent.putExtra("orderGuid", createdOrder.getGuid());
				intent.putExtra("activitySubtitle", createdOrder.getClient().getName());
				startActivityForResult(intent, ActivityRequestCode.ORDER_DETAILS_ACTIVITY);
			}
		}
	};

	public RecommendedOrderModelView getModelView()
	{
		return modelView;
	}

	public void setModelView(RecommendedOrderModelView modelView)
	{
		this.modelView = modelView;
	}

	@Override
	public void didReceiveNotification(String name)
	{
		if (name.equals("CONTRACT_DETAILS_REFRESH") || name.equals("SYNCHRONIZATION_DOWNLOAD_FINISHED"))
		{
			// isAdded guards against reloading when the fragment is detached from its activity; in
			// that case, or when paused, the reload is deferred.
			if (!mIsPaused && isAdded())
			{
				refreshActivity();
			}
			else
			{
				mShouldBeRefresh = true;
			}
		}
	}

	private void refreshActivity()
	{
		// Reloads with the current bundle, so the days and filter the user set are kept.
		startLoader(mBundle);
	}
}
