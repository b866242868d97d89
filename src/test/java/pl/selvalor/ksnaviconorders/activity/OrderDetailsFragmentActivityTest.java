/*
 * Robolectric tests that drive the order details screen through its views. The order is opened
 * from the order list or from an intent. Amounts are typed on the on-screen keypad, menu items are
 * clicked and dialogs answered, and the outcome is read back both from the screen and from the
 * orders database with raw queries. The static helpers page, products, row, tap and typeOnKeypad
 * are public so the online order tests can drive the same screen. products must run before row,
 * because row only searches rows already laid out.
 */
package pl.selvalor.ksnaviconorders.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import pl.selvalor.ksnaviconorders.OrdersData;
import pl.selvalor.ksnaviconorders.OrdersTestBase;
import pl.selvalor.ksnaviconorders.R;

/**
 * The order details screen as the order list opens it: amounts typed on the keypad with the order
 * value following, accepting the order, and an order without a supplier refused.
 */
public class OrderDetailsFragmentActivityTest extends OrdersTestBase {

    /** The open order ZAM/001 of Apteka Pod Lipami tapped in the order list. */
    private OrderDetailsFragmentActivity openOrderFromList() {
        // The list holds three orders, and waiting for that count keeps the tap from landing
        // before the adapter is filled. Row 0 is the open order; its details screen is started
        // next and checked by the customer name in the action bar subtitle.
        OrderListActivity list = start(OrderListActivity.class);
        ListView orders = list.findViewById(R.id.swipeListView);
        waitUntil("the orders", () -> orders.getAdapter().getCount() == 3);
        tapRow(orders, 0);
        Activity details = startNext(list);
        assertEquals("Apteka Pod Lipami Sp. z o.o.", ((OrderDetailsFragmentActivity) details).getSupportActionBar().getSubtitle());
        return (OrderDetailsFragmentActivity) details;
    }

    /**
     * Shows the given pager page at once, without scrolling, and returns its fragment's view. The
     * fragment is found by the tag the pager's fragment adapter gives each page:
     * "android:switcher:" plus the pager id and position. idle lets the switch and the fragment's
     * view creation run before the lookup.
     */
    public static View page(OrderDetailsFragmentActivity screen, int page) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(page, false);
        idle();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
        return fragment.getView();
    }

    /** The products page, once its items are loaded. */
    public static ListView products(OrderDetailsFragmentActivity screen) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        // Polls for the page-1 fragment and its list holding all three items, treating a fragment
        // not yet created or without a view as not ready.
        waitUntil("the products", () -> {
            Fragment items = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
            ListView list = items == null || items.getView() == null ? null : items.getView().findViewById(R.id.list_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 3;
        });
        // After the wait, the pager is switched to page 1 and laid out so the list's rows exist as
        // child views for row to search.
        settle();
        ListView list = page(screen, 1).findViewById(R.id.list_view);
        layOut(screen);
        return list;
    }


    /** The row of the list whose texts contain the name. */
    public static View row(ListView list, String name) {
        // Only rows currently laid out as children are checked, so a row scrolled out of view is
        // reported as not shown; the first child whose texts contain the name wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name + " is not shown");
    }

    /** A finger's tap on the view. */
    public static void tap(View view) {
        // The touch goes to the centre of the view as a press and a release 50 ms apart at the
        // same point. It passes through dispatchTouchEvent so the view's own touch handling, such
        // as taking focus and opening the keypad, runs as for a finger.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps the key with the label on the screen's keypad. */
    public static void typeOnKeypad(Activity screen, String... labels) {
        KeyboardView keypad = screen.findViewById(R.id.keyboardview);
        // The keypad must already be open, which a tap on a quantity field does; layOut gives its
        // keys real positions before they are hit.
        assertEquals(View.VISIBLE, keypad.getVisibility());
        layOut(screen);
        for (String label : labels) {
            // Each label is matched to a key by its exact text. If labels repeat, the last
            // matching key is used, and a missing label fails the test.
            Keyboard.Key key = null;
            for (Keyboard.Key k : keypad.getKeyboard().getKeys())
                if (label.contentEquals(k.label)) key = k;
            assertNotNull("key " + label, key);
            // Key coordinates are inside the keyboard, so the view's left and top padding are
            // added to hit the key's centre; a key at x 0 with width 96 and 8 px padding is
            // touched at 56.
            float x = key.x + key.width / 2f + keypad.getPaddingLeft();
            float y = key.y + key.height / 2f + keypad.getPaddingTop();
            long t = SystemClock.uptimeMillis();
            // Events go straight to the keypad's onTouchEvent. The idle after each key lets the
            // typed text reach the field before the next label, so "5" then "+10" gives 15 as the
            // first test checks.
            keypad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keypad.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            idle();
        }
    }

    static String footer(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Formats with a dot and two decimals whatever the device locale, so callers replace the
     * screen's decimal comma with a dot before comparing; 253.26 becomes "253.26".
     */
    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Reads one column of the order header by guid, returning its text, or null when no header has
     * that guid. The column name is put into the SQL as given.
     */
    static String orderColumn(String orderGuid, String column) {
        try (Cursor c = OrdersData.db().rawQuery("SELECT " + column + " FROM NVCOrderHeader WHERE guid = ?", new String[]{orderGuid})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Reads the amount of the first active item row for this order and item. With no such row it
     * gives 0, so an absent item and an amount of 0 read alike.
     */
    static int amountOf(String orderGuid, String itemGuid) {
        try (Cursor c = OrdersData.db().rawQuery("SELECT orderAmount FROM NVCOrderItem WHERE orderGuid = ? AND itemGuid = ? AND isActive = 1",
                new String[]{orderGuid, itemGuid})) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    @Test
    public void itemsTypedOnTheKeypadAndTheOrderValueFollows() {
        OrderDetailsFragmentActivity details = openOrderFromList();
        ListView products = products(details);

        // Tapping the quantity field focuses it and opens the keypad; "+10" adds to the 5 already
        // typed rather than replacing it.
        EditText ibuprofen = row(products, "Ibuprofen").findViewById(R.id.quantityEditText);
        tap(ibuprofen);
        typeOnKeypad(details, "5");
        assertEquals("5", ibuprofen.getText().toString());
        typeOnKeypad(details, "+10");
        assertEquals("15", ibuprofen.getText().toString());

        // Back closes the keypad, the footer shows the new value (10 paracetamol at 5.84 and 15
        // ibuprofen at 12.99) and the row is saved as focus leaves it
        details.onBackPressed();
        // The screen itself stays open after this Back, so its footer and the database can still
        // be checked.
        idle();
        assertEquals(View.GONE, details.findViewById(R.id.keyboardview).getVisibility());
        // startsWith after the comma swap lets the footer carry a currency suffix, while the
        // amount must still match to the cent.
        assertTrue(footer(details, R.id.footerAfterDiscountTextView), footer(details, R.id.footerAfterDiscountTextView).replace(',', '.').startsWith(money(253.26)));
        assertEquals(15, amountOf(OrdersData.ORDER_OPEN, OrdersData.IBUPROFEN));

        // The header page at position 0 shows a second total, which is looked for anywhere in its
        // texts.
        View header = page(details, 0);
        assertTrue(texts(header), texts(header).replace(',', '.').contains(money(259.75)));
    }

    @Test
    public void itemSearchFindsANameTypedWithACapital() {
        OrderDetailsFragmentActivity details = openOrderFromList();
        ListView products = products(details);
        // Menu item 0 opens the search field, which lives in the common library's layout, hence
        // the other R class.
        shadowOf(details).clickMenuItem(0);   // search
        EditText search = details.findViewById(pl.selvalor.ksnaviconcommon.R.id.search_text);
        search.setText("Witamina");
        // Typing the capitalised word must narrow the three items to one, the vitamin C row.
        waitUntil("the search", () -> products.getAdapter().getCount() == 1);
        assertTrue(rows(products).toString(), rows(products).get(0).contains("Witamina C"));
    }

    @Test
    public void addingASupplierListsOnlyTheOnesNotYetRelated() {
        // four wholesalers, Pod Lipami works with Medix and Cefarm
        for (String name : new String[]{"Cefarm", "Neuca", "Pelion"})
            OrdersData.row("NVCCustomer", "guid", "S-" + name, "name", name, "cooperationTypeGuid", OrdersData.dd("custcooper", "supplier"));
        // The three added customers get the supplier cooperation type, and one of them is related
        // to the pharmacy here. Together with the relation from the base data, this leaves the
        // picker to offer only the two unrelated wholesalers.
        OrdersData.row("NVCClientSupplierRelation", "guid", "CS-LIPAMI-2", "clientGuid", OrdersData.LIPAMI, "supplierGuid", "S-Cefarm", "isPreferable", 0);
        OrderDetailsFragmentActivity details = openOrderFromList();
        // Menu item 2 opens the related-suppliers screen, whose add button opens the picker as a
        // further activity.
        shadowOf(details).clickMenuItem(2);   // manage suppliers
        Activity related = startNext(details);
        related.findViewById(R.id.addSuppliersButton).performClick();
        Activity suppliers = startNext(related);
        ListView list = suppliers.findViewById(R.id.list_view);
        // The picker fills its list later, so the test waits for any rows and settles before
        // counting exactly two.
        waitUntil("the suppliers", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        settle();
        String shown = rows(list).toString();
        assertEquals(shown, 2, list.getAdapter().getCount());
        assertTrue(shown, shown.contains("Neuca") && shown.contains("Pelion"));
    }

    @Test
    public void acceptingSavesTheOrderWithItemsAndStatus() {
        OrderDetailsFragmentActivity details = openOrderFromList();
        ListView products = products(details);
        // The field shows 20 after "+20", so this item had no amount before.
        EditText vitaminC = row(products, "Witamina C").findViewById(R.id.quantityEditText);
        tap(vitaminC);
        typeOnKeypad(details, "+20");
        assertEquals("20", vitaminC.getText().toString());
        details.onBackPressed();
        idle();

        // Saving asks two questions in turn, first to save the changes and then to accept the
        // order; each YES is pressed while its dialog is showing.
        shadowOf(details).clickMenuItem(1);   // save
        assertEquals("Czy zapisać zmiany?", dialogText());
        press(YES);
        assertEquals("Czy zaakceptować zamówienie?", dialogText());
        press(YES);

        assertTrue(details.isFinishing());
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("refresh", false));
        assertEquals(OrdersData.dd("orderstat", "accepted"), orderColumn(OrdersData.ORDER_OPEN, "statusGuid"));
        // Paracetamol is checked as well, so saving must keep the untouched item at its amount of
        // 10, not only write the edited row.
        assertEquals(10, amountOf(OrdersData.ORDER_OPEN, OrdersData.PARACETAMOL));
        assertEquals(20, amountOf(OrdersData.ORDER_OPEN, OrdersData.VITAMIN_C));
        assertEquals("1", orderColumn(OrdersData.ORDER_OPEN, "localUpdate"));
    }

    @Test
    public void orderWithoutSupplierIsRefused() {
        // a new order for the pharmacy without a wholesaler, as ActivityManager.showNewOrder opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsFragmentActivity.class);
        // orderMode 1 with a customer guid requests a new order. This customer has no supplier
        // relation, so the header page shows the missing-supplier note.
        intent.putExtra("orderMode", 1);
        intent.putExtra("customerGuid", OrdersData.LONELY);
        OrderDetailsFragmentActivity details = start(OrderDetailsFragmentActivity.class, intent);
        assertTrue(texts(page(details, 0)).contains("Brak dostawcy"));
        ListView products = products(details);
        tap(row(products, "Paracetamol").findViewById(R.id.quantityEditText));
        typeOnKeypad(details, "3");

        shadowOf(details).clickMenuItem(1);   // save
        // The refusal is a single message; pressing its button closes it and leaves the screen
        // open.
        assertEquals("Nie można zapisać zamówienia bez dostawcy.", dialogText());
        press(YES);
        assertTrue(!details.isFinishing());
    }
}
