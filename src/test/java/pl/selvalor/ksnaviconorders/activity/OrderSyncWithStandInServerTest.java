/*
 * Robolectric tests of orders and availability against the server reached after login. The first
 * test makes and accepts a new order for one pharmacy, starts a sync from the menu and checks the
 * server's store holds the order with its accepted status, item and amount. It then changes the
 * status in the store and syncs again to see the change in the local order header. The second test
 * asks for product availability on a new order's screen and waits for the answer to land in two
 * local tables. Both tests drive the order screen with the static helpers of
 * OrderDetailsFragmentActivityTest.
 */
package pl.selvalor.ksnaviconorders.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.selvalor.ksnavicon.OnlineTestBase;
import pl.selvalor.ksnavicon.activity.MenuActivity;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconorders.R;

/** An order made and accepted in the app goes to the company server with the next sync; the server's change of it comes back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class OrderSyncWithStandInServerTest extends OnlineTestBase {

    private static final String PHARMACY_GUID = "18B94980-E6CA-543A-83F3-4B09F4555082";
    private static final String PARACETAMOL_GUID = "5AFC0FF6-1965-506F-9AF5-64DA747EA3D0";
    /**
     * Status guids as the server's store holds them: the one an accepted order arrives with, and
     * the one the server sets afterwards.
     */
    private static final String ACCEPTED_GUID = "DC30EAA6-89D6-5AC9-89F0-42474955F979";
    private static final String SENT_GUID = "AD657A77-8EDF-50E9-ADC4-BA490B03B2D2";

    @Test
    public void acceptedOrderReachesTheServerAndTheServersStatusComesBack() throws Exception {
        pointAtServer();
        MenuActivity menu = logInFromTheStart("jan.kowalski", "Lipa#2026");

        NaviconActivityManager.getInstance().showNewOrder(menu, PHARMACY_GUID);
        host.settle();
        OrderDetailsFragmentActivity details = host.top(OrderDetailsFragmentActivity.class);
        ListView products = OrderDetailsFragmentActivityTest.products(details);
        EditText amount = OrderDetailsFragmentActivityTest.row(products, "Paracetamol").findViewById(R.id.quantityEditText);
        OrderDetailsFragmentActivityTest.tap(amount);
        OrderDetailsFragmentActivityTest.typeOnKeypad(details, "5");
        details.onBackPressed();
        host.settle();
        shadowOf(details).clickMenuItem(1);   // save
        pressYes();                            // save the changes
        pressYes();                            // accept the order
        host.settle();
        // The menu is looked up on top after the order screen closes, and the sync is started from
        // it.
        host.top(MenuActivity.class);

        // Unlike the send-now case, the order goes up only with this explicitly started sync.
        NaviconActivityManager.getInstance().doSync(menu);
        waitForSyncEnd("the sync after the order");
        List<JsonObject> orders = server.getStore().find("DefaultScope.Order", "ClientGuid", PHARMACY_GUID);
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        String orderGuid = order.get("Guid").getAsString();
        assertEquals(ACCEPTED_GUID, order.get("StatusGuid").getAsString());
        List<JsonObject> items = server.getStore().find("DefaultScope.OrderItem", "OrderGuid", orderGuid);
        assertEquals(1, items.size());
        assertEquals(PARACETAMOL_GUID, items.get(0).get("ItemGuid").getAsString());
        assertEquals(5, items.get(0).get("OrderAmount").getAsInt());

        // the company sends the order on
        order.addProperty("StatusGuid", SENT_GUID);
        // The order is stored back with the new status, so the next sync brings it down into the
        // local header with the same guid.
        server.getStore().put(order);
        NaviconActivityManager.getInstance().doSync(menu);
        waitForSyncEnd("the sync after the server's change");
        assertEquals(SENT_GUID, value("SELECT statusGuid FROM NVCOrderHeader WHERE guid = ?", orderGuid));
    }

    @Test
    public void availabilityAskedOnTheOrderScreenComesFromTheServer() throws Exception {
        pointAtServer();
        MenuActivity menu = logInFromTheStart("jan.kowalski", "Lipa#2026");
        NaviconActivityManager.getInstance().showNewOrder(menu, PHARMACY_GUID);
        host.settle();
        OrderDetailsFragmentActivity details = host.top(OrderDetailsFragmentActivity.class);
        // products waits for the items to load; the third page is then shown before the
        // availability menu item is used.
        OrderDetailsFragmentActivityTest.products(details);
        OrderDetailsFragmentActivityTest.page(details, 2);

        shadowOf(details).clickMenuItem(4);   // availability
        // count takes a table with an optional WHERE clause. The request row for the pharmacy and
        // the three stock rows arrive later, so both are polled, and paracetamol must come back
        // with an amount of 120.
        waitUntil("the availability", () -> count("NVCClientProductAvailability WHERE clientGuid = '" + PHARMACY_GUID + "'") == 1);
        waitUntil("the wholesaler's stock", () -> count("NVCProductAvailabilityItem") == 3);
        assertEquals(1, count("NVCProductAvailabilityItem WHERE itemGuid = '" + PARACETAMOL_GUID + "' AND amount = 120"));
    }

    private void pressYes() {
        // Waits until the latest dialog is a showing AlertDialog, presses its positive button, and
        // requires it to be closed afterwards, so successive calls answer the questions in order.
        waitUntil("a question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(!dialog.isShowing());
    }
}
