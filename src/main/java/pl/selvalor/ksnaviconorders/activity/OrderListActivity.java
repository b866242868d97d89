/*
 * Shows a list of orders loaded in the background through a LoaderManager loader. The loader's
 * query is built from the search view's combined WHERE clause and the optional customer and
 * supplier GUIDs taken from the launching intent. At creation the filter choices (status, date
 * ranges, supplier, membership, type, number, city, category, brand) are built once into SQL
 * fragments, and every filter change restarts the loader. Each load result replaces the shared
 * order list, the adapter data and the footer totals. Swiping a cancellable row cancels the order
 * and reloads while keeping the scroll position, and tapping a row opens its details. onCreate
 * must run initData, then initUiComponents, then startLoader, because each step reads state that
 * the one before it sets.
 */
package pl.selvalor.ksnaviconorders.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.selvalor.ksandroidcommon.Ref;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.ViewHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.list.FilterItem;
import pl.selvalor.ksnaviconcommon.list.FilterList;
import pl.selvalor.ksnaviconcommon.list.LoaderType;
import pl.selvalor.ksnaviconcommon.list.SearchItem;
import pl.selvalor.ksnaviconcommon.list.SearchList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.swipe.SwipeMenu;
import pl.selvalor.ksnaviconcommon.swipe.SwipeMenuCreator;
import pl.selvalor.ksnaviconcommon.swipe.SwipeMenuItem;
import pl.selvalor.ksnaviconcommon.swipe.SwipeMenuListView;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.action.OrderCustomerAction;
import pl.selvalor.ksnaviconorders.listadapter.OrderListAdapter;
import pl.selvalor.ksnaviconorders.loader.OrderListLoader;

/**
 * Implements SearchableView so that the base activity and the toolbar can show, hide and query the
 * search view built here.
 */
public class OrderListActivity extends NaviconCommonActivity implements SearchableView {
	/**
	 * Keys that identify each FilterItem inside the FilterList passed to the search view.
	 */
	public static final String CITY_KEY_FILTER = "keyCity";
	public static final String DATE_KEY_FILTER = "keyDate";
	public static final String SUPPLIER_KEY_FILTER = "keyWarehouse";
	public static final String STATUS_KEY_FILTER = "keyStatus";
	public static final String ORDER_TYPE_KEY_FILTER = "keyOrderType";
	public static final String ORDER_NUMBER_KEY_FILTER = "keyOrderNumber";
	public static final String MEMBERSHIP_KEY_FILTER = "keyMembership";
	public static final String CATEGORY_KEY_FILTER = "keyCategory";
	public static final String BRAND_KEY_FILTER = "keyBrand";

	private ProgressBar mProgressBar;
	/**
	 * Starts empty so the adapter has a list before the first load finishes, and is replaced as a
	 * whole in onLoadFinished. The click and swipe handlers use row positions as indexes into this
	 * list, so it must match the rows the adapter shows.
	 */
	private ArrayList<Order> mOrderList = new ArrayList<>();
	private boolean mIsFirstCall = true;
	/**
	 * Becomes false when the activity was opened for a specific customer or supplier, and then the
	 * new-order button is hidden.
	 */
	private boolean isEditable = true;
	private OrderListAdapter mOrderListAdapter;
	private SearchView mSearchView;
	/**
	 * Parallel pairs: in each pair the description at index i labels the value at index i. Status
	 * and date values are complete WHERE fragments, while order-type values are dictionary GUIDs.
	 */
	private ArrayList<String> mDateFilterValues;
	private ArrayList<String> mDateFilterDesc;
	private String[] mStatusFilterValues;
	private String[] mStatusFilterDesc;
	private String[] mOrderTypeFilterValues;
	private String[] mOrderTypeFilterDesc;
	private SwipeMenuListView mOrderListView;

	/**
	 * Copied into every loader bundle by startLoader, so each reload keeps the same customer or
	 * supplier restriction.
	 */
	private String mCustomerGuid;
	private String mSupplierGuid;
	/**
	 * Derived from the loaded orders in onLoadFinished and shown by refreshFooter. Both are zero
	 * until the first load completes.
	 */
	private double mTotalValue;
	private double mDiscountValue;

	/**
	 * Set just before a reload that should keep the current scroll position. onLoadFinished reads
	 * it and clears it, and without it the list jumps back to the top.
	 */
	private boolean mRefreshList = false;

	/**
	 * Only the floating new-order button uses this listener, and that button is hidden when
	 * isEditable is false.
	 */
	private View.OnClickListener onNewOrderButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doNewOrder(OrderListActivity.this);
		}
	};

	private LoaderManager.LoaderCallbacks<ArrayList<Order>> ordersLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<Order>>() {
		@Override
		public Loader<ArrayList<Order>> onCreateLoader(int i, Bundle bundle) {
			// Runs only when a loader is created, that is on the first initLoader or on any
			// restartLoader. onLoadFinished hides the bar again.
			showProgressBar(true);
			return new OrderListLoader(OrderListActivity.this, bundle);
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<Order>> loader, ArrayList<Order> orders) {
			showProgressBar(false);

			// Takes the loader's list as the new backing list and hands the same reference to the
			// adapter, so the positions in the click handlers index the rows that are visible.
			mOrderList = orders;
			int pos = 0;
			// For example, if a cancel triggered the reload while row 12 was the first visible
			// row, pos becomes 12 and setSelection restores it. A reload caused by a filter change
			// leaves pos at 0 and scrolls to the top.
			if (mRefreshList) {
				pos = mOrderListView.getFirstVisiblePosition();
				mRefreshList = false;
			}
			mOrderListAdapter.setOrderList(orders);
			mOrderListAdapter.notifyDataSetInvalidated();
			mOrderListView.setSelection(pos);

			// The array is indexed by Order's constants, and only the after-discount total and the
			// discount total are kept for the footer.
			double[] tabValues = Order.calculateOrdersValues(mOrderList);
			mTotalValue = tabValues[Order.ORDER_VALUE_AFTER_DISCOUNT];
			mDiscountValue = tabValues[Order.ORDER_DISCOUNT_VALUE];
			refreshFooter();
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<Order>> loader) {
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base class receives the title. The screen layout is then inflated into the
		// drawerHeader container that the base class provides.
		super.onCreate(savedInstanceState, getString(R.string.orders_activity_name));
		// dodajemy odpowiedni layout
		getLayoutInflater().inflate(R.layout.activity_orders, drawerHeader);

		// initData must set isEditable and the GUIDs before the UI reads them. initUiComponents
		// creates mSearchView, which startLoader(null) then queries for the default WHERE clause.
		// refreshFooter shows the zero totals until data arrives.
		initData();
		initUiComponents();
		refreshFooter();

		// zaczynamy ładowanie z domyślnym filtrem
		startLoader(null);
	}

	/**
	 * Inicjalizacja parametrów
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String subtitle = bundle != null ? bundle.getString("activitySubtitle", null) : null;
			if (!TextUtils.isEmpty(subtitle))
				getSupportActionBar().setSubtitle(subtitle);

			mCustomerGuid = bundle.getString("customerGuid", null);
			mSupplierGuid = bundle.getString("supplierGuid", null);

			// Editing is turned off when at least one GUID is non-empty. For example, customerGuid
			// "c1" with supplierGuid null gives !(false && true), which is true, so isEditable
			// becomes false.
			if (!(TextUtils.isEmpty(mCustomerGuid) && TextUtils.isEmpty(mSupplierGuid)))
				isEditable = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart asks the application singleton to start its GPS service. The delayed stop
		// is requested from onDestroy.
		initializeGpsService();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doneGpsService();
	}

	private void initializeGpsService() {
		NaviconApplication application = NaviconApplication.getInstance();
		application.startGpsService();
	}

	private void doneGpsService() {
		NaviconApplication application = NaviconApplication.getInstance();
		application.stopGpsServiceDelayed();
	}


	/**
	 * Startuje odpowiedni loader z przekazanymi parametrami
	 */
	private void startLoader(Bundle bundle) {
		// A null bundle means "use the current filters": the full WHERE clause is read from the
		// search view. Callers that pass a bundle must already have put whereClause in it.
		if (bundle == null) {
			bundle = new Bundle();
			bundle.putString("whereClause", mSearchView.getFullWhereClause());
		}
		// Both GUIDs are always written, even when null, so every load carries the same customer
		// or supplier scope.
		bundle.putString("customerGuid", mCustomerGuid);
		bundle.putString("supplierGuid", mSupplierGuid);

		// If a loader already exists, restartLoader replaces it with one built from the new
		// arguments. Otherwise initLoader creates the first one. forceLoad is called on both so
		// that loading starts at once.
		Loader loader = getLoaderManager().getLoader(LoaderType.ORDER_LIST_FRAGMENT);

		if (loader != null) {
			// loader istnieje to zmień parametry i restart
			getLoaderManager().restartLoader(LoaderType.ORDER_LIST_FRAGMENT, bundle, ordersLoaderCallbacks).forceLoad();
		} else {
			getLoaderManager().initLoader(LoaderType.ORDER_LIST_FRAGMENT, bundle, ordersLoaderCallbacks).forceLoad();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// SEARCH_ACTION is the item id matched in onOptionsItemSelected.
		addItemToMenu(menu, SEARCH_ACTION, R.drawable.ic_search, R.string.search);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * INICJALIZACJA KOMPONENTÓW
	 */
	private void initUiComponents() {
		// When browsing for one customer or supplier, new orders cannot be started from here, so
		// the button is removed from the layout.
		if (!isEditable) {
			// przegladanie po kliencie|hurtowni
			View view = findViewById(R.id.newOrderButton);
			if (view != null)
				view.setVisibility(View.GONE);
		}

		// pobierz liste
		mOrderListView = (SwipeMenuListView) findViewById(R.id.swipeListView);
		mOrderListView.setOnItemClickListener(onOrderItemClickListener());

		// zainicjalizuj adapter i go przypisz do listy
		mOrderListAdapter = new OrderListAdapter(this, mOrderList);
		mOrderListView.setAdapter(mOrderListAdapter);

		// Makes sure the search view and its filters are built only once.
		if (mIsFirstCall) {
			initSearchView();
		}

		mIsFirstCall = false;

		// Only rows that the adapter reports as CANCELLABLE_ORDER_ROW get a swipe menu, and that
		// menu has exactly one item, which is why onSwipeMenuClick handles only index 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				if (menu.getViewType() == OrderListAdapter.CANCELLABLE_ORDER_ROW) {
					SwipeMenuItem deleteItem;

					int width = getScreenWidth();

					deleteItem = new SwipeMenuItem(OrderListActivity.this);

					deleteItem.setBackground(new ColorDrawable(0xFFED4337));
					// The button takes a third of the screen width, for example 360 px on a screen
					// 1080 px wide.
					deleteItem.setWidth(width / 3);
					deleteItem.setTitle(R.string.btnCancel);
					deleteItem.setTitleSize(14);
					deleteItem.setTitleColor(Color.WHITE);

					menu.addMenuItem(deleteItem);
				}
			}
		};
		mOrderListView.setMenuCreator(creator);
		mOrderListView.setOnMenuItemClickListener(onSwipeMenuClick);


		// This looks up the same view that may have been hidden above. A hidden button keeps its
		// listener but cannot be tapped.
		FloatingActionButton newOrderButton = (FloatingActionButton) findViewById(R.id.newOrderButton);
		newOrderButton.setOnClickListener(onNewOrderButtonClickListener);
	}

	/**
	 * Metoda obsługuje kliknięcie i przesunięcie elementu listy
	 **/
	SwipeMenuListView.OnMenuItemClickListener onSwipeMenuClick = new SwipeMenuListView.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
			// Index 0 is the single cancel item added by the menu creator. The order is changed
			// only after the user confirms in the yes/no dialog.
			switch (index) {
				case 0:
					// delete
					DialogHelper.showDialogYesNo(OrderListActivity.this, getString(R.string.dialog_cancel_order_header), getString(R.string.dialog_cancel_order_body), dialogCancelClick(position));
					break;
			}
			return false;
		}
	};

	/**
	 * Keeps the row position from the moment of the swipe. Only the positive button acts, and the
	 * negative button just closes the dialog.
	 */
	private DialogInterface.OnClickListener dialogCancelClick(final int position) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					final Order orderHeader = mOrderList.get(position);
					Ref<Boolean> deletedFromDb = new Ref<>(false);

					// anuluj zamowienie
					if (doCancelOrder(orderHeader, deletedFromDb)) {

						// zamówienie usunięte z bazy - usuwamy je też z listy
						if (deletedFromDb.get()) {

							// A deleted order is removed from the backing list right away so the
							// row disappears before the reload finishes.
							mOrderList.remove(position);
						}

						mOrderListAdapter.notifyDataSetChanged();
						mRefreshList = true;
						startLoader(null);
					}
				}
			}
		};
	}

	/**
	 * Called from onCreate and after every load. It formats both totals with the currency string,
	 * then requests a new layout so the footer measures again for the new text.
	 */
	public void refreshFooter() {

		ViewHelper.formatCurrencyTextViewWithNoUpperIndex(
				(TextView) findViewById(R.id.footer_orders_value),
				getString(R.string.currency), mTotalValue, false
		);
		ViewHelper.formatCurrencyTextViewWithNoUpperIndex(
				(TextView) findViewById(R.id.footer_orders_discounts_value),
				getString(R.string.currency), mDiscountValue, false
		);

		findViewById(R.id.orders_value_footer).requestLayout();
	}

	private AdapterView.OnItemClickListener onOrderItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only orders whose status entry code is "open" open in edit mode, and every other
				// status opens read-only.
				final Order orderHeader = mOrderList.get(position);
				int orderMode = OrderDetailsFragmentActivity.ORDER_MODE_VIEW;
				if (orderHeader.getStatus().getDictionaryEntryCode().equals("open"))
					orderMode = OrderDetailsFragmentActivity.ORDER_MODE_EDIT;

				Intent intent = new Intent(OrderListActivity.this, OrderDetailsFragmentActivity.class);
				intent.putExtra("orderMode", orderMode);
				intent.putExtra("orderGuid", orderHeader.getGuid());
				intent.putExtra("activitySubtitle", orderHeader.getClient().getName());
				// Started for a result so that onActivityResult can reload the list when the
				// details screen returns "refresh".
				startActivityForResult(intent, ActivityRequestCode.ORDER_DETAILS_ACTIVITY);
			}
		};
	}

	/**
	 * OBSŁUGA MENU W TOOLBARZE
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case SEARCH_ACTION:
				showSearchView();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Wywoływane gdy mamy utworzyć nowe zamówienie
	 */
	private void doNewOrder(Activity activity) {
		// Hands the whole new-order flow to the activity manager, with an OrderCustomerAction as
		// the next step.
		NaviconActivityManager.getInstance().doNewOrder(activity, new OrderCustomerAction());
	}


	/**
	 * Metoda anuluje zamówienie
	 * Jeśli zamówienie można usunąć z bazy, usuwamy obiekt, jeśli nie, anulujemy go
	 *
	 * @param order OBIEKT ZAMOWIENIA
	 */
	private boolean doCancelOrder(Order order, Ref<Boolean> deletedFromDb) {
		// Returns whether the DAO operation succeeded and reports through deletedFromDb whether
		// the order is gone from the database. An order that can be removed is deleted, so the
		// flag equals the delete result. Any other order gets the status "canceled", so the flag
		// is false. For example, a failed delete gives false for both.
		boolean result = true;
		boolean cancelled;
		OrderDAO orderDAO = new OrderDAO();
		// anuluj zamowienie
		// Ponadto jeżeli zamówienie można usunąć -> usuwamy go z pamięci urządzenia
		if (orderDAO.canRemoveObjectFromDB(order)) {

			// USUN ZAMOWIENIE
			cancelled = orderDAO.deleteObject(order);
			deletedFromDb.set(cancelled);

		} else {
			// ZMIEN STATUS ZAMOWIENIA NA ANULOWANE
			cancelled = orderDAO.changeOrderStatus(order, "canceled");
			deletedFromDb.set(false);
		}

		if (!cancelled) {
			result = false;
		}

		return result;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only results that carry extras are handled. A missing "refresh" extra counts as false,
		// and the search view is also given the result.
		if (data != null && data.getExtras() != null) {
			boolean refreshList = data.getBooleanExtra("refresh", false);

			if (refreshList) {
				mRefreshList = true;
				startLoader(null);
			}
			if (mSearchView.onActivityResult(requestCode, resultCode, data)) {

			}
		}
	}


	/**
	 * SEARCHVIEW OVERRIDE METHODS
	 */
	@Override
	public void initSearchView() {
		// Builds the search view together with its searchable columns and filter set, then
		// registers the listener that reloads the list when filters change.
		mSearchView = new SearchView(this);
		initSearchList();
		initFilterList();
		mSearchView.setSearchViewListener(searchViewListener);
		mSearchView.setFilterIcon();
	}

	private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
		@Override
		public void doNotifyFilterChanged() {
			// Builds a bundle that holds only the WHERE clause, and startLoader adds the GUIDs.
			// mRefreshList is not set, so the list resets to the top.
			String whereClause = mSearchView.getFullWhereClause();
			Bundle bundle = new Bundle();

			// ustawiamy w bundle where clause
			bundle.putString("whereClause", whereClause);

			// wykonanie loadera z nowymi parametrami i filtrami
			startLoader(bundle);
		}
	};


	/**
	 * Fills the dictionary-backed status, type and date arrays first, because the FilterItems
	 * built below read them. Each item gets a key, a type, a label, a WHERE template with %s
	 * placeholders, and either a SQL query for its choices or parallel description and value
	 * arrays.
	 */
	private void initFilterList() {
		DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();

		String supplierListSql;
		final String notFreezeWhereClause = "freezeGuid = '%s'";

		initStatusFilterData(dictionaryDataDAO);

		fillOrderTypeFilterValuesAndDescriptions();

		fillDateFilterValuesAndDescriptions();
		FilterList filterList = new FilterList();

		FilterItem filterItem = new FilterItem(CATEGORY_KEY_FILTER, FilterItem.FilterType.SQL, getString(R.string.order_list_filter_name_category), notFreezeWhereClause, DictionaryDataDAO.getSqlFreezeCategories());
		filterList.add(filterItem);

		// The status filter exists only if initStatusFilterData found statuses. It starts enabled
		// on index 0, "all except canceled".
		if (mStatusFilterValues != null) {
			filterItem = new FilterItem(STATUS_KEY_FILTER, FilterItem.FilterType.LIST, getString(R.string.order_list_filter_name_status), "%s", mStatusFilterDesc, mStatusFilterValues);
			filterItem.setEnabled(true);
			filterItem.selectValue(0);
			filterList.add(filterItem);
		}

		String[] dateList = mDateFilterDesc.toArray(new String[mDateFilterDesc.size()]);
		String[] dateFilterValuesArray = mDateFilterValues.toArray(new String[mDateFilterValues.size()]);
		// The template is just "%s" because each date value is already a complete range condition.
		filterItem = new FilterItem(DATE_KEY_FILTER, FilterItem.FilterType.DATE_LIST, getString(R.string.order_list_filter_name_date), "%s", dateList, dateFilterValuesArray);
		filterList.add(filterItem);

		// Lists active, cooperating customers whose cooperation type is supplier or
		// client-supplier, joined with their active main address. The choice description is zip
		// code, city and street.
		supplierListSql = "SELECT name, zipCode || ' ' || city || ' ' || street AS desc, NVCCustomer.guid AS value FROM NVCCustomer" +
				" JOIN NVCDictionaryData cooperationDict ON NVCCustomer.cooperationTypeGuid = cooperationDict.guid" +
				" JOIN NVCAddress ON NVCCustomer.guid = NVCAddress.customerGuid AND NVCAddress.isActive = 1 AND NVCAddress.isMainAddress" +
				" WHERE NVCCustomer.isActive = 1" +
				" AND isCooperating = 1 AND (cooperationDict.dictionaryEntryCode = 'supplier' OR cooperationDict.dictionaryEntryCode = 'client-supplier')" +
				" ORDER BY name";
		filterItem = new FilterItem(SUPPLIER_KEY_FILTER, FilterItem.FilterType.SQL, getString(R.string.order_list_filter_name_supplier), "supplierGuid LIKE '%s'", supplierListSql);
		filterList.add(filterItem);

		final String[] tabMembership = new String[]{getString(R.string.order_list_filter_membership_mine_representation), getString(R.string.order_list_filter_membership_mine)};
		filterItem = new FilterItem(MEMBERSHIP_KEY_FILTER, FilterItem.FilterType.LIST, getString(R.string.order_list_filter_name_membership), "orderMembership IN (%s)", tabMembership, getMembershipFilterValues());
		filterItem.setEnabled(true);
		// Starts enabled on index 1, which pairs with the second membership value,
		// Order.PROPERTY_MY alone.
		filterItem.selectValue(1);
		filterList.add(filterItem);

		filterItem = new FilterItem(ORDER_TYPE_KEY_FILTER, FilterItem.FilterType.LIST, getString(R.string.order_list_filter_name_type), "orderTypeGuid = '%s'", mOrderTypeFilterDesc, mOrderTypeFilterValues);
		filterList.add(filterItem);

		filterItem = new FilterItem(ORDER_NUMBER_KEY_FILTER, FilterItem.FilterType.TEXT, getString(R.string.order_list_filter_name_number), "orderNumber LIKE '%s'");
		filterList.add(filterItem);

		filterItem = new FilterItem(CITY_KEY_FILTER, FilterItem.FilterType.TEXT, getString(R.string.order_list_filter_name_city), "client_city LIKE '%s'");
		filterList.add(filterItem);

		// Lists the active groups whose group type has the entry code 'brand' in the dictionary
		// with shortcut 'itemgrptyp'.
		String brandGroupsSql = "SELECT NVCGroup.name AS name, NVCGroup.guid AS value FROM NVCGroup" +
				" JOIN NVCDictionaryData ON NVCGroup.groupTypeGuid = NVCDictionaryData.guid AND NVCDictionaryData.dictionaryEntryCode = 'brand'" +
				" AND NVCDictionaryData.dictionaryGuid = (SELECT NVCDictionary.guid FROM NVCDictionary WHERE NVCDictionary.shortcut = 'itemgrptyp')" +
				" WHERE NVCGroup.isActive = 1" +
				" ORDER BY name";

		// An order matches when any of its active items is linked directly to a selected group,
		// that is through an active group link with no child group.
		final String orderItemExistsInList = "EXISTS ( SELECT 1 FROM NVCOrderItem" +
				" JOIN NVCGroupItem ON NVCGroupItem.itemGuid = NVCOrderItem.itemGuid AND NVCGroupItem.isActive = 1 AND NVCGroupItem.groupChildGuid IS NULL" +
				" WHERE NVCOrderItem.isActive = 1 AND NVCOrderItem.orderGuid = NVCOrderHeader.guid" +
				" AND NVCGroupItem.groupGuid IN ('%s'))";
		filterItem = new FilterItem(BRAND_KEY_FILTER, FilterItem.FilterType.SQL, getString(R.string.order_list_filter_name_brand), orderItemExistsInList, brandGroupsSql);
		filterList.add(filterItem);

		mSearchView.setFilter(filterList);
	}

	private void initSearchList() {
		SearchList list = new SearchList();
		// Each searchable column is registered with an increasing index from 0 to 6.
		list.add(new SearchItem("client_name", 0));
		list.add(new SearchItem("client_nameExt", 1));
		list.add(new SearchItem("supp_name", 2));
		list.add(new SearchItem("client_city", 3));
		list.add(new SearchItem("client_street", 4));
		list.add(new SearchItem("client_buildingNumber", 5));
		list.add(new SearchItem("client_zipcode", 6));
		mSearchView.setSearch(list);
	}

	@Override
	public void finalizeSearchView() {
		// Once the view is dropped, isSearchViewVisible reports false.
		mSearchView = null;
	}

	/**
	 * An inclusive range: the first %s is the start and the second is the end compared against
	 * orderDate.
	 */
	private static final String DATE_FILTER_WHERE_CLAUSE = " '%s' <= orderDate AND '%s' >= orderDate ";

	private static final String BRAND_FILTER_WHERE_CLAUSE = "EXISTS ( SELECT 1 FROM NVCOrderItem" +
			" JOIN NVCGroupItem ON NVCGroupItem.itemGuid = NVCOrderItem.itemGuid AND NVCGroupItem.isActive = 1 AND NVCGroupItem.groupChildGuid IS NULL" +
			" WHERE NVCOrderItem.isActive = 1 AND NVCOrderItem.orderGuid = NVCOrderHeader.guid" +
			" AND NVCGroupItem.groupGuid IN ('%s'))";

	private static final int SEARCH_ACTION = 0;

	/**
	 * The four fixed group entries come first, followed by one entry per status, not counting
	 * 'bufferedsew' and 'onrealization'. For example, 6 statuses give arrays of length 10, with
	 * the single statuses at indexes 4 to 9. The groups query their own codes, so they can still
	 * include the excluded ones. With no statuses the arrays stay null.
	 */
	private void initStatusFilterData(DictionaryDataDAO dictionaryDataDAO) {
		String[] dictionaryEntriesCode;
		String whereClause = String.format("dictionaryEntryCode NOT IN ('%s', '%s')", "bufferedsew", "onrealization");
		List<DictionaryData> listOrderStatus = dictionaryDataDAO.getDictionaryDataByDictShortcut("orderstat", whereClause);

		if (listOrderStatus.size() > 0) {
			int index = 4;
			mStatusFilterValues = new String[listOrderStatus.size() + index];
			mStatusFilterDesc = new String[listOrderStatus.size() + index];

			DictionaryData canceledStatus = dictionaryDataDAO.getDictionaryDataByEntryCode("orderstat", "canceled");

			// wszystkie bez anulowanych
			mStatusFilterDesc[0] = getString(R.string.order_list_filter_status_all_except_canceled);
			mStatusFilterValues[0] = String.format("NVCOrderHeader.statusGuid NOT LIKE '%s'", canceledStatus.getGuid());

			// realizacje
			dictionaryEntriesCode = new String[]{"partiallyrealized", "realized"};
			mStatusFilterDesc[1] = getString(R.string.order_list_filter_status_all_realized);
			mStatusFilterValues[1] = getStatusWhereClause(dictionaryDataDAO, dictionaryEntriesCode);

			// wstrzymane
			dictionaryEntriesCode = new String[]{"onrealizationbysupplier", "held"};
			mStatusFilterDesc[2] = getString(R.string.order_list_filter_status_all_held);
			mStatusFilterValues[2] = getStatusWhereClause(dictionaryDataDAO, dictionaryEntriesCode);

			// wysłane i w realizacji
			dictionaryEntriesCode = new String[]{"bufferedsew", "sent", "received", "onrealization", "held"};
			mStatusFilterDesc[3] = getString(R.string.order_list_filter_status_send_realization);
			mStatusFilterValues[3] = getStatusWhereClause(dictionaryDataDAO, dictionaryEntriesCode);

			for (DictionaryData dictionaryData : listOrderStatus) {
				mStatusFilterValues[index] = String.format("NVCOrderHeader.statusGuid LIKE '%s'", dictionaryData.getGuid());
				mStatusFilterDesc[index] = dictionaryData.getDictionaryEntry();
				index++;
			}
		}
	}

	/**
	 * Collects GUIDs as " 'g1', 'g2'," and drops the trailing comma, giving
	 * "NVCOrderHeader.statusGuid IN ( 'g1', 'g2')". At least one status must match, because the
	 * trim needs a non-empty builder.
	 */
	private String getStatusWhereClause(DictionaryDataDAO dictionaryDataDAO, String[] dictionaryEntriesCode) {
		List<DictionaryData> listOrderStatus;
		listOrderStatus = dictionaryDataDAO.getDictionaryDataByDictShortcut("orderstat", dictionaryEntriesCode);
		StringBuilder builder = new StringBuilder();
		for (DictionaryData dictionaryData : listOrderStatus) {
			builder.append(String.format(" '%s',", dictionaryData.getGuid()));
		}
		String whereClause = builder.toString();
		whereClause = whereClause.substring(0, whereClause.length() - 1);

		return String.format("NVCOrderHeader.statusGuid IN (%s)", whereClause);
	}

	/**
	 * Offers every order type except 'suborder'. The label is the entry's abbreviation and the
	 * value is its GUID, and an empty result gives zero-length arrays.
	 */
	private void fillOrderTypeFilterValuesAndDescriptions() {

		String dictionaryEntryCode = "suborder";


		String whereClause = String.format("dictionaryEntryCode NOT LIKE '%s'", dictionaryEntryCode);

		DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
		List<DictionaryData> listOrderType;
		listOrderType = dictionaryDataDAO.getDictionaryDataByDictShortcut("ordertype", whereClause);

		mOrderTypeFilterDesc = new String[listOrderType.size()];
		mOrderTypeFilterValues = new String[listOrderType.size()];

		int index = 0;
		for (DictionaryData dictionaryData : listOrderType) {
			mOrderTypeFilterDesc[index] = dictionaryData.getDictionaryEntryAbbreviation();
			mOrderTypeFilterValues[index] = dictionaryData.getGuid();
			index++;
		}
	}

	private String[] getMembershipFilterValues() {
		// Index 0 expands to both properties for the IN list and index 1 to PROPERTY_MY alone, in
		// the same order as the tabMembership labels.
		return new String[]{String.format("%s, %s", Order.PROPERTY_MY, Order.PROPERTY_REPLACEMENT), Integer.toString(Order.PROPERTY_MY)};
	}

	// Metody do obsługi filtrów

	private void fillDateFilterValuesAndDescriptions() {
		// Descriptions and values are appended in lockstep in this order: current month, current
		// week, quarters, half-years, months, years, then the custom range.
		mDateFilterValues = new ArrayList<>();
		mDateFilterDesc = new ArrayList<>();

		mDateFilterDesc.add(getString(R.string.order_list_filter_time_current_month));
		mDateFilterDesc.add(getString(R.string.order_list_filter_time_current_week));

		Calendar cal = Calendar.getInstance();

		// terazniejszy miesiac
		cal.setTime(DateTimeHelper.getCurrentDate());
		// The month runs from day 1 at 00:00:00.000 to its last day at 23:59:59.000. For example,
		// February 2024 runs from the 1st to the 29th.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date monthStartDate = cal.getTime();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);

		Date monthEndDate = cal.getTime();
		mDateFilterValues.add(getDateFilterWhereClause(monthStartDate, monthEndDate));

		// obecny tydzien
		cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);

		int currentWeekOfMonth = cal.get(Calendar.WEEK_OF_MONTH);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentYear = cal.get(Calendar.YEAR);

		// After clear(), the week fields are set without a day of the week, so Calendar resolves
		// to the first day of the week, a Monday at 00:00.
		cal.clear();
		cal.setFirstDayOfWeek(Calendar.MONDAY);

		cal.set(Calendar.WEEK_OF_MONTH, currentWeekOfMonth);
		cal.set(Calendar.MONTH, currentMonth);
		cal.set(Calendar.YEAR, currentYear);
		Date weekStartDate = cal.getTime();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);

		// dodaj 6 dni
		Long timeInMillis = cal.getTimeInMillis() + 518400000L;
		Date weekEndDate = new Date(timeInMillis);
		mDateFilterValues.add(getDateFilterWhereClause(weekStartDate, weekEndDate));

		// generuj kwartały, miesiące, resztę
		fillQuartersFilterValues();
		fillHalfYearsFilterValues();
		fillMonthsFilterValues();
		fillYearsFilterValues();

		// zakres dat
		mDateFilterDesc.add(getString(R.string.order_list_filter_time_date_scope));
		// The custom range entry stores the template itself, with its placeholders not yet filled.
		mDateFilterValues.add(DATE_FILTER_WHERE_CLAUSE);
	}

	/**
	 * Starts on January 1 of the year three years back and steps six months at a time while that
	 * start is still before now. The half-year that contains now is therefore the last one. Each
	 * range ends the day before the next start, and labels alternate, for example 2021H1, 2021H2,
	 * 2022H1.
	 */
	private void fillHalfYearsFilterValues() {
		Date startDate = DateTimeHelper.addYears(DateTimeHelper.getCurrentDate(), -3);

		Calendar startCalendar = Calendar.getInstance();
		startCalendar.clear();

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.clear();

		startCalendar.set(Calendar.YEAR, DateTimeHelper.getYear(startDate));
		endCalendar.set(Calendar.YEAR, DateTimeHelper.getYear(startDate));

		long maxDateInMillis = DateTimeHelper.getCurrentDate().getTime();

		int half = 1;

		while (maxDateInMillis > startCalendar.getTimeInMillis()) {
			endCalendar = DateTimeHelper.addMonths(endCalendar, 6);
			Calendar helpCal = Calendar.getInstance();
			helpCal.clear();
			helpCal.setTime(endCalendar.getTime());
			helpCal = DateTimeHelper.addDays(helpCal, -1);

			mDateFilterValues.add(getDateFilterWhereClause(startCalendar.getTime(), helpCal.getTime()));
			mDateFilterDesc.add(getFormattedHalfDesc(startCalendar, half));
			startCalendar.setTime(endCalendar.getTime());

			half = half % 2 == 0 ? 1 : half + 1;
		}
	}

	private String getDateFilterWhereClause(Date startDate, Date endDate) {
		return String.format(DATE_FILTER_WHERE_CLAUSE, DateTimeHelper.parseDateToString(startDate), DateTimeHelper.parseDateToString(endDate));
	}

	/**
	 * Produces labels such as 2022Q3.
	 */
	private String getFormattedQuarterDesc(Calendar calendar, int quarter) {
		return String.format("%sQ%s", calendar.get(Calendar.YEAR), Integer.toString(quarter));
	}

	private String getFormattedHalfDesc(Calendar calendar, int half) {

		return String.format("%sH%s", calendar.get(Calendar.YEAR), Integer.toString(half));
	}

	private String getFormattedMonthDesc(Calendar calendar, int month) {

		// Produces labels such as 2021-01, padding the month to two digits.
		return String.format(Locale.getDefault(), "%s-%02d", calendar.get(Calendar.YEAR), month);
	}

	/**
	 * Works like the half-year version with three-month steps. The counter starts at 1 and
	 * restarts after 4, which lines up with quarters because the start is always January 1.
	 */
	private void fillQuartersFilterValues() {
		Date startDate = DateTimeHelper.addYears(DateTimeHelper.getCurrentDate(), -3);

		Calendar startCalendar = Calendar.getInstance();
		startCalendar.clear();

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.clear();

		startCalendar.set(Calendar.YEAR, DateTimeHelper.getYear(startDate));
		endCalendar.set(Calendar.YEAR, DateTimeHelper.getYear(startDate));

		long maxDateInMillis = DateTimeHelper.getCurrentDate().getTime();

		int quarter = 1;

		while (maxDateInMillis > startCalendar.getTimeInMillis()) {
			endCalendar = DateTimeHelper.addMonths(endCalendar, 3);
			Calendar helpCal = Calendar.getInstance();
			helpCal.clear();
			helpCal.setTime(endCalendar.getTime());
			helpCal = DateTimeHelper.addDays(helpCal, -1);

			mDateFilterValues.add(getDateFilterWhereClause(startCalendar.getTime(), helpCal.getTime()));
			mDateFilterDesc.add(getFormattedQuarterDesc(startCalendar, quarter));
			startCalendar.setTime(endCalendar.getTime());

			quarter = quarter % 4 == 0 ? 1 : quarter + 1;
		}
	}

	/**
	 * Produces one range per calendar month from January three years back up to and including the
	 * current month. The label counter wraps from 12 to 1.
	 */
	private void fillMonthsFilterValues() {
		Date startDate = DateTimeHelper.addYears(DateTimeHelper.getCurrentDate(), -3);

		Calendar startCalendar = Calendar.getInstance();
		startCalendar.clear();

		Calendar endCalendar = Calendar.getInstance();
		endCalendar.clear();

		startCalendar.set(Calendar.YEAR, DateTimeHelper.getYear(startDate));
		endCalendar.set(Calendar.YEAR, DateTimeHelper.getYear(startDate));

		long maxDateInMillis = DateTimeHelper.getCurrentDate().getTime();

		int month = 1;
		while (maxDateInMillis > startCalendar.getTimeInMillis()) {
			endCalendar = DateTimeHelper.addMonths(endCalendar, 1);
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.setTime(endCalendar.getTime());
			cal = DateTimeHelper.addDays(cal, -1);

			mDateFilterValues.add(getDateFilterWhereClause(startCalendar.getTime(), cal.getTime()));
			mDateFilterDesc.add(getFormattedMonthDesc(startCalendar, month));
			startCalendar.setTime(endCalendar.getTime());

			month = month % 12 == 0 ? 1 : month + 1;
		}
	}

	/**
	 * Produces one range per calendar year, for example 2021 through 2024 when run in 2024. The
	 * label is read from the range start.
	 */
	private void fillYearsFilterValues() {
		Date startDate = DateTimeHelper.addYears(DateTimeHelper.getCurrentDate(), -3);

		Calendar startCalendar = Calendar.getInstance();
		startCalendar.clear();
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.clear();

		startCalendar.set(Calendar.YEAR, DateTimeHelper.getYear(startDate));
		endCalendar.set(Calendar.YEAR, DateTimeHelper.getYear(startDate));

		long maxDateInMillis = DateTimeHelper.getCurrentDate().getTime();

		int year;
		while (maxDateInMillis > startCalendar.getTimeInMillis()) {
			endCalendar = DateTimeHelper.addYears(endCalendar, 1);
			Calendar cal = Calendar.getInstance();
			cal.clear();
			cal.setTime(endCalendar.getTime());
			cal = DateTimeHelper.addDays(cal, -1);

			mDateFilterValues.add(getDateFilterWhereClause(startCalendar.getTime(), cal.getTime()));
			year = DateTimeHelper.getYear(startCalendar.getTime());
			mDateFilterDesc.add(Integer.toString(year));
			startCalendar.setTime(endCalendar.getTime());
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
		// The null check is needed because finalizeSearchView may have dropped the view.
		return mSearchView != null && mSearchView.isVisible();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open search view and leaves the activity only when none is visible.
		if (isSearchViewVisible()) {
			hideSearchView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Pokaż czy progressbar ma się wyświetlić czy ukryć
	 *
	 * @param showFlag ustaw aby pokazać.
	 */
	private void showProgressBar(boolean showFlag) {
		// The bar is looked up on first use, because the loader callback may be the first caller.
		if (mProgressBar == null) {
			mProgressBar = (ProgressBar) findViewById(R.id.progress);
		}
		if (showFlag) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the width of the default display in pixels, which sizes the swipe cancel button.
	 */
	private int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}
}
