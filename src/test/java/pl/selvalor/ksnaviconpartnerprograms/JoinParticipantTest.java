/*
 * Drives the participants tab of a contract action end to end under Robolectric, joining first a
 * single customer and then a chain, and checking each join in the local database, on the server's
 * store and in the tab's list. Both tests seed the server's store through openParticipantsTab
 * before the first sync, and both apply invitable so that the action accepts individual
 * invitations. Each step that opens or closes a screen is followed by host.settle so that host.top
 * finds the expected activity. Loading and uploading finish asynchronously, so the list counts and
 * server records are polled with waitUntil.
 */
package pl.selvalor.ksnaviconpartnerprograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconfiles.activity.SelectCustomerFragmentActivity;
import pl.selvalor.ksnaviconfiles.activity.pl.selvalor.ksnaviconfiles.activity.SelectGroupActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractChainMakeupActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractActionActivity;

@RunWith(RobolectricTestRunner.class)
public class JoinParticipantTest extends PartnerProgramsTestBase {

    /**
     * The guid of a group already in the seeded store, used only as the template that copy clones
     * into the new chain.
     */
    private static final String GROUP_WARSZAWA = "EB63FFC5-57CA-576D-98CA-13C0C0E31FFB";
    /**
     * The guid given to the cloned chain; the second test links a group item to it and later finds
     * the uploaded participant by the chain's name.
     */
    private static final String CHAIN_GUID = "5D4C3B2A-1908-5F7E-8D6C-5B4A39281706";

    @Test
    public void individualParticipantIsJoinedThroughTheCustomerPickerSavedAndUploaded() throws Exception {
        ContractActionActivity action = openParticipantsTab(PartnerProgramsTestBase::invitable);
        ListView participants = listOf(action, R.id.swipeListView);
        // The seeded data holds one participant, so a count of 1 is the baseline and the later
        // wait for 2 shows that the new one was added.
        waitUntil("the participant", () -> participants.getAdapter().getCount() == 1);

        // Kind 0 of the choice dialog leads to the customer picker, while kind 1 in the other test
        // leads to the group picker.
        addParticipant(action, 0);
        SelectCustomerFragmentActivity picker = host.top(SelectCustomerFragmentActivity.class);
        ListView customers = listOf(picker, R.id.list_view);
        // The picker's adapter may still be null while its data loads, hence the null check before
        // counting.
        waitUntil("the customers to invite", () -> customers.getAdapter() != null && customers.getAdapter().getCount() > 0);
        tapRowWith(customers, "Apteka Słoneczna");
        host.settle();

        // Checks that the picker has closed and the action screen is back on top before the upload
        // is awaited.
        host.top(ContractActionActivity.class);
        waitUntil("the upload", () -> !server.getStore().find("DefaultScope.ContractParticipant", "MainCustomerGuid", CUSTOMER_SLONECZNA).isEmpty());
        waitUntil("the new participant in the list", () -> participants.getAdapter().getCount() == 2);
        // The local query uses a raw SQL condition on the picked customer's guid, and exactly one
        // match is required, which also rules out a duplicate join.
        List<ContractParticipant> saved = new ContractParticipantDAO().getContractParticipantsWithItemList(ACTION_GUID, "mainCustomerGuid = '" + CUSTOMER_SLONECZNA + "'");
        assertEquals(1, saved.size());
        JsonObject uploaded = server.getStore().get("DefaultScope.ContractParticipant", saved.get(0).getGuid());
        // The uploaded record carries the NIP value of the picked customer from the seeded data.
        assertEquals("5250001002", uploaded.get("NIP").getAsString());
        // pageTexts is read twice, once for the failure message and once for the check itself.
        assertTrue(pageTexts(action).toString(), pageTexts(action).toString().contains("Apteka Słoneczna"));
    }

    @Test
    public void chainParticipantIsJoinedThroughTheGroupPickerAndChainMakeupSavedAndUploaded() throws Exception {
        // a chain none of whose pharmacies takes part yet
        ContractActionActivity action = openParticipantsTab(store -> {
            invitable(store);
            // The chain is a clone of GROUP_WARSZAWA under CHAIN_GUID with its own name, so the
            // group picker can find it by that name.
            store.put(copy(store, "DefaultScope.Group", GROUP_WARSZAWA, CHAIN_GUID, "Name", "Apteki Piaseczno"));
            // A cloned group item pointed at the new chain gives it a member, so the office
            // picker's list is not empty.
            store.put(copy(store, "DefaultScope.GroupItem", "BAC0AD53-AB98-544D-BB55-59CDF40DC3A3",
                    "6A1B2C3D-4E5F-5061-8293-A4B5C6D7E8F9", "GroupGuid", CHAIN_GUID));
        });
        ListView participants = listOf(action, R.id.swipeListView);
        waitUntil("the participant", () -> participants.getAdapter().getCount() == 1);

        addParticipant(action, 1);
        SelectGroupActivity groups = host.top(SelectGroupActivity.class);
        // Read straight from the activity instead of through listOf, which expects the screen to
        // have a ViewPager.
        ListView groupList = groups.findViewById(R.id.list_view);
        waitUntil("the groups to invite", () -> groupList.getAdapter() != null && groupList.getAdapter().getCount() > 0);
        tapRowWith(groupList, "Apteki Piaseczno");
        host.settle();

        ContractChainMakeupActivity makeup = host.top(ContractChainMakeupActivity.class);
        // Tapping the office view opens a customer picker listing the group's customers, from
        // which the chain's office is chosen.
        makeup.findViewById(R.id.officeView).performClick();
        host.settle();
        SelectCustomerFragmentActivity officePicker = host.top(SelectCustomerFragmentActivity.class);
        ListView offices = listOf(officePicker, R.id.list_view);
        waitUntil("the group's customers", () -> offices.getAdapter() != null && offices.getAdapter().getCount() > 0);
        tapRowWith(offices, "Apteka Słoneczna");
        host.settle();
        host.top(ContractChainMakeupActivity.class);
        // The chosen office's name must show in officeValue once the picker has returned.
        assertEquals("Apteka Słoneczna", ((TextView) makeup.findViewById(R.id.officeValue)).getText().toString());

        RecyclerView members = makeup.findViewById(R.id.customerListView);
        // Taps the first member row, then the first menu item, which the test uses to save the
        // makeup and return to the action.
        members.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(makeup).clickMenuItem(0);
        host.settle();

        host.top(ContractActionActivity.class);
        waitUntil("the upload", () -> !server.getStore().find("DefaultScope.ContractParticipant", "Name", "Apteki Piaseczno").isEmpty());
        JsonObject uploaded = server.getStore().find("DefaultScope.ContractParticipant", "Name", "Apteki Piaseczno").get(0);
        // The pharmacy items are looked up by the uploaded participant's Guid; there must be
        // exactly one, and it must be the customer picked as the office.
        List<JsonObject> pharmacies = server.getStore().find("DefaultScope.ContractParticipantItem", "ContractParticipantGuid", uploaded.get("Guid").getAsString());
        assertEquals(1, pharmacies.size());
        assertEquals(CUSTOMER_SLONECZNA, pharmacies.get(0).get("CustomerGuid").getAsString());
        // The locally saved participant's main customer is the office picked earlier.
        assertEquals(CUSTOMER_SLONECZNA, new ContractParticipantDAO().getContractParticipantByGuid(uploaded.get("Guid").getAsString()).getMainCustomerGuid());
        waitUntil("the new participant in the list", () -> participants.getAdapter().getCount() == 2);
    }
}
