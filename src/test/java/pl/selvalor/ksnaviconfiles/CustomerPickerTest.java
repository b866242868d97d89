/*
 * Checks the two customer pickers on the page with the full customer list. The event picker is
 * started with a bare intent; tapping the second customer finishes it with RESULT_OK and
 * CUSTOMER_B under clientGuid. The select picker gets a NaviconAction extra and is restored after
 * process death; tapping the first customer must call that action with CUSTOMER_A.
 */
package pl.selvalor.ksnaviconfiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.selvalor.ksnavicon.AppHost;
import pl.selvalor.ksnaviconcommon.action.NaviconAction;
import pl.selvalor.ksnaviconfiles.activity.CustomerForEventFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.SelectCustomerFragmentActivity;

/** The customer pickers hand the chosen customer back to their caller. */
public class CustomerPickerTest extends FilesTestBase {

    @Test
    public void eventCustomerPickerReturnsTheChosenCustomer() {
        // as the event details screen starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerForEventFragmentActivity.class);
        CustomerForEventFragmentActivity picker = start(CustomerForEventFragmentActivity.class, intent);

        ListView all = page(picker, 1).findViewById(R.id.list_view);
        // Both pickers wait for the seed's two customers before tapping, so the tapped row is
        // loaded.
        waitUntil("customers", () -> all.getAdapter().getCount() == 2);
        tapRow(all, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(FilesData.CUSTOMER_B, shadowOf(picker).getResultIntent().getStringExtra("clientGuid"));
        assertEquals(true, picker.isFinishing());
    }

    /** Stands for the caller's action (e.g. a new order for the customer): keeps the guid it gets. */
    static class RememberChosenCustomer extends NaviconAction {
        /**
         * Static so the test can read the guid without holding the instance the picker calls.
         */
        static String chosen;

        @Override
        public void invoke(Activity activity, String guid) {
            chosen = guid;
        }
    }

    @Test
    public void selectCustomerPickerHandsTheChosenCustomerToTheCallersAction() {
        // Reset because the static field outlives each test.
        RememberChosenCustomer.chosen = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCustomerFragmentActivity.class)
                .putExtra("naviconAction", new RememberChosenCustomer());
        ActivityController<SelectCustomerFragmentActivity> shown = Robolectric.buildActivity(SelectCustomerFragmentActivity.class, intent).setup();
        page(shown.get(), 1);
        // the system ends the app's process and brings the picker back with both tabs
        SelectCustomerFragmentActivity picker = AppHost.restoredAfterProcessDeath(shown);

        // The list is taken from the restored picker, not from the first instance.
        ListView all = page(picker, 1).findViewById(R.id.list_view);
        waitUntil("customers", () -> all.getAdapter().getCount() == 2);
        tapRow(all, 0);

        assertEquals(FilesData.CUSTOMER_A, RememberChosenCustomer.chosen);
    }
}
