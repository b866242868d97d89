/*
 * Robolectric test that logs in against the server and opens a new order for one pharmacy through
 * the activity manager. It types an amount of 7 for paracetamol on the order screen's keypad, then
 * saves and accepts the order. The test starts no sync itself, so the order can reach the server's
 * store only through the sync that acceptance starts. The test waits for that sync to end and
 * checks the store. The order screen is driven with the static helpers of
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

/** A new order is to be sent "now": accepting it starts the sync itself, which takes it to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class OrderSendNowTest extends OnlineTestBase {

    /**
     * Guids of the pharmacy the order is for and of the item expected on it, used to look both up
     * in the server's store.
     */
    private static final String PHARMACY_GUID = "18B94980-E6CA-543A-83F3-4B09F4555082";
    private static final String PARACETAMOL_GUID = "5AFC0FF6-1965-506F-9AF5-64DA747EA3D0";

    @Test
    public void acceptedSendNowOrderStartsTheSync() throws Exception {
        pointAtServer();
        MenuActivity menu = logInFromTheStart("jan.kowalski", "Lipa#2026");

        NaviconActivityManager.getInstance().showNewOrder(menu, PHARMACY_GUID);
        host.settle();
        OrderDetailsFragmentActivity details = host.top(OrderDetailsFragmentActivity.class);
        ListView products = OrderDetailsFragmentActivityTest.products(details);
        EditText amount = OrderDetailsFragmentActivityTest.row(products, "Paracetamol").findViewById(R.id.quantityEditText);
        OrderDetailsFragmentActivityTest.tap(amount);
        OrderDetailsFragmentActivityTest.typeOnKeypad(details, "7");
        // Back closes the keypad so the typed amount is kept before saving.
        details.onBackPressed();
        host.settle();

        shadowOf(details).clickMenuItem(1);   // save
        pressYes();                            // save the changes
        pressYes();                            // accept the order: no sync is asked for by the test
        waitForSyncEnd("the sync the accepted order started");

        // Exactly one server order for the pharmacy, with one item, shows the order arrived once
        // and carried only the typed item.
        List<JsonObject> orders = server.getStore().find("DefaultScope.Order", "ClientGuid", PHARMACY_GUID);
        assertEquals(1, orders.size());
        List<JsonObject> items = server.getStore().find("DefaultScope.OrderItem", "OrderGuid", orders.get(0).get("Guid").getAsString());
        assertEquals(1, items.size());
        assertEquals(PARACETAMOL_GUID, items.get(0).get("ItemGuid").getAsString());
        assertEquals(7, items.get(0).get("OrderAmount").getAsInt());
    }

    private void pressYes() {
        // Waits for the latest dialog to be a showing AlertDialog, so each call answers the next
        // question only once it has appeared. After the positive button, it checks that the dialog
        // has closed.
        waitUntil("a question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(!dialog.isShowing());
    }
}
