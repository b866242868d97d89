/*
 * Runs JoinCustomerToParticipantAction from the menu screen, without the participants tab, and
 * checks two failure paths: a refusal from the server and a failure when the stored account is
 * gone. join starts the customer picker through NaviconActivityManager and then invokes the action
 * as the picker's list would. Each test must therefore log in first so that MenuActivity is on
 * top. The outcome is read from the latest dialog, from the server's store and from the local
 * participant table.
 */
package pl.selvalor.ksnaviconpartnerprograms.action;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import pl.selvalor.ksnavicon.OnlineTestBase;
import pl.selvalor.ksnavicon.activity.MenuActivity;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconfiles.activity.SelectCustomerFragmentActivity;

/**
 * Joining a customer to a contract action: the participant is made locally and the invitation
 * goes to the company's mobile API (the stand-in server); a refusal is shown and undoes the join.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinCustomerToParticipantActionTest extends OnlineTestBase {

    private static final String ACTION_GUID = "98D0C51B-94F7-5F3F-9A72-DD1E964E6C9A";
    /**
     * The customer that both tests try to join to the action.
     */
    private static final String PHARMACY2_GUID = "F2D1D054-5328-5DDA-97B5-462499596AA1";

    /** The customer picker of the action, started as the participants screen starts it, and the choice of the customer. */
    private void join(String customerGuid) {
        MenuActivity menu = host.top(MenuActivity.class);
        // The action is built for the same action guid that the manager is then given, so the
        // picker and the action refer to one contract.
        JoinCustomerToParticipantAction action = new JoinCustomerToParticipantAction(ACTION_GUID);
        NaviconActivityManager.getInstance().joinIndividualParticipantToContract(menu, action, ACTION_GUID);
        host.settle();
        // what the picker's list does with the chosen customer
        action.invoke(host.top(SelectCustomerFragmentActivity.class), customerGuid);
        host.settle();
    }

    @Test
    public void participantTheServerRefusesShowsItsMessageAndIsDeactivated() throws Exception {
        pointAtServer();
        logInFromTheStart("jan.kowalski", "Lipa#2026");
        // meanwhile another device joined the same customer
        JsonObject other = new JsonObject();
        other.addProperty("$type", "DefaultScope.ContractParticipant");
        other.addProperty("Guid", "0C0C0C0C-0000-0000-0000-000000000001");
        other.addProperty("IsActive", true);
        other.addProperty("ContractActionGuid", ACTION_GUID);
        other.addProperty("MainCustomerGuid", PHARMACY2_GUID);
        server.getStore().put(other);

        join(PHARMACY2_GUID);
        // The dialog appears only after the server's answer arrives asynchronously, so both its
        // presence and its visibility are polled.
        waitUntil("the server's answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Klient już uczestniczy w tej akcji.", message.getText().toString());
        // Only the participant put there beforehand remains on the server; the refused one was not
        // stored.
        assertEquals(1, participantsOnServer().size());
        // The query counts only active local rows for the customer, so 0 shows that the refused
        // join was deactivated.
        assertEquals(0, count("NVCContractParticipant WHERE mainCustomerGuid = '" + PHARMACY2_GUID + "' AND isActive = 1"));
    }

    @Test
    public void joinWithoutTheStoredAccountEndsInTheUnknownErrorMessage() throws Exception {
        pointAtServer();
        logInFromTheStart("jan.kowalski", "Lipa#2026");
        // Every stored account row is deleted after login, so the join has no account to send
        // with.
        NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase().execSQL("DELETE FROM NVCUserAccount");

        join(PHARMACY2_GUID);
        waitUntil("the error message", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The generic unknown-error text is expected, and no participant for the customer may
        // reach the server's store.
        assertEquals("Podczas wysyłki uczestnika kontraktu wystąpił nieznany błąd.", message.getText().toString());
        assertEquals(0, participantsOnServer().size());
    }

    /**
     * Matches only on MainCustomerGuid, so in the first test it also counts the participant put
     * there by hand.
     */
    private List<JsonObject> participantsOnServer() {
        return server.getStore().find("DefaultScope.ContractParticipant", "MainCustomerGuid", PHARMACY2_GUID);
    }
}
