/*
 * Shows an order's items as list rows and turns edits in those rows into changes on the items.
 * getView inflates a row layout only when no recycled view is given, caches its widgets in a
 * ViewHolder, registers the row's listeners once, and then prepareRowComponents fills the row from
 * the OrderItem at that position. Typing a quantity sets the item's order amount, marks the order
 * as having unsaved changes and raises the neighbour-refresh flag, and when a row's quantity field
 * loses focus the order may be saved through OrderDAO. Clicks on the promotion and
 * additional-discount icons open dialogs that pass removals to a RemovePromotionListener;
 * dismissing those dialogs calls refreshVisibleItems, which rebinds every inflated row from its
 * stored ViewHolder.
 */
package pl.selvalor.ksnaviconorders.listadapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.HashMap;

import pl.selvalor.ksandroidcommon.Ref;
import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.ConvertHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.ViewHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderItemPromotionActionDAO;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.OrderItemPromotionAction;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.fragment.OrderItemListFragment;
import pl.selvalor.ksnaviconorders.promotion.AdditionalPromotionOptionsDialogAdapter;
import pl.selvalor.ksnaviconorders.promotion.PromotionOptionsDialogAdapter;
import pl.selvalor.ksnaviconorders.promotion.PromotionProductListActivity;

/**
 * Listeners are attached to a row's widgets only once, when the row is inflated, and they read
 * viewHolder.orderItem and itemPosition when an event fires, so they follow whichever item the
 * recycled row currently shows.
 */
public class OrderItemListAdapter extends BaseAdapter {

	/**
	 * Sentinel for lastWorkedOnPosition; real row positions are never negative, so the first focus
	 * loss on any row always differs from it and triggers a save.
	 */
	private static final int POSITION_UNDEFINED = -1;

	/**
	 * Indices into mAdditionalSaleIconArray; the valid and invalid icons are loaded once in
	 * initIconArray and reused for every row.
	 */
	private static final int ICON_ADDITIONAL_PROMOTION_VALID = 0;
	private static final int ICON_ADDITIONAL_PROMOTION_INVALID = 1;

	/**
	 * The fragment's activity, taken in the constructor; it supplies resources, the layout
	 * inflater and the parent for every dialog.
	 */
	private Context mContext;

	private OrderItemListFragment mOrderItemListFragment;
	/**
	 * Holds the list returned by order.getOrderItems(); the text watcher sets order amounts
	 * directly on the items in it.
	 */
	private ArrayList<OrderItem> mOrderItemList;
	private boolean mIsReadOnly;

	/**
	 * Ostatnio edytowany element listy
	 */
	private int lastWorkedOnPosition = POSITION_UNDEFINED;
	/**
	 * Set to true by afterTextChanged when the user edits a quantity, read through
	 * isRefreshNeighbourFragment and cleared only by resetRefreshNeighbourFragment.
	 */
	private boolean mRefreshNeighbourFragment = false;
	private ArrayList<DictionaryData> mOrderItemStatusDictionaryData;
	/**
	 * Item-status dictionary entries keyed by guid, so prepareColorStrip can look up a row's
	 * status with one map access.
	 */
	private HashMap<String, DictionaryData> mOrderItemStatusHashMap;
	private Drawable[] mAdditionalSaleIconArray;

	/**
	 * Created on the thread that builds the adapter; the quantity click listener uses it to post
	 * the focus request.
	 */
	private Handler mHandler;

	private ListAdapterListener mListener;
	/**
	 * Every inflated row is added here and the list is never cleared, so refreshVisibleItems also
	 * reaches rows that are currently off screen.
	 */
	private ArrayList<View> convertViewList;
	private OrderDAO mOrderDao;
	/**
	 * Order status taken once at construction; "accepted" or "open" hides the status strip and the
	 * realization amount in every row.
	 */
	private String mOrderStatusCode;
	private RemovePromotionListener mRemovePromotionListener;

	/**
	 * Requires the fragment to already have an activity, because the context, the resources and
	 * the drawables come from getActivity() here; the status dictionary is also loaded
	 * synchronously in this constructor.
	 */
	public OrderItemListAdapter(OrderItemListFragment orderItemListFragment, ListAdapterListener listener, Order order,
								boolean isReadOnly) {
		mContext = orderItemListFragment.getActivity();
		mListener = listener;
		mOrderItemListFragment = orderItemListFragment;
		mOrderItemList = order.getOrderItems();
		mHandler = new Handler();
		mOrderStatusCode = order.getStatusCode();
		mOrderDao = new OrderDAO();
		convertViewList = new ArrayList<>();

		// Ładowanie słownika statusów pozycji zamówienia
		DictionaryDataDAO dictDao = new DictionaryDataDAO();
		mOrderItemStatusDictionaryData = dictDao.getDictionaryDataByDictShortcut("orditemst");
		mOrderItemStatusHashMap = new HashMap<>();

		mIsReadOnly = isReadOnly;

		// If two entries share a guid, the later one overwrites the earlier one in the map.
		for (DictionaryData dd : mOrderItemStatusDictionaryData) {
			mOrderItemStatusHashMap.put(dd.getGuid(), dd);
		}

		initIconArray();
	}

	/**
	 * Both drawables are loaded once per adapter, and colorInvalidPromotionComponents swaps
	 * between them instead of decoding a resource for each row.
	 */
	private void initIconArray() {
		mAdditionalSaleIconArray = new Drawable[2];
		mAdditionalSaleIconArray[ICON_ADDITIONAL_PROMOTION_VALID] = mContext.getResources().getDrawable(
				R.drawable.ic_additional_discounts);
		mAdditionalSaleIconArray[ICON_ADDITIONAL_PROMOTION_INVALID] = mContext.getResources().getDrawable(
				R.drawable.ic_additional_discounts_invalid);
	}

	public RemovePromotionListener getmRemovePromotionListener() {
		return mRemovePromotionListener;
	}

	public void setmRemovePromotionListener(RemovePromotionListener mRemovePromotionListener) {
		this.mRemovePromotionListener = mRemovePromotionListener;
	}

	@Override
	public int getCount() {
		return mOrderItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderItemList.get(position);
	}

	/**
	 * The id is just the position, so it changes whenever items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only swaps the backing list; it does not call notifyDataSetChanged, and getView keeps
	 * reading the new list by position.
	 */
	public void setArticleList(ArrayList<OrderItem> orderItemList) {
		mOrderItemList = orderItemList;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		OrderItem orderItem = mOrderItemList.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_order_item, parent, false);

			viewHolder = new ViewHolder();

			// Provisional only: prepareRowComponents recomputes isPromotion on every bind.
			viewHolder.isPromotion = orderItem.hasPromotion();

			viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.name);

			viewHolder.packageTextView = (TextView) convertView.findViewById(R.id.productPackage);

			viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.price);
			viewHolder.priceBeforeTextView = (TextView) convertView.findViewById(R.id.priceBefore);
			viewHolder.containerTextView = (TextView) convertView.findViewById(R.id.productContainer);
			viewHolder.valueInfoTextView = (TextView) convertView.findViewById(R.id.valueTextView);
			viewHolder.valueTextView = (TextView) convertView.findViewById(R.id.value);
			viewHolder.valueBeforeTextView = (TextView) convertView.findViewById(R.id.valueBefore);
			viewHolder.infoIcon = (ImageView) convertView.findViewById(R.id.info_icon);
			viewHolder.packageIcon = (ImageView) convertView.findViewById(R.id.package_icon);

			viewHolder.basketImage = (ImageView) convertView.findViewById(R.id.basketIcon);
			// Starting value for the "last" fields, so that prepareBasketIcon calls
			// setImageResource only when the computed basket icon differs from the one last
			// applied to this view.
			viewHolder.lastBasketImageResourceId = R.drawable.basket_unknown;

			viewHolder.colorStrip = convertView.findViewById(R.id.colorStrip);

			viewHolder.quantityEditText = (EditText) convertView.findViewById(R.id.quantityEditText);
			viewHolder.quantityEditText.setRawInputType(Configuration.KEYBOARD_NOKEYS);

			viewHolder.quantityEditText.setHint("0");

			viewHolder.discountInfoTextView = (TextView) convertView.findViewById(R.id.discountTextView);
			viewHolder.discountEditText = (EditText) convertView.findViewById(R.id.discountEditText);
			// The discount field cannot take focus, so it only displays the discount and cannot be
			// typed into.
			viewHolder.discountEditText.setFocusable(false);
			viewHolder.discountEditText.setFocusableInTouchMode(false);
			viewHolder.lastDiscountColorResId = R.color.black_text;

			viewHolder.promotionName = (TextView) convertView.findViewById(R.id.salesCompanyName);
			viewHolder.lastPromotionNameColorResId = R.color.black_text;
			viewHolder.saleIcon = (ImageView) convertView.findViewById(R.id.saleIcon);
			viewHolder.additionalSaleIcon = (ImageView) convertView.findViewById(R.id.additionalSaleIcon);
			// Matches the drawable that colorInvalidPromotionComponents compares against before it
			// swaps to the invalid icon.
			viewHolder.lastAdditionalSaleIconResourceId = R.drawable.ic_additional_discounts;

			viewHolder.promotionIconAndName = convertView.findViewById(R.id.promotionIconAndName);

			EditText discountEditText = (EditText) convertView.findViewById(R.id.discountEditText);
			discountEditText.setRawInputType(Configuration.KEYBOARD_NOKEYS);
			discountEditText.setHint("0%");

			convertView.setTag(viewHolder);

			// Registration happens here, inside the inflate branch, so a recycled view never gets
			// duplicate listeners or a second TextWatcher.
			registerEditTextListeners(viewHolder);
			prepareBasketAndPromotionOptionsListeners(viewHolder);

			registerTextWatcher(viewHolder);
			registerInfoIconListener(viewHolder);

			// Dodanie listy widoków do listy, aby móc w razie czego odświeżyć
			// listę poprzez odczytanie tagów widoków zamiast pobierania od
			// nowa danych do adaptera
			convertViewList.add(convertView);
		}

		// Runs for both new and recycled views; the holder is rebound to the current position and
		// item before the row is filled.
		viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.itemPosition = position;
		viewHolder.orderItem = orderItem;

		prepareRowComponents(viewHolder);

		return convertView;
	}

	/**
	 * The row flags (isPromotion and isAdditionalLayoutExpanded) are set before the visibility
	 * helpers that read them run, and colorInvalidPromotionComponents runs after isPromotion has
	 * been updated.
	 */
	private void prepareRowComponents(final ViewHolder viewHolder) {

		prepareColorStrip(viewHolder);

		OrderItem orderItem = viewHolder.orderItem;

		if (orderItem.hasPromotion()) {
			viewHolder.isPromotion = true;
		}
		else {
			viewHolder.isPromotion = false;
		}

		String productName;
		// A dose of "" or "-" is left out of the name, which then ends in a single space;
		// otherwise the name and dose are joined, e.g. name "X" with dose "10 mg" gives "X 10 mg".
		if (orderItem.getItem().getDose().equals("") || orderItem.getItem().getDose().equals("-") ) {
			productName = String.format("%s %s", orderItem.getItem().getName(), "");
		} else {
			productName = String.format("%s %s", orderItem.getItem().getName(),
					orderItem.getItem().getDose());
		}
		viewHolder.nameTextView.setText(productName);

		viewHolder.containerTextView.setText(orderItem.getItem().getPackageItem());

		ViewHelper.formatCurrencyTextView(viewHolder.priceTextView, orderItem.getPriceAfterDiscount(), false);
		ViewHelper.formatCurrencyTextView(viewHolder.priceBeforeTextView, orderItem.getPrice(), true);

		formatValueTextViews(viewHolder);

		prepareAdditionalLayoutFlags(orderItem, viewHolder);
		setAdditionalItemsVisibility(viewHolder, viewHolder.isAdditionalLayoutExpanded);
		setOnSaleAdditionalItemsVisibility(viewHolder);

		setOnSalePriceVisibility(viewHolder.priceBeforeTextView, viewHolder.isPromotion);

		// Tags the quantity field with its row, e.g. position 3 gives "row3".
		String quantityEditTextTag = "row" + Integer.toString(viewHolder.itemPosition);
		viewHolder.quantityEditText.setTag(quantityEditTextTag);

		viewHolder.quantityEditText.setEnabled( ! mIsReadOnly);

		// Ponieważ mogą wystąpić błędy związane z chwilowym przypisaniem
		// innych wartości z ustawianego orderItem'a chwilowo wyłączamy
		// addTextChangedListener
		viewHolder.isQuantityTextWatcherEnabled = false;
		
		int amount = viewHolder.orderItem.getOrderAmount();
		// An amount of zero leaves the field empty, so the "0" hint shows instead.
		viewHolder.quantityEditText.setText(amount == 0 ? "" : Integer.toString(amount));

		String discountPercent = "";
		if (orderItem.getDiscountPercent() != 0) {
			// The percentage is truncated rather than rounded, e.g. 12.7 is shown as "12%"; a
			// discount of exactly 0 leaves the field empty so the "0%" hint shows.
			discountPercent = Integer.toString((int) orderItem.getDiscountPercent()) + "%";
		}
		viewHolder.discountEditText.setText(discountPercent);

		// For any order status other than "accepted" or "open", a positive realization amount is
		// added in brackets, e.g. amount 10 with 8 realized shows "10(8)"; this text is set while
		// the watcher is off, so it is never parsed.
		if (mOrderStatusCode.equals("accepted") || mOrderStatusCode.equals("open")) {
		} else {
			int realizationAmount = (int)viewHolder.orderItem.getRealizationAmount();

			if (realizationAmount > 0) {
				viewHolder.quantityEditText.setText(String.format("%s(%s)",
						Integer.toString(amount),
						Integer.toString(realizationAmount)));
			}
		}

		viewHolder.isQuantityTextWatcherEnabled = true;
		
		// A row tied to a promotion header always has its quantity locked; otherwise it is
		// re-enabled only when the adapter is not read-only, which undoes the lock left on a
		// recycled view.
		if (viewHolder.orderItem.getPromotionHeader() != null) {
			viewHolder.promotionName.setText(orderItem.getPromotionHeader().getName());
			viewHolder.quantityEditText.setEnabled(false);
		} else if (!mIsReadOnly) {
			viewHolder.quantityEditText.setEnabled(true);
		}

		// A package size of zero hides the package info and also skips the modulo below, which
		// would otherwise divide by zero. With a package of 12, amount 24 or 0 gives the grey icon
		// and black text, and amount 10 gives the red icon and red text.
		if (viewHolder.orderItem.getItem().getNumberOfItemsInMainPackage() == 0) {
			viewHolder.packageIcon.setImageResource(R.drawable.ic_package_grey);
			viewHolder.packageIcon.setVisibility(ImageView.GONE);
			viewHolder.packageTextView.setText("");
			viewHolder.packageTextView.setTextColor(mContext.getResources().getColor(R.color.black_text));
			viewHolder.packageTextView.setVisibility(TextView.GONE);
		} else if (amount % viewHolder.orderItem.getItem().getNumberOfItemsInMainPackage() == 0) {
			viewHolder.packageIcon.setImageResource(R.drawable.ic_package_grey);
			viewHolder.packageIcon.setVisibility(ImageView.VISIBLE);
			viewHolder.packageTextView.setText(viewHolder.orderItem.getItem().getNumberOfItemsInMainPackage() +
					" " + mContext.getResources().getString(R.string.order_item_package_unit));
			viewHolder.packageTextView.setTextColor(mContext.getResources().getColor(R.color.black_text));
			viewHolder.packageTextView.setVisibility(TextView.VISIBLE);
		} else {
			viewHolder.packageIcon.setImageResource(R.drawable.ic_package_red);
			viewHolder.packageIcon.setVisibility(ImageView.VISIBLE);
			viewHolder.packageTextView.setText(viewHolder.orderItem.getItem().getNumberOfItemsInMainPackage() +
					" " + mContext.getResources().getString(R.string.order_item_package_unit));
			viewHolder.packageTextView.setTextColor(mContext.getResources().getColor(R.color.pastel_red_color));
			viewHolder.packageTextView.setVisibility(TextView.VISIBLE);
		}

		colorInvalidPromotionComponents(viewHolder);
		prepareBasketIcon(viewHolder);
		prepareAdditionalSaleIcon(viewHolder);
		prepareInfoIcon(viewHolder);
	}

	/**
	 * The icon is shown exactly when the info dialog would have something to list: a
	 * reason-for-lack guid, realization info, or an actual amount above zero.
	 */
	private void prepareInfoIcon(ViewHolder viewHolder) {
		if (TextUtils.isEmpty(viewHolder.orderItem.getReasonForLackGuid())
				&& TextUtils.isEmpty(viewHolder.orderItem.getRealizationInfo())
				&& viewHolder.orderItem.getActualAmount() <= 0) {
			viewHolder.infoIcon.setVisibility(View.GONE);
		} else {
			viewHolder.infoIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The last*ColorResId and lastAdditionalSaleIconResourceId fields record what was applied to
	 * this recycled view, so red text and the invalid icon are set back to normal once the bound
	 * item no longer has an invalid promotion. For example, a view first bound to an invalid item
	 * and later to a valid one is reset to black by the checks after the if-else.
	 */
	private void colorInvalidPromotionComponents(ViewHolder viewHolder) {
		if (viewHolder.isPromotion && viewHolder.orderItem.getPromotionHeader() != null) {

			if (viewHolder.orderItem.hasInvalidAdditionalPromotion() || viewHolder.orderItem.hasInvalidPromotion()) {
				viewHolder.discountEditText.setTextColor(mContext.getResources().getColor(R.color.red_color));
				viewHolder.lastDiscountColorResId = R.color.red_color;
			}

			if (viewHolder.orderItem.hasInvalidPromotion()) {
				viewHolder.promotionName.setTextColor(mContext.getResources().getColor(R.color.red_color));
				viewHolder.lastPromotionNameColorResId = R.color.red_color;
			}

			if (viewHolder.orderItem.hasInvalidAdditionalPromotion()) {
				if (viewHolder.lastAdditionalSaleIconResourceId == R.drawable.ic_additional_discounts) {
					viewHolder.additionalSaleIcon.setImageDrawable(mAdditionalSaleIconArray[ICON_ADDITIONAL_PROMOTION_INVALID]);
					viewHolder.lastAdditionalSaleIconResourceId = R.drawable.ic_additional_discounts_invalid;
				}
			}
		} else {
			// This branch resets only the discount text colour; lastDiscountColorResId keeps its
			// previous value.
			viewHolder.discountEditText.setTextColor(mContext.getResources().getColor(R.color.black_text));
		}

		if (viewHolder.lastAdditionalSaleIconResourceId == R.drawable.ic_additional_discounts_invalid && ! viewHolder.orderItem.hasInvalidAdditionalPromotion()) {
			viewHolder.additionalSaleIcon.setImageDrawable(mAdditionalSaleIconArray[ICON_ADDITIONAL_PROMOTION_VALID]);
			viewHolder.lastAdditionalSaleIconResourceId = R.drawable.ic_additional_discounts;
		}

		if (viewHolder.lastDiscountColorResId == R.color.red_color
				&& ! viewHolder.orderItem.hasInvalidAdditionalPromotion() && ! viewHolder.orderItem.hasInvalidPromotion()) {
			viewHolder.discountEditText.setTextColor(mContext.getResources().getColor(R.color.black_text));
			viewHolder.lastDiscountColorResId = R.color.black_text;
		}

		if (viewHolder.lastPromotionNameColorResId == R.color.red_color
				&& ! viewHolder.orderItem.hasInvalidPromotion()) {
			viewHolder.promotionName.setTextColor(mContext.getResources().getColor(R.color.black_text));
			viewHolder.lastPromotionNameColorResId = R.color.black_text;
		}
	}

	/**
	 * Amount within availability gives "available"; otherwise a negative availability gives
	 * "unknown" and a non-negative one gives "unavailable". For example, amount 0 with
	 * availability 0 is available, amount 0 with availability -1 is unknown, and amount 5 with
	 * availability 3 is unavailable.
	 */
	private void prepareBasketIcon(ViewHolder viewHolder) {
		int imageResourceId;
		if (viewHolder.orderItem.getOrderAmount() <= viewHolder.orderItem.getItemAvailabilityAmount()) {
			imageResourceId = R.drawable.basket_available;
		} else if (viewHolder.orderItem.getItemAvailabilityAmount() < 0) {
			imageResourceId = R.drawable.basket_unknown;
		} else {
			imageResourceId = R.drawable.basket_unavailable;
		}

		if (imageResourceId != viewHolder.lastBasketImageResourceId) {
			viewHolder.basketImage.setImageResource(imageResourceId);
		}

		viewHolder.lastBasketImageResourceId = imageResourceId;
	}

	private void prepareAdditionalSaleIcon(ViewHolder viewHolder) {
		if (viewHolder.orderItem.hasAdditionalPromotion()) {
			viewHolder.additionalSaleIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.additionalSaleIcon.setVisibility(View.GONE);
		}
	}

	private void prepareColorStrip(ViewHolder viewHolder) {
		View colorStrip = viewHolder.colorStrip;
		// A status guid that is not in the dictionary gives null and falls to the default colour
		// below.
		DictionaryData orderItemStatusDictionaryData = mOrderItemStatusHashMap.get(viewHolder.orderItem.getStatusGuid());
		String dictionaryEntryCode = null;

		if (null != orderItemStatusDictionaryData) {
			dictionaryEntryCode = orderItemStatusDictionaryData.getDictionaryEntryCode();
		}

		if (mOrderStatusCode.equals("accepted") || mOrderStatusCode.equals("open")) {
			colorStrip.setVisibility(View.GONE);

		} else {
			colorStrip.setVisibility(View.VISIBLE);

			// Nieznany status pozycji traktujemy jak przypadek domyślny
			switch (dictionaryEntryCode != null ? dictionaryEntryCode : "") {
			case "cancelled":
				colorStrip.setBackgroundColor(mContext.getResources().getColor(R.color.canceled_status_color));
				break;
			case "held":
				colorStrip.setBackgroundColor(mContext.getResources().getColor(R.color.held_status_color));
				break;
			case "onrealization":
				colorStrip.setBackgroundColor(mContext.getResources().getColor(R.color.on_realization_status_color));
				break;
			case "partiallyrealized":
				colorStrip.setBackgroundColor(
						mContext.getResources().getColor(R.color.partially_realized_status_color));
				break;
			case "realized":
				colorStrip.setBackgroundColor(mContext.getResources().getColor(R.color.realized_status_color));
				break;
			case "rejected":
				colorStrip.setBackgroundColor(mContext.getResources().getColor(R.color.rejected_status_color));
				break;
			default:
				colorStrip.setBackgroundColor(mContext.getResources().getColor(R.color.unknown_status_color));
			}
		}
	}

	/**
	 * Przerysowuje zawartość widocznych wierszy listy.
	 */
	public void refreshVisibleItems() {
		// Rebinds from each view's tag without reloading data; each view shows the item it was
		// last bound to, whether or not it is on screen.
		for (View v : convertViewList) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();

			if (null != viewHolder) {
				prepareRowComponents(viewHolder);
			}
		}
	}

	/**
	 * Komponenty wartości i rabatu są rozwinięte tylko wtedy, gdy zamówiono
	 * dodatnią liczbę sztuk.
	 *
	 * @param orderItem
	 * @param viewHolder
	 */
	private void prepareAdditionalLayoutFlags(OrderItem orderItem, ViewHolder viewHolder) {

		// Only a positive amount expands the row, so zero and negative amounts both keep the value
		// and discount fields hidden.
		if (orderItem.getOrderAmount() > 0) {
			viewHolder.isAdditionalLayoutExpanded = true;
		} else {
			viewHolder.isAdditionalLayoutExpanded = false;
		}
	}

	/**
	 * Widoczność pól wartości i rabatu
	 *
	 * @param viewHolder
	 * @param visible
	 */
	private void setAdditionalItemsVisibility(final ViewHolder viewHolder, final boolean visible) {

		viewHolder.valueInfoTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
		viewHolder.valueTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
		viewHolder.discountInfoTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
		viewHolder.discountEditText.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Widoczność elementów związanych z promocją.
	 *
	 * @param viewHolder
	 */
	private void setOnSaleAdditionalItemsVisibility(final ViewHolder viewHolder) {
		// The before-discount value, the sale icon and the promotion name appear only when the
		// item is on promotion and the row is expanded.
		final boolean isPromotion = viewHolder.isPromotion;
		final boolean orderItemContainsChildren = viewHolder.isAdditionalLayoutExpanded;

		viewHolder.valueBeforeTextView.setVisibility(isPromotion && orderItemContainsChildren ? View.VISIBLE : View.GONE);
		viewHolder.saleIcon.setVisibility(isPromotion && orderItemContainsChildren ? View.VISIBLE : View.GONE);
		viewHolder.promotionName.setVisibility(isPromotion && orderItemContainsChildren ? View.VISIBLE : View.GONE);
	}

	/**
	 * Ustawienie widoczności ceny przed promocją
	 *
	 * @param priceTextView
	 * @param isProductOnSale
	 */
	private void setOnSalePriceVisibility(final TextView priceTextView, final boolean isProductOnSale) {
		// The before-discount price is shown only for promotion items, next to the discounted
		// price in priceTextView.
		priceTextView.setVisibility(isProductOnSale ? View.VISIBLE : View.GONE);
	}

	/**
	 * Aktualizuje ilość zamówionego produktu i widok wiersza po zmianie
	 * tekstu w polu ilości.
	 *
	 * @param viewHolder
	 */
	private void registerTextWatcher(final ViewHolder viewHolder) {

		// The watcher belongs to the view and reads viewHolder.orderItem on each change, so it
		// updates whichever item the recycled row is currently bound to.
		viewHolder.quantityEditTextWatcher = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				OrderItem orderItem = viewHolder.orderItem;

				int orderAmount;
				// Non-empty text is parsed as the new amount. Text that is not a plain integer,
				// such as "10(8)" after a user edit or a value too large for an int, makes
				// parseInt throw, and the amount becomes 0 with the row collapsed.
				if (!TextUtils.isEmpty(s) && viewHolder.isQuantityTextWatcherEnabled) {
					try {
						orderAmount = Integer.parseInt(s.toString().trim());
					} catch (NumberFormatException nfe) {
						orderAmount = 0;
						orderItem.setOrderAmount(0);
						if (viewHolder.isAdditionalLayoutExpanded) {
							setAdditionalItemsVisibility(viewHolder, false);
							viewHolder.isAdditionalLayoutExpanded = false;
							setOnSaleAdditionalItemsVisibility(viewHolder);
						}

						formatValueTextViews(viewHolder);
						prepareBasketIcon(viewHolder);
						return;
					}

					// Any parsed number expands the row, including an explicit "0", which expands
					// it with a value of zero; only the empty-text branch below collapses it.
					orderItem.setOrderAmount(orderAmount);

					prepareBasketIcon(viewHolder);

					if (!viewHolder.isAdditionalLayoutExpanded) {
						setAdditionalItemsVisibility(viewHolder, true);
						viewHolder.isAdditionalLayoutExpanded = true;
						setOnSaleAdditionalItemsVisibility(viewHolder);
					}
					formatValueTextViews(viewHolder);

				} else if (s != null && viewHolder.isQuantityTextWatcherEnabled) {
					orderItem.setOrderAmount(0);

					if (viewHolder.isAdditionalLayoutExpanded) {
						setAdditionalItemsVisibility(viewHolder, false);
						viewHolder.isAdditionalLayoutExpanded = false;
						setOnSaleAdditionalItemsVisibility(viewHolder);
						formatValueTextViews(viewHolder);
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Skipped while the watcher is disabled, so binding a row in prepareRowComponents
			// never marks the item or the order as changed.
			public void afterTextChanged(Editable s) {
				if (!viewHolder.isQuantityTextWatcherEnabled) {
					return;
				}
				viewHolder.orderItem.setChangedRecently(true);
				mOrderItemListFragment.getOrder().setContainsUnsavedChanges(true);
				mRefreshNeighbourFragment = true;
			}
		};
		// Rejestruję TextWatchera
		viewHolder.quantityEditText.addTextChangedListener(viewHolder.quantityEditTextWatcher);
	}

	/**
	 * Both values are the unit price times the order amount, rounded by
	 * ConvertHelper.roundCurrency, e.g. 2.5 × 3 gives 7.5 after discount.
	 */
	private void formatValueTextViews(final ViewHolder viewHolder) {
		OrderItem orderItem = viewHolder.orderItem;
		/**
		 * Wartość po rabacie
		 */
		ViewHelper.formatCurrencyTextView(viewHolder.valueTextView,
				ConvertHelper.roundCurrency(orderItem.getPriceAfterDiscount() * orderItem.getOrderAmount()), false);

		/**
		 * Wartość przed rabatem
		 */
		ViewHelper.formatCurrencyTextView(viewHolder.valueBeforeTextView,
				ConvertHelper.roundCurrency(orderItem.getPrice() * orderItem.getOrderAmount()), true);
	}

	private void registerEditTextListeners(final ViewHolder viewHolder) {

		viewHolder.quantityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText quantityEditText = viewHolder.quantityEditText;
				mListener.onFocusChange(viewHolder.itemPosition, v, hasFocus);
				// The soft keyboard is hidden on every focus change; the click listener below
				// shows the fragment's custom keyboard instead.
				ActivityHelper.hideSoftKeyboard(mContext, v);

				if (hasFocus) {
					// kursor na końcu tekstu
					quantityEditText.setSelection(quantityEditText.getText().length());
					// Wyłączamy scrollowanie
					mOrderItemListFragment.setListViewScrollDisabled(true);
					if (mOrderItemListFragment.isSearchViewVisible()) {
						mOrderItemListFragment.hideSearchView();
					}
				} else {
					// Uruchamiamy z powrotem scrollowanie listy
					mOrderItemListFragment.setListViewScrollDisabled(false);

					// The whole order is saved on focus loss only if this row's position differs
					// from the one recorded at the previous focus loss. For example, leaving row 2
					// saves (previous -1), leaving row 2 again does not, and then leaving row 5
					// saves.
					if (lastWorkedOnPosition != viewHolder.itemPosition) {
						mOrderDao.saveOrderWithItems(null, mOrderItemListFragment.getOrder(), true);
					}

					lastWorkedOnPosition = viewHolder.itemPosition;
				}
			}
		});

		viewHolder.quantityEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOrderItemListFragment.showCustomKeyboard();

				// The focus request is posted so it runs after the current click has finished
				// being handled.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						viewHolder.quantityEditText.requestFocusFromTouch();

					}
				});
			}
		});

		// Przy dotyku tymczasowo wyłączamy klawiaturę systemową dla EditTexta
		viewHolder.quantityEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				EditText edittext = (EditText) v;
				if (event.getAction() == MotionEvent.ACTION_UP) {

					if (mOrderItemListFragment.getFocusComingFromId() == OrderItemListFragment.COMING_FROM_FILTER_EDITTEXT) {
						mOrderItemListFragment.setFocusComingFromId(OrderItemListFragment.COMING_FROM_IRRELEVANT);
						mOrderItemListFragment.hideSearchView();
						return true;
					}

					mOrderItemListFragment.setFocusComingFromId(OrderItemListFragment.COMING_FROM_IRRELEVANT);
					forceHideKeyboardOnEditTextTouch(v, event);
					edittext.performClick();
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Listener uruchamiający okno z dodatkowymi informacjami o pozycji
	 *
	 * @param viewHolder
	 */
	private void registerInfoIconListener(final ViewHolder viewHolder) {
		viewHolder.infoIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuilder stringBuilder = new StringBuilder();

				if (viewHolder.orderItem.getActualAmount() > 0) {
					// The returned amount is the realization amount minus the actual amount, each
					// cast to int, e.g. 10 realized and 7 actual gives 3 returned.
					stringBuilder.append(String.format("%s: %s\n", mContext.getResources().getString(R.string.additional_info_warehouse_accepted_amount), (int) viewHolder.orderItem.getRealizationAmount()));
					stringBuilder.append(String.format("%s: %s\n", mContext.getResources().getString(R.string.additional_info_amount_returned_by_client), (int) (viewHolder.orderItem.getRealizationAmount() - viewHolder.orderItem.getActualAmount())));
				}

				if (! TextUtils.isEmpty(viewHolder.orderItem.getReasonForLackGuid())) {
					// The reason entry is looked up on the first click and cached on the item;
					// apostrophes in the guid are doubled to fit the quoted SQL literal. If
					// nothing is found, nothing is cached, so the next click queries again.
					if (viewHolder.orderItem.getReasonForLackDictionaryData() == null) {
						ArrayList<DictionaryData> dictionaryDataList
								= new DictionaryDataDAO()
								.getDictionaryDataByDictShortcut("lackcode",
										String.format("NVCDictionaryData.guid = '%s'", viewHolder.orderItem.getReasonForLackGuid().replace("'", "''")));

						if (dictionaryDataList.size() > 0) {
							viewHolder.orderItem.setReasonForLackDictionaryData(dictionaryDataList.get(0));
						}
					}

					if (viewHolder.orderItem.getReasonForLackDictionaryData() != null) {
						stringBuilder.append(String.format("%s: \n%s", mContext.getResources().getString(R.string.additional_info_reason_for_lack), viewHolder.orderItem.getReasonForLackDictionaryData().getDictionaryEntry()));
					}
				}

				if (! TextUtils.isEmpty(viewHolder.orderItem.getRealizationInfo())) {
					stringBuilder.append(String.format("\n%s:\n%s", mContext.getResources().getString(R.string.additional_info_realization_info), viewHolder.orderItem.getRealizationInfo()));
				}


				DialogHelper.showDialogOk(mContext, mContext.getResources().getString(R.string.dialog_name_additional_info_for_order_item), stringBuilder.toString());
			}
		});
	}

	/**
	 * Rejestruje funkcje obsługujące kliknięcia koszyka, promocji i dodatkowych rabatów.
	 *
	 * @param viewHolder
	 */
	private void prepareBasketAndPromotionOptionsListeners(final ViewHolder viewHolder) {

		// Opens a list dialog built from the item's availability data, titled as a legend.
		viewHolder.basketImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				BasketDialogAdapter basketDialogAdapter = new BasketDialogAdapter(mContext,
						viewHolder.orderItem.getItem().getItemAvailability());

				AppCompatDialog basketDialog = DialogHelper.getListDialogWithCustomLayout(mContext,
						mContext.getResources().getString(R.string.dialog_name_legend), basketDialogAdapter, null);
				basketDialog.show();
			}
		});

		/**
		 * Ustawienie kliknięcia logo promocji
		 */
		viewHolder.promotionIconAndName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The item listener is created before the dialog exists, so it reaches the dialog
				// through this holder, which is filled after the dialog is built.
				final Ref<AppCompatDialog> referenceToDialog = new Ref<AppCompatDialog>();

				AdapterView.OnItemClickListener onPromotionOptionDialogListener =
						new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> a, View view, int position, long id) {

								// The order is saved before any option is handled, including
								// options that only open another screen.
								mOrderDao.saveOrderWithItems(null, mOrderItemListFragment.getOrder(), false);

								switch (position) {
									case PromotionOptionsDialogAdapter.PROMOTION_OPTION_REMOVE_ITEM:
										if (referenceToDialog.get() != null) {
											referenceToDialog.get().dismiss();
										}

										// The two remove options differ only in the last flag
										// passed to the listener (removePromotionProduct); each
										// dismisses the dialog first.
										removeMainPromotion(viewHolder.orderItem, viewHolder.orderItem.getPromotionHeaderGuid(), false);

										break;
									case PromotionOptionsDialogAdapter.PROMOTION_OPTION_REMOVE_PROMOTION:
										if (referenceToDialog.get() != null) {
											referenceToDialog.get().dismiss();
										}

										removeMainPromotion(viewHolder.orderItem, viewHolder.orderItem.getPromotionHeaderGuid(), true);

										break;
									case PromotionOptionsDialogAdapter.PROMOTION_OPTION_EDIT_PROMOTION:
										OrderItem clickedOrderItem = (OrderItem)getItem(viewHolder.itemPosition);

										// Uruchomienie wyboru produktów dla promocji
										Activity activity = mOrderItemListFragment.getActivity();
										Intent intent = new Intent(activity, PromotionProductListActivity.class);
										intent.putExtra("orderGuid", mOrderItemListFragment.getOrder().getGuid());
										intent.putExtra("promotionGuid", clickedOrderItem.getPromotionHeader().getGuid());
										activity.startActivityForResult(intent, ActivityRequestCode.PROMOTION_ITEM_LIST_ACTIVITY);
										if (referenceToDialog.get() != null) {
											referenceToDialog.get().dismiss();
										}
										break;
								}
							}
						};

				String dialogTitle = "";
				PromotionHeader promotionHeader = viewHolder.orderItem.getPromotionHeader();
				if (promotionHeader != null) {
					// The title combines the promotion name and version, e.g. "Name (wer. 3)"; it
					// falls back to a fixed string when the item has no promotion header.
					dialogTitle = String.format("%s (wer. %s)", promotionHeader.getName(),
							promotionHeader.getVersion());
				} else {
					dialogTitle = mContext.getResources().getString(R.string.dialog_name_promotion_options);
				}

				String promotionDescription = viewHolder.orderItem.getPromotionHeader() != null ?
						viewHolder.orderItem.getPromotionHeader().getDescription() : "";

				final AppCompatDialog promotionOptionsDialog = DialogHelper.getListDialogWithCustomLayout(
						mContext,
						dialogTitle,
						new PromotionOptionsDialogAdapter(mContext, mIsReadOnly, promotionDescription),
						onPromotionOptionDialogListener);
				referenceToDialog.set(promotionOptionsDialog);
				// On dismiss, validation data is reloaded only when the adapter is editable, and
				// all inflated rows are redrawn in either case.
				promotionOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if ( ! mIsReadOnly) {
							mOrderItemListFragment.loadValidationData();
						}
						refreshVisibleItems();
					}
				});
				promotionOptionsDialog.show();
			}
		});

		viewHolder.additionalSaleIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Saves the current edits before the item's stored promotion actions are read and
				// listed in the dialog.
				mOrderDao.saveOrderWithItems(null, mOrderItemListFragment.getOrder(), false);

				OrderItemPromotionActionDAO orderItemPromotionActionDAO = new OrderItemPromotionActionDAO();

				ArrayList<OrderItemPromotionAction> orderItemPromotionActionList = orderItemPromotionActionDAO.getOrderItemPromotionActionsForOrderItem(
						viewHolder.orderItem.getOrderGuid(), viewHolder.orderItem.getGuid(), true);

				final Ref<AppCompatDialog> referenceToDialog = new Ref<>();

				AdditionalPromotionOptionsDialogAdapter additionalPromotionOptionsDialogAdapter = new AdditionalPromotionOptionsDialogAdapter(
						mContext, mIsReadOnly, orderItemPromotionActionList, viewHolder.orderItem);
				// Removals chosen in the dialog go through removeAdditionalPromotionListener,
				// which passes them on to mRemovePromotionListener.
				additionalPromotionOptionsDialogAdapter.setRemovePromotionListener(removeAdditionalPromotionListener);

				final AppCompatDialog additionalPromotionDialog = DialogHelper.getDialogWithCustomLayoutAndListView(mContext,
						R.layout.dialog_additional_promotion,
						R.id.list_view,
						mContext.getResources().getString(R.string.dialog_name_additional_discount),
						additionalPromotionOptionsDialogAdapter);

				additionalPromotionOptionsDialogAdapter.setDialogReference(additionalPromotionDialog);

				additionalPromotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Unlike the main promotion dialog, this one reloads validation data on
						// dismiss even in read-only mode.
						mOrderItemListFragment.loadValidationData();
						refreshVisibleItems();
					}
				});

				referenceToDialog.set(additionalPromotionDialog);
				additionalPromotionDialog.show();
			}
		});
	}

	/**
	 * Forwards the removal to the outer listener; if none has been set, the removal does nothing.
	 */
	private AdditionalPromotionOptionsDialogAdapter.RemovePromotionListener removeAdditionalPromotionListener
			= new AdditionalPromotionOptionsDialogAdapter.RemovePromotionListener() {
		@Override
		public void removeAdditionalPromotion(OrderItem orderItem, OrderItemPromotionAction orderItemPromotionAction, boolean removePromotionProduct) {
			if (mRemovePromotionListener != null) {
				mRemovePromotionListener.removeAdditionalPromotion(orderItem, orderItemPromotionAction, removePromotionProduct);
			}
		}
	};

	/**
	 * Does nothing when no RemovePromotionListener has been set.
	 */
	private void removeMainPromotion(OrderItem orderItem, String promotionHeaderGuid, boolean removePromotionProduct) {
		if (mRemovePromotionListener != null) {
			mRemovePromotionListener.removeMainPromotion(orderItem, promotionHeaderGuid, removePromotionProduct);
		}
	}

	/**
	 * @param v
	 * @param event
	 *            Tymczasowo wyłącza klawiaturę, pozwalając na zaznaczenie
	 *            wpisanych w EditTextach wartości
	 */
	private void forceHideKeyboardOnEditTextTouch(View v, MotionEvent event) {
		// With the input type briefly set to TYPE_NULL, the touch event places the cursor or
		// selection without bringing up the system keyboard; the original input type is then
		// restored.
		EditText edittext = (EditText) v;

		int inType = edittext.getInputType();
		edittext.setInputType(InputType.TYPE_NULL);
		edittext.onTouchEvent(event);
		edittext.setInputType(inType);
		edittext.setTextIsSelectable(true);
		edittext.setCursorVisible(true);
	}

	/**
	 * Per-row cache of widgets and state, stored as the row view's tag and reused whenever the
	 * view is recycled.
	 */
	public class ViewHolder {
		public TextView nameTextView;

		public TextView packageTextView;
		public ImageView packageIcon;

		public TextView containerTextView;
		public View colorStrip;
		public TextView discountInfoTextView;
		public EditText discountEditText;
		public TextWatcher quantityEditTextWatcher;
		public EditText quantityEditText;
		public TextView priceTextView;
		public TextView priceBeforeTextView;
		public TextView valueInfoTextView;
		public TextView valueTextView;
		public TextView valueBeforeTextView;
		public ImageView basketImage;
		/**
		 * The "last" fields record what was last applied to the recycled view, so the code can
		 * skip redundant updates or revert colours and icons.
		 */
		public int lastBasketImageResourceId;
		public ImageView saleIcon;
		public ImageView additionalSaleIcon;
		public int lastAdditionalSaleIconResourceId;

		public ImageView infoIcon;
		public TextView promotionName;
		public int lastPromotionNameColorResId;
		/**
		 * Pozycja wiersza na liście
		 */
		public int itemPosition;

		public int lastDiscountColorResId;

		/**
		 * Określa czy TextWatcher pola ilości ma reagować na zmiany tekstu.
		 */
		public boolean isQuantityTextWatcherEnabled = true;

		public OrderItem orderItem;
		public boolean isPromotion;

		/**
		 * Flaga przybiera wartość true, gdy widoczne są pola wartości i rabatu
		 */
		public boolean isAdditionalLayoutExpanded;
		public View promotionIconAndName;
	}

	/**
	 * Returns the same list the adapter reads from, not a copy.
	 */
	public ArrayList<OrderItem> getCurrentItemsInAdapter() {
		return mOrderItemList;
	}

	/**
	 * Called from the quantity field's focus listener with the row position before the keyboard is
	 * hidden.
	 */
	public interface ListAdapterListener {
		void onFocusChange(int itemPosition, View view, boolean hasFocus);
	}

	public boolean isRefreshNeighbourFragment() {
		return mRefreshNeighbourFragment;
	}

	/**
	 * The flag stays true until this is called, even across several edits.
	 */
	public void resetRefreshNeighbourFragment() {
		mRefreshNeighbourFragment = false;
	}

	/**
	 * Both methods receive the item and a flag that says whether the promotion's products should
	 * be removed as well.
	 */
	public interface RemovePromotionListener {
		void removeMainPromotion(OrderItem orderItem, String promotionHeaderGuid, boolean removePromotionProducts);
		void removeAdditionalPromotion(OrderItem orderItem, OrderItemPromotionAction action, boolean removePromotionProducts);
	}
}
