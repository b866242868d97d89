package pl.selvalor.ksnaviconpartnerprograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconfiles.activity.SelectCustomerFragmentActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractActionActivity;

@RunWith(RobolectricTestRunner.class)
public class JoinParticipantTest extends PartnerJobTestBase {

    @Test
    public void individualParticipantIsJoinedThroughTheCustomerPickerSavedAndUploaded() throws Exception {
        ContractActionActivity action = openParticipantsTab(PartnerJobTestBase::invitable);
        ListView participants = listOf(action, R.id.swipeListView);
        waitUntil("the participant", () -> participants.getAdapter().getCount() == 1);

        addParticipant(action, 0);
        SelectCustomerFragmentActivity picker = host.top(SelectCustomerFragmentActivity.class);
        ListView customers = listOf(picker, R.id.list_view);
        waitUntil("the customers to invite", () -> customers.getAdapter() != null && customers.getAdapter().getCount() > 0);
        tapRowWith(customers, "Apteka Słoneczna");
        host.settle();

        host.top(ContractActionActivity.class);
        waitUntil("the upload", () -> !server.getStore().find("DefaultScope.ContractParticipant", "MainCustomerGuid", CUSTOMER_SLONECZNA).isEmpty());
        waitUntil("the new participant in the list", () -> participants.getAdapter().getCount() == 2);
        List<ContractParticipant> saved = new ContractParticipantDAO().getContractParticipantsWithItemList(ACTION_GUID, "mainCustomerGuid = '" + CUSTOMER_SLONECZNA + "'");
        assertEquals(1, saved.size());
        JsonObject uploaded = server.getStore().get("DefaultScope.ContractParticipant", saved.get(0).getGuid());
        assertEquals("5250001002", uploaded.get("NIP").getAsString());
        assertTrue(pageTexts(action).toString(), pageTexts(action).toString().contains("Apteka Słoneczna"));
    }
}
