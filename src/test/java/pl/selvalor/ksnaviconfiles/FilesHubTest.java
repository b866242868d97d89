/*
 * Drives the files hub through the shared base: each test opens the hub and selects a pager page
 * with pageList. It then polls with waitUntil until the background load gives that page's list an
 * exact row count, because the lists fill asynchronously. Rows are read through rows(), which
 * joins each row's visible texts with " | ", so the checks use startsWith on the row's first text.
 * The search, filter and map tests all start from the customers page holding two rows.
 */
package pl.selvalor.ksnaviconfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.selvalor.ksnaviconfiles.activity.FilesFragmentActivity;

/** The files hub (menu tile "Kartoteki"): its four lists and the customer search. */
public class FilesHubTest extends FilesTestBase {

    @Test
    public void hubShowsCustomersGroupsSuppliersAndGoods() {
        FilesFragmentActivity hub = openHub();

        ListView customers = pageList(hub, 0);
        // The expected counts come from the data stored at setup: two customers, two groups, one
        // supplier and three goods. Any other count makes the wait time out after ten seconds.
        waitUntil("customers", () -> customers.getAdapter().getCount() == 2);
        List<String> customerRows = rows(customers);
        assertTrue(customerRows.toString(), customerRows.get(0).startsWith(FilesData.CUSTOMER_A_NAME));
        assertTrue(customerRows.toString(), customerRows.get(1).startsWith(FilesData.CUSTOMER_B_NAME));

        ListView groups = pageList(hub, 1);
        waitUntil("groups", () -> groups.getAdapter().getCount() == 2);
        assertTrue(rows(groups).get(0).startsWith(FilesData.GROUP_NAME));

        ListView suppliers = pageList(hub, 2);
        waitUntil("suppliers", () -> suppliers.getAdapter().getCount() == 1);
        assertTrue(rows(suppliers).get(0).startsWith(FilesData.SUPPLIER_NAME));

        ListView goods = pageList(hub, 3);
        waitUntil("goods", () -> goods.getAdapter().getCount() == 3);
        assertTrue(rows(goods).get(0).startsWith(FilesData.ITEM_NAME));
    }

    @Test
    public void typedSearchNarrowsTheCustomerList() {
        FilesFragmentActivity hub = openHub();
        ListView customers = pageList(hub, 0);
        waitUntil("customers", () -> customers.getAdapter().getCount() == 2);

        // The customers variable still refers to the same page list after the menu click, so the
        // wait below watches the search result in place.
        shadowOf(hub).clickMenuItem(123);
        EditText searchText = hub.findViewById(pl.selvalor.ksnaviconcommon.R.id.search_text);
        searchText.setText(FilesData.CUSTOMER_B_CITY);

        // Typing the second customer's city must leave one row. Polling instead of asserting at
        // once lets a filter that is applied later take effect.
        waitUntil("the search to narrow the list", () -> customers.getAdapter().getCount() == 1);
        assertTrue(rows(customers).get(0).startsWith(FilesData.CUSTOMER_B_NAME));
    }

    @Test
    public void regionFilterDialogListsTheRegionsOnly() {
        FilesFragmentActivity hub = openHub();
        ListView customers = pageList(hub, 0);
        waitUntil("customers", () -> customers.getAdapter().getCount() == 2);

        shadowOf(hub).clickMenuItem(123);
        // The filter button asks for another screen, which startNext starts from the recorded
        // intent. That screen's content frame holds the filter list as its first child, and its
        // row at position 0 is then tapped with no view.
        hub.findViewById(R.id.filter_button).performClick();
        Activity filters = startNext(hub);
        ListView filterRows = (ListView) ((ViewGroup) filters.findViewById(R.id.content_frame)).getChildAt(0);
        filterRows.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's custom area holds a list. rows() puts " | " only between two visible texts,
        // so the loop below requires each region row to show a single text.
        List<String> regions = rows((ListView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0));
        assertTrue(regions.toString(), regions.contains(FilesData.REGION_NAME));
        for (String region : regions)
            assertFalse(regions.toString(), region.contains(" | "));
    }

    @Test
    public void mapLinkOpensTheMapOnlyWhenTapped() {
        FilesFragmentActivity hub = openHub();
        ListView customers = pageList(hub, 0);
        waitUntil("customers", () -> customers.getAdapter().getCount() == 2);
        // Row 0 is drawn here and rows() then draws every row again, so the null check covers both
        // drawing passes. The link clicked afterwards sits in this first view.
        View row = customers.getAdapter().getView(0, null, customers);
        rows(customers);

        assertNull("drawing rows opens nothing", shadowOf(hub).getNextStartedActivity());
        row.findViewById(R.id.map_url).performClick();
        Intent map = shadowOf(hub).getNextStartedActivity();
        // The click must produce an intent for the maps app package, and its data must carry
        // customer A's street, since row 0 is customer A.
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        assertTrue(map.getDataString(), map.getDataString().contains(FilesData.CUSTOMER_A_STREET));
    }
}
