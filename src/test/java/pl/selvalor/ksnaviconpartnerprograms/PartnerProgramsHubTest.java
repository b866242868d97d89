/*
 * Opens the partner programmes hub with a second contract action cloned into the store, then
 * checks that the list shows both and that typing into the search field narrows it to one. The
 * clone is renamed, so only one action's name contains the typed text.
 */
package pl.selvalor.ksnaviconpartnerprograms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.selvalor.ksnaviconpartnerprograms.activity.PartnerProgramFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class PartnerProgramsHubTest extends PartnerProgramsTestBase {

    @Test
    public void hubListsContractActionsAndSearchNarrowsThem() throws Exception {
        PartnerProgramFragmentActivity hub = openHub(store -> store.put(copy(store, "DefaultScope.ContractHeader",
                ACTION_GUID, "0F1D2C3B-4A59-5687-9A0B-1C2D3E4F5A6B", "Name", "Akcja letnia")));
        ListView list = listOf(hub, R.id.listView);
        waitUntil("both contract actions", () -> list.getAdapter().getCount() == 2);

        // Clicks the menu item with id 123, after which the test types into the search_text field.
        shadowOf(hub).clickMenuItem(123);
        type((EditText) hub.findViewById(pl.selvalor.ksnaviconcommon.R.id.search_text), "zim");
        waitUntil("the search result", () -> list.getAdapter().getCount() == 1);
        // The single remaining row shows the action's name and its date range.
        assertEquals("[Akcja zimowa, od 2026-01-01 do 2099-12-31]", pageTexts(hub).toString());
    }
}
