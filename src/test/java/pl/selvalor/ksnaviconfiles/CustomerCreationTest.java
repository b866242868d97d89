package pl.selvalor.ksnaviconfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationContactAdditionActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationRelationsWithSuppliersActivity;
import pl.selvalor.ksnaviconfiles.activity.CustomerCreationRelationsWithSuppliersChooseActivity;
import pl.selvalor.ksnaviconfiles.activity.FilesFragmentActivity;

/** A new customer typed in the creation screen opened from the files hub. */
public class CustomerCreationTest extends FilesTestBase {

    private FilesFragmentActivity hub;
    private ListView customers;
    /**
     * Kept so the hub can later receive the creation result for the intent it actually started.
     */
    private Intent creationIntent;

    private CustomerCreationFragmentActivity openCreation() {
        hub = openHub();
        customers = pageList(hub, 0);
        waitUntil("customers", () -> customers.getAdapter().getCount() == 2);
        page(hub, 0).findViewById(R.id.newCustomerButton).performClick();
        creationIntent = shadowOf(hub).getNextStartedActivity();
        // The hub's started intent is captured and then launched by hand, so the creation screen
        // runs with the exact extras the hub set.
        return start(CustomerCreationFragmentActivity.class, creationIntent);
    }

    /**
     * Fields share ids such as editText across rows, so the lookup is scoped to the row view
     * first.
     */
    private static void type(View page, int row, int field, String text) {
        ((EditText) page.findViewById(row).findViewById(field)).setText(text);
    }

    private static void typeBasicData(View basic, String name, String nip) {
        type(basic, R.id.acronym, R.id.editText, "Nowa");
        type(basic, R.id.name, R.id.editText, name);
        EditText nipField = basic.findViewById(R.id.nip).findViewById(R.id.editText);
        // Asserted before typing so that a NIP field the screen disables fails here, not later as
        // a confusing save result.
        assertTrue(nipField.isEnabled());
        nipField.setText(nip);
        // REGION_ZIP is the zip the region dictionary maps to the rep's region, so the new
        // customer lands in a known region.
        type(basic, R.id.address, R.id.adressInputCityCode, FilesData.REGION_ZIP);
        type(basic, R.id.address, R.id.adressInputCity, "Warszawa");
        type(basic, R.id.address, R.id.adressInputStreet, "Nowa 1");
    }

    /** Leaves the screen with back and takes the save button of its exit question. */
    private static void saveOnExit(CustomerCreationFragmentActivity creation) {
        creation.onBackPressed();
        // idle lets the exit question be shown before it is fetched as the latest dialog.
        idle();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        // The save choice sits on the negative button, so swapping the dialog's buttons would turn
        // this helper into a discard.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static ListView listIn(Dialog dialog) {
        return find(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search over the view tree that returns the first ListView met, or null if there
     * is none; listIn's caller would then fail on the null.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void newCustomerWithAddressContactAndSupplierIsSavedAndListed() {
        CustomerCreationFragmentActivity creation = openCreation();
        typeBasicData(page(creation, 0), "Apteka Nowa", "5250001099");

        // a contact, in the blank row the contacts screen of the relations tab starts with
        View relations = page(creation, 1);
        // Tapping the row's second part starts the contacts screen; only the intent is recorded,
        // so it is fetched and started explicitly.
        relations.findViewById(R.id.contacts).findViewById(R.id.secondPartOfTheRow).performClick();
        Intent contactsIntent = shadowOf(creation).getNextStartedActivity();
        CustomerCreationContactAdditionActivity contacts = start(CustomerCreationContactAdditionActivity.class, contactsIntent);
        ListView contactRows = contacts.findViewById(R.id.list_view);
        View contactRow = contactRows.getAdapter().getView(0, null, contactRows);
        // The header opens a contact-type dialog, and its first type is picked before the value is
        // typed.
        contactRow.findViewById(R.id.tvHeader).performClick();
        idle();
        ListView types = listIn(ShadowDialog.getLatestDialog());
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        idle();
        ((EditText) contactRow.findViewById(R.id.tvValue)).setText("601222333");
        contacts.onBackPressed();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(contacts).getResultCode());
        // Robolectric does not route a child's result back on its own, so receiveResult delivers
        // it to the creation screen with the intent that started the child.
        shadowOf(creation).receiveResult(contactsIntent, Activity.RESULT_OK, null);
        idle();

        // a supplier relation, picked in the supplier chooser
        relations.findViewById(R.id.relations).findViewById(R.id.secondPartOfTheRow).performClick();
        Intent suppliersIntent = shadowOf(creation).getNextStartedActivity();
        CustomerCreationRelationsWithSuppliersActivity suppliers = start(CustomerCreationRelationsWithSuppliersActivity.class, suppliersIntent);
        suppliers.findViewById(R.id.addSuppliersButton).performClick();
        Intent chooserIntent = shadowOf(suppliers).getNextStartedActivity();
        CustomerCreationRelationsWithSuppliersChooseActivity chooser = start(CustomerCreationRelationsWithSuppliersChooseActivity.class, chooserIntent);
        ListView candidates = chooser.findViewById(R.id.list_view);
        // The chooser offers one supplier, the seed's wholesaler, and waiting for that count makes
        // sure it has loaded.
        waitUntil("suppliers to choose from", () -> candidates.getAdapter().getCount() == 1);
        candidates.performItemClick(candidates.getAdapter().getView(0, null, candidates), 0, 0);
        chooser.onBackPressed();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(suppliers).receiveResult(chooserIntent, Activity.RESULT_OK, null);
        idle();
        ListView chosen = suppliers.findViewById(R.id.suppliers_list_view);
        String shownSuppliers = texts(suppliers.findViewById(android.R.id.content));
        assertTrue(shownSuppliers, shownSuppliers.contains(FilesData.SUPPLIER_NAME));
        suppliers.onBackPressed();
        idle();
        // The suppliers screen's result is delivered as RESULT_OK without reading its own result
        // code.
        shadowOf(creation).receiveResult(suppliersIntent, Activity.RESULT_OK, null);
        idle();

        saveOnExit(creation);
        // The creation screen's result code after a save is 170; the hub receives the same code
        // below.
        assertEquals(170, shadowOf(creation).getResultCode());
        assertTrue(creation.isFinishing());

        shadowOf(hub).receiveResult(creationIntent, 170, null);
        // Three rows means the seed's two customers plus the new one, once the hub has reloaded.
        waitUntil("the new customer in the list", () -> customers.getAdapter().getCount() == 3);
        List<String> rows = rows(customers);
        // If no row matches, orElse puts all rows into the assertion message.
        String newRow = rows.stream().filter(r -> r.startsWith("Apteka Nowa")).findFirst().orElse(rows.toString());
        assertTrue(newRow, newRow.contains("Nowa 1") && newRow.contains("Warszawa"));

        Customer saved = (Customer) customers.getAdapter().getItem(rows.indexOf(newRow));
        assertEquals("601222333", new ContactDAO().getCustomerContacts(saved.getGuid()).get(0).getContact());
        assertEquals(1, new ClientSupplierRelationDAO().getCooperatingCustomersCount(saved.getGuid()));

        // the next sync takes the new customer to the company's server
        ShadowToast.reset();
        NaviconActivityManager.getInstance().doSync(hub);
        String finished = hub.getString(pl.selvalor.ksnaviconcommon.R.string.sync_finish);
        waitUntil("the end of the sync", () -> finished.equals(ShadowToast.getTextOfLatestToast())
                && !NaviconApplication.getInstance().getSync(hub).isSync());
        // get(0) throws if the sync sent nothing under that name.
        List<com.google.gson.JsonObject> sent = server.getStore().find("DefaultScope.Customer", "Name", "Apteka Nowa");
        assertEquals("5250001099", sent.get(0).get("Nip").getAsString());
    }

    @Test
    public void savingWithTheNipOrTheNameEmptyIsRefusedWithTheScreensMessage() {
        CustomerCreationFragmentActivity creation = openCreation();
        int customersBefore = new CustomerDAO().getAllCustomers().size();
        // First case: a name but an empty NIP; second case: an empty name but a NIP. Each pass
        // retypes every field, so the first case's values do not carry over.
        for (String[] nameAndNip : new String[][]{{"Apteka Nowa", ""}, {"", "5250001099"}}) {
            typeBasicData(page(creation, 0), nameAndNip[0], nameAndNip[1]);
            page(creation, 1);

            saveOnExit(creation);

            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView message = error.findViewById(android.R.id.message);
            assertEquals(creation.getString(R.string.customer_create_error_fill_fields), message.getText().toString());
            assertFalse(creation.isFinishing());
            assertEquals(customersBefore, new CustomerDAO().getAllCustomers().size());
            // Dismissed so the next pass's back press is not taken by a dialog still showing.
            error.dismiss();
        }
    }
}
