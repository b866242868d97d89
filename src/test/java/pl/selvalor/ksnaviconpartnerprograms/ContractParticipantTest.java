package pl.selvalor.ksnaviconpartnerprograms;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.selvalor.ksnaviconpartnerprograms.activity.ContractActionActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractParticipantActivity;

@RunWith(RobolectricTestRunner.class)
public class ContractParticipantTest extends PartnerJobTestBase {

    @Test
    public void participantDetailsOpenFromTheParticipantsTab() throws Exception {
        ContractActionActivity action = openParticipantsTab(store -> { });
        ListView participants = listOf(action, R.id.swipeListView);
        waitUntil("the participant", () -> participants.getAdapter().getCount() == 1);
        participants.performItemClick(participants.getChildAt(0), 0, 0);
        host.settle();

        ContractParticipantActivity details = host.top(ContractParticipantActivity.class);
        assertEquals("Apteka Pod Lipami", String.valueOf(details.getSupportActionBar().getSubtitle()));
        assertEquals("[Status, Deklaracja, Nazwa, Apteka Pod Lipami, NIP, 5250001001, Adres, Lipowa 1 00-001 Warszawa,"
                + " Telefon kontaktowy, Prośba o kontakt]", pageTexts(details).toString());
    }
}
