/*
 * Lets the user split one order item's quantity across sub-orders by editing an amount per row in
 * a list, typed with an on-screen custom keyboard. onCreate reads the order and item GUIDs from
 * the intent and loads the parent order, the item and its sub-orders. It then builds the list, the
 * keyboard and a header that compares the distributed sum with the item's amount. Each row's text
 * watcher writes the typed value into its order item, marks that sub-order unsaved and refreshes
 * the header. On finish the sum is returned as the result, and every sub-order marked unsaved is
 * written in one database transaction that also updates the parent item's sub-item amount.
 */
package pl.selvalor.ksnaviconorders.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderItemDAO;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.listadapter.OrderItemDividerListAdapter;
import pl.selvalor.ksnaviconorders.view.DisableableScrollListView;

public class OrderItemDividerActivity extends NaviconCommonActivity {


    private View mListLayout;
    private View mListHeader;
    private KeyboardView mKeyboard;

    private DisableableScrollListView mListView;
    private OrderItemDividerListAdapter mAdapter;

    private String mOrderGuid;
    private String mOrderItemGuid;

    private Order mParentOrder;
    private OrderItem mParentItem;

    private int mProductQuantitySum;
    private int mProductMaxQuantity;

    private int startOrderAmount;
    private boolean isReadOnly = true;

    private ArrayList<Order> mSubOrders;

    /**
     * When a row's field gains or loses focus, the list scrolls so that row sits 35 pixels below
     * the top. The keyboard is only shown on gaining focus and is never hidden here.
     */
    private OrderItemDividerListAdapter.ListAdapterListener listAdapterListener = new OrderItemDividerListAdapter.ListAdapterListener() {
        @Override
        public void onFocusChange(int position, View v, boolean hasFocus) {
            mListView.setSelectionFromTop(position, 35);
            if (hasFocus) {
                showCustomKeyboard();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before the superclass onCreate, so the flag already holds false while that call
        // runs.
        mSyncDrawerOptionEnable = false;

        super.onCreate(savedInstanceState, getString(R.string.product_divider_subtitle));
        mListLayout = getLayoutInflater().inflate(R.layout.activity_order_item_divider, drawerHeader);
        mListHeader = mListLayout.findViewById(R.id.dividerHeader);

        // Order matters: the GUIDs must be read before data is loaded, and data must be loaded
        // before the UI is built, because the adapter needs mSubOrders and isReadOnly.
        readIntentParams();
        initializeData();
        initUiComponents();
    }

    private void readIntentParams() {
        Bundle bundle = getIntent().getExtras();
        // Without extras both GUIDs stay null and are passed to the DAOs as null.
        if (bundle != null) {
            mOrderGuid = bundle.getString("orderGuid");
            mOrderItemGuid = bundle.getString("orderItemGuid");
        }
    }

    private void initializeData() {
        OrderDAO orderDAO = new OrderDAO();
        OrderItemDAO orderItemDAO = new OrderItemDAO();
        mParentOrder = orderDAO.getOrderDetailsByGuid(mOrderGuid);
        mParentItem = orderItemDAO.getOrderItemByGuidFull(mOrderItemGuid);
        // This is the upper figure in the header, against which the distributed sum is shown.
        mProductMaxQuantity = mParentItem.getOrderAmount();
        // Editing is allowed only when the status code is exactly "open"; the flag is handed to
        // the list adapter.
        isReadOnly = !mParentOrder.getStatusCode().equals("open");

        String pharmanetGuid = new GroupDAO().getGroupPharmanetByCustomerGuid(mParentOrder.getClientGuid()).getGuid();
        mSubOrders = orderDAO.getSubOrdersWithEmpty(mParentOrder, mParentItem, pharmanetGuid);
        initHeader();
    }

    private void initHeader() {
        recalculateQuantitySum();
        refreshHeader();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the custom keyboard and leaves the activity only when the keyboard is
        // already hidden. If the list view reports itself disabled, scrolling is switched back on.
        if (isCustomKeyboardVisible()) {
            hideKeyboard();
            if (!isListViewScrollEnabled()) setListViewScrollDisabled(false);
        } else {
            super.onBackPressed();
        }
    }

    private void hideKeyboard() {
        hideCustomKeyboard();
        // Moving focus to the layout takes it off the row's edit text.
        mListLayout.requestFocus();
    }

    private void initUiComponents() {
        initListView();
        initKeyboard();
        refreshHeader();
    }

    private void initListView() {
        mListView = (DisableableScrollListView) mListLayout.findViewById(R.id.list_view);
        mListView.setItemsCanFocus(true);
        // Falls back to an empty list so the adapter never receives null.
        if (mSubOrders == null) mSubOrders = new ArrayList<>();
        mAdapter = new OrderItemDividerListAdapter(this, listAdapterListener, mSubOrders, isReadOnly);
        mListView.setAdapter(mAdapter);
    }

    private void initKeyboard() {
        mKeyboard = (KeyboardView) mListLayout.findViewById(R.id.keyboardview);
        Keyboard keyboard = new Keyboard(this,  R.xml.keyboard);
        mKeyboard.setKeyboard(keyboard);
        mKeyboard.setPreviewEnabled(false);
        // The keyboard cannot take focus, so a key tap leaves focus on the edit text that onKey
        // finds through getCurrentFocus.
        mKeyboard.setFocusable(false);
        mKeyboard.setFocusableInTouchMode(false);
        mKeyboard.setOnKeyboardActionListener(mOnKeyboardActionListener);
    }

    private void refreshHeader() {
        TextView productName = (TextView) mListHeader.findViewById(R.id.headerProductName);
        productName.setText(mParentItem.getItem().getName());

        TextView productQuantity = (TextView) mListHeader.findViewById(R.id.headerQuantity);
        // For example, a sum of 7 against an item amount of 10 is shown as 7/10.
        productQuantity.setText(String.format("Rozdzielono: %s/%s", mProductQuantitySum, mProductMaxQuantity));
    }

    private KeyboardView.OnKeyboardActionListener mOnKeyboardActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            View focusCurrent = OrderItemDividerActivity.this.getWindow().getCurrentFocus();
            // The test compares the exact class, so subclasses of AppCompatEditText and other
            // views are ignored.
            if (focusCurrent==null || focusCurrent.getClass() != AppCompatEditText.class) return;
            EditText edittext = (EditText) focusCurrent;
            Editable editable = edittext.getText();
            int start = edittext.getSelectionStart();
            int end = edittext.getSelectionEnd();

            // custom key codes come from R.xml.keyboard
            switch (primaryCode) {
                case 46: break; //do nothing
                case Keyboard.KEYCODE_DELETE: deleteAction(editable, start, end); break;
                case 999997: goBackAction(edittext); break; // go back
                case 999998: goForwardAction(edittext); break; // go forward
                case 999999: moveCursorRight(edittext); break; // cursor right
                case 1000000: moveCursorLeft(edittext); break; // cursor left
                // These four keys add a fixed step: an empty field becomes the step value,
                // otherwise the parsed number is increased by it, so 15 with the +10 key becomes
                // 25. The cursor then moves to the end.
                case 999993: edittext.setText(editable.toString().equals("") ? "10" : Integer.toString(Integer.parseInt(editable.toString()) + 10)); edittext.setSelection(edittext.getText().length()); break;
                case 999992: edittext.setText(editable.toString().equals("") ? "20" : Integer.toString(Integer.parseInt(editable.toString()) + 20)); edittext.setSelection(edittext.getText().length()); break;
                case 999991: edittext.setText(editable.toString().equals("") ? "50" : Integer.toString(Integer.parseInt(editable.toString()) + 50)); edittext.setSelection(edittext.getText().length()); break;
                case 999990: edittext.setText(editable.toString().equals("") ? "100" : Integer.toString(Integer.parseInt(editable.toString()) + 100)); edittext.setSelection(edittext.getText().length()); break;
                // Inserts the character whose code equals primaryCode at the selection start; any
                // selected text is kept rather than replaced.
                default: editable.insert(start, Character.toString((char) primaryCode)); break;
            }
        }

        @Override public void onPress(int primaryCode) {}
        @Override public void onRelease(int primaryCode) {}
        @Override public void onText(CharSequence text) {}
        @Override public void swipeLeft() {}
        @Override public void swipeRight() {}
        @Override public void swipeDown() {}
        @Override public void swipeUp() {}
    };

    private void goBackAction(EditText edittext) {
        requestFocusOnNextEditText(edittext, false);
    }

    private void goForwardAction(EditText edittext) {
        requestFocusOnNextEditText(edittext, true);
    }

    private void moveCursorRight(EditText edittext) {
        // The cursor moves one place right only while it is before the end of the text.
        if (edittext.getSelectionStart() < edittext.getText().length()) {
            edittext.setSelection(edittext.getSelectionStart() + 1);
        }
    }

    private void moveCursorLeft(EditText edittext) {
        if (edittext.getSelectionStart() > 0) {
            edittext.setSelection(edittext.getSelectionStart() -1);
        }
    }

    private void deleteAction(Editable editable, int start, int end) {
        if (editable != null && start >= 0) {
            // With no selection, the character before the cursor is removed. With a selection, the
            // selected range is removed. A collapsed cursor at position 0 gives delete(0, 0),
            // which changes nothing.
            if (start == end && start > 0) {
                editable.delete(start - 1, start);
            } else {
                editable.delete(start, end);
            }
        }
    }

    public void hideCustomKeyboard() {
        mKeyboard.setVisibility(View.GONE);
        mKeyboard.setEnabled(false);
    }

    public void showCustomKeyboard() {
        mKeyboard.setVisibility(View.VISIBLE);
        mKeyboard.setEnabled(true);
    }

    public boolean isCustomKeyboardVisible() {
        return mKeyboard.getVisibility() == View.VISIBLE;
    }

    /**
     * Each holder gets its own watcher, stored in the holder, and all of them share the
     * startOrderAmount field.
     */
    public void registerTextWatcherForQuantityEditText(final OrderItemDividerListAdapter.ViewHolder holder, View convertView) {
        holder.quantityEditTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Records the item's amount before the edit so onTextChanged can tell whether the
                // number actually changed.
                if (holder.isTextWatcherEnabled) startOrderAmount = holder.orderItem.getOrderAmount();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null && holder.isTextWatcherEnabled) {
                    int tempOrderAmount = 0;
                    // Empty or non-numeric text counts as zero.
                    try { tempOrderAmount = Integer.parseInt(charSequence.toString()); } catch (Exception ignored) { /* Do nothing. Value will be set to zero */ }
                    // The item is written only when the parsed value differs from the amount
                    // recorded before the edit.
                    if (tempOrderAmount != startOrderAmount) {
                        startOrderAmount = tempOrderAmount;
                        holder.orderItem.setOrderAmount(tempOrderAmount);
                        holder.quantityEditText.setSelection(holder.quantityEditText.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (holder.isTextWatcherEnabled) {
                    // Marking the sub-order at this row's position makes saveSubOrders write it
                    // later.
                    mSubOrders.get(holder.itemPosition).setContainsUnsavedChanges(true);
                    recalculateQuantitySum();
                    refreshHeader();
                    // The watcher is switched off while the field is rewritten, so the setText
                    // below does not trigger another pass. The text is normalised to the stored
                    // amount: typing "07" becomes "7", and zero is shown as an empty field.
                    holder.isTextWatcherEnabled = false;
                    holder.quantityEditText.setText(holder.orderItem.getOrderAmount() == 0 ? "" : Integer.toString(holder.orderItem.getOrderAmount()));
                    holder.quantityEditText.setSelection(holder.quantityEditText.getText().length());
                    holder.isTextWatcherEnabled = true;
                }
            }
        };

        holder.quantityEditText.addTextChangedListener(holder.quantityEditTextWatcher);
    }

    private void recalculateQuantitySum() {
        mProductQuantitySum = 0;
        for (Order subOrder : mSubOrders) {
            // Each sub-order must hold at least one item, and only the first item's amount is
            // counted.
            mProductQuantitySum += subOrder.getOrderItems().get(0).getOrderAmount();
        }
    }

    private void requestFocusOnNextEditText(EditText edittext, boolean isForward) {
        // The tag is expected to be "row" followed by a row index; substring(3) drops that
        // three-character prefix, so "row4" leads to "row5" going forward and "row3" going back.
        String editTextTag = (String) edittext.getTag();

        if (editTextTag != null) {
            int nextRowIdx;
            if (isForward) {
                nextRowIdx = Integer.parseInt(editTextTag.substring(3)) + 1;
            } else {
                nextRowIdx = Integer.parseInt(editTextTag.substring(3)) - 1;
            }
            View nextView = mListView.findViewWithTag("row" + nextRowIdx);
            // If no view carries that tag, for example past the first or last row, focus stays
            // where it is.
            if (nextView != null) nextView.requestFocus();
        }
    }

    @Override
    public void finish() {
        // The result is set before saving, and a failed save replaces it with RESULT_CANCELED
        // before super.finish runs.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("subOrderItemAmount", mProductQuantitySum);
        setResult(RESULT_OK,returnIntent);
        saveSubOrders();
        super.finish();
    }

    @Override
    public void onPause() {
        if (isCustomKeyboardVisible()) {
            hideCustomKeyboard();
        }
        super.onPause();
    }

    public void setListViewScrollDisabled(boolean isDisabled) {
        mListView.setListViewScrollDisabled(isDisabled);
    }

    public boolean isListViewScrollEnabled() {
        return mListView.isEnabled();
    }

    /**
     * Every changed sub-order and the parent item update share one outer transaction, so they are
     * committed or rolled back together.
     */
    public void saveSubOrders() {
        OrderDAO orderDAO = new OrderDAO();
        boolean areAnySubordersSaved = false;
        SQLiteDatabase db = orderDAO.getWritableDatabase();
        db = DbHelper.transactionBegin(db);

        try {
            for (Order subOrder : mSubOrders) {
                if (subOrder.containsUnsavedChanges()) {
                    saveSubOrder(orderDAO, db, subOrder);
                    areAnySubordersSaved = true;
                }
            }
            // The parent item's sub-item amount is stored only when at least one sub-order was
            // written.
            if (areAnySubordersSaved) {
                mParentItem.setSubItemAmount(mProductQuantitySum);
                new OrderItemDAO().updateSubItemAmount(db, mParentItem);
            }
            DbHelper.transactionCommit(db);
        } catch (Exception e) {
            // Any failure undoes all sub-order writes made in this transaction, as well as the
            // parent update.
            DbHelper.transactionRollback(db);
            setResult(RESULT_CANCELED);
        }
    }

    private void saveSubOrder(OrderDAO orderDAO, SQLiteDatabase db, Order subOrder) {
        // True only when no transaction is open. Called from saveSubOrders it is false, so the
        // method joins the outer transaction and rethrows failures wrapped in a RuntimeException,
        // which makes the caller roll back.
        boolean isTransaction = !DbHelper.inTransaction(db);

        try {
            if (isTransaction) db = DbHelper.transactionBegin(db);

            // Links the sub-order to the parent order before it is written.
            subOrder.setParentGuid(mParentOrder.getGuid());

            // Existence is checked before saving, because once saved the record always exists.
            // Values are recalculated from the stored items only for a sub-order that existed
            // before.
            boolean isInsert = !orderDAO.checkRecordExist(db, subOrder.getGuid());
            orderDAO.saveOrderWithItems(db, subOrder);
            if (!isInsert) orderDAO.updateOrderValuesFromItemsInDB(db, subOrder);

            if (isTransaction) DbHelper.transactionCommit(db);
        } catch (Exception e) {
            e.printStackTrace();
            if (isTransaction) DbHelper.transactionRollback(db);
            else throw new RuntimeException(e);
        }
    }
}
