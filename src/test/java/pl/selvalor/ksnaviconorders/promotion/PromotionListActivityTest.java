package pl.selvalor.ksnaviconorders.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import pl.selvalor.ksnaviconorders.OrdersData;
import pl.selvalor.ksnaviconorders.OrdersTestBase;
import pl.selvalor.ksnaviconorders.R;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivity;
import pl.selvalor.ksnaviconorders.activity.OrderDetailsFragmentActivityTest;
import pl.selvalor.ksnaviconorders.activity.OrderListActivity;

/**
 * A promotion added to an open order from its products page: the promotion list, a promotion whose
 * condition the order does not meet refused, the chosen promotion's products typed in and saved.
 */
public class PromotionListActivityTest extends OrdersTestBase {

    @Test
    public void promotionIsChosenItsProductsAddedAndAnUnmetOneRefused() {
        OrderListActivity orders = start(OrderListActivity.class);
        ListView orderList = orders.findViewById(R.id.swipeListView);
        waitUntil("the orders", () -> orderList.getAdapter().getCount() == 3);
        tapRow(orderList, 0);
        OrderDetailsFragmentActivity details = (OrderDetailsFragmentActivity) startNext(orders);
        OrderDetailsFragmentActivityTest.products(details);

        OrderDetailsFragmentActivityTest.page(details, 1).findViewById(R.id.addPromotionButton).performClick();
        idle();
        Activity promotions = startNext(details);
        assertTrue(promotions instanceof PromotionListActivity);
        ListView list = promotions.findViewById(R.id.list_view);
        waitUntil("the promotions", () -> list.getAdapter().getCount() == 2);
        List<String> rows = rows(list);
        int winter = rows.indexOf(rows.stream().filter(r -> r.contains("Zimowa promocja")).findFirst().get());
        int other = 1 - winter;
        assertTrue(rows.get(other), rows.get(other).contains("Promocja Kraków-Nowa Huta (wer. 1)"));

        // the other pharmacy's promotion is refused with its reason
        tapRow(list, other);
        assertEquals("Warunki promocji nie są spełnione.", dialogText());
        press(YES);
        assertEquals(null, shadowOf(promotions).getNextStartedActivity());

        // a search typed with a capital finds the synced promotion on the vitamins group
        shadowOf(promotions).clickMenuItem(11);   // search
        search(promotions, "Zimowa");
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rows(list).get(0), rows(list).get(0).contains("Zimowa promocja"));

        // its products: 2 vitamin C are typed in, found by a search typed the same way and saved
        tapRow(list, 0);
        PromotionProductListActivity products = (PromotionProductListActivity) startNext(promotions);
        ListView productList = products.findViewById(R.id.list_view);
        waitUntil("the promotion's products", () -> productList.getAdapter() != null && productList.getAdapter().getCount() == 1);
        layOut(products);
        EditText amount = OrderDetailsFragmentActivityTest.row(productList, "Witamina C").findViewById(R.id.quantityEditText);
        OrderDetailsFragmentActivityTest.tap(amount);   // the first tap folds the promotion's details away
        OrderDetailsFragmentActivityTest.tap(amount);
        OrderDetailsFragmentActivityTest.typeOnKeypad(products, "2");
        assertEquals("2", amount.getText().toString());
        products.onBackPressed();
        idle();
        shadowOf(products).clickMenuItem(0);   // search
        search(products, "Witamina");
        assertEquals(1, productList.getAdapter().getCount());

        shadowOf(products).clickMenuItem(1);   // save
        assertEquals("Czy zapisać promocję?", dialogText());
        press(YES);
        assertTrue(products.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(products).getResultCode());

        // the promotion goes back to the order, whose items page reloads with it
        returnResult(products, promotions);
        assertTrue(promotions.isFinishing());
        assertEquals("Zimowa promocja", shadowOf(promotions).getResultIntent().getStringExtra("promotionName"));
        returnResult(promotions, details);
        try (Cursor c = OrdersData.db().rawQuery("SELECT oi.orderAmount, oi.discountPercent FROM NVCOrderItem oi"
                + " JOIN NVCOrderItemPromotionAction a ON a.orderItemGuid = oi.guid AND a.isActive = 1"
                + " WHERE oi.orderGuid = ? AND a.promotionHeaderGuid = ?", new String[]{OrdersData.ORDER_OPEN, OrdersData.PROMO_WINTER})) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
            assertEquals(5.0, c.getDouble(1), 0.001);
        }
        ListView items = OrderDetailsFragmentActivityTest.page(details, 1).findViewById(R.id.list_view);
        waitUntil("the order's items with the promotion", () -> rows(items).stream().anyMatch(r -> r.contains("Zimowa promocja")));
        assertFalse(details.isFinishing());
    }

    /** Types into the screen's search box and lets its two-second delay pass. */
    private static void search(Activity screen, String text) {
        ((EditText) screen.findViewById(pl.selvalor.ksnaviconcommon.R.id.search_text)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }
}
