/*
 * Lets the user set quantities and discount percentages for the products of one promotion on an
 * order, then writes them back as order items. onCreate loads the promotion and stock
 * availability, runs an initial validation once, and builds the product list, a custom numeric
 * keyboard, a collapsible details panel and a search view. A quantity change from a row posts a
 * delayed re-check, which revalidates the promotion, recomputes accepted quantities and discount
 * ranges per item through applyActions, and refreshes the footer totals. Saving goes through a
 * confirmation dialog and initSavePromotion's checks. doSavePromotion then writes order items and
 * their promotion-action links in one database transaction before the activity finishes with the
 * promotion guid and name.
 */
package pl.selvalor.ksnaviconorders.promotion;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.ViewHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderItemDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderItemPromotionActionDAO;
import pl.selvalor.ksnaviconcommon.dao.ProductAvailabilityDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionDAO;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.OfferItem;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.OrderItemPromotionAction;
import pl.selvalor.ksnaviconcommon.model.ProductAvailability;
import pl.selvalor.ksnaviconcommon.model.ProductAvailabilityItem;
import pl.selvalor.ksnaviconcommon.model.Promotion;
import pl.selvalor.ksnaviconcommon.model.PromotionAction;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.PromotionItem;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.list.PromotionItemSearchView;
import pl.selvalor.ksnaviconorders.promotion.validator.PromotionValidationResult;
import pl.selvalor.ksnaviconorders.promotion.validator.PromotionValidator;
import pl.selvalor.ksnaviconorders.promotion.validator.ValidationResult;
import pl.selvalor.ksnaviconorders.view.DisableableScrollListView;

/**
 * Implements SearchableView so the shared search view can be shown, hidden and released through
 * this activity.
 */
public class PromotionProductListActivity extends NaviconCommonActivity implements SearchableView {

	/**
	 * Menu item ids, used both when onCreateOptionsMenu adds the items and when
	 * onOptionsItemSelected dispatches them.
	 */
	private static final int SEARCH_ACTION = 0;
	private static final int SAVE_ACTION = 1;

	/**
	 * Variants chosen by the last checkPromotion run. The list is cleared and refilled on every
	 * check, and doSavePromotion reads it to find actions that apply to all items.
	 */
	private ArrayList<PromotionVariant> appliedVariants = new ArrayList<>();

	/**
	 * Field kinds the custom keyboard works on. TYPE_UNDEFINED holds until the first
	 * setCurrentlyWorkedOnEditTextType call, and that first call relabels the keys even if the
	 * kind matches.
	 */
	public static final int TYPE_UNDEFINED = 5;
	public static final int TYPE_QUANTITY_EDIT_TEXT = 3;
	public static final int TYPE_DISCOUNT_EDIT_TEXT = 4;
	/**
	 * Values for mFocusComingFromId. The search field's focus listener sets
	 * COMING_FROM_FILTER_EDITTEXT; others set the value through setFocusComingFromId.
	 */
	public static final int COMING_FROM_IRRELEVANT = 1;
	public static final int COMING_FROM_FILTER_EDITTEXT = 2;
	/**
	 * Quiet period after the last quantity change before the promotion is revalidated; every new
	 * change restarts it.
	 */
	private static final int CHECK_PROMOTION_DELAY_TIME_MILLISECONDS = 1500;

	/**
	 * Root layout inflated into drawerHeader; the footer, list, keyboard and details views are all
	 * looked up inside it.
	 */
	private View mListLayout;

	private DisableableScrollListView mListView;
	private LinearLayout mContainerLayout;

	private PromotionProductListAdapter mAdapter;

	/**
	 * Kept in step with the details panel's visibility by hideDetails and showDetails, and exposed
	 * through areDetailsVisible.
	 */
	private boolean mPromotionDetailsVisible = false;

	private View mListFooter;

	private KeyboardView mKeyboardView;
	/**
	 * Its key labels are rewritten in place when switching between quantity and discount step
	 * sizes or between adding and subtracting. The key codes are not changed.
	 */
	private Keyboard mKeyboard;

	private String mCurrencySymbol;



	/**
	 * Lets initUiComponents create the search view only on its first run.
	 */
	private boolean mIsFirstCall = true;

	private boolean mKeyboardOperationIsAddition = true; // true when the modifier keys add
															// to the value, false when they
															// subtract from it

	private boolean isSomethingChanged = false;
	private int mFocusComingFromId = COMING_FROM_IRRELEVANT;
	/**
	 * Kind of field that last took focus. It picks the step the modifier keys apply (100/50/20/10
	 * for quantity, 10/5/2/1 for discount) and which label set the '.' key flips.
	 */
	private int mEditTextCurrentlyWorkedOnType = TYPE_UNDEFINED;
	
	/**
	 * Filled from the launching intent's extras; both guids stay null when the intent carries no
	 * extras.
	 */
	private String mPromotionGuid;
	private String mOrderGuid;
	private String mPromotionName;
	

	/**
	 * Promotion with its items, order and header. It is loaded once in onCreate and then changed
	 * in place by validation, editing and saving.
	 */
	private Promotion mPromotion;
	/**
	 * Dialog shown when a package promotion is only partly accepted; each of its four button
	 * handlers dismisses it first.
	 */
	private Dialog mInvalidPackageDialog;
	private PromotionItemSearchView mSearchView;
	private LinearLayout mDetailsLayout;
	private ImageView mExpandIcon;

	private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {
		@Override
		public void doNotifyFilterChanged() {
			// The filtered list replaces the adapter's list outright, so rows show only matching
			// items until the filter changes.
			ArrayList<PromotionItem> filteredList = mSearchView.getFilteredList();

			mAdapter.setPromotionItemList(filteredList);
			mAdapter.notifyDataSetInvalidated(); // Display the search results
		}
	};

	private PromotionProductListAdapter.ListAdapterListener listAdapterListener = new PromotionProductListAdapter.ListAdapterListener() {

		@Override
		public void onFocusChange(int position, View v, boolean hasFocus) {

			// To avoid scrolling list when custom keyboard is shown and editText is located under keyboard,
			// second parameter (in this case 35) scrolls the list to that editText to be visible above custom keyboard.
			mListView.setSelectionFromTop(position, 35);
			
			// Losing focus does not hide the keyboard here. It is hidden by back, by focusing the
			// search field, by opening the details panel, or in onPause.
			if (hasFocus) {
				showCustomKeyboard();
			}

		}
	};

	/**
	 * Only onKey acts; the swipe, text, press and release callbacks are left empty.
	 */
	private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {

			// Keys act only when the focused view is exactly an AppCompatEditText, since
			// subclasses fail the class comparison. Any other focused view, or none, turns the key
			// press into a no-op.
			View focusCurrent = PromotionProductListActivity.this.getWindow().getCurrentFocus();
			if (focusCurrent == null || focusCurrent.getClass() != AppCompatEditText.class) {
				return;
			}

			EditText editView = (EditText) focusCurrent;
			Editable editable = editView.getText();
			// With no selection start equals end, and that cursor position is where deletion and
			// insertion happen.
			int start = editView.getSelectionStart();
			int end = editView.getSelectionEnd();

			// Delete text or cut selection on Key_Delete key pressed

			switch (primaryCode) {
			case Keyboard.KEYCODE_DELETE:
				deleteAction(editable, start, end);
				break;

			// move cursor right
			case 999999:
				moveCursorRight(editView);
				break;

			// move cursor left
			case 1000000:
				moveCursorLeft(editView);
				break;

			// go forward
			case 999998:
				goForwardAction(editView);
				break;

			// go back
			case 999997:
				goBackAction(editView);
				break;

			// modifier keys
			case 999990:
				// The modifier keys use a step ten times larger for quantities than for discounts.
				// For example, this key changes a quantity by 100 and a discount by 10, adding or
				// subtracting according to mKeyboardOperationIsAddition.
				addToEditTextNumber(editView, editable, mEditTextCurrentlyWorkedOnType == TYPE_QUANTITY_EDIT_TEXT ? "100" : "10");
				break;

			case 999991:
				addToEditTextNumber(editView, editable, mEditTextCurrentlyWorkedOnType == TYPE_QUANTITY_EDIT_TEXT ? "50" : "5");
				break;

			case 999992:
				addToEditTextNumber(editView, editable, mEditTextCurrentlyWorkedOnType == TYPE_QUANTITY_EDIT_TEXT ? "20" : "2");
				break;

			case 999993:
				addToEditTextNumber(editView, editable, mEditTextCurrentlyWorkedOnType == TYPE_QUANTITY_EDIT_TEXT ? "10" : "1");
				break;

			// The '.' key inserts nothing. It flips the modifier keys between adding and
			// subtracting using the label set of the current field kind, and does nothing while
			// the kind is TYPE_UNDEFINED.
			case '.':
				if (mEditTextCurrentlyWorkedOnType == TYPE_QUANTITY_EDIT_TEXT) {
					changeKeyboardSignForQuantity();
				} else if (mEditTextCurrentlyWorkedOnType == TYPE_DISCOUNT_EDIT_TEXT) {
					changeKeyboardSignForDiscount();
				}
				break;

			default:
				// Get the character that was typed and add it to the EditView
				char code = (char) primaryCode;
				// Any other code is taken as a character and inserted at the selection start; a
				// selected range is kept, not replaced.
				editable.insert(start, Character.toString(code));
			}
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		mSyncDrawerOptionEnable = false;
		super.onCreate(savedInstanceState, getString(R.string.activity_name_discouted_products));

		LayoutInflater inflater = getLayoutInflater();
		// Intent parameters are read before the promotion is loaded because the lookup needs both
		// guids.
		mListLayout = inflater.inflate(R.layout.activity_promotion_product_list, drawerHeader);

		readIntentParams();

		Resources resources = getResources();
		mCurrencySymbol = resources.getString(R.string.currency);
		// Handler for the debounced promotion check; it exists before any row can report a
		// quantity change.
		mHandler = new Handler();

		PromotionDAO promotionDao = new PromotionDAO();
		mPromotion = promotionDao.getPromotionByGuid(mPromotionGuid, mOrderGuid, true, true);
		// Items are prepared before availability is marked and before the initial validation reads
		// them.
		mPromotion.preparePromotion();
		mPromotionName = mPromotion.getPromotionName();
		loadAvailability(mPromotion.getPromotionItems());
		// Computed once here and passed to every later validator call, both in checkPromotion and
		// in doSavePromotion.
		mInitialValidResult = new PromotionValidator().validateInitial(mPromotion);

		// This first check runs before initUiComponents, so mAdapter is still null and
		// checkPromotion skips the row refresh. The list built afterwards shows the values already
		// computed here.
		checkPromotion();

		getSupportActionBar().setSubtitle(String.format("%s (wer. %s)", mPromotion.getPromotionName(), mPromotion.getPromotionHeader().getVersion()));

		initUiComponents();
	}

	/**
	 * Marks each promotion item's Item as available or unavailable from the client's availability
	 * records for the order's supplier. Items absent from the record's map keep whatever
	 * availability they had.
	 */
	private void loadAvailability(ArrayList<PromotionItem> promotionItems) {
		ProductAvailabilityDAO productAvailabilityDao = new ProductAvailabilityDAO();
		ArrayList<Supplier> supliers = new ArrayList<>();
		supliers.add(mPromotion.getOrder().getSupplier());
		ArrayList<ProductAvailability> productAvailabilities = productAvailabilityDao
				.getProductAvailabilityByClientGuid(mPromotion.getOrder().getClientGuid(), supliers);
		if (productAvailabilities.size() > 0) {
			if (productAvailabilities == null) {
				return;
			}
			// Only the first returned availability record is consulted; its map is keyed by item
			// guid.
			HashMap<String, ProductAvailabilityItem> productAvailabilityHashMap = productAvailabilities.get(0).getProductAvailabilityItemHashMap();
			for (PromotionItem item : promotionItems) {
				Item promoItem = item.getItem();
				ProductAvailabilityItem productAvailabilityItem = productAvailabilityHashMap.get(promoItem.getGuid());
				if (productAvailabilityItem != null) {
					// Any amount above zero counts as available. For example, 3 gives
					// ITEM_AVAILABLE, while 0 or a negative amount gives ITEM_UNAVAILABLE.
					promoItem.setItemAvailability(productAvailabilityItem.getAmount() > 0 ? Item.ITEM_AVAILABLE : Item.ITEM_UNAVAILABLE);
				}

			}
		}

	}

	/**
	 * Wires the collapsible details panel. It shows the promotion description and, for chain
	 * orders, the multiplier with two decimals, so 1.5 shows as 1.50 with the default locale's
	 * separator.
	 */
	private void initExpandLayout() {

		mDetailsLayout = (LinearLayout) mListLayout.findViewById(R.id.promotion_details_layout);

		ActivityHelper.setTextViewText(mListLayout, R.id.expand_title, R.string.promotion_details);

		mExpandIcon = (ImageView) mListLayout.findViewById(R.id.expand_icon);

		mExpandIcon.setImageResource(R.drawable.ic_down_arrow_white);

		RelativeLayout expandLayout = (RelativeLayout) mListLayout.findViewById(R.id.promotion_details_expand_layout);

		expandLayout.setOnClickListener(getDetailsLayoutOnClickListener());

		// The starting flag follows the layout's own visibility instead of assuming the panel is
		// closed.
		mPromotionDetailsVisible = mDetailsLayout.getVisibility() == View.VISIBLE;

		mContainerLayout = (LinearLayout) mListLayout.findViewById(R.id.promotion_product_list_details);

		ActivityHelper.setTextViewText(mContainerLayout, R.id.promotion_details_row, R.id.titleTextView, R.string.promotion_description_no_semicolon);

		ActivityHelper.setTextViewText(mContainerLayout, R.id.promotion_details_row, R.id.valueTextView, mPromotion.getPromotionDescription());

		// Non-chain orders hide both the multiplier row and its separator line.
		if (mPromotion.isChainOrder()) {
			double multiplier = mPromotion.getChainOrderMultiplier();
			ActivityHelper.setTextViewText(mContainerLayout, R.id.chain_order_multiplier_row, R.id.titleTextView,
					getResources().getString(R.string.promotion_detals_chain_order_multiplier));
			ActivityHelper.setTextViewText(mContainerLayout, R.id.chain_order_multiplier_row, R.id.valueTextView, String.format("%.2f", multiplier));
		} else {
			mContainerLayout.findViewById(R.id.chain_order_multiplier_row).setVisibility(View.GONE);
			mContainerLayout.findViewById(R.id.separator_order_multiplier).setVisibility(View.GONE);
		}

		// Tapping the title runs the same debounced re-check a quantity change does, which also
		// marks the screen as changed.
		View expandTitle = mListLayout.findViewById(R.id.expand_title);
		final Runnable onRunQuantityChange = getOnQuantityChangeRunnable();
		expandTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRunQuantityChange.run();
			}
		});
	}

	private View.OnClickListener getDetailsLayoutOnClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShown also requires every ancestor to be visible, not just the panel itself.
				if (mDetailsLayout.isShown()) {
					hideDetails();
				} else {
					showDetails();
				}
			}
		};
	}

	public void hideDetails() {
		mDetailsLayout.setVisibility(View.GONE);
		mPromotionDetailsVisible = false;
		mExpandIcon.setImageResource(R.drawable.ic_down_arrow_white);
	}

	/**
	 * Opening the panel also hides the custom keyboard, which brings back the footer and
	 * recalculates the totals.
	 */
	public void showDetails() {
		mDetailsLayout.setVisibility(View.VISIBLE);
		mPromotionDetailsVisible = true;
		mExpandIcon.setImageResource(R.drawable.ic_up_arrow_white);
		hideCustomKeyboard();
	}

	/**
	 * The search view filters the promotion's items and reports results back through
	 * searchViewListener.
	 */
	@Override
	public void initSearchView() {
		mSearchView = new PromotionItemSearchView(this);
		mSearchView.setSearchList(mPromotion.getPromotionItems());
		mSearchView.setSearchViewListener(searchViewListener);
		// When the filter field gains focus, the custom keyboard and footer are hidden and the
		// focus origin is recorded. When it loses focus, the footer returns and the search view
		// closes.
		mSearchView.getSearchTextInput().setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideCustomKeyboard();
					if (isListFooterVisible()) {
						setListFooterVisibility(false);
					}
					mFocusComingFromId = COMING_FROM_FILTER_EDITTEXT;
				} else {
					if (!isListFooterVisible()) {
						setListFooterVisibility(true);
					}
					hideSearchView();
				}
			}

		});
		mSearchView.getSearchTextInput().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the Enter key or the IME done action closes both the keyboard and the
				// search view. Returning false leaves the default editor handling in place.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
					hideCustomKeyboard();
					hideSearchView();
				}
				return false;
			}

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		addItemToMenu(menu, SEARCH_ACTION, R.drawable.ic_search, R.string.search);
		addItemToMenu(menu, SAVE_ACTION, R.drawable.ic_checkmark_lightgray, R.string.action_save_promotion_items);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case SEARCH_ACTION:
			showSearchView();
			return true;
		// Save from the menu takes the same dialog path as pressing back with unsaved changes.
		case SAVE_ACTION:
			showOnFinishedDialog();
			return true;
		default:
			return super.onOptionsItemSelected(item);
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

	/**
	 * Null-checked because finalizeSearchView drops the reference.
	 */
	@Override
	public boolean isSearchViewVisible() {
		if (mSearchView != null) {
			return mSearchView.isVisible();
		}
		return false;
	}

	private void readIntentParams() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mPromotionGuid = extras.getString("promotionGuid");
			mOrderGuid = extras.getString("orderGuid");
		}
		
	}

	/**
	 * Back closes one layer at a time: the search view, then the custom keyboard (re-enabling list
	 * scrolling), then the drawer. Only after that does it ask to save when changes exist, or
	 * leave directly.
	 */
	@Override
	public void onBackPressed() {
		if (isSearchViewVisible()) {
			hideSearchView();
			return;
		}
		if (isCustomKeyboardVisible()) {
			hideKeyboard();
			if (!isListViewScrollEnabled()) {
				setListViewScrollDisabled(false);
			}
			return;
		}
		// A true result from closeDrawer ends the handling here.
		if (!closeDrawer()) {
			if (isSomethingChanged) {
				showOnFinishedDialog();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Revalidates first. An invalid promotion offers staying or leaving without saving, and an
	 * out-of-range discount on any item shows a warning and keeps the user here. Otherwise the
	 * user chooses between saving and leaving.
	 */
	private void showOnFinishedDialog() {
		ValidationResult validationResult = checkPromotion();
		String title;
		String message;
		if (!validationResult.isSuccess()) {
			// Only the negative (exit) button acts, finishing with a cancel result; any other
			// button keeps the screen open.
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						ActivityHelper.doFinishActivityWithResultCancel(PromotionProductListActivity.this);
						break;
					default:
						break;
					}
				}
			};
			Resources resources = getResources();
			title = resources.getString(R.string.promotion_save_warning);
			message = resources.getString(R.string.promotion_save_not_valid);
			String positiveButtonText = resources.getString(R.string.btn_stay);
			String negativeButtonText = resources.getString(R.string.btn_exit);
			DialogHelper.showDialogYesNo(this, title, message, true, positiveButtonText, negativeButtonText, listener, listener);
			return;
		}

		boolean foundIncorrectDiscount = false;
		for (PromotionItem promoItem : mPromotion.getPromotionItems()) {
			if (promoItem.isWrongDiscountPercent()) {
				foundIncorrectDiscount = true;
				break;
			}
		}
		if (foundIncorrectDiscount) {
			DialogHelper.showDialogOk(this, 
					getResources().getString(R.string.promotion_save_warning), 
					getResources().getString(R.string.promotion_save_discount_not_in_range), 
					null);
			return;
		}
		// Here both buttons share one listener: positive starts saving, anything else leaves
		// without saving.
		DialogInterface.OnClickListener listener = getExitDialogClickListener();

		Resources resources = getResources();
		title = resources.getString(R.string.promotion_save_warning);
		message = resources.getString(R.string.promotion_want_save);
		String positiveButtonText = resources.getString(R.string.btnSave);
		String negativeButtonText = resources.getString(R.string.btn_exit);
		DialogHelper.showDialogYesNo(this, title, message, true, positiveButtonText, negativeButtonText, listener, listener);
	}

	/**
	 * The default case falls through with the negative one, so every button except positive
	 * finishes with a cancel result.
	 */
	private DialogInterface.OnClickListener getExitDialogClickListener() {

		return new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					initSavePromotion();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					ActivityHelper.doFinishActivityWithResultCancel(PromotionProductListActivity.this);
					break;
				}
			}
		};
	}

	private void hideKeyboard() {
		hideCustomKeyboard();
		// Moves focus to the root layout so that no row field keeps focus after the keyboard is
		// hidden.
		mListLayout.requestFocus();
	}

	/**
	 * The footer view is looked up first because hideCustomKeyboard and refreshFooter use it. The
	 * footer is refreshed last so it reflects the check already run in onCreate.
	 */
	private void initUiComponents() {
		mListFooter = mListLayout.findViewById(R.id.productListFooter);

		initListView();
		initKeyboard();
		initExpandLayout();
		if (mIsFirstCall) {
			initSearchView();
		}
		mIsFirstCall = false;
		refreshFooter();
	}

	private void initListView() {
		mListView = (DisableableScrollListView) mListLayout.findViewById(R.id.list_view);
		mListView.setItemsCanFocus(true);
		ArrayList<PromotionItem> promotionItems = mPromotion.getPromotionItems();
		// Sorts the promotion's own list in place with the items' natural order, so every later
		// loop over getPromotionItems sees the sorted order.
		Collections.sort(promotionItems);
		mAdapter = new PromotionProductListAdapter(this, listAdapterListener, promotionItems);
		// Row quantity edits trigger the debounced re-check through this runnable.
		mAdapter.setItemQuantityChangedListener(getOnQuantityChangeRunnable());
		mListView.setAdapter(mAdapter);

	}

	private void initKeyboard() {
		mKeyboardView = (KeyboardView) mListLayout.findViewById(R.id.keyboardview);
		mKeyboard = new Keyboard(this, R.xml.keyboard);
		mKeyboardView.setKeyboard(mKeyboard);
		mKeyboardView.setPreviewEnabled(false); // NOTE Do not show the preview
												// balloons
		mKeyboardView.setFocusable(false);
		mKeyboardView.setFocusableInTouchMode(false);
		mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);
	}

	/**
	 * A tag containing "discount" marks a discount field, whose text ends in "%". The new value
	 * replaces the whole text and the cursor goes to the end, or just before the "%". For example,
	 * "15%" with +5 becomes "20%" with the cursor after "20".
	 */
	private void addToEditTextNumber(EditText editView, Editable editable, String toAdd) {
		boolean isDiscountFromTag = ((String) editView.getTag()).contains("discount");
		String newText = "";

		if (!isDiscountFromTag) {
			newText = doAddOperationForQuantityEditText(editable, toAdd);
		} else {
			newText = doAddOperationForDiscountEditText(editable, toAdd);
		}

		editView.setText(newText + (isDiscountFromTag ? "%" : ""));
		// For "20%" the length is 3, so the cursor is set to 2, just before the percent sign.
		editView.setSelection(isDiscountFromTag && editView.getText().length() > 0 ? editView.getText().length() - 1 : editView.getText().length());
	}

	// Do addition or substraction in one "if" for double-operation editText
	private String doAddOperationForQuantityEditText(Editable editable, String addedValue) {
		String newText = "";

		// Adding to empty text yields the step itself, so "" with +100 gives "100" and "30" with
		// +20 gives "50".
		if (mKeyboardOperationIsAddition == true) {
			try {
				newText = editable.toString().equals("") ? addedValue : Integer.toString(Integer.parseInt(editable.toString()) + Integer.parseInt(addedValue));
			} catch (NumberFormatException exception) {
				newText = "";
			}
		} else {
			try {

				// Subtraction results of zero or below clear the field; for example, "30" minus 50
				// gives -20, which becomes "". Non-numeric or empty text also ends up "".
				int number = Integer.parseInt(editable.toString()) - Integer.parseInt(addedValue);
				newText = number > 0 ? Integer.toString(number) : "";
			} catch (NumberFormatException exception) {
				newText = "";
			}
		}
		return newText;
	}

	private String doAddOperationForDiscountEditText(Editable editable, String addedValue) {
		String newText = "";

		if (mKeyboardOperationIsAddition == true) {
			try {
				// The last character is dropped as the "%" before parsing. "15%" with +5 gives
				// "20", empty text gives the step, and a lone "%" parses as empty and yields "".
				newText = editable
						.length() == 0 ? addedValue : Integer.toString(Integer.parseInt(editable.toString().substring(0, editable.toString().length() - 1)) + Integer.parseInt(addedValue));
			} catch (NumberFormatException exception) {
				newText = "";
			}
		} else {
			try {
				// Empty text stays empty when subtracting; for example, "15%" minus 20 gives -5,
				// which becomes "".
				if (editable.length() > 0) {
					int number = Integer.parseInt(editable.toString().substring(0, editable.toString().length() - 1)) - Integer.parseInt(addedValue);
					newText = number > 0 ? Integer.toString(number) : "";
				}
			} catch (NumberFormatException exception) {
				newText = "";
			}

		}
		return newText;
	}

	/**
	 * Scales the modifier labels up to quantity steps in the current sign. With keys ordered
	 * +10,+5,+2,+1, the first +10 becomes +100 and sets isFirstUsed, and the last +1 becomes the
	 * new +10. If the labels already read +100,+50,+20,+10, the flag stops the trailing +10 from
	 * changing.
	 */
	private void invalidateKeysetForQuantity() {
		boolean isFirstUsed = false;
		for (Keyboard.Key key : mKeyboard.getKeys()) {
			if (mKeyboardOperationIsAddition == true && key.label != null) {
				if ((key.label.equals("+10") && !isFirstUsed) || key.label.equals("+100")) {
					key.label = "+100";
					isFirstUsed = true;
				} else if (key.label.equals("+5")) {
					key.label = "+50";
				} else if (key.label.equals("+2")) {
					key.label = "+20";
				} else if (key.label.equals("+1")) {
					key.label = "+10";
				}
			} else if (key.label != null) {
				if ((key.label.equals("-10") && !isFirstUsed) || key.label.equals("-100")) {
					key.label = "-100";
					isFirstUsed = true;
				} else if (key.label.equals("-5")) {
					key.label = "-50";
				} else if (key.label.equals("-2")) {
					key.label = "-20";
				} else if (key.label.equals("-1")) {
					key.label = "-10";
				}
			}
		}
		// Labels are only display text: onKey picks the step from the field kind, so the keys must
		// be redrawn to match.
		mKeyboardView.invalidateAllKeys();
	}

	/**
	 * Scales quantity labels down to discount steps. For example, +100,+50,+20,+10 become
	 * +10,+5,+2,+1; the flag keeps later keys from matching the first converted step again.
	 */
	private void invalidateKeysetForDiscount() {
		boolean isFirstUsed = false;
		for (Keyboard.Key key : mKeyboard.getKeys()) {
			if (mKeyboardOperationIsAddition == true && key.label != null) {
				if (key.label.equals("+100") && !isFirstUsed) {
					key.label = "+10";
					isFirstUsed = true;
				} else if (key.label.equals("+50")) {
					key.label = "+5";
				} else if (key.label.equals("+20")) {
					key.label = "+2";
				} else if (key.label.equals("+10")) {
					key.label = "+1";
				}
			} else if (key.label != null) {
				if (key.label.equals("-100") && !isFirstUsed) {
					key.label = "-10";
					isFirstUsed = true;
				} else if (key.label.equals("-50")) {
					key.label = "-5";
				} else if (key.label.equals("-20")) {
					key.label = "-2";
				} else if (key.label.equals("-10")) {
					key.label = "-1";
				}
			}
		}
		mKeyboardView.invalidateAllKeys();
	}

	private void changeKeyboardSignForQuantity() {
		// The old mode is copied first because the flag is reassigned inside the loop for every
		// labelled key. Testing the field directly would flip the direction halfway through. In
		// adding mode the sign key shows "-", the operation it would switch to.
		boolean wasAddition = mKeyboardOperationIsAddition;
		for (Keyboard.Key key : mKeyboard.getKeys()) {
			if (wasAddition == true && key.label != null) {
				if (key.label.equals("-")) {
					key.label = "+";
				} else if (key.label.equals("+100")) {
					key.label = "-100";
				} else if (key.label.equals("+50")) {
					key.label = "-50";
				} else if (key.label.equals("+20")) {
					key.label = "-20";
				} else if (key.label.equals("+10")) {
					key.label = "-10";
				}
				mKeyboardOperationIsAddition = false;
			} else if (key.label != null) {
				if (key.label.equals("+")) {
					key.label = "-";
				} else if (key.label.equals("-100")) {
					key.label = "+100";
				} else if (key.label.equals("-50")) {
					key.label = "+50";
				} else if (key.label.equals("-20")) {
					key.label = "+20";
				} else if (key.label.equals("-10")) {
					key.label = "+10";
				}
				mKeyboardOperationIsAddition = true;
			}
		}
		mKeyboardView.invalidateAllKeys();
	}

	/**
	 * Same flip as for quantities, using the discount labels 10, 5, 2 and 1.
	 */
	private void changeKeyboardSignForDiscount() {
		boolean wasAddition = mKeyboardOperationIsAddition;
		for (Keyboard.Key key : mKeyboard.getKeys()) {
			if (wasAddition == true && key.label != null) {
				if (key.label.equals("-")) {
					key.label = "+";
				} else if (key.label.equals("+10")) {
					key.label = "-10";
				} else if (key.label.equals("+5")) {
					key.label = "-5";
				} else if (key.label.equals("+2")) {
					key.label = "-2";
				} else if (key.label.equals("+1")) {
					key.label = "-1";
				}
				mKeyboardOperationIsAddition = false;
			} else if (key.label != null) {
				if (key.label.equals("+")) {
					key.label = "-";
				} else if (key.label.equals("-10")) {
					key.label = "+10";
				} else if (key.label.equals("-5")) {
					key.label = "+5";
				} else if (key.label.equals("-2")) {
					key.label = "+2";
				} else if (key.label.equals("-1")) {
					key.label = "+1";
				}
				mKeyboardOperationIsAddition = true;
			}
		}
		mKeyboardView.invalidateAllKeys();
	}

	private void goBackAction(EditText currentEditText) {
		this.requestFocusOnNextEditText(currentEditText, false);
	}

	private void goForwardAction(EditText currentEditText) {
		this.requestFocusOnNextEditText(currentEditText, true);
	}

	/**
	 * In a discount field the cursor cannot move past the trailing "%": for "20%" it stops at
	 * position 2. Quantity fields let it reach the end.
	 */
	private void moveCursorRight(EditText editView) {
		int currentPosition = editView.getSelectionStart();
		if (currentPosition < editView.getText().length()) {
			if (((String) editView.getTag()).contains("discount") && currentPosition < editView.getText().length() - 1) {
				editView.setSelection(editView.getSelectionStart() + 1);
			} else if (!((String) editView.getTag()).contains("discount")) {
				editView.setSelection(editView.getSelectionStart() + 1);
			}
		}
	}

	private void moveCursorLeft(EditText editView) {
		if (editView.getSelectionStart() > 0) {
			editView.setSelection(editView.getSelectionStart() - 1);
		}
	}

	/**
	 * Acts as backspace. With no selection it removes the character before the cursor, or nothing
	 * at position 0; with a selection it removes the selected range. A negative start does
	 * nothing.
	 */
	private void deleteAction(Editable editable, int selectionsStart, int selectionsEnd) {
		if (editable != null && selectionsStart >= 0) {

			// Delete the selection, if chars are selected
			if (selectionsStart == selectionsEnd) {
				if (selectionsStart > 0)
					editable.delete(selectionsStart - 1, selectionsStart);
			} else {
				editable.delete(selectionsStart, selectionsEnd);
			}
		}
	}

	/**
	 * Disables the keyboard as well as hiding it, brings back the footer and recalculates the
	 * totals, so totals refresh whenever the keyboard closes.
	 */
	public void hideCustomKeyboard() {
		mKeyboardView.setVisibility(View.GONE);
		mKeyboardView.setEnabled(false);
		if (!isListFooterVisible()) {
			setListFooterVisibility(true);
		}

		refreshFooter();
	}

	/**
	 * The footer is hidden first to make room for the keyboard.
	 */
	public void showCustomKeyboard() {
		if (isListFooterVisible()) {
			setListFooterVisibility(false);
		}
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
	}

	public boolean isCustomKeyboardVisible() {
		return mKeyboardView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Tags read "quantity<n>" or "discount<n>", both with 8-letter prefixes, so substring(8)
	 * yields the row number. Back from "discount4" goes to that row's quantity field; back from a
	 * quantity field, or forward from either kind, goes to an adjacent row's quantity field, e.g.
	 * "quantity4" forward to "quantity5".
	 */
	private void requestFocusOnNextEditText(EditText currentEditText, boolean forward) {

		String currentTag = (String) currentEditText.getTag();
		if (currentTag != null) {
			if (currentTag != null) {
				int nextId;
				if (forward) {
					nextId = Integer.parseInt(currentTag.substring(8)) + 1;
				} else {
					nextId = Integer.parseInt(currentTag.substring(8)) - 1;
				}
				View viewToFocus = null;
				if (currentTag.substring(0, Math.min(currentTag.length(), 8)).equals("discount")) {
					if (!forward) {
						viewToFocus = ((View) currentEditText.getParent()).findViewById(R.id.quantityEditText);
					} else {
						viewToFocus = mListView.findViewWithTag("quantity" + nextId);
					}

				} else {
					viewToFocus = mListView.findViewWithTag("quantity" + nextId);
				}
				// findViewWithTag only searches rows the list currently has as children, so a
				// target row not laid out leaves focus where it was.
				if (viewToFocus != null) {
					viewToFocus.requestFocus();
				}
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Hiding the keyboard on pause also recalculates the footer totals.
	 */
	@Override
	public void onPause() {
		if (isCustomKeyboardVisible()) {
			hideCustomKeyboard();
		}
		super.onPause();
	}

	public void setListViewScrollDisabled(boolean scrollDisabled) {
		mListView.setListViewScrollDisabled(scrollDisabled);
	}

	/**
	 * Reports the list view's enabled state, which onBackPressed treats as whether scrolling is
	 * enabled.
	 */
	public boolean isListViewScrollEnabled() {
		return mListView.isEnabled();
	}

	/**
	 * Drops the reference, after which isSearchViewVisible reports false.
	 */
	@Override
	public void finalizeSearchView() {
		mSearchView = null;

	}

	public int getFocusComingFromId() {
		return mFocusComingFromId;
	}

	public void setFocusComingFromId(int comingFromId) {
		mFocusComingFromId = comingFromId;
	}

	public boolean areDetailsVisible() {
		return mPromotionDetailsVisible;
	}

	public void setCurrentlyWorkedOnEditTextType(int typeOfEditText) {
		// Keys are relabeled only when the focused field kind changes, or on the first call while
		// the kind is undefined. Refocusing a field of the same kind leaves the labels as they
		// are, and passing TYPE_UNDEFINED relabels nothing.
		if (typeOfEditText != mEditTextCurrentlyWorkedOnType || mEditTextCurrentlyWorkedOnType == TYPE_UNDEFINED) {
			mEditTextCurrentlyWorkedOnType = typeOfEditText;
			if (mEditTextCurrentlyWorkedOnType == TYPE_QUANTITY_EDIT_TEXT) {
				invalidateKeysetForQuantity();
			} else if (mEditTextCurrentlyWorkedOnType == TYPE_DISCOUNT_EDIT_TEXT) {
				invalidateKeysetForDiscount();
			}
		}

	}

	private PromotionValidationResult mInitialValidResult;
	private Handler mHandler;

	/**
	 * Debounces checks. Each call marks unsaved changes, cancels any pending check and schedules a
	 * new one 1500 ms later, so a burst of edits causes one revalidation 1.5 s after the last
	 * edit.
	 */
	private Runnable getOnQuantityChangeRunnable() {
		return (new Runnable() {

			@Override
			public void run() {
				isSomethingChanged = true;
				mHandler.removeCallbacks(promotionCheckRunnable);
				mHandler.postDelayed(promotionCheckRunnable, CHECK_PROMOTION_DELAY_TIME_MILLISECONDS);
			}
		});
	}

	/**
	 * Runs the delayed revalidation and then refreshes the footer; it is one shared instance so
	 * that removeCallbacks can cancel it.
	 */
	private Runnable promotionCheckRunnable = new Runnable() {

		@Override
		public void run() {
			checkPromotion();
			refreshFooter();
		}
	};

	/**
	 * Validates against the initial result and, only on success, fetches the variants to apply; on
	 * failure applied stays null. Each item then gets its accepted quantity and its actions for
	 * those variants, and applyActions recalculates its discount range. The result is returned for
	 * the save paths to decide on.
	 */
	private ValidationResult checkPromotion() {
		// Cleared first so that a failed validation leaves no variants for doSavePromotion to use.
		appliedVariants.clear();
		ValidationResult result = null;
		PromotionValidationResult valid = mInitialValidResult;

		PromotionValidator promotionValidator = new PromotionValidator();
		result = promotionValidator.validate(valid, mPromotion);

		ArrayList<PromotionVariant> applied = result.isSuccess() ? promotionValidator.getVariantsToApply(valid, mPromotion) : null;

		if (applied != null) {
			appliedVariants.addAll(applied);
		}

		boolean changedAmount = false;
		for (PromotionItem item : mPromotion.getPromotionItems()) {

			int acceptedAmount = promotionValidator.getAcceptedAmountForItem(valid, applied, item.getItemGuid());
			item.setAcceptedQuantity(acceptedAmount);

			ArrayList<PromotionAction> actions = promotionValidator.getActionsForItem(valid, applied, item.getItemGuid());

			// The non-short-circuit |= still runs applyActions for every item while remembering
			// whether any item's discount values changed.
			changedAmount |= applyActions(mPromotion, item, actions);

		}
		// Rows are redrawn only when some item's discount values changed and the list already
		// exists.
		if (changedAmount && mAdapter != null) {
			mAdapter.refreshVisibleItems();
		}
		return result;
	}

	/**
	 * Keeps only the first basic (non-additional) action. An additional action is kept unless it
	 * applies only to discounted items while the item has neither a chosen action yet nor other
	 * promotion actions, so its position relative to the basic action matters.
	 */
	private boolean applyActions(Promotion mPromotion, PromotionItem item, ArrayList<PromotionAction> actions) {

		List<PromotionAction> itemActions = item.getOtherPromotionActionList();

		ArrayList<PromotionAction> appliedActions = new ArrayList<>();
		boolean basicApplied = false;
		for (PromotionAction action : actions) {
			if (!action.isAdditionalDiscount()) { // choosing default
				if (!basicApplied) {
					appliedActions.add(action);
					basicApplied = true;
				}
			}else {
				if (action.isApplyForItemsWithDiscount() && appliedActions.size() <= 0 && itemActions.size() <=0) {
					// not applying to this time
				}
				else {
					appliedActions.add(action);	
				}
				
			}
		}
		
		double defaultDiscount = 0;
		double minDiscount = 0;
		double maxDiscount = 0;
		double tmp = 0;
		// Items with zero quantity keep default, minimum and maximum all at zero.
		if (item.getQuantity() > 0 ) {
			// Default values are summed as they are, while negative minimums and maximums count as
			// zero. For example, basic 5 (min 0, max 10) plus additional 2 (min 0, max 0) gives
			// default 7, min 0 and max 10.
			for (PromotionAction action : appliedActions) {
				defaultDiscount += action.getDefaultDecimalValue();
				
				tmp = action.getMinDecimalValue();
				minDiscount += tmp > 0 ? tmp : 0;
				
				tmp = action.getMaxDecimalValue();
				maxDiscount += tmp > 0 ? tmp : 0;
			
			}
			
			// The item's other promotion actions add to the totals only when at least one action
			// was chosen above.
			if (appliedActions.size() > 0) {
				for (PromotionAction action : itemActions) {
					defaultDiscount += action.getDefaultDecimalValue();
					tmp = action.getMinDecimalValue();
					minDiscount += tmp > 0 ? tmp : 0;
					
					tmp = action.getMaxDecimalValue();
					maxDiscount += tmp > 0 ? tmp : 0;
				}
			}
			
			// When no action gives a maximum, a positive default becomes the maximum; for example,
			// default 5 with all maxima 0 gives the range 0 to 5.
			if (maxDiscount == 0 && defaultDiscount > 0) {
				maxDiscount = defaultDiscount;
			}
			
		}
		
		double oldDefault = item.getDiscountPercent();
		double oldMin = item.getMinDiscountPercent();
		double oldMax = item.getMaxDiscountPercent();

		// A new default different from the stored one marks the screen changed and flags the
		// item's discount as wrong.
		if (defaultDiscount != oldDefault) {
			isSomethingChanged = true;
			item.setWrongDiscountPercent(true);
		}
		// The flag is cleared when the new default lies within the range. Otherwise the old
		// default is kept: with old 3 and a range of 0 to 10, a new 7 clears the flag, while a new
		// 12 reverts to 3 and stays flagged.
		if (defaultDiscount >= 0 && (defaultDiscount >= minDiscount && defaultDiscount <= maxDiscount)){
			item.setWrongDiscountPercent(false);
		} else {
			defaultDiscount = oldDefault;
		}

		// Compared after any revert, so a rejected default alone does not count as a change unless
		// the range moved.
		boolean changedDiscount = !(oldDefault == defaultDiscount && oldMin == minDiscount && oldMax == maxDiscount);

		// The item's discount is reset to the default only when the range changes. With an
		// unchanged range, the discount the user entered is kept.
		if (oldMin != minDiscount || oldMax != maxDiscount) {
			item.setDiscountPercent(defaultDiscount);
		}

		item.setMinDiscountPercent(minDiscount);
		item.setMaxDiscountPercent(maxDiscount);

		// doSavePromotion later reads this list to add and remove the order item's
		// promotion-action links.
		item.setActionList(appliedActions);

		return changedDiscount;
	}

	
	/**
	 * Revalidates, then scans the items and stops at the first one that is either partly accepted
	 * or flagged with a wrong discount, so only that first finding is reported. Partial acceptance
	 * opens the package dialog only when a variant has a package condition; otherwise the items
	 * are saved as they are.
	 */
	private void initSavePromotion() {
		ValidationResult validResult = checkPromotion();
		if (!validResult.isSuccess()) {
			String title = getResources().getString(R.string.promotion_save_warning);
			String message = getResources().getString(R.string.promotion_save_not_valid);
			DialogHelper.showDialogOk(this, title, message);
			return;
		}
		boolean partiallyAccepted = false;
		boolean incorrectDiscount = false;
		for (PromotionItem promoItem : mPromotion.getPromotionItems()) {
			int accepted = promoItem.getAcceptedQuantity();
			int quantity = promoItem.getQuantity();
			// Partly accepted means 0 < accepted < quantity; for example, 10 accepted out of 12.
			if (accepted > 0 && accepted < quantity) {
				partiallyAccepted = true;
				break;
			}
			if (promoItem.isWrongDiscountPercent()) {
				incorrectDiscount = true;
				break;
			}
		}
		if (incorrectDiscount) {
			DialogHelper.showDialogOk(this, 
					getResources().getString(R.string.promotion_save_warning), 
					getResources().getString(R.string.promotion_save_discount_not_in_range), 
					null);
			return;
		}
		if (partiallyAccepted) {
			if (promotionContainsPackageCondition(mPromotion.getPromotionHeader())) {
				showInvalidPackageDialog();
				return;
			}
		}
		savePromotion();
	}

	/**
	 * Returns true as soon as any condition of any variant of the header is a package condition.
	 */
	private boolean promotionContainsPackageCondition(PromotionHeader promotionHeader) {
		List<PromotionVariant> variants = promotionHeader.getPromotionVariantList();
		for (PromotionVariant variant : variants) {
			List<PromotionCondition> conditions = variant.getConditionList();
			for (PromotionCondition condition : conditions) {

				if (isPackageCondition(condition)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The type code is compared exactly, case-sensitive, with the two literals.
	 */
	private boolean isPackageCondition(PromotionCondition condition) {
		String code = condition.getPromotionConditionTypeCode();
		if (code.equals("packagevalue")
				|| code.equals("packageqantity")) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a new dialog on each call and replaces the field. Reduce trims quantities to the
	 * accepted amount, share also moves the rest into separate order items, unhook leaves without
	 * saving, and cancel only closes.
	 */
	private void showInvalidPackageDialog() {
		mInvalidPackageDialog = new Dialog(this);
		mInvalidPackageDialog.setTitle("Uwaga");
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_invalid_package, null);

		view.findViewById(R.id.reduce_button).setOnClickListener(getOnReduceButtonClick());

		view.findViewById(R.id.share_button).setOnClickListener(getOnShareButtonClick());

		view.findViewById(R.id.unhook_button).setOnClickListener(getOnUnhookButtonClick());

		view.findViewById(R.id.cancel_button).setOnClickListener(getOnCancelButtonClick());

		mInvalidPackageDialog.setContentView(view);
		mInvalidPackageDialog.show();

	}


	/**
	 * The dialog is dismissed before saving because a successful save finishes the activity.
	 */
	private View.OnClickListener getOnReduceButtonClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInvalidPackageDialog.dismiss();
				correctPackageQuantities(false);
				savePromotion();
			}
		};
	}

	private View.OnClickListener getOnShareButtonClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInvalidPackageDialog.dismiss();
				correctPackageQuantities(true);
				savePromotion();
			}
		};
	}

	private View.OnClickListener getOnUnhookButtonClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without saving and without the guid and name extras that
				// afterSavePromotion adds.
				mInvalidPackageDialog.dismiss();
				ActivityHelper.doFinishActivityWithResultOk(PromotionProductListActivity.this);

			}
		};
	}

	private View.OnClickListener getOnCancelButtonClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mInvalidPackageDialog.dismiss();
			}
		};
	}

	/**
	 * The changed flag is cleared only when the save succeeds. A failed save keeps the screen open
	 * with the changes still flagged and shows no message.
	 */
	private void savePromotion() {
		boolean success = doSavePromotion();
		if (success) {
			isSomethingChanged = false;
			afterSavePromotion();
		}
	}

	/**
	 * The result carries the same "promotionGuid" key that readIntentParams reads, plus the
	 * promotion name.
	 */
	private void afterSavePromotion() {
		Intent intent = new Intent();
		intent.putExtra("promotionGuid", mPromotionGuid);
		intent.putExtra("promotionName", mPromotionName);
		ActivityHelper.doFinishActivityWithResultOk(PromotionProductListActivity.this, intent);
	}

	/**
	 * For items whose accepted amount is above zero and differs from the quantity, the quantity is
	 * set to the accepted amount. With sharing, the remainder becomes a new order item on the same
	 * order and offer, at the offer price and 0% discount; for example, quantity 12 with 10
	 * accepted gives 10 plus a separate 2.
	 */
	private void correctPackageQuantities(boolean shouldShare) {
		ArrayList<PromotionItem> items = mPromotion.getPromotionItems();
		for (PromotionItem promoItem : items) {
			int accepted = promoItem.getAcceptedQuantity();
			int quantity = promoItem.getQuantity();

			if (accepted > 0 && accepted != quantity) {
				if (shouldShare) {
					OrderItem oi = new OrderItem();
					oi.setNewGuid();
					oi.setOrderGuid(mPromotion.getOrder().getGuid());
					OfferItem offerItem = promoItem.getOfferItem();
					oi.setOfferGuid(offerItem.getOfferGuid());
					oi.setOfferItemGuid(offerItem.getGuid());

					oi.setPrice(offerItem.getPrice());
					Item item = promoItem.getItem();
					oi.setItemGuid(promoItem.getItemGuid());
					oi.setItemName(item.getName());
					oi.setItem(item);
					oi.setOrderAmount(quantity - accepted);
					oi.setDiscountPercent(0);
					oi.setCreateObjectInformation(NaviconApplication.getInstance().getCurrentUserId());
					// Kept on the promotion item; doSavePromotion writes it in the same
					// transaction as the trimmed order item.
					promoItem.setOtherOrderItem(oi);
				}
				promoItem.setQuantity(accepted);
			}
		}
		// Rows are redrawn so the trimmed quantities show before the save runs.
		mAdapter.refreshVisibleItems();

	}

	/**
	 * Writes everything in one transaction. Each item's order item is created or updated,
	 * all-items actions are applied to its other order items, and then the order item is deleted
	 * at zero quantity or has its links synced. Order totals are then recalculated and the
	 * transaction committed. Any exception rolls back and returns false.
	 */
	private boolean doSavePromotion() {
		SQLiteDatabase database = null;
		OrderItemDAO orderItemDao = new OrderItemDAO();
		OrderItemPromotionActionDAO orderItemPromotionActionDao = new OrderItemPromotionActionDAO();
		PromotionValidator promotionValidator = new PromotionValidator();
		try {
			database = DbHelper.transactionBegin(orderItemDao.getWritableDatabase());

			ArrayList<PromotionItem> items = mPromotion.getPromotionItems();
			for (PromotionItem promoItem : items) {

				// An existing order item is preferred, then the item's order item without
				// discount; null means nothing exists yet.
				OrderItem orderItem = promoItem.getOrderItem() == null ? promoItem.getOrderItemWithoutDiscount() : promoItem.getOrderItem();
				int quantity = promoItem.getQuantity();
				OfferItem offerItem;
				double discount = promoItem.getDiscountPercent();

				// At zero quantity nothing is set, so a null order item stays null and nothing is
				// created or deleted for it.
				if (quantity > 0) {
					if (orderItem == null) {
						orderItem = new OrderItem();
						orderItem.setNewGuid();
						orderItem.setOrderGuid(mPromotion.getOrder().getGuid());
						offerItem = promoItem.getOfferItem();
						orderItem.setOfferGuid(offerItem.getOfferGuid());
						orderItem.setOfferItemGuid(offerItem.getGuid());
						Item item = promoItem.getItem();
						orderItem.setItemGuid(promoItem.getItemGuid());
						orderItem.setItemName(item.getName());
						orderItem.setItem(item);
					}
					// Takes the promotion item's price, whereas a split item from
					// correctPackageQuantities uses the offer price.
					orderItem.setPrice(promoItem.getPrice());
					orderItem.setOrderAmount(quantity);
					orderItem.setDiscountPercent(discount);
				}

				// Applies each all-items action to the item's other order items. The item's own
				// order item, undiscounted items when the action requires a discount, and items
				// already linked to the action are skipped. The link is recorded so that saving
				// again does not add the value twice.
				ArrayList<PromotionAction> allItemsActions = promotionValidator.getActionsApplyForAllItems(mInitialValidResult, appliedVariants,
						promoItem.getItemGuid());
				for (PromotionAction action : allItemsActions) {
					boolean isFound;
					// With no order item the guid is "", so no existing order item is skipped on
					// that ground.
					String promotionItemGuid = orderItem != null ? orderItem.getGuid() : "";

					for (OrderItem item : promoItem.getAllOrderItems()) {

						if (promotionItemGuid.equals(item.getGuid())) {
							continue;
						}

						if (action.isApplyForItemsWithDiscount() && item.getDiscountPercent() <= 0) {
							continue;
						}

						isFound = false;
						for (OrderItemPromotionAction itemAction : item.getPromotionActionList()) {
							if (itemAction.getPromotionActionGuid().equals(action.getGuid())) {
								isFound = true;
								break;
							}
						}
						if (!isFound) {
							// The action's default value adds to the existing discount, so 5% with
							// a default of 2 becomes 7%.
							item.setDiscountPercent(item.getDiscountPercent() + action.getDefaultDecimalValue());
							item.setUpdateObjectInformation(NaviconApplication.getInstance().getCurrentUserId());
							orderItemDao.insertOrUpdateObject(database, item);

							OrderItemPromotionAction newItemPromoAction = new OrderItemPromotionAction();
							newItemPromoAction.setNewGuid();
							newItemPromoAction.setOrderGuid(item.getOrderGuid());
							newItemPromoAction.setOrderItemGuid(item.getGuid());
							newItemPromoAction.setPromotionHeaderGuid(action.getPromotionHeaderGuid());
							newItemPromoAction.setPromotionActionGuid(action.getGuid());
							newItemPromoAction.setPromotionAction(action);
							newItemPromoAction.setAdditionalPromotion(action.isAdditionalDiscount());
							newItemPromoAction.setCreateObjectInformation(NaviconApplication.getInstance().getCurrentUserId());
							orderItemPromotionActionDao.insertObject(database, newItemPromoAction);
						}
					}
				}

				if (orderItem != null) {
					// Zero quantity deletes the existing order item instead of updating it; the
					// true argument is passed as given.
					if (quantity == 0 && orderItem != null) {
						orderItemDao.deleteObject(database, orderItem, true);
					} else {
						// 2. NOTE Delete, add and modify associations:
						// orderItem <-> promotionAction
						List<PromotionAction> actions = promoItem.getActionList(); // Get
																					// the
																					// selected
																					// actions
																					// for
																					// the
																					// user
						List<OrderItemPromotionAction> existingActions = new ArrayList<OrderItemPromotionAction>();
						// Copied so that removing entries below does not change the order item's
						// own list.
						if (orderItem.getPromotionActionList() != null) {
							existingActions.addAll(orderItem.getPromotionActionList());
						}

						// Remove the ones that
						// aren't present
						// anymore

						ArrayList<OrderItemPromotionAction> itemsToDelete = new ArrayList<OrderItemPromotionAction>();
						// A link is kept only while its action guid is still among the chosen
						// actions.
						for (OrderItemPromotionAction oid : existingActions) {
							PromotionAction action = promoItem.getActionByGuid(oid.getPromotionActionGuid());
							if (action == null) {
								itemsToDelete.add(oid);
							}
						}

						existingActions.removeAll(itemsToDelete); // Delete
																	// promotionActions
																	// from
																	// orderItemPromotionActions

						// Add actions that
						// aren't associated yet
						ArrayList<OrderItemPromotionAction> itemsToAdd = new ArrayList<OrderItemPromotionAction>();
						// Chosen actions that have no link yet get a new one, matched by action
						// guid.
						for (PromotionAction a : actions) {

							// Check if an action
							// with this guid
							// exists
							String followedActionGuid = a.getGuid();
							OrderItemPromotionAction followedAction = null;
							for (OrderItemPromotionAction ia : existingActions) {
								String guid = ia.getPromotionActionGuid();
								if (followedActionGuid.equals(guid)) {
									followedAction = ia;
									break;
								}
							}
							if (followedAction == null) {
								OrderItemPromotionAction newAction = new OrderItemPromotionAction();
								newAction.setNewGuid();
								newAction.setOrderGuid(orderItem.getOrderGuid());
								newAction.setOrderItemGuid(orderItem.getGuid());
								newAction.setPromotionHeaderGuid(a.getPromotionHeaderGuid());
								newAction.setPromotionActionGuid(a.getGuid());
								newAction.setPromotionAction(a);
								newAction.setAdditionalPromotion(a.isAdditionalDiscount());
								itemsToAdd.add(newAction);
							}
						}

						// The order item is stored before its new links are inserted, and the
						// split item from sharing is stored alongside it.
						orderItem.setUpdateObjectInformation(NaviconApplication.getInstance().getCurrentUserId()); // Set
																												// update
																												// information
						orderItemDao.insertOrUpdateObject(database, orderItem); 

						OrderItem oiSplit = promoItem.getOtherOrderItem();
						if (oiSplit != null) {
							orderItemDao.insertOrUpdateObject(database, oiSplit);
						}

						// Links whose actions are no longer chosen are removed from the database.
						for (OrderItemPromotionAction action : itemsToDelete) {
							orderItemPromotionActionDao.deleteObject(database, action); 
						}

						// Add promotionAction associations
						for (OrderItemPromotionAction action : itemsToAdd) {
							action.setCreateObjectInformation(NaviconApplication.getInstance().getCurrentUserId());
							orderItemPromotionActionDao.insertObject(database, action);
						}
					}

				}
			}

			// Order totals are recalculated from the stored items inside the same transaction,
			// before the commit.
			OrderDAO orderDao = new OrderDAO();
			orderDao.updateOrderValuesFromItemsInDB(database, mPromotion.getOrder());

			DbHelper.transactionCommit(database);

		} catch (Exception ex) {
			DbHelper.transactionRollback(database);
			return false;
		} finally {
			DbHelper.transactionRollback(database);
		}
		return true;
	}

	public boolean isListFooterVisible() {
		return mListFooter.getVisibility() == View.VISIBLE;
	}

	public void setListFooterVisibility(boolean visibility) {
		mListFooter.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sums value, discount and value after discount over all promotion items, including those
	 * hidden by the search filter, and shows each with the currency symbol.
	 */
	public void refreshFooter() {
		ArrayList<PromotionItem> items = mPromotion.getPromotionItems();

		double discountTotalValue = 0.0;
		double totalValueBeforDiscount = 0.0;
		double totalValueAfterDiscount = 0.0;
		if (items != null) {
			for (PromotionItem promoItem : items) {
				totalValueBeforDiscount += promoItem.getValue();
				discountTotalValue += promoItem.getDiscount();
				totalValueAfterDiscount += promoItem.getValueAfterDiscount();
			}
		}

		TextView totalDiscountTextView = (TextView) mListLayout.findViewById(R.id.footerSaleTextView);
		ViewHelper.formatCurrencyTextViewWithNoUpperIndex(totalDiscountTextView, mCurrencySymbol, discountTotalValue, false);

		TextView totalBeforeDiscountTextView = (TextView) mListLayout.findViewById(R.id.footerBeforeDiscountTextView);
		ViewHelper.formatCurrencyTextViewWithNoUpperIndex(totalBeforeDiscountTextView, mCurrencySymbol, totalValueBeforDiscount, false);

		TextView totalAfterDiscountTextView = (TextView) mListLayout.findViewById(R.id.footerAfterDiscountTextView);
		ViewHelper.formatCurrencyTextViewWithNoUpperIndex(totalAfterDiscountTextView, mCurrencySymbol, totalValueAfterDiscount, false);

	}

	/**
	 * Lets callers mark or clear unsaved changes; while the flag is set, back opens the save
	 * dialog instead of leaving.
	 */
	public void setSomethingChanged(boolean isChanged) {
		isSomethingChanged = isChanged;
	}
	
	
}
