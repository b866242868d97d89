/*
 * Taps the first row of the hub's suppliers page and of its goods page. Each tap's requested
 * screen is started with startNext, then its type and the data it shows are checked.
 */
package pl.selvalor.ksnaviconfiles;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

import pl.selvalor.ksnaviconfiles.activity.FilesFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.ItemDetailsActivity;
import pl.selvalor.ksnaviconfiles.activity.SupplierDetailsFragmentActivity;

/** Suppliers and goods tapped in the files hub open their cards. */
public class SupplierAndItemCardTest extends FilesTestBase {

    @Test
    public void supplierOpensItsCard() {
        FilesFragmentActivity hub = openHub();
        ListView suppliers = pageList(hub, 2);
        waitUntil("suppliers", () -> suppliers.getAdapter().getCount() == 1);

        tapRow(suppliers, 0);
        Activity card = startNext(hub);

        assertTrue(card instanceof SupplierDetailsFragmentActivity);
        // The supplier card is itself a pager, and its page 0 must show the supplier's name and
        // city among its visible texts.
        String basic = texts(page((SupplierDetailsFragmentActivity) card, 0));
        assertTrue(basic, basic.contains(FilesData.SUPPLIER_NAME));
        assertTrue(basic, basic.contains(FilesData.SUPPLIER_CITY));
    }

    @Test
    public void itemOpensItsDetails() {
        FilesFragmentActivity hub = openHub();
        ListView goods = pageList(hub, 3);
        waitUntil("goods", () -> goods.getAdapter().getCount() == 3);

        tapRow(goods, 0);
        Activity details = startNext(hub);

        assertTrue(details instanceof ItemDetailsActivity);
        // android.R.id.content is the root of the activity's own layout, so every visible text of
        // the details screen is searched.
        String shown = texts(details.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains(FilesData.ITEM_NAME));
        assertTrue(shown, shown.contains(FilesData.ITEM_BLOZ));
    }
}
