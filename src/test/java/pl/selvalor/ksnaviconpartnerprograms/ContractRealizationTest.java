package pl.selvalor.ksnaviconpartnerprograms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.selvalor.ksnaviconpartnerprograms.activity.ContractActionActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractRealizationDetailsFragmentActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractRealizationListActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.PartnerProgramFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ContractRealizationTest extends PartnerJobTestBase {

    @Test
    public void realizationListDetailsAndRecommendedOrderShowTheFigures() throws Exception {
        PartnerProgramFragmentActivity hub = openHub(store -> { });
        ListView actions = listOf(hub, R.id.listView);
        waitUntil("the contract action", () -> actions.getAdapter().getCount() == 1);
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        host.settle();
        shadowOf(host.top(ContractActionActivity.class)).clickMenuItem(1);
        host.settle();

        ContractRealizationListActivity realizations = host.top(ContractRealizationListActivity.class);
        ListView rows = realizations.findViewById(R.id.list_view);
        waitUntil("the participant's realization", () -> rows.getAdapter().getCount() == 1);
        List<String> row = texts(realizations);
        assertTrue(row.toString(), row.contains("Apteka Pod Lipami") && row.contains("5000.00 zł") && row.contains("150.00 zł"));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        host.settle();
        ContractRealizationDetailsFragmentActivity details = host.top(ContractRealizationDetailsFragmentActivity.class);
        waitUntil("the realization summary", () -> pageTexts(details).contains("Zakup witamin 0% (0 zł)"));
        List<String> summary = pageTexts(details);
        assertTrue(summary.toString(), summary.contains("150 zł") && summary.contains("5,000 zł"));

        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(2);
        host.settle();
        waitUntil("the recommended order", () -> pageTexts(details).contains("Witamina C 1000 mg, 30 tabl."));
        List<String> order = pageTexts(details);
        // the item of the main target with the wholesaler's stock, then the participant's pharmacy
        assertTrue(order.toString(), order.subList(order.indexOf("Witamina C 1000 mg, 30 tabl."), order.size()).contains("12")
                && order.contains("Apteka Pod Lipami") && order.contains("00-001 Warszawa, Lipowa"));
    }
}
