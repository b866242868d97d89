/*
 * Binds a list of PromotionItem objects to editable order rows, each showing name, package,
 * prices, line values, and quantity and discount fields. getView inflates a row once, builds a
 * ViewHolder and attaches listeners and text watchers to it, then rebinds that holder to a new
 * position on every call. The listeners read the item from the holder, so they act on whichever
 * item the recycled row currently shows. Typing writes the quantity and a clamped discount
 * straight into the shared list items and recomputes the row's values; per-holder enable flags
 * stop programmatic setText calls from re-entering the watchers. Touch, click and focus handlers
 * send editing through the activity's own keyboard, suppress the system soft keyboard and ask the
 * activity to stop list scrolling while a field has focus.
 */
package pl.selvalor.ksnaviconorders.promotion;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.ConvertHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.ViewHelper;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.PromotionItem;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.listadapter.BasketDialogAdapter;

public class PromotionProductListAdapter extends BaseAdapter {

    private Context mContext;
    private ListAdapterListener mListener;
    private ArrayList<PromotionItem> mPromotionItemList;

    private ArrayList<View> convertViewList;    //lista renderowanych wierszy - potrzebne do force refresh widoku
    private PromotionProductListActivity mDiscountedProductListActivity;
    private Handler mHandler; // potrzebny do focusa na edittext w click listener
    /**
     * Optional callback run after typing changes an item's stored quantity; it is not run for
     * discount edits or for programmatic text updates.
     */
    private Runnable itemQuantityChangedListener;

    /**
     * The activity serves as the Context, the target of keyboard, focus and scroll calls, and the
     * owner of the item list, which the adapter uses by reference and does not copy.
     */
    public PromotionProductListAdapter(PromotionProductListActivity activity, ListAdapterListener listener, ArrayList<PromotionItem> promotionItemList) {
        mListener = listener;
        mDiscountedProductListActivity = activity;
        mPromotionItemList = promotionItemList;
        mHandler = new Handler();
        mContext = activity;
        convertViewList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mPromotionItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPromotionItemList.get(position);
    }

    /**
     * The id is the position, so ids are not stable when the list is replaced or reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only swaps the reference; rows show the new list after notifyDataSetChanged or when getView
     * next binds them.
     */
    public void setPromotionItemList(ArrayList<PromotionItem> promotionItemList) {
        mPromotionItemList = promotionItemList;
    }

    /**
     * Setup that must happen once per row view (finding views, registering watchers and listeners)
     * runs only when convertView is null; everything that depends on the item runs on every call.
     */
    @Override
    public View getView(final int itemPosition, View convertView, ViewGroup parent) {
        View view = convertView;
        PromotionItem row = mPromotionItemList.get(itemPosition);

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_order_item, parent, false);

            // This adapter never shows the promotion sub-row of the shared row layout.
            view.findViewById(R.id.promotionRow).setVisibility(View.GONE);

            final ViewHolder viewHolder = new ViewHolder();

            viewHolder.nameTextView = (TextView) view.findViewById(R.id.name);
            viewHolder.packageTextView = (TextView) view.findViewById(R.id.productPackage);
            viewHolder.priceTextView = (TextView) view.findViewById(R.id.price);
            viewHolder.priceBeforeTextView = (TextView) view.findViewById(R.id.priceBefore);
            viewHolder.containerTextView = (TextView) view.findViewById(R.id.productContainer);
            viewHolder.driverTextView = (TextView) view.findViewById(R.id.driverInfo);
            viewHolder.valueTextView = (TextView) view.findViewById(R.id.value);
            viewHolder.valueBeforeTextView = (TextView) view.findViewById(R.id.valueBefore);
            viewHolder.basketImage = (ImageView) view.findViewById(R.id.basketIcon);
            viewHolder.packageIcon = (ImageView) view.findViewById(R.id.package_icon);
            viewHolder.lastBasketImageResourceId = R.drawable.basket_unknown;

            viewHolder.quantityEditText = (EditText) view.findViewById(R.id.quantityEditText);
            viewHolder.quantityEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            viewHolder.quantityEditText.setHint("0");
            viewHolder.discountEditText = (EditText) view.findViewById(R.id.discountEditText);
            viewHolder.discountEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            viewHolder.discountEditText.setHint("0%");
            viewHolder.discountEditText.setEnabled(true);

            // Listeners are registered once per inflated view and later look up itemPosition and
            // promotionItem from the holder, so they must not capture row or itemPosition
            // directly.
            registerEditTextListeners(viewHolder);
            registerQuantityTextWatcher(viewHolder);
            registerDiscountTextWatcher(viewHolder);

            view.setTag(viewHolder);

            // Each inflated row is remembered so refreshVisibleItems can rewrite them all; the
            // list grows only when a new view is inflated, not when a view is recycled.
            convertViewList.add(view);
        }

        // Rebinding the holder must come before prepareRowComponents, which reads promotionItem
        // and itemPosition from it.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.itemPosition = itemPosition;
        viewHolder.promotionItem = row;

        // regeneracja widoku czynnosci
        prepareRowComponents(viewHolder);
        setOnSaleAdditionalItemsVisibility(viewHolder);
        // The basket click listener is replaced on every bind; it still reads the item through the
        // holder.
        prepareBasketListener(viewHolder);

        return view;
    }

    /**
     * Refreshes every visible part of the row from the bound item. The name is followed by the
     * dose unless the dose is "" or "-". For example, "Name" with dose "500mg" gives "Name 500mg",
     * and with dose "-" gives "Name " with a trailing space.
     */
    private void prepareRowComponents(ViewHolder holder) {
        String productNameText;
        productNameText = String.format(
                "%s %s",
                holder.promotionItem.getItem().getName(),
                !(holder.promotionItem.getItem().getDose().equals("") || holder.promotionItem.getItem().getDose().equals("-")) ? holder.promotionItem.getItem().getDose() : ""

        );
        holder.nameTextView.setText(productNameText);

        holder.containerTextView.setText(holder.promotionItem.getItem().getPackageItem());
        ViewHelper.formatCurrencyTextView(holder.priceTextView, holder.promotionItem.getPriceAfterDiscount(), false);
        ViewHelper.formatCurrencyTextView(holder.priceBeforeTextView, holder.promotionItem.getPrice(), true);

        // Passing true rewrites both edit fields with the watchers switched off, so binding a
        // recycled row does not write the old text back into the new item.
        refreshValueTextViews(holder, true);

        // These tags identify the field type; the focus listener checks whether a tag contains
        // "discount". The view's own tag holds the ViewHolder.
        String quantityEditTextTag = "quantity" + holder.itemPosition;
        holder.quantityEditText.setTag(quantityEditTextTag);
        String discountEditTextTag = "discount" + holder.itemPosition;
        holder.discountEditText.setTag(discountEditTextTag);

        int quantity = holder.promotionItem.getQuantity();

        // Zero shows as an empty field so the "0" hint is visible instead of text. The watcher is
        // enabled here, but it parses "" or the number back to the same value, so nothing changes.
        holder.quantityEditText.setText(quantity == 0 ? "" : Integer.toString(quantity));

        String discountText;
        // The percent is cast to int for display, so a stored 12.7 shows as "12%". Zero leaves the
        // field empty and shows the "0%" hint.
        if (holder.promotionItem.getDiscountPercent() != 0) {
            discountText = Integer.toString((int) holder.promotionItem.getDiscountPercent()) + "%";
        } else {
            discountText = "";
        }
        holder.discountEditText.setText(discountText);

        // A zero package size hides the package views and also keeps the modulo below from
        // dividing by zero.
        if (holder.promotionItem.getItem().getNumberOfItemsInMainPackage() == 0) {
            holder.packageIcon.setImageResource(R.drawable.ic_package_grey);
            holder.packageIcon.setVisibility(View.GONE);
            holder.packageTextView.setText("");
            holder.packageTextView.setTextColor(mContext.getResources().getColor(R.color.black_text));
            holder.packageTextView.setVisibility(View.GONE);
        } else {
            // The icon is grey when the quantity is a whole number of packages. With a package
            // size of 6, quantities 0 and 12 give grey and 7 gives red.
            if (quantity % holder.promotionItem.getItem().getNumberOfItemsInMainPackage() == 0) {
                holder.packageIcon.setImageResource(R.drawable.ic_package_grey);
                holder.packageIcon.setVisibility(View.VISIBLE);
                holder.packageTextView.setText(Integer.toString(holder.promotionItem.getItem().getNumberOfItemsInMainPackage()) + " " + mContext.getResources().getString(R.string.order_item_package_unit));
                holder.packageTextView.setTextColor(mContext.getResources().getColor(R.color.black_text));
                holder.packageTextView.setVisibility(View.VISIBLE);
            } else {
                holder.packageIcon.setImageResource(R.drawable.ic_package_red);
                holder.packageIcon.setVisibility(View.VISIBLE);
                holder.packageTextView.setText(Integer.toString(holder.promotionItem.getItem().getNumberOfItemsInMainPackage()) + " " + mContext.getResources().getString(R.string.order_item_package_unit));
                holder.packageTextView.setTextColor(mContext.getResources().getColor(R.color.pastel_red_color));
                holder.packageTextView.setVisibility(View.VISIBLE);
            }
        }

        prepareBasketIcon(holder);
        setDriverVisibilityDependOnDriverStatus(holder);
    }

    private void setDriverVisibilityDependOnDriverStatus(ViewHolder holder) {
        if (holder.promotionItem.isDriverItem()) {
            holder.driverTextView.setVisibility(View.VISIBLE);
        } else {
            holder.driverTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Any availability outside the three cases leaves the id at 0.
     */
    private void prepareBasketIcon(ViewHolder holder) {
        int imageResourceId = 0;
        //ustawienie prawidłowej flagi dla koszyczka
        switch (holder.promotionItem.getItem().getItemAvailability()) {
            case Item.ITEM_AVAILABLE:
                imageResourceId = R.drawable.basket_available;
                break;
            case Item.ITEM_UNKNOWN:
                imageResourceId = R.drawable.basket_unknown;
                break;
            case Item.ITEM_UNAVAILABLE:
                imageResourceId = R.drawable.basket_unavailable;
                break;
        }
        //nie zmieniamy resource id jezeli jest takie samo, poprawia minimalnie performance
        if (imageResourceId != holder.lastBasketImageResourceId)
            holder.basketImage.setImageResource(imageResourceId);
        // The cached id starts at basket_unknown for a new holder, so a first bind with unknown
        // availability skips the setImageResource call.
        holder.lastBasketImageResourceId = imageResourceId;
    }

    /**
     * The watcher clears its own flag while it runs and sets it again in finally, so an exception
     * still leaves the watcher enabled for the next edit.
     */
    private void registerQuantityTextWatcher(ViewHolder holder) {
        holder.quantityEditTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (holder.isQuantityTextWatcherEnabled) {
                    try {
                        holder.isQuantityTextWatcherEnabled = false;
                        int quantity = 0;
                        PromotionItem item = holder.promotionItem;
                        double quantityBefore = item.getQuantity();
                        // Text that is empty, non-numeric or otherwise unparseable stores quantity
                        // 0. For example, "12" stores 12 and "abc" stores 0.
                        if (!s.toString().equals("")) {
                            if (s != null) {    //do przemyslenia czy potrzebne

                                try {
                                    quantity = Integer.parseInt(s.toString().trim());
                                } catch (NumberFormatException e) {
                                    item.setQuantity(0);
                                    refreshValueTextViews(holder, false);
                                }
                                item.setQuantity(quantity);
                                // The false argument updates only the currency views and leaves
                                // the field the user is typing in untouched.
                                refreshValueTextViews(holder, false);
                            }
                        } else if (s != null) {
                            item.setQuantity(0);
                            refreshValueTextViews(holder, false);
                        }
                        // Compares the stored quantity before and after the edit, so retyping the
                        // same number does not fire the callback.
                        if ((quantityBefore != item.getQuantity()) && itemQuantityChangedListener != null) {
                            itemQuantityChangedListener.run();
                        }
                    } finally {
                        holder.isQuantityTextWatcherEnabled = true;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.quantityEditText.addTextChangedListener(holder.quantityEditTextWatcher);
    }

    /**
     * Keeps the field as digits followed by "%", parses it, clamps the value to the item's
     * maximum, stores it, and rewrites the field in canonical form with the cursor before the
     * sign.
     */
    private void registerDiscountTextWatcher(final ViewHolder holder) {
        holder.discountEditTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && holder.isDiscountTextWatcherEnabled) {
                    int discount = 0;

                    try {
                        // The last character is dropped whenever the text is longer than one
                        // character, on the basis that it is the "%" sign. "25%" gives 25, a
                        // single "5" stays 5, and "" fails to parse and gives 0.
                        String stringWithoutProcentSign = s.toString().trim();
                        if (stringWithoutProcentSign.length() > 1)
                            stringWithoutProcentSign = stringWithoutProcentSign.substring(0, stringWithoutProcentSign.length() - 1);
                        discount = Integer.parseInt(stringWithoutProcentSign);
                        refreshValueTextViews(holder, false);
                    } catch (NumberFormatException e) {
                        refreshValueTextViews(holder, false);
                    }

                    // The value is clamped to the item's maximum discount percent. With a maximum
                    // of 20, typing "25%" stores 20 and the field is rewritten to "20%".
                    if (discount > holder.promotionItem.getMaxDiscountPercent())
                        discount = (int) holder.promotionItem.getMaxDiscountPercent();

                    // Only a real change in the stored percent marks the activity as changed.
                    double discountBefore = holder.promotionItem.getDiscountPercent();
                    holder.promotionItem.setDiscountPercent(discount);
                    if (discountBefore != holder.promotionItem.getDiscountPercent())
                        mDiscountedProductListActivity.setSomethingChanged(true);

                    // watcher wylaczony na czas setText, zeby nie wywolac go ponownie
                    if (holder.isDiscountTextWatcherEnabled) {
                        holder.isDiscountTextWatcherEnabled = false;
                        holder.discountEditText.setText(
                                holder.promotionItem.getDiscountPercent() != 0 ?
                                        Integer.toString((int) holder.promotionItem.getDiscountPercent()) + "%" :
                                        ""
                        );
                        // kursor przed znakiem procenta
                        holder.discountEditText.setSelection(holder.discountEditText.getText().length() > 1 ? holder.discountEditText.getText().length() - 1 : 0);
                        holder.isDiscountTextWatcherEnabled = true;
                    }

                    // Recomputes the values after the percent is stored; the two calls inside the
                    // try block ran before setDiscountPercent.
                    refreshValueTextViews(holder, false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // afterTextChanged runs even while isDiscountTextWatcherEnabled is false. The activity
            // is flagged as changed in onTextChanged, only when the stored percent differs.
            @Override
            public void afterTextChanged(Editable s) {
                setOnSaleAdditionalItemsVisibility(holder);
            }
        };

        holder.discountEditText.addTextChangedListener(holder.discountEditTextWatcher);
    }

    /**
     * Recomputes the line values from the item. For example, a price after discount of 8.50 and a
     * quantity of 3 give a value of 25.50 after roundCurrency. With changeQuantityText true, it
     * also rewrites both edit fields from the model, turning each watcher off around its setText.
     */
    private void refreshValueTextViews(ViewHolder holder, boolean changeQuantityText) {
        PromotionItem item = holder.promotionItem;
        int quantity = holder.promotionItem.getQuantity();
        // Callers inside a watcher pass false, so the text the user is editing is never replaced
        // mid-keystroke.
        if (changeQuantityText) {
            holder.isQuantityTextWatcherEnabled = false;
            holder.quantityEditText.setText(quantity == 0 ? "" : Integer.toString(quantity));
            holder.isQuantityTextWatcherEnabled = true;
        }

        ViewHelper.formatCurrencyTextView(holder.valueTextView, ConvertHelper.roundCurrency(item.getPriceAfterDiscount() * item.getQuantity()), false);
        ViewHelper.formatCurrencyTextView(holder.valueBeforeTextView, ConvertHelper.roundCurrency(item.getPrice() * item.getQuantity()), true);
        ViewHelper.formatCurrencyTextView(holder.priceTextView, item.getPriceAfterDiscount(), false);
        ViewHelper.formatCurrencyTextView(holder.priceBeforeTextView, item.getPrice(), true);

        if (changeQuantityText) {
            holder.isDiscountTextWatcherEnabled = false;
            String discountText;
            if (holder.promotionItem.getDiscountPercent() != 0) {
                discountText = Integer.toString((int) holder.promotionItem.getDiscountPercent()) + "%";
            } else {
                discountText = "";
            }
            holder.discountEditText.setText(discountText);
            holder.isDiscountTextWatcherEnabled = true;
        }
    }

    /**
     * The pre-discount price and value are shown only when the stored discount is positive; the
     * discount watcher calls this after every text change.
     */
    private void setOnSaleAdditionalItemsVisibility(ViewHolder holder) {
        holder.valueBeforeTextView.setVisibility(holder.promotionItem.getDiscountPercent() > 0 ? View.VISIBLE : View.GONE);
        holder.priceBeforeTextView.setVisibility(holder.promotionItem.getDiscountPercent() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * One set of three listeners is shared by the row's quantity and discount fields; each
     * listener tells them apart by the view passed in or by its tag.
     */
    private void registerEditTextListeners(final ViewHolder holder) {
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                // Every focus change, gained or lost, is reported to the external listener with
                // the row's current position.
                mListener.onFocusChange(holder.itemPosition, v, hasFocus);

                // The system soft keyboard is hidden on every focus change because input comes
                // from the activity's custom keyboard.
                ActivityHelper.hideSoftKeyboard(mContext, v);

                if (hasFocus) {
                    if (((String) editText.getTag()).contains("discount")) {
                        // In the discount field the cursor goes before the trailing "%" sign: for
                        // "15%" it goes to index 2, and for an empty field to 0.
                        editText.setSelection(
                                editText.getText().length() > 1 ?
                                        editText.getText().length() - 1 : 0
                        );

                        mDiscountedProductListActivity.setCurrentlyWorkedOnEditTextType(PromotionProductListActivity.TYPE_DISCOUNT_EDIT_TEXT);
                    } else {
                        editText.setSelection(editText.getText().length());
                        mDiscountedProductListActivity.setCurrentlyWorkedOnEditTextType(PromotionProductListActivity.TYPE_QUANTITY_EDIT_TEXT);
                    }
                    // List scrolling is disabled while either field has focus and enabled again
                    // when the field loses it.
                    mDiscountedProductListActivity.setListViewScrollDisabled(true);
                } else {
                    mDiscountedProductListActivity.setListViewScrollDisabled(false);
                }
            }
        };

        // Fired by performClick from the touch listener. It shows the custom keyboard first and
        // posts the focus request to run after the current event has been handled.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDiscountedProductListActivity.showCustomKeyboard();
                final EditText editText = (EditText) view;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        editText.requestFocusFromTouch();
                    }
                });
            }
        };

        // Decides what a tap on an edit field does. Non-UP events are consumed, so the field's
        // default touch handling never sees the press.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final EditText editText = (EditText) v;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // If focus came from the filter field, the first tap only closes the search
                    // view, and the field does not take focus or open the keyboard.
                    if (mDiscountedProductListActivity.getFocusComingFromId() == PromotionProductListActivity.COMING_FROM_FILTER_EDITTEXT) {
                        mDiscountedProductListActivity.setFocusComingFromId(PromotionProductListActivity.COMING_FROM_IRRELEVANT);
                        mDiscountedProductListActivity.hideSearchView();
                        return true;
                    } else if (mDiscountedProductListActivity.areDetailsVisible()) {
                        mDiscountedProductListActivity.hideDetails();
                        return true;
                    } else {
                        mDiscountedProductListActivity.setFocusComingFromId(PromotionProductListActivity.COMING_FROM_IRRELEVANT);
                        // The UP event is passed to the field's own handler with input disabled,
                        // so the cursor moves without raising the system keyboard.
                        forceHideKeyboardOnEditTextTouch(v, event);
                        editText.performClick();    //rejestrujemy faktyczny click wyżej do obsłużenia, tu zwracamy false żeby ten performClick wydarzył się :)
                        return false;   //info - musi być false, inaczej nie obsłużymy zdarzenia performClick :)
                    }
                } else {
                    return true;
                }
            }
        };

        holder.quantityEditText.setOnFocusChangeListener(onFocusChangeListener);
        holder.quantityEditText.setOnClickListener(onClickListener);
        holder.quantityEditText.setOnTouchListener(onTouchListener);

        holder.discountEditText.setOnFocusChangeListener(onFocusChangeListener);
        holder.discountEditText.setOnClickListener(onClickListener);
        holder.discountEditText.setOnTouchListener(onTouchListener);
    }

    /**
     * The tapped basket opens a list dialog titled "Legenda", built from the item's availability.
     */
    private void prepareBasketListener(final ViewHolder holder) {
        holder.basketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogHelper.getListDialogWithCustomLayout(
                        mContext,
                        "Legenda",
                        new BasketDialogAdapter(mContext, holder.promotionItem.getItem().getItemAvailability()),
                        null
                ).show();

            }
        });
    }

    /**
     * Must receive the same EditText whose touch event is being handled; the input type is
     * restored right after the native handler runs, so later typing through the custom keyboard is
     * unaffected.
     */
    private void forceHideKeyboardOnEditTextTouch(View v, MotionEvent event) {
        // sztuczka na force-hide keyboard
        EditText edittext = (EditText) v;
        int inType = edittext.getInputType(); // backup the input type
        edittext.setInputType(InputType.TYPE_NULL); // disable soft input
        edittext.onTouchEvent(event); // call native handler
        edittext.setInputType(inType); // restore input type

        // Keeps the text selectable and the cursor visible after the touch has been handled
        // without the soft keyboard.
        edittext.setTextIsSelectable(true);
        edittext.setCursorVisible(true);
    }

    /**
     * Rewrites the value views and both edit fields of every inflated row from its bound item,
     * with the watchers off. It does not refresh the name, basket or package views.
     */
    public void refreshVisibleItems() {
        for (View convertView : convertViewList) {
            if (convertView.getTag() != null)
                refreshValueTextViews((ViewHolder) convertView.getTag(), true);
        }
    }

    /**
     * Returns the adapter's list reference itself, which the text watchers update, so it reflects
     * every edit made in the rows.
     */
    public ArrayList<PromotionItem> getCurrentPromotionItemsFromAdapter() {
        return mPromotionItemList;
    }

    /**
     * Holds the views of one inflated row together with its current binding; one instance is
     * stored as the row view's tag for the life of that view.
     */
    private class ViewHolder {
        public TextView nameTextView;
        public TextView containerTextView;
        public TextView priceTextView;
        public TextView priceBeforeTextView;
        public TextView driverTextView;
        public TextView valueTextView;
        public TextView valueBeforeTextView;
        public EditText quantityEditText;
        public EditText discountEditText;
        public TextWatcher quantityEditTextWatcher;
        public TextWatcher discountEditTextWatcher;
        public TextView packageTextView;
        public ImageView basketImage;
        /**
         * Resource id last applied to basketImage, used to skip redundant setImageResource calls.
         */
        public int lastBasketImageResourceId;
        public ImageView packageIcon;
        /**
         * Position and item are reassigned on every getView call; the watchers and listeners
         * always read them from here.
         */
        public int itemPosition;
        public PromotionItem promotionItem;
        /**
         * The text watchers check these flags; they are set to false around programmatic setText
         * calls so the watchers ignore those calls.
         */
        public boolean isQuantityTextWatcherEnabled = true;
        public boolean isDiscountTextWatcherEnabled = true;
    }

    public Runnable getItemQuantityChangedListener() {
        return itemQuantityChangedListener;
    }

    public void setItemQuantityChangedListener(Runnable itemQuantityChangedListener) {
        this.itemQuantityChangedListener = itemQuantityChangedListener;
    }

    /**
     * Implemented by the owner of the adapter to learn which row position's field gained or lost
     * focus.
     */
    public interface ListAdapterListener {
        void onFocusChange(int position, View v, boolean focused);
    }
}
