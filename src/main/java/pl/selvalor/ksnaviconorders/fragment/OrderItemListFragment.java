/*
 * Shows an order's line items in a filterable list, with a footer of totals and a custom numeric
 * keyboard for editing quantities, and lets the user remove promotions from items or open the
 * promotion list. onCreateView inflates the layout and wires the footer, list and keyboard.
 * initSearchView then builds the filter list (a promotion filter plus an ordered-items filter) and
 * feeds the filtered items to the adapter. Removing a promotion runs in one database transaction
 * that edits mOrder's items, deletes the promotion action rows, refreshes the list and footer and
 * saves the order. loadValidationData rechecks each item's promotion, preparing and validating
 * each header once per call.
 */
package pl.selvalor.ksnaviconorders.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import com.rey.material.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.ViewHelper;
import pl.selvalor.ksnaviconcommon.ActivityRequestCode;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderItemDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderItemPromotionActionDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionDAO;
import pl.selvalor.ksnaviconcommon.dao.PromotionHeaderDAO;
import pl.selvalor.ksnaviconcommon.list.FilterItem;
import pl.selvalor.ksnaviconcommon.list.FilterList;
import pl.selvalor.ksnaviconcommon.list.SearchView;
import pl.selvalor.ksnaviconcommon.list.SearchableView;
import pl.selvalor.ksnaviconcommon.model.OfferItem;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.OrderItemPromotionAction;
import pl.selvalor.ksnaviconcommon.model.Promotion;
import pl.selvalor.ksnaviconcommon.model.PromotionAction;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity;
import pl.selvalor.ksnaviconorders.list.OrderItemSearchView;
import pl.selvalor.ksnaviconorders.listadapter.OrderItemListAdapter;
import pl.selvalor.ksnaviconorders.promotion.PromotionListActivity;
import pl.selvalor.ksnaviconorders.promotion.validator.PromotionValidationResult;
import pl.selvalor.ksnaviconorders.promotion.validator.PromotionValidator;
import pl.selvalor.ksnaviconorders.view.DisableableScrollListView;

public class OrderItemListFragment extends OrderDetailsBaseFragment implements SearchableView {

    /**
     * Keys under which filters are stored in mFilterList; the promotion key lets initSearchView
     * carry the previous promotion filter into a rebuilt list, and the ordered-items key is how
     * the boolean filter is looked up again.
     */
    public static final String ORDERED_ITEMS_KEY_FILTER = "orderedItems";
    public static final String STANDARD_KEY_FILTER = "keyStandard";
    public static final String PROMOTION_KEY_FILTER = "keyPromotion";
    /**
     * Values for mFocusComingFromId; the search box sets COMING_FROM_FILTER_EDITTEXT when it gains
     * focus, and other code reads or resets it through the getter and setter below.
     */
    public static final int COMING_FROM_IRRELEVANT = 1;
    public static final int COMING_FROM_FILTER_EDITTEXT = 2;
    public static final int SEARCH_TYPE_NAME = 0;

    private OrderItemSearchView mSearchView;
    private FilterList mFilterList;
    private View mListLayout;
    private View mListFooter;
    private FloatingActionButton mCreatePromotionButton;
    private Keyboard mKeyboard;
    private KeyboardView mKeyboardView;
    private DisableableScrollListView mListView;
    private OrderItemListAdapter mAdapter;
    private String mCurrencySymbol;
    private int mFocusComingFromId = COMING_FROM_IRRELEVANT;
    /**
     * Mirrors the enabled state of the ordered-items filter; switchShowOnlyOrderedItems toggles
     * it, and refreshOrderItemsAdapter reads it back from the filter after each filter change.
     */
    private boolean mOrderedItemsOnly;
    /**
     * True until initUiComponents finishes, so only the first initListView can skip creating the
     * adapter when the order has no items yet.
     */
    private boolean mIsFirstRun = true;
    /**
     * Promotion header guid to promotion name, loaded from the database by the first
     * refreshPromotionFilter and then kept in step by the put and remove helpers; it is the source
     * of the promotion filter's choices.
     */
    private HashMap<String, String> mPromotions;
    /**
     * Whether the quick-amount keys add to or subtract from the focused field; flipped by the '.'
     * key through changeKeyboardSign.
     */
    private boolean keyboardOperationIsAddition = true;
    /**
     * When true and a previous promotion filter exists, initSearchView reuses that filter with its
     * selection instead of building a fresh one; it is set back to false whenever a fresh filter
     * is built.
     */
    private boolean mSaveFilters = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateFragmentView(savedInstanceState);

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mListLayout = inflater.inflate(R.layout.fragment_order_item_list,
                container, false);

        // Read once here and reused by refreshFooter for each of the three totals.
        mCurrencySymbol = getResources().getString(R.string.currency);

        initUiComponents();

        return mListLayout;
    }

    /**
     * Order matters: the footer and promotion button are looked up before initListView, which
     * hides or wires the button and may call refreshFooter, and mIsFirstRun is cleared only
     * afterwards so the first initListView still sees true.
     */
    private void initUiComponents() {
        mListFooter = mListLayout.findViewById(R.id.productListFooter);
        mCreatePromotionButton = (FloatingActionButton) mListLayout.findViewById(R.id.addPromotionButton);
        initListView();
        initKeyboard();
        mIsFirstRun = false;
    }

    /**
     * Rebuilds the search view and filter list on each call, searching over mOrder's item list,
     * and binds the filtered result to mAdapter, so initListViewAdapter must already have run.
     */
    @Override
    public void initSearchView() {

        mSearchView = new OrderItemSearchView(this);
        mSearchView.setSearchList(mOrder.getOrderItems());

        // The old list is kept so its promotion filter, with the user's selection, can be handed
        // to refreshPromotionFilter before mFilterList is replaced.
        FilterList previousFilterList = mFilterList;
        mFilterList = new FilterList();

        if (previousFilterList != null) {
            refreshPromotionFilter(previousFilterList.getItem(PROMOTION_KEY_FILTER));
        } else {
            refreshPromotionFilter(null);
        }

        // The ordered-items filter is a boolean filter whose initial state comes from the hosting
        // activity, which the cast requires to be an OrderDetailsFragmentActivity; with no
        // activity attached it starts disabled.
        FilterItem orderedItemsFilter = new FilterItem(ORDERED_ITEMS_KEY_FILTER, FilterItem.FilterType.BOOL,
                getString(R.string.order_item_list_filter_name_ordered_items));
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mOrderedItemsOnly = ((OrderDetailsFragmentActivity) activity).isShowOrderedItemsOnly();
            orderedItemsFilter.setEnabled(mOrderedItemsOnly);
        } else
            orderedItemsFilter.setEnabled(false);

        mFilterList.add(orderedItemsFilter);

        // The filter is set before getFilteredList so the first list shown already respects both
        // filters.
        mSearchView.setFilter(mFilterList);

        ArrayList<OrderItem> filteredList = mSearchView.getFilteredList();

        mAdapter.setArticleList(filteredList);
        mAdapter.notifyDataSetInvalidated();

        mSearchView.setSearchViewListener(searchViewListener);

        mSearchView.getSearchTextInput().setOnFocusChangeListener(
                new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            hideCustomKeyboard();
                            // The custom keyboard and the footer are hidden while the search text
                            // has focus.
                            if (isListFooterVisible())
                                setListFooterVisibility(false);
                            // Zapisujemy bo filtr moze zmienic liste
                            new OrderDAO().saveOrderWithItems(null, mOrder, true);
                            // Focus przejscia z edittext
                            mFocusComingFromId = COMING_FROM_FILTER_EDITTEXT;
                        } else {
                            // Losing focus brings the footer back; hideCustomKeyboard also
                            // recalculates and redraws the totals.
                            if (!isListFooterVisible())
                                setListFooterVisibility(true);
                            hideCustomKeyboard();
                        }
                    }
                });

        mSearchView.getSearchTextInput().setOnEditorActionListener(
                new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {

                        // Both a hardware Enter key and the IME Done action close the keyboard and
                        // the search view; returning false leaves the default handling of the
                        // action in place.
                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                                || (actionId == EditorInfo.IME_ACTION_DONE)) {

                            hideCustomKeyboard();
                            hideSearchView();

                        }

                        return false;
                    }
                });
    }

    /**
     * Builds parallel name and key arrays from mPromotions. For example {g1:"A", g2:"B"} gives
     * names [A, B] and keys [g1, g2], in whatever order the HashMap iterates. With no promotions,
     * no promotion filter is added to mFilterList at all.
     */
    private void refreshPromotionFilter(FilterItem filterPromotion) {
        // The map is loaded only once per fragment instance; after that it changes only through
        // putPromotionToHashMap and removePromotionFromHashMap.
        if (mPromotions == null) {
            mPromotions = new HashMap<>();
            ArrayList<PromotionHeader> headers = new PromotionHeaderDAO()
                    .getPromotionNamesByOrderGuid(mOrder.getGuid());

            for (PromotionHeader header : headers) {
                mPromotions.put(header.getGuid(), header.getName());
            }
        }

        if (mPromotions.size() > 0) {
            String[] elements = new String[mPromotions.size()];
            String[] elementsKeys = new String[mPromotions.size()];

            // Both arrays are filled in one pass over the same entry set, so index i of the names
            // always matches index i of the keys.
            int i = 0;
            for (Map.Entry<String, String> entry : mPromotions.entrySet()) {
                elements[i] = entry.getValue();
                elementsKeys[i] = entry.getKey();
                i++;
            }

            // aktualizacja kolekcji jesli filtry nie byly zresetowane
            if (filterPromotion != null && mSaveFilters) {
                // The reused filter keeps its selection but receives the current choices, so
                // promotions added or removed since the last build are reflected.
                filterPromotion.setListValues(elements, elementsKeys);

                mFilterList.add(filterPromotion);
            } else {
                // tworzenie filtru od poczatku
                mSaveFilters = false;
                // A new list-type filter is built from the current promotion choices.
                FilterItem filterName = new FilterItem(PROMOTION_KEY_FILTER, FilterItem.FilterType.LIST,
                        getString(R.string.order_item_list_filter_name_promotion), "",
                        elements, elementsKeys);

                mFilterList.add(filterName);
            }


        }
    }

    @Override
    public void finalizeSearchView() {
        // Hides, releases and drops the search view; the null check makes repeated calls harmless.
        // showSearchView and isSearchViewVisible dereference mSearchView, so they need
        // initSearchView to run again first.
        if (mSearchView != null) {
            mSearchView.hideSearchView();
            mSearchView.finalize();
            mSearchView = null;
        }
    }

    /**
     * Odswieza liste produktow
     */
    private void refreshOrderItemsAdapter() {
        // Reads the ordered-items flag back from the search view so mOrderedItemsOnly follows
        // changes made through the filter screen, then rebinds the filtered items; mSearchView
        // must exist.
        mOrderedItemsOnly = mSearchView.getFilterItem(ORDERED_ITEMS_KEY_FILTER).isEnabled();
        ArrayList<OrderItem> filteredList = mSearchView.getFilteredList();

        mAdapter.setArticleList(filteredList);
        mAdapter.notifyDataSetInvalidated();
    }

    /**
     * On the first run the adapter is created here only when the activity's loader has already
     * delivered the items; otherwise the loader's callback creates it. initListViewAdapter has to
     * run before initSearchView, which uses mAdapter.
     */
    private void initListView() {

        mListView = (DisableableScrollListView) mListLayout.findViewById(R.id.list_view);
        // Lets the EditTexts inside rows take focus, which is what triggers listAdapterListener
        // and the custom keyboard.
        mListView.setItemsCanFocus(true);

        if (!mIsFirstRun || !mOrder.getOrderItems().isEmpty()) {
            initListViewAdapter();
        }

        // Only open orders get the promotion button; for other statuses it is hidden and gets no
        // listener, and setListFooterVisibility leaves it hidden too.
        if (!mOrder.getStatusCode().equals("open")) {
            mCreatePromotionButton.setVisibility(View.GONE);
        } else
            mCreatePromotionButton.setOnClickListener(onCreatePromotionButtonClickListener);
    }

    /**
     * Creates a fresh adapter over mOrder, with the read-only flag from the base class and the
     * promotion-removal listener, binds it to the list view, hands the item list to the search
     * view if one exists, and recalculates the footer.
     */
    public void initListViewAdapter() {
        ArrayList<OrderItem> items = mOrder.getOrderItems();
        mAdapter = new OrderItemListAdapter(this, listAdapterListener, mOrder, isReadOnly());
        mAdapter.setmRemovePromotionListener(removePromotionListener);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        if (mSearchView != null)
            mSearchView.setSearchList(items);
        refreshFooter();
    }


    /**
     * When a row's field changes focus, the row is scrolled to a fixed offset from the top of the
     * list; only gaining focus shows the keyboard, and hiding it is left to other paths.
     */
    private OrderItemListAdapter.ListAdapterListener listAdapterListener = new OrderItemListAdapter.ListAdapterListener() {

        @Override
        public void onFocusChange(int position, View view, boolean hasFocus) {
            mListView.setSelectionFromTop(position, 35);
            if (hasFocus) {
                showCustomKeyboard();
            }
        }
    };


    /**
     * Both removal paths open a transaction, change the in-memory order, delete the action rows
     * through that database, and call saveOrderAndRefresh before the commit, so the order save
     * falls inside the same transaction.
     */
    private OrderItemListAdapter.RemovePromotionListener removePromotionListener = new OrderItemListAdapter.RemovePromotionListener() {

        // With fromWholeOrder false, finds this item's main (non-additional) action for the
        // header, undoes it on the item and deletes it, then drops the header from mPromotions if
        // no action for it remains. With true, every action of the header in the order is undone:
        // main ones through removeMainPromotionFromOrderItem, additional ones by reducing the
        // discount, and the header is dropped unconditionally.
        @Override
        public void removeMainPromotion(OrderItem orderItem, String promotionHeaderGuid, boolean fromWholeOrder) {
            OrderItemPromotionActionDAO dao = new OrderItemPromotionActionDAO();
            SQLiteDatabase db = dao.getWritableDatabase();
            db = DbHelper.transactionBegin(db);
            OrderItemPromotionAction opa = null;
            if (!fromWholeOrder) {
                ArrayList<OrderItemPromotionAction> itemActions = dao.getOrderItemPromotionActionsForOrderItem(orderItem.getOrderGuid(), orderItem.getGuid());
                for (OrderItemPromotionAction each : itemActions) {
                    // usuwanie tylko glownych promocji, bez dodatkowych
                    if (each.getPromotionHeaderGuid().equals(promotionHeaderGuid) && each.getOrderItemGuid().equals(orderItem.getGuid()) && !each.isAdditionalPromotion()) {
                        opa = each;
                        break;
                    }
                }
                // If no main action matched, the item is left unchanged, but the check for
                // remaining uses of the header still runs.
                if (opa != null) {
                    removeMainPromotionFromOrderItem(db, orderItem, promotionHeaderGuid);
                    dao.deleteObject(db, opa);
                }
                // przed usunięciem był tylko 1 produkt z promocją
                ArrayList<OrderItemPromotionAction> headerActions = dao.getOrderItemPromotionActionsForOrderContainsPromHeader(orderItem.getOrderGuid(), promotionHeaderGuid);
                // An empty result means no action for this header is left in the order, so it
                // leaves the promotion filter's choices.
                if (headerActions.size() < 1) {
                    removePromotionFromHashMap(promotionHeaderGuid);
                }
            } else {
                // The action list is fetched once before any deletion, and that same list is
                // passed to removeAdditionalPromotionFromOrderItem for each additional action.
                ArrayList<OrderItemPromotionAction> headerActions = dao.getOrderItemPromotionActionsForOrderContainsPromHeader(orderItem.getOrderGuid(), promotionHeaderGuid);
                for (OrderItemPromotionAction orderItemPromotionAction : headerActions) {

                    if (orderItemPromotionAction != null && orderItemPromotionAction.getPromotionHeaderGuid().equals(promotionHeaderGuid)) {
                        // oi is null when the action's item is not in mOrder; both helpers then
                        // leave the items alone, but the action row is still deleted.
                        OrderItem oi = mOrder.getOrderItemByGuid(orderItemPromotionAction.getOrderItemGuid());
                        if (!orderItemPromotionAction.isAdditionalPromotion()) {
                            removeMainPromotionFromOrderItem(db, oi, promotionHeaderGuid);
                            dao.deleteObject(db, orderItemPromotionAction);
                        } else if (orderItemPromotionAction.getPromotionHeaderGuid().equals(promotionHeaderGuid)) {
                            removeAdditionalPromotionFromOrderItem(oi, orderItemPromotionAction, headerActions);
                            dao.deleteObject(db, orderItemPromotionAction);
                        }
                    }
                }
                removePromotionFromHashMap(promotionHeaderGuid);
            }
            saveOrderAndRefresh(db);
            DbHelper.transactionCommit(db);
        }

        // With fromWholeOrder false, only the given action is undone on the given item and
        // deleted. With true, every action of the header in the order is undone exactly as in
        // removeMainPromotion's whole-order loop. The actions are fetched before any change.
        @Override
        public void removeAdditionalPromotion(OrderItem orderItem, OrderItemPromotionAction orderItemPromotionAction, boolean fromWholeOrder) {

            String promotionHeaderGuid = orderItemPromotionAction.getPromotionHeaderGuid();

            OrderItemPromotionActionDAO dao = new OrderItemPromotionActionDAO();
            SQLiteDatabase db = dao.getWritableDatabase();
            db = DbHelper.transactionBegin(db);
            ArrayList<OrderItemPromotionAction> headerActions = dao.getOrderItemPromotionActionsForOrderContainsPromHeader(orderItem.getOrderGuid(), promotionHeaderGuid);
            if (!fromWholeOrder) {
                removeAdditionalPromotionFromOrderItem(orderItem, orderItemPromotionAction, headerActions);
                dao.deleteObject(db, orderItemPromotionAction);
            } else {
                for (OrderItemPromotionAction headerAction : headerActions) {
                    if (headerAction != null && headerAction.getPromotionHeaderGuid().equals(promotionHeaderGuid)) {
                        OrderItem oi = mOrder.getOrderItemByGuid(headerAction.getOrderItemGuid());
                        if (!headerAction.isAdditionalPromotion()) {
                            removeMainPromotionFromOrderItem(db, oi, promotionHeaderGuid);
                            dao.deleteObject(db, headerAction);
                        } else if (headerAction.getPromotionHeaderGuid().equals(promotionHeaderGuid)) {
                            removeAdditionalPromotionFromOrderItem(oi, headerAction, headerActions);
                            dao.deleteObject(db, headerAction);
                        }
                    }
                }
            }
            // In the per-item case the header is queried again after the deletion to see whether
            // any use remains; the whole-order case drops it regardless.
            if (fromWholeOrder || dao.getOrderItemPromotionActionsForOrderContainsPromHeader(orderItem.getOrderGuid(), promotionHeaderGuid).size() < 1)
                removePromotionFromHashMap(promotionHeaderGuid);
            saveOrderAndRefresh(db);
            DbHelper.transactionCommit(db);
        }

        // Acts only when the item really carries this header. The promoted line is removed from
        // the order's list and the database, and its quantity is added to the line of the same
        // article that has no promotion. The database delete and the merge happen only if the line
        // was actually in mOrder's list.
        private void removeMainPromotionFromOrderItem(SQLiteDatabase db,
                                                      OrderItem orderItem, String promotionHeaderGuid) {
            if (orderItem != null && (promotionHeaderGuid.equals(orderItem.getPromotionHeaderGuid()))) {
                // wartosc domyslna dodana do pozycji bez promocji
                int defaultValue = orderItem.getOrderAmount();
                // pozycja bez promocji
                OrderItem orderItemWithoutPromotion = mOrder.getOrderItemByItemGuidWithoutPromotion(orderItem
                        .getItemGuid());
                // jesli tworzylismy nowa pozycji z promocja (przepisanie ilosci/wartosci)
                if (mOrder.getOrderItems().remove(orderItem)) {
                    // usuwamy pozycje
                    OrderItemDAO oiDao = new OrderItemDAO();
                    oiDao.deleteObject(db, orderItem);
                    if (orderItemWithoutPromotion != null) {
                        // sumujemy wartosc domyslna z iloscia w pozycji bez promocji
                        int newValue = defaultValue + orderItemWithoutPromotion.getOrderAmount();
                        // For example, a promoted line of 3 and an unpromoted line of 5 leave one
                        // line of 8, marked as recently changed; with no unpromoted line the
                        // promoted quantity goes with the deleted line.
                        orderItemWithoutPromotion.setOrderAmount(newValue);
                        orderItemWithoutPromotion.setChangedRecently(true);
                    }
                }
            }
        }

        // Subtracts the action's default decimal value from the item's discount percent, for
        // example 15 minus 5 gives 10, clears the additional-promotion flag and marks the item as
        // changed; a null item is left as is.
        private void removeAdditionalPromotionFromOrderItem(OrderItem oi, OrderItemPromotionAction orderItemPromotionAction,
                                                            ArrayList<OrderItemPromotionAction> headerActions) {
            if (oi != null) {
                oi.setDiscountPercent(oi.getDiscountPercent()
                        - (orderItemPromotionAction.getPromotionAction().getDefaultDecimalValue()));
                oi.setHasAdditionalPromotion(false);
                oi.setChangedRecently(true);
            }

        }

        // The list is refreshed, then refreshFooter recalculates the totals on mOrder, and only
        // then is the order saved, so the saved order carries the recalculated values.
        private void saveOrderAndRefresh(SQLiteDatabase db) {
            refreshOrderItemsAdapter();
            // przeliczenie wartosci zamowienia
            refreshFooter();
            // zapis zamowienia
            new OrderDAO().saveOrderWithItems(db, mOrder, true);
        }
    };

    /**
     * Saves the order, then either shows a dialog when an individual promotion is already on the
     * order, or starts PromotionListActivity with the customer, supplier and order guids.
     */
    private View.OnClickListener onCreatePromotionButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            new OrderDAO().saveOrderWithItems(null, mOrder, false);
            boolean isInvidual = isPromotionIndividual();
            if (isInvidual) {
                DialogHelper.showDialogOk(getActivity(),
                        getResources().getString(R.string.dialog_name_promotions),
                        getResources().getString(R.string.dialog_description_promotions));
            } else {
                Activity activity = OrderItemListFragment.this.getActivity();
                Intent intent = new Intent(activity, PromotionListActivity.class);
                intent.putExtra("customerGuid", mOrder.getClientGuid());
                intent.putExtra("supplierGuid", mOrder.getSupplierGuid());
                intent.putExtra("orderGuid", mOrder.getGuid());
                // Started from the activity, so the result is delivered to the activity's
                // onActivityResult with the PROMOTION_LIST_ACTIVITY request code.
                activity.startActivityForResult(intent, ActivityRequestCode.PROMOTION_LIST_ACTIVITY);

            }

        }
    };

    /**
     * Returns true as soon as any item has a promotion whose header is individual; an order
     * without items gives false.
     */
    private boolean isPromotionIndividual() {
        boolean isInvidual = false;
        ArrayList<OrderItem> orderItems = mOrder.getOrderItems();
        for (OrderItem orderItem : orderItems) {

            if (orderItem.hasPromotion() && orderItem.getPromotionHeader().isIndividual()) {
                isInvidual = true;
                break;
            }
        }
        return isInvidual;
    }

    /**
     * Recalculates the totals on mOrder first, then writes the discount, the total before discount
     * and the total after discount into the footer, each with the currency symbol; it runs after
     * every change that can alter amounts, including each hide of the custom keyboard.
     */
    private void refreshFooter() {
        //przeliczenie wartosci zamowienia
        mOrder.recalculateValues();

        // rabat (-)
        TextView discountTextView = (TextView) mListLayout
                .findViewById(R.id.footerSaleTextView);

        ViewHelper.formatCurrencyTextViewWithNoUpperIndex(discountTextView,
                mCurrencySymbol, mOrder.getTotalDiscountValue(), false);

        // bez rabatu
        TextView beforeDiscountTextView = (TextView) mListLayout
                .findViewById(R.id.footerBeforeDiscountTextView);

        ViewHelper.formatCurrencyTextViewWithNoUpperIndex(beforeDiscountTextView,
                mCurrencySymbol, mOrder.getTotalValue(), false);

        // suma
        TextView afterDiscountTextView = (TextView) mListLayout
                .findViewById(R.id.footerAfterDiscountTextView);

        ViewHelper.formatCurrencyTextViewWithNoUpperIndex(afterDiscountTextView,
                mCurrencySymbol, mOrder.getTotalAfterDiscountValue(), false);

    }

    /**
     * Builds the keyboard from its XML layout with key previews off; the view is not focusable, so
     * tapping a key leaves focus in the row's EditText, which onKey reads as the window's current
     * focus.
     */
    private void initKeyboard() {

        mKeyboardView = (KeyboardView) mListLayout.findViewById(R.id.keyboardview);
        mKeyboard = new Keyboard(getActivity(), R.xml.keyboard);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setFocusable(false);
        mKeyboardView.setFocusableInTouchMode(false);
        mKeyboardView.setOnKeyboardActionListener(mOnKeyboardActionListener);

    }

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

        // Acts only on the window's focused view. Editing keys are ignored for disabled fields,
        // while row navigation and the sign key still work. Any code not listed is inserted as a
        // character at the selection start.
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = getActivity().getWindow().getCurrentFocus();
            if (focusCurrent != null
                    && focusCurrent.getClass() == AppCompatEditText.class) {
                EditText edittext = (EditText) focusCurrent;
                Editable editable = edittext.getText();
                int start = edittext.getSelectionStart();
                int end = edittext.getSelectionEnd();
                boolean editTextIsEnabled = edittext.isEnabled();
                switch (primaryCode) {
                    case Keyboard.KEYCODE_DELETE:
                        if (editTextIsEnabled) deleteAction(editable, start, end);
                        break;

                    // kursor w lewo
                    case 1000000:
                        if (editTextIsEnabled) moveCursorLeft(edittext);
                        break;
                    // kursor w prawo
                    case 999999:
                        if (editTextIsEnabled) moveCursorRight(edittext);
                        break;

                    // nastepny wiersz
                    case 999998:
                        goForwardAction(edittext);
                        break;
                    // poprzedni wiersz
                    case 999997:
                        goBackAction(edittext);
                        break;

                    // These custom codes are the quick-amount keys; each passes its fixed step to
                    // addToEditTextNumber, which adds or subtracts depending on
                    // keyboardOperationIsAddition.
                    case 999990:
                        if (editTextIsEnabled) addToEditTextNumber(edittext, editable, "100");
                        break;
                    case 999991:
                        if (editTextIsEnabled) addToEditTextNumber(edittext, editable, "50");
                        break;
                    case 999992:
                        if (editTextIsEnabled) addToEditTextNumber(edittext, editable, "20");
                        break;
                    case 999993:
                        if (editTextIsEnabled) addToEditTextNumber(edittext, editable, "10");
                        break;

                    // klawisz kropki zmienia znak operacji
                    case '.':
                        changeKeyboardSign();
                        break;

                    default:
                        // Inserts at the selection start without replacing the selection: with
                        // "12" fully selected (start 0, end 2), pressing 3 gives "312".
                        if (editTextIsEnabled) editable.insert(start, Character.toString((char) primaryCode));
                        break;

                }
            }
        }
    };

    /**
     * In addition mode an empty field becomes the step and otherwise the sum, so "30" plus 20
     * gives "50". In subtraction mode "30" minus 20 gives "10", but a result of zero or less
     * leaves newValue empty and clears the field, and an empty field fails to parse and is left
     * unchanged. Non-numeric text is left unchanged in both modes. The cursor is then moved to the
     * end.
     */
    private void addToEditTextNumber(EditText editText, Editable editable, String value) {
        int resultValue = 0;
        String newValue = "";
        if (keyboardOperationIsAddition) {
            try {
                if (!editable.toString().equals("")) {
                    resultValue = Integer.parseInt(editable.toString()) + Integer.parseInt(value);
                    newValue = Integer.toString(resultValue);
                } else
                    newValue = value;
            } catch (NumberFormatException e) {
                return;
            }
        } else {
            try {
                resultValue = Integer.parseInt(editable.toString()) - Integer.parseInt(value);
                if (resultValue > 0)
                    newValue = Integer.toString(resultValue);
            } catch (NumberFormatException e) {
                return;
            }
        }
        editText.setText(newValue);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Swaps the labels of the sign key and the four quick-amount keys between their plus and minus
     * forms and flips keyboardOperationIsAddition. wasAddition is captured before the loop because
     * the flag changes inside it; without the snapshot, later keys would take the other branch.
     * The sign key shows the mode a press would switch to. invalidateAllKeys redraws the new
     * labels.
     */
    private void changeKeyboardSign() {
        boolean wasAddition = keyboardOperationIsAddition;
        for (Keyboard.Key keyCurrent : mKeyboard.getKeys()) {
            if (wasAddition && keyCurrent.label != null) {
                if (keyCurrent.label.equals("-"))
                    keyCurrent.label = "+";
                if (keyCurrent.label.equals("+100"))
                    keyCurrent.label = "-100";
                if (keyCurrent.label.equals("+50"))
                    keyCurrent.label = "-50";
                if (keyCurrent.label.equals("+20"))
                    keyCurrent.label = "-20";
                if (keyCurrent.label.equals("+10"))
                    keyCurrent.label = "-10";
                keyboardOperationIsAddition = false;
            } else {
                if (keyCurrent.label != null) {
                    if (keyCurrent.label.equals("+"))
                        keyCurrent.label = "-";
                    if (keyCurrent.label.equals("-100"))
                        keyCurrent.label = "+100";
                    if (keyCurrent.label.equals("-50"))
                        keyCurrent.label = "+50";
                    if (keyCurrent.label.equals("-20"))
                        keyCurrent.label = "+20";
                    if (keyCurrent.label.equals("-10"))
                        keyCurrent.label = "+10";
                    keyboardOperationIsAddition = true;
                }
            }
        }
        mKeyboardView.invalidateAllKeys();
    }

    /**
     * With no selection, removes the character before the cursor, so "125" with the cursor at 3
     * becomes "12"; with a selection, removes the range. A cursor at 0 with no selection deletes
     * nothing, and a negative start is ignored.
     */
    private void deleteAction(Editable editable, int start, int end) {
        if ((editable != null) && (start >= 0)) {
            if (start == end && start > 0)
                editable.delete(start - 1, start);
            else
                editable.delete(start, end);
        }
    }

    private void goBackAction(EditText edittext) {
        requestFocusOnNextEditText(edittext, false);

    }

    private void goForwardAction(EditText edittext) {
        requestFocusOnNextEditText(edittext, true);

    }

    /**
     * The cursor stays within the text: it does not move past the end or before the start.
     */
    private void moveCursorRight(EditText edittext) {
        if (edittext.getSelectionStart() < edittext.getText().length())
            edittext.setSelection(edittext.getSelectionStart() + 1);
    }

    private void moveCursorLeft(EditText edittext) {
        if (edittext.getSelectionStart() > 0) {
            edittext.setSelection(edittext.getSelectionStart() - 1);
        }
    }

    /**
     * Row fields are tagged "row" followed by their index; substring(3) strips "row", so "row4"
     * gives 4 and a forward move looks up "row5". Only views currently in the list view can be
     * found; if none matches, focus stays put. An untagged field is ignored.
     */
    private void requestFocusOnNextEditText(EditText edittext,
                                            boolean moveToNextRow) {
        if (edittext.getTag() == null)
            return;

        int currentRow = Integer.parseInt(((String) edittext.getTag()).substring(3));
        int nextRow = 0;
        if (moveToNextRow) {
            nextRow = currentRow + 1;
        } else {
            nextRow = currentRow - 1;
        }
        View nextView = mListView.findViewWithTag("row"
                + nextRow);
        if (nextView != null) {
            nextView.requestFocus();
        }
    }

    /**
     * Restores the footer, hides and disables the keyboard, and recalculates the totals;
     * mKeyboardView must have been set by initKeyboard.
     */
    public void hideCustomKeyboard() {

        if (!isListFooterVisible()) {
            setListFooterVisibility(true);
        }
        mKeyboardView.setVisibility(View.GONE);
        mKeyboardView.setEnabled(false);
        refreshFooter();
    }

    /**
     * The footer, and with it the promotion button of an open order, is hidden to make room for
     * the keyboard.
     */
    public void showCustomKeyboard() {
        if (isListFooterVisible()) {
            setListFooterVisibility(false);
        }
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the search view; switchShowOnlyOrderedItems feeds it a synthetic result
        // the same way.
        if (mSearchView.onActivityResult(requestCode, resultCode, data)) {

        }
    }

    /**
     * Whenever the search view reports a filter change, the list is rebuilt from its filtered
     * items.
     */
    private SearchView.SearchViewListener searchViewListener = new SearchView.SearchViewListener() {

        @Override
        public void doNotifyFilterChanged() {
            refreshOrderItemsAdapter();
        }
    };

    /**
     * Set from the first promotion prepared in getPromotionValidationResult and passed into every
     * later one; it persists across calls of loadValidationData.
     */
    private HashMap<String, OfferItem> currentOfferItems = null;

    /**
     * Przeliczanie i pobieranie danych wymaganych dla validatora promocji
     */
    public void loadValidationData() {
        Promotion.loadOrderPromotionActions(mOrder);

        // These maps are local, so prepared promotions and validation results are cached for one
        // call only; items that share a header reuse one entry.
        HashMap<String, Promotion> promotions = new HashMap<>();
        HashMap<String, PromotionValidationResult> validationResults = new HashMap<>();
        HashSet<String> invalidHeaders = new HashSet<>();

        ArrayList<OrderItem> orderItems = mOrder.getOrderItems();

        for (OrderItem orderItem : orderItems) {
            // Flags are cleared first so an item whose promotion is valid again loses a stale
            // mark.
            orderItem.clearInvalidPromotionFlag();

            String promotionHeaderGuid = orderItem.getPromotionHeaderGuid();
            if (!TextUtils.isEmpty(promotionHeaderGuid)) {
                // pozycja ze specjalna
                String actionGuid = orderItem.getPromotionActionGuid();

                if (!TextUtils.isEmpty(actionGuid)) {
                    // sprawdzamy czy akcja jest wciaz dostepna
                    boolean isValid = validateAction(promotions, validationResults, promotionHeaderGuid, actionGuid, orderItem.getItemGuid());
                    if (!isValid) {
                        invalidHeaders.add(promotionHeaderGuid);
                        orderItem.setHasInvalidPromotion(true);
                    }
                } else {
                    PromotionValidationResult result = getPromotionValidationResult(promotions, validationResults, promotionHeaderGuid);

                    if (!result.isSuccess()) {
                        invalidHeaders.add(promotionHeaderGuid);
                        orderItem.setHasInvalidPromotion(true);
                    }
                }
            }
        }
    }

    /**
     * Memoizes by header guid in the two maps. A missing promotion is loaded through PromotionDAO,
     * tied to mOrder, given the shared offer items and prepared before being stored; validation
     * then runs at most once per header per call.
     */
    private PromotionValidationResult getPromotionValidationResult(HashMap<String, Promotion> promotions,
                                                                   HashMap<String, PromotionValidationResult> validationResults,
                                                                   String promotionHeaderGuid) {
        Promotion promotion = promotions.get(promotionHeaderGuid);
        if (promotion == null) {
            PromotionDAO promotionDao = new PromotionDAO();
            promotion = promotionDao.getPromotionByGuid(promotionHeaderGuid, mOrder.getGuid(),
                    mOrder.getClientGuid(), true, true);
            promotion.setOrder(mOrder);
            promotion.setCurrentOfferItems(currentOfferItems);
            promotion.preparePromotion(false, false);

            // The first prepared promotion supplies the offer items shared with the rest.
            if (currentOfferItems == null)
                currentOfferItems = promotion.getCurrentOfferItems();

            promotions.put(promotionHeaderGuid, promotion);
        }

        PromotionValidationResult result = validationResults.get(promotionHeaderGuid);
        if (result == null) {
            result = new PromotionValidationResult();
            PromotionValidator promotionValidator = new PromotionValidator();
            promotionValidator.validate(result, promotion);
            validationResults.put(promotionHeaderGuid, result);
        }
        return result;
    }

    /**
     * Sprawdzanie, czy akcja jest nadal dostepna
     */
    private boolean validateAction(HashMap<String, Promotion> promotions,
                                   HashMap<String, PromotionValidationResult> validationResults,
                                   String promotionHeaderGuid, String promotionActionGuid,
                                   String itemGuid) {

        PromotionValidationResult result = getPromotionValidationResult(promotions, validationResults, promotionHeaderGuid);

        // A failed header validation fails every action of that header.
        if (!result.isSuccess())
            return false;

        // The promotion is present in the map because getPromotionValidationResult has just stored
        // it.
        Promotion promotion = promotions.get(promotionHeaderGuid);

        PromotionValidator promotionValidator = new PromotionValidator();

        // The action is still valid only if its guid is among the actions the validator returns
        // for this item under the variants it would apply.
        for (PromotionAction each : promotionValidator.getActionsForItem(result,
                promotionValidator.getVariantsToApply(result, promotion), itemGuid)) {
            if (each.getGuid().equals(promotionActionGuid))
                return true;
        }

        return false;
    }

    /**
     * Toggles the flag and the filter, then reuses the search view's filter-result path with a
     * synthetic OK result carrying the whole filter list, so the same code that applies choices
     * from the filter screen applies this one; mFilterList and mSearchView must come from
     * initSearchView.
     */
    public void switchShowOnlyOrderedItems() {
        mOrderedItemsOnly = !mOrderedItemsOnly;
        FilterItem item = mFilterList.getItem(ORDERED_ITEMS_KEY_FILTER);
        if (item != null)
            item.setEnabled(mOrderedItemsOnly);
        Intent intent = new Intent();
        intent.putExtra("filterlist", mFilterList);
        mSearchView.onActivityResult(ActivityRequestCode.CHOOSE_FILTER_ACTIVITY, Activity.RESULT_OK, intent);
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboardView.getVisibility() == View.VISIBLE;
    }


    @Override
    public void showSearchView() {
        mSearchView.showSearchView();
    }

    @Override
    public void hideSearchView() {
        if (mSearchView != null) {
            mSearchView.hideSearchView();
        }
    }

    @Override
    public boolean isSearchViewVisible() {
        return mSearchView.isVisible();
    }

    public Order getOrder() {
        return mOrder;
    }

    public boolean isListFooterVisible() {
        return mListFooter.getVisibility() == View.VISIBLE;
    }

    /**
     * The promotion button follows the footer only for open orders; for other statuses it stays
     * hidden as initListView left it.
     */
    public void setListFooterVisibility(boolean visible) {
        mListFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
        String currentOrderStatusCode = mOrder.getStatusCode();
        if (currentOrderStatusCode.equals("open")) {
            mCreatePromotionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public OrderItemListAdapter getProductListAdapter() {
        return mAdapter;
    }

    public void setListViewScrollDisabled(boolean disabled) {
        mListView.setListViewScrollDisabled(disabled);
    }

    public boolean isListViewScrollEnabled() {
        return mListView.isListViewScrollEnabled();
    }

    public int getFocusComingFromId() {
        return mFocusComingFromId;
    }

    public void setFocusComingFromId(int mFocusComingFromId) {
        this.mFocusComingFromId = mFocusComingFromId;
    }

    /**
     * mPromotions is created by the first refreshPromotionFilter, so this must come after
     * initSearchView; the new choice appears in the filter after the next rebuild.
     */
    public void putPromotionToHashMap(String promotionHeaderGuid, String promotionName) {
        mPromotions.put(promotionHeaderGuid, promotionName);
    }

    private void removePromotionFromHashMap(String promotionHeaderGuid) {
        mPromotions.remove(promotionHeaderGuid);
    }

    /**
     * Set to true before initSearchView to keep the user's promotion filter selection across the
     * rebuild.
     */
    public void setSaveFilters(boolean saveFilters) {
        this.mSaveFilters = saveFilters;
    }

    @Override
    public void refreshFragment() {
        // Rebuilds the filtered list and recalculates the totals.
        refreshOrderItemsAdapter();
        refreshFooter();
    }

    public boolean isRefreshNeighbourFragment() {
        // Delegates to the adapter, which must already exist.
        return mAdapter.isRefreshNeighbourFragment();
    }

    public void resetRefreshNeighbourFragment() {
        mAdapter.resetRefreshNeighbourFragment();
    }


}
