/*
 * Opens the offers hub with a plain intent on the orders test data, plus an older offer valid
 * today that is inserted with OrdersData.row. It walks the hub's two pager pages: the offer items,
 * whose second row opens the item details, and the promotions, whose winter promotion opens its
 * details. Each details screen is started by startNext from the intent the tap recorded.
 */
package pl.selvalor.ksnaviconoffers.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;

import java.util.List;

import pl.selvalor.ksnaviconoffers.R;
import pl.selvalor.ksnaviconorders.OrdersData;
import pl.selvalor.ksnaviconorders.OrdersTestBase;

/**
 * The offers hub from the menu tile: the current offer's items and the promotions, each opening its
 * details.
 */
public class OfferFragmentActivityTest extends OrdersTestBase {

    /**
     * Works like the files tests' page helper but uses the offers module's R ids. The fragment tag
     * is the one a pager adapter gives each page, so the page must be selected and idled before
     * the lookup.
     */
    private static ListView pageList(FragmentActivity hub, int page) {
        ViewPager pager = hub.findViewById(R.id.viewPager);
        pager.setCurrentItem(page, false);
        idle();
        Fragment fragment = hub.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
        View view = fragment.getView();
        return view.findViewById(R.id.list_view);
    }

    @Test
    public void hubListsOfferItemsAndPromotionsAndOpensTheirDetails() {
        // an older offer valid today too: the hub shows the newest and only its items
        OrdersData.row("NVCOffer", "guid", "OF-OLD", "name", "Oferta stała", "version", 1, "dateTimeFrom", "2020-01-01 00:00:00.000000");
        // Adds one item of the older offer at price 11.0. The hub must leave it out, so the list
        // keeps the current offer's three rows.
        OrdersData.row("NVCOfferItem", "guid", "OI-OLD", "offerGuid", "OF-OLD", "itemGuid", OrdersData.PARACETAMOL, "price", 11.0, "position", 1);
        OfferFragmentActivity hub = start(OfferFragmentActivity.class);

        ListView items = pageList(hub, 0);
        waitUntil("the offer items", () -> items.getAdapter() != null && items.getAdapter().getCount() > 0);
        // settle lets a second load finish, so the row count is taken from the final list and not
        // from the first one that arrived.
        settle();
        List<String> rows = rows(items);
        assertEquals(rows.toString(), 3, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("Paracetamol 500 mg") && rows.get(0).contains("5900000000011")
                && rows.get(0).contains("1000000"));
        assertTrue(texts(hub.findViewById(R.id.offer_details_layout)), texts(hub.findViewById(R.id.offer_details_layout)).contains("Oferta standardowa 2026"));

        // The tap on row 1 must open the details of Ibuprofen, the second product.
        tapRow(items, 1);
        Activity itemDetails = startNext(hub);
        assertTrue(itemDetails instanceof OfferItemDetailsActivity);
        // getRootView from the name row reaches the whole window, so every visible text of the
        // details screen is searched.
        String details = texts(itemDetails.findViewById(R.id.name_row).getRootView());
        assertTrue(details, details.contains("Ibuprofen 200 mg") && details.contains("5900000000028"));

        ListView promotions = pageList(hub, 1);
        waitUntil("the promotions", () -> promotions.getAdapter() != null && promotions.getAdapter().getCount() == 2);
        List<String> promotionRows = rows(promotions);
        // The order of the promotions is not relied on: the winter promotion's index is taken from
        // whichever row names it, and the assert fails if neither row does.
        int winter = promotionRows.get(0).contains("Zimowa promocja") ? 0 : 1;
        assertTrue(promotionRows.toString(), promotionRows.get(winter).contains("Zimowa promocja"));

        tapRow(promotions, winter);
        Activity promotionDetails = startNext(hub);
        assertTrue(promotionDetails instanceof PromotionDetailsActivity);
        ListView detailsList = promotionDetails.findViewById(R.id.list_view);
        String all = String.join("\n", rows(detailsList));
        assertTrue(all, all.contains("5% rabatu na witaminy") && all.contains("Zakup towarów z grupy Witaminy w ilości od 2")
                && all.contains("Rabat w wysokości 5%"));
        // The details screen must still be open after showing its data.
        assertEquals(false, promotionDetails.isFinishing());
    }
}
