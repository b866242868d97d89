/*
 * Opens the partner programs hub over a data store changed before the start, then enters its only
 * contract action. It checks the subtitle, then unrolls the target and checks its description,
 * items and discount line. It then moves to the participants tab. Last, it builds a new activity
 * from the same intent, passes it through a simulated process death, and checks that it loads the
 * target again. The added threshold is a child of the existing target and must show only as a
 * discount line, never under its own name.
 */
package pl.selvalor.ksnaviconpartnerprograms;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.selvalor.ksnavicon.AppHost;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractActionActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.PartnerProgramFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ContractActionTest extends PartnerProgramsTestBase {

    @Test
    public void contractActionOpensWithTargetsItemsAndParticipants() throws Exception {
        // a threshold of the target: 5% from 50 packages
        PartnerProgramFragmentActivity hub = openHub(store -> {
            // A copy of the target record under a new guid, with ParentGuid pointing back at that
            // target so that the threshold hangs under it.
            JsonObject threshold = copy(store, "DefaultScope.ContractTarget", "9AB65056-C8C9-5000-951D-6BCC873500D4",
                    "1F2E3D4C-5B6A-5978-8695-A4B3C2D1E0F1", "ParentGuid", "9AB65056-C8C9-5000-951D-6BCC873500D4", "TargetName", "Próg 5%");
            threshold.addProperty("TargetType", 3);
            // The 5 and the 50 here are what the discount line renders as "5% (od 50 szt.)".
            threshold.addProperty("DiscountOfTargetRealizationValue", 5.0);
            threshold.addProperty("Value", 50.0);
            store.put(threshold);
        });
        ListView actions = listOf(hub, R.id.listView);
        waitUntil("the contract action", () -> actions.getAdapter().getCount() == 1);
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        // settle runs the started activity so that top() returns it.
        host.settle();

        ContractActionActivity action = host.top(ContractActionActivity.class);
        assertTrue(String.valueOf(action.getSupportActionBar().getSubtitle()).equals("Akcja zimowa"));
        ListView targets = listOf(action, R.id.listView);
        waitUntil("the target", () -> pageTexts(action).contains("Zakup witamin"));
        // Tapping the target row unrolls it; its items appear only afterwards, hence the wait.
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        waitUntil("the unrolled target", () -> pageTexts(action).contains("Witamina C 1000 mg, 30 tabl."));
        List<String> details = pageTexts(action);
        // The threshold's own name must be absent, because it shows only through the discount
        // line.
        assertTrue(details.toString(), details.contains("Opis") && details.contains("Zakup min. 100 op.") && details.contains("Rabat")
                && details.contains("5% (od 50 szt.)") && !details.contains("Próg 5%"));

        ((ViewPager) action.findViewById(R.id.viewPager)).setCurrentItem(1);
        host.settle();
        waitUntil("the participant", () -> pageTexts(action).contains("Apteka Pod Lipami"));

        // brought back after the system ended the app's process, the screen shows the action again
        ContractActionActivity restored = AppHost.restoredAfterProcessDeath(Robolectric.buildActivity(ContractActionActivity.class, action.getIntent()).setup());
        waitUntil("the target after the restore", () -> pageTexts(restored).contains("Zakup witamin"));
    }
}
