/*
 * Opens the relation rows of the customer and supplier cards and checks the lists they lead to.
 * Cards are started directly with a guid extra. Their relations are on page 1, and openRow taps a
 * row's second part and starts the screen the card asked for. Three more lists are opened with the
 * extras that relationList sets. Each check waits for loaded content before asserting, because the
 * lists fill in the background.
 */
package pl.selvalor.ksnaviconfiles;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pl.selvalor.ksnaviconfiles.activity.CustomerDetailsFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerRelationListActivity;
import pl.selvalor.ksnaviconfiles.activity.SupplierDetailsFragmentActivity;

/** The relation rows of the customer and supplier cards open their lists. */
public class CustomerRelationsTest extends FilesTestBase {

    private CustomerDetailsFragmentActivity card() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerDetailsFragmentActivity.class)
                .putExtra("customerGuid", FilesData.CUSTOMER_A);
        return start(CustomerDetailsFragmentActivity.class, intent);
    }

    private Activity openRow(Activity card, View relations, int row) {
        relations.findViewById(row).findViewById(R.id.secondPartOfTheRow).performClick();
        // idle runs the click's posted work, so the card has started its next screen before
        // startNext reads it.
        idle();
        return startNext(card);
    }

    @Test
    public void customerCardSuppliersRowOpensTheCustomersSuppliers() {
        CustomerDetailsFragmentActivity card = card();
        View relations = page(card, 1);

        Activity suppliers = openRow(card, relations, R.id.relations);

        // Waits on all text of the screen's content view, so the check does not depend on which
        // view shows the supplier.
        waitUntil("the customer's main supplier", () -> texts(suppliers.findViewById(android.R.id.content)).contains(FilesData.SUPPLIER_NAME));
    }

    @Test
    public void customerCardGroupsRowCountsAndOpensTheCustomersGroups() {
        CustomerDetailsFragmentActivity card = card();
        View relations = page(card, 1);
        // The row's count is checked before opening it, so the summary and the list can be
        // compared.
        assertTrue(texts(relations), texts(relations).contains("1 grupa"));

        Activity groups = openRow(card, relations, R.id.groups);
        ListView list = groups.findViewById(R.id.list_view);
        // The adapter may still be null while loading, so it is tested before its count.
        waitUntil("the customer's group", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(rows(list).get(0).contains(FilesData.GROUP_NAME));
    }

    /** The address, category and contact lists, opened as ActivityManager.showCustomerRelationsListActivity opens them. */
    private ListView relationList(int listType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerRelationListActivity.class)
                .putExtra("listType", listType).putExtra("customerGuid", FilesData.CUSTOMER_A)
                .putExtra("activitySubtitle", FilesData.CUSTOMER_A_NAME);
        ListView list = start(CustomerRelationListActivity.class, intent).findViewById(R.id.list_view);
        // Waits only until at least one row is present, so callers read row 0.
        waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void customersAddressesAndContactsAreListed() {

        // The asserts read list type 1 as the addresses and list type 3 as the contacts of
        // CUSTOMER_A.
        String address = rows(relationList(1)).get(0);
        assertTrue(address, address.contains(FilesData.CUSTOMER_A_STREET));
        String contact = rows(relationList(3)).get(0);
        assertTrue(contact, contact.contains(FilesData.CUSTOMER_A_PHONE));
    }

    @Test
    public void supplierCardCustomersRowOpensTheSuppliersCustomers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierDetailsFragmentActivity.class)
                .putExtra("supplierGuid", FilesData.SUPPLIER);
        SupplierDetailsFragmentActivity card = start(SupplierDetailsFragmentActivity.class, intent);
        View relations = page(card, 1);

        Activity customers = openRow(card, relations, R.id.relations);
        ListView list = customers.findViewById(R.id.list_view);
        // The supplier serves both seed customers, and CUSTOMER_A is expected first.
        waitUntil("the supplier's customers", () -> list.getAdapter().getCount() == 2);
        assertTrue(rows(list).get(0).startsWith(FilesData.CUSTOMER_A_NAME));
    }
}
