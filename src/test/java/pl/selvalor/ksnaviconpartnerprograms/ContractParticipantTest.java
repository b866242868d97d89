/*
 * Adds a second participant, a copy of the existing one with a new guid, name and main customer.
 * It then opens the participants tab of the contract action and checks that typed search words
 * narrow the list to one row, once by city and once by part of a name. Last, it opens the
 * remaining participant and compares the full list of texts on its details screen, labels and
 * values together, in layout order.
 */
package pl.selvalor.ksnaviconpartnerprograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.selvalor.ksnaviconpartnerprograms.activity.ContractActionActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractParticipantActivity;

@RunWith(RobolectricTestRunner.class)
public class ContractParticipantTest extends PartnerProgramsTestBase {

    @Test
    public void participantsTabNarrowsByTypedCityAndNameAndOpensDetails() throws Exception {
        // a second participant: Apteka Słoneczna in Piaseczno
        ContractActionActivity action = openParticipantsTab(store -> store.put(copy(store, "DefaultScope.ContractParticipant",
                PARTICIPANT_GUID, "2B3C4D5E-6F70-5182-93A4-B5C6D7E8F901", "Name", "Apteka Słoneczna", "MainCustomerGuid", CUSTOMER_SLONECZNA)));
        ListView participants = listOf(action, R.id.swipeListView);
        waitUntil("both participants", () -> participants.getAdapter().getCount() == 2);

        // typed words look in the participant's name and its customer's name and address
        shadowOf(action).clickMenuItem(0);
        // The search box exists only after menu item 0 has opened it.
        EditText search = action.findViewById(pl.selvalor.ksnaviconcommon.R.id.search_text);
        type(search, "Piaseczno");
        waitUntil("the participant in Piaseczno", () -> participants.getAdapter().getCount() == 1);
        assertTrue(pageTexts(action).toString(), pageTexts(action).contains("Apteka Słoneczna"));
        // Emptied first so that "Lipami" is searched on its own.
        search.setText("");
        type(search, "Lipami");
        // A count of 1 is not enough; the one row left must also be Apteka Pod Lipami.
        waitUntil("the participant named Pod Lipami", () -> participants.getAdapter().getCount() == 1
                && pageTexts(action).contains("Apteka Pod Lipami"));

        participants.performItemClick(participants.getChildAt(0), 0, 0);
        host.settle();

        ContractParticipantActivity details = host.top(ContractParticipantActivity.class);
        assertEquals("Apteka Pod Lipami", String.valueOf(details.getSupportActionBar().getSubtitle()));
        // Labels and values alternate in the order the screen lays them out.
        assertEquals("[Status, Deklaracja, Nazwa, Apteka Pod Lipami, NIP, 5250001001, Adres, Lipowa 1 00-001 Warszawa,"
                + " Telefon kontaktowy, Prośba o kontakt]", pageTexts(details).toString());
    }
}
