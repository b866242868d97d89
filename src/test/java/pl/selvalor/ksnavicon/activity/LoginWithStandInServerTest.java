/*
 * Login and the first sync run against the server held by OnlineTestBase. The tests edit that
 * server's store before a login and read it afterwards to compare. Each test first calls
 * pointAtServer. It then logs in through logInFromTheStart, or through start and logIn. Because
 * results arrive asynchronously, waitUntil and waitForSyncEnd poll for them before the assertions.
 * Local state is checked through DAOs and count, which takes a table name with an optional WHERE
 * clause. Tests with a second phase call restart and start again, and the second phase can stop
 * the server or log in a different user.
 */
package pl.selvalor.ksnavicon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksnavicon.OnlineTestBase;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.dao.UserAccountDAO;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.UserAccount;

/**
 * Login and sync from the start against the stand-in company server and identity server, the app
 * pointed at it through its settings (company code, sync server, identity server).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginWithStandInServerTest extends OnlineTestBase {

    /**
     * GUIDs of records held in the server's store. The first sync copies each of them into the
     * local tables that the tests query.
     */
    private static final String PHARMACY_GUID = "18B94980-E6CA-543A-83F3-4B09F4555082";
    private static final String VISIT_GUID = "66FE91E6-4196-5E75-8168-4DC075345B9B";
    private static final String OFFER_RECEIVER_GUID = "EC0C1671-7868-5923-8567-EED5037DCADD";

    @Test
    public void loginStoresTheAccountAndRightsAndTheFirstSyncFillsTheLists() throws Exception {
        pointAtServer();
        logInFromTheStart("jan.kowalski", "Lipa#2026");

        // Accounts are looked up by company code and login, so a missing row here means the login
        // stored nothing under this pair.
        UserAccount account = new UserAccountDAO().getUserAccount("999999", "jan.kowalski");
        assertEquals(JAN_GUID, account.getGuid());
        // validTo is compared exactly in epoch milliseconds, so the value from the server has to
        // be stored without rounding.
        assertEquals(4102387200000L, account.getValidTo().getTime());
        // The WHERE clause counts only Jan's rights rows. Other users' rows would not affect the
        // total of 16.
        assertEquals(16, count("NVCRight WHERE userAccountGuid = '" + JAN_GUID + "'"));
        // Each pair maps a local table to its entity name in the server store's DefaultScope. The
        // local table name doubles as the assertion message, so a mismatch names the list whose
        // row count differs.
        for (String[] list : new String[][]{{"NVCCustomer", "Customer"}, {"NVCItem", "Item"}, {"NVCOffer", "Offer"},
                {"NVCEvent", "Event"}, {"NVCContractHeader", "ContractHeader"}, {"NVCAlert", "Alert"}})
            assertEquals(list[0], server.getStore().list("DefaultScope." + list[1]).size(), count(list[0]));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        pointAtServer();
        start();
        LoginActivity login = host.top(LoginActivity.class);
        logIn(login, "jan.kowalski", "Jesion#2026");
        // The refusal is shown asynchronously, so the test polls until the latest dialog is a
        // showing AlertDialog.
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The check only needs the localized wrong-password text to appear somewhere within the
        // dialog's message.
        assertTrue(message.getText().toString().contains(login.getString(R.string.auth_error_incorrect_login_or_password_message)));
        host.top(LoginActivity.class);
        // A refused login leaves no account row for this company and login.
        assertNull(new UserAccountDAO().getUserAccount("999999", "jan.kowalski"));
    }

    @Test
    public void withTheServerDownTheStoredAccountLogsInAndTheSyncFailureIsReported() throws Exception {
        pointAtServer();
        logInFromTheStart("jan.kowalski", "Lipa#2026");
        // The first login has already stored Jan's account, so the second login can only succeed
        // from local data.
        server.stop();
        restart();

        start();
        logIn(host.top(LoginActivity.class), "jan.kowalski", "Lipa#2026");
        // Three conditions must hold together: the menu is on top, the sync has finished, and a
        // dialog is showing. Only then is the dialog's text the final result of the failed sync.
        waitUntil("the menu and the sync error", () -> host.top() instanceof MenuActivity && !syncRunning()
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertTrue(NaviconApplication.getInstance().isUserLogged());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The expected text comes from the common module's R, not the app's R, and it must match
        // exactly.
        assertEquals(host.top().getString(pl.selvalor.ksnaviconcommon.R.string.sync_error), message.getText().toString());
    }

    @Test
    public void anAccountPastItsValidToIsNotLetInWhenTheServerIsDown() throws Exception {
        pointAtServer();
        logInFromTheStart("ewa.wisniewska", "Buk#2026");
        server.stop();
        restart();

        start();
        LoginActivity login = host.top(LoginActivity.class);
        // This account was stored by a successful online login, yet offline it is refused.
        logIn(login, "ewa.wisniewska", "Buk#2026");
        waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The refusal carries the network error text, not the wrong-password text.
        assertTrue(message.getText().toString().contains(login.getString(R.string.auth_error_network)));
        host.top(LoginActivity.class);
        // The refusal must leave no user logged in the application singleton.
        assertTrue(!NaviconApplication.getInstance().isUserLogged());
    }

    @Test
    public void secondUsersLoginUploadsTheFirstUsersChangesWipesTheDatabaseAndLogsIn() throws Exception {
        pointAtServer();
        logInFromTheStart("jan.kowalski", "Lipa#2026");
        CustomerDAO customers = new CustomerDAO();
        Customer customer = customers.getCustomerByGuid(PHARMACY_GUID);
        customer.setName("Apteka Pod Lipami II");
        // Marking the row as locally updated is what queues the new name for upload on the next
        // sync.
        customer.setLocalUpdate(true);
        customers.updateObject(customer);
        restart();

        start();
        logIn(host.top(LoginActivity.class), "anna.nowak", "Klon#2026");
        // A login under a different user than the stored one first raises a confirmation dialog.
        // Its positive button accepts the change.
        waitUntil("the change-user question", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSyncEnd("the menu after the new user's first sync");
        // The preferences now name Anna as the last logged user.
        assertEquals("anna.nowak", prefs.getLastLoggedUser());

        // The server holds Jan's edited name. So his pending change was uploaded before the local
        // data was replaced.
        assertEquals("Apteka Pod Lipami II", server.getStore().get("DefaultScope.Customer", PHARMACY_GUID).get("Name").getAsString());
        assertNull(new UserAccountDAO().getUserAccount("999999", "jan.kowalski"));
        assertNotNull(new UserAccountDAO().getUserAccount("999999", "anna.nowak"));
        // There is no WHERE clause here, so the whole NVCRight table holds 4 rows and none of
        // Jan's 16 remain.
        assertEquals(4, count("NVCRight"));
    }

    @Test
    public void loginSendsTheStatisticWhenOptionOpc245SaysSo() throws Exception {
        pointAtServer();
        // Takes the first option whose Shortcut is OPC245. It sets its Value and writes it back
        // before any login, so the first sync already receives it.
        JsonObject option = server.getStore().find("DefaultScope.Option", "Shortcut", "OPC245").get(0);
        option.addProperty("Value", "TAK");
        server.getStore().put(option);
        logInFromTheStart("jan.kowalski", "Lipa#2026");
        // The login from the start sends no statistic. Only the later login on the stored account
        // does, as checked at the wait below.
        assertEquals(0, server.getStore().getStatistics().size());
        restart();

        start();
        logIn(host.top(LoginActivity.class), "jan.kowalski", "Lipa#2026");
        // The statistic is posted asynchronously, so the test polls until exactly one has reached
        // the server's store.
        waitUntil("the statistic", () -> server.getStore().getStatistics().size() == 1);

        JsonObject statistic = server.getStore().getStatistics().get(0);
        assertEquals("5260001122", statistic.get("NWBR").getAsString());
        // The statistic's nested Values object carries the logged user's GUID under UzytkownikId.
        assertEquals(JAN_GUID, statistic.getAsJsonObject("Values").get("UzytkownikId").getAsString());
    }

    @Test
    public void theFirstSyncKeepsThatAVisitsTimeIsSet() throws Exception {
        pointAtServer();
        JsonObject visit = server.getStore().get("DefaultScope.Event", VISIT_GUID);
        // The flag is set on the server before the first sync, so the assertion shows it survives
        // the download into NVCEvent as 1.
        visit.addProperty("IsTimeSet", true);
        server.getStore().put(visit);
        logInFromTheStart("jan.kowalski", "Lipa#2026");

        assertEquals(1, count("NVCEvent WHERE guid = '" + VISIT_GUID + "' AND isTimeSet = 1"));
    }

    @Test
    public void aLaterSyncBringsTheServersChangeToAnOffersReceiver() throws Exception {
        pointAtServer();
        MenuActivity menu = logInFromTheStart("jan.kowalski", "Lipa#2026");
        // After the first sync the receiver exists locally with the flag at 0. The later sync must
        // therefore update an existing row, not insert a new one.
        assertEquals(1, count("NVCPublicationReceiver WHERE guid = '" + OFFER_RECEIVER_GUID + "' AND isPublicationPeriodSet = 0"));

        JsonObject receiver = server.getStore().get("DefaultScope.PublicationReceiver", OFFER_RECEIVER_GUID);
        receiver.addProperty("IsPublicationPeriodSet", true);
        server.getStore().put(receiver);
        // The sync is started from the menu returned by the first login, while the server already
        // holds the changed flag.
        NaviconActivityManager.getInstance().doSync(menu);
        waitForSyncEnd("the sync after the server's change");

        assertEquals(1, count("NVCPublicationReceiver WHERE guid = '" + OFFER_RECEIVER_GUID + "' AND isPublicationPeriodSet = 1"));
    }
}
