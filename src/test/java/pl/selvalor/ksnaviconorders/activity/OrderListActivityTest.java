/*
 * Robolectric tests of the order list screen, which loads three orders and shows each with its
 * customer, town and value, plus summed totals in the footer. Each test opens the list and waits
 * for the adapter before acting. It then drives the screen through menu clicks, typed text, a
 * filter screen whose result is passed back by hand, synthetic swipe gestures and the customer
 * picker. The tests check both the rows shown and the order header columns in the database. The
 * new-order test reuses the page helper of OrderDetailsFragmentActivityTest to read the new
 * order's header page.
 */
package pl.selvalor.ksnaviconorders.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.Locale;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import pl.selvalor.ksnaviconcommon.list.ChooseFilterActivity;
import pl.selvalor.ksnaviconfiles.activity.SelectCustomerFragmentActivity;
import pl.selvalor.ksnaviconorders.OrdersData;
import pl.selvalor.ksnaviconorders.OrdersTestBase;
import pl.selvalor.ksnaviconorders.R;

/**
 * The order list from the menu tile: orders with their totals, a typed search and a filter, the
 * swipe that cancels an order, and a new order through the customer picker.
 */
public class OrderListActivityTest extends OrdersTestBase {

    private OrderListActivity openList() {
        // Waiting for any rows keeps assertions from running against the adapter before its load
        // has filled it.
        OrderListActivity list = start(OrderListActivity.class);
        waitUntil("the orders", () -> orderList(list).getAdapter().getCount() > 0);
        return list;
    }

    private static String money(double value) {
        // Matches the list's money text in the device locale with the złoty suffix; under a Polish
        // locale 58.41 gives "58,41 zł".
        return String.format(Locale.getDefault(), "%1.2f zł", value);
    }

    private static ListView orderList(Activity list) {
        return list.findViewById(R.id.swipeListView);
    }

    private static String footer(Activity list, int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsOrdersWithTotals() {
        OrderListActivity list = openList();

        List<String> rows = rows(orderList(list));
        assertEquals(3, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("ZAM/001") && rows.get(0).contains("Apteka Pod Lipami")
                && rows.get(0).contains(money(58.41)) && rows.get(0).contains("Warszawa"));
        assertTrue(rows.get(1), rows.get(1).contains("ZAM/002") && rows.get(1).contains(money(180)));
        assertTrue(rows.get(2), rows.get(2).contains("ZAM/003") && rows.get(2).contains("Medix"));
        // 58.41 + 180 + 50 after discount, 6.49 + 20 of discount
        assertTrue(footer(list, R.id.footer_orders_value), footer(list, R.id.footer_orders_value).startsWith("288"));
        assertTrue(footer(list, R.id.footer_orders_discounts_value), footer(list, R.id.footer_orders_discounts_value).startsWith("26"));
    }

    @Test
    public void typedSearchAndFilterNarrowTheList() {
        OrderListActivity list = openList();

        // Menu item 0 opens the search field from the common library. The typed word leaves two
        // orders, the first of them for the customer searched.
        shadowOf(list).clickMenuItem(0);   // the search action
        EditText search = list.findViewById(pl.selvalor.ksnaviconcommon.R.id.search_text);
        search.setText("Słoneczna");
        waitUntil("the search", () -> orderList(list).getAdapter().getCount() == 2);
        assertTrue(rows(orderList(list)).get(0).contains("Apteka Słoneczna"));

        // the filter screen: status "sent" only
        list.findViewById(pl.selvalor.ksnaviconcommon.R.id.filter_button).performClick();
        // The filter button starts ChooseFilterActivity, and its list is found by walking the
        // window's views.
        Activity filters = startNext(list);
        assertTrue(filters instanceof ChooseFilterActivity);
        ListView filterList = findList(filters.getWindow().getDecorView());
        List<String> filterRows = rows(filterList);
        // The status row is chosen, a value is picked in its dialog, and the filter screen is
        // applied, after which only the sent order is left.
        int status = indexOf(filterRows, "Status");
        tapRow(filterList, status);
        chooseInDialog("Wysłane");
        finishFilters(filters, list);

        waitUntil("the filter", () -> orderList(list).getAdapter().getCount() == 1);
        assertTrue(rows(orderList(list)).get(0).contains("ZAM/003"));
    }

    @Test
    public void swipeCancelsAnOrder() {
        OrderListActivity list = openList();
        ListView orders = orderList(list);
        layOut(list);

        // the accepted "send later" order was sent to the server once: it is kept as canceled
        swipeAndCancel(orders, 1);
        // The cancel button asks for confirmation in a dialog whose title is read from the
        // appcompat alert title view.
        assertEquals("Anulowanie zamówienia", ((TextView) shownDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        press(YES);
        // After YES the list reloads without this order, while its header row is kept with a
        // canceled status instead of being deleted.
        waitUntil("the reload", () -> orders.getAdapter().getCount() == 2);
        assertEquals(OrdersData.dd("orderstat", "canceled"), statusOf(OrdersData.ORDER_LATER));

        // the open order never sent is removed
        layOut(list);
        swipeAndCancel(orders, 0);
        press(YES);
        waitUntil("the reload", () -> orders.getAdapter().getCount() == 1);
        // The removed order stays in the header table with isActive set to 0, read back as text.
        assertEquals("0", activeOf(OrdersData.ORDER_OPEN));
    }


    @Test
    public void newOrderGoesThroughTheCustomerPicker() {
        OrderListActivity list = openList();

        // The new-order button opens the customer picker with an ordering subtitle; the picker's
        // second pager page holds the customer list used here.
        list.findViewById(R.id.newOrderButton).performClick();
        idle();
        Activity picker = startNext(list);
        assertTrue(picker instanceof SelectCustomerFragmentActivity);
        assertEquals("Wybierz klienta do zamówienia", ((SelectCustomerFragmentActivity) picker).getSupportActionBar().getSubtitle());

        ViewPager pager = picker.findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        idle();
        Fragment all = ((SelectCustomerFragmentActivity) picker).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":1");
        ListView customers = all.getView().findViewById(R.id.list_view);
        waitUntil("the customers", () -> customers.getAdapter() != null && customers.getAdapter().getCount() > 0);
        // Choosing the customer opens the details screen for a new order, whose header page must
        // show the customer and its supplier.
        tapRow(customers, indexOf(rows(customers), "Apteka Słoneczna"));

        Activity order = startNext(picker);
        assertTrue(order instanceof OrderDetailsFragmentActivity);
        String header = texts(OrderDetailsFragmentActivityTest.page((OrderDetailsFragmentActivity) order, 0));
        assertTrue(header, header.contains("Apteka Słoneczna") && header.contains("Medix"));
        // The new header is the customer's order that is neither of its two existing orders. It
        // must be open and carry the customer's wholesaler as supplier.
        try (Cursor c = OrdersData.db().rawQuery("SELECT statusGuid, supplierGuid FROM NVCOrderHeader WHERE clientGuid = ? AND guid <> ? AND guid <> ?",
                new String[]{OrdersData.SLONECZNA, OrdersData.ORDER_LATER, OrdersData.ORDER_SENT})) {
            assertTrue(c.moveToFirst());
            assertEquals(OrdersData.dd("orderstat", "open"), c.getString(0));
            assertEquals(OrdersData.WHOLESALER, c.getString(1));
        }
    }

    private static void swipeAndCancel(ListView orders, int position) {
        // The child index is the position minus the first visible position. The y coordinate is
        // the row's centre relative to the list, taken from the window positions of both.
        View row = orders.getChildAt(position - orders.getFirstVisiblePosition());
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] listAt = new int[2];
        orders.getLocationInWindow(listAt);
        float y = at[1] - listAt[1] + row.getHeight() / 2f;
        // The drag starts 20 px inside the right edge and moves left in ten steps of a twelfth of
        // the row width. For a 480 px row that runs from 460 down to 60 in 40 px steps, far enough
        // to slide the row open.
        float x = row.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        orders.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            orders.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * row.getWidth() / 12f, y, 0));
        orders.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - row.getWidth() * 10 / 12f, y, 0));
        idle();
        // the row slid open: its menu holds the "cancel" button
        View menu = ((ViewGroup) row).getChildAt(1);
        View cancel = ((ViewGroup) menu).getChildAt(0);
        assertEquals("Anuluj", ((TextView) cancel).getText().toString());
        cancel.performClick();
        idle();
    }

    private static String statusOf(String orderGuid) {
        return column(orderGuid, "statusGuid");
    }

    private static String activeOf(String orderGuid) {
        return column(orderGuid, "isActive");
    }

    /**
     * Returns the column's text for the header with that guid, or null if there is none.
     */
    private static String column(String orderGuid, String column) {
        try (Cursor c = OrdersData.db().rawQuery("SELECT " + column + " FROM NVCOrderHeader WHERE guid = ?", new String[]{orderGuid})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static int indexOf(List<String> rows, String text) {
        // A row starting with the text is preferred over one merely containing it, so a label such
        // as "Status" picks its own row even if another row mentions it. No match fails the test.
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(text)) return i;
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).contains(text)) return i;
        throw new AssertionError(text + " not in " + rows);
    }

    /** Picks a value in the filter's list dialog and confirms it. */
    private static void chooseInDialog(String value) {
        // The dialog's list is found by walking its window, the value row is tapped, and YES
        // confirms.
        ListView values = findList(shownDialog().getWindow().getDecorView());
        tapRow(values, indexOf(rows(values), value));
        press(YES);
    }

    /** "Apply" on the filter screen; its answer goes back to the list. */
    private static void finishFilters(Activity filters, Activity list) {
        // Menu item 1 applies the filters. The finished screen's result code and intent are then
        // handed to the list by hand, because Robolectric does not deliver an activity result
        // between activities on its own.
        shadowOf(filters).clickMenuItem(1);
        assertTrue(filters.isFinishing());
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult() == null
                ? new android.content.Intent(list, ChooseFilterActivity.class)
                : new android.content.Intent(list, ChooseFilterActivity.class),
                shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        idle();
    }

    private static ListView findList(View view) {
        // Depth-first search for the first ListView, returning null when the tree holds none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
