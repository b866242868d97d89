/*
 * Checks the contract realization screens against figures set in the data store before the start.
 * The first test raises the months, the target's sale value and the realized values, and adds a
 * second participant with its own item, realization and realization target. It then walks from the
 * hub through the contract action to the realization list and its details, checking the bar
 * weights, the summary, the contracted goods and the recommended order. The second test changes
 * the target's type, then opens both realization screens directly by intent extra. It unfolds rows
 * until the item row shows what was realized.
 */
package pl.selvalor.ksnaviconpartnerprograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import pl.selvalor.ksnavicon.activity.MenuActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractActionActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractRealizationDetailsForPharmacyActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractRealizationDetailsFragmentActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.ContractRealizationListActivity;
import pl.selvalor.ksnaviconpartnerprograms.activity.PartnerProgramFragmentActivity;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowContractRealizationObject;

@RunWith(RobolectricTestRunner.class)
public class ContractRealizationTest extends PartnerProgramsTestBase {

    /**
     * Guid of the copied participant, reused below for its item, realization and realization
     * target.
     */
    static final String SECOND_PARTICIPANT = "2B3C4D5E-6F70-5182-93A4-B5C6D7E8F901";

    @Test
    public void realizationListDetailsAndRecommendedOrderShowTheFigures() throws Exception {
        // the pharmacy sold 1 package of the contract's item and the wholesaler has none in stock;
        // 8 months in the contract at 2,450 zł a month, 4,961.25 zł realized
        PartnerProgramFragmentActivity hub = openHub(store -> {
            JsonObject sold = store.get("DefaultScope.ContractRealizationTargetItem", "FA98A987-84AD-5FD3-BE92-B397B75B2F6A").deepCopy();
            // These values feed the recommended order's sales column "1" and stock column "0".
            sold.addProperty("RealizedValue", 1.0);
            sold.addProperty("StateAmount", 0);
            store.put(sold);
            JsonObject months = store.get("DefaultScope.ContractParticipantItem", "A91BFDAF-BD17-5CAC-B957-2950BC804CC0");
            // The 8 months multiply the monthly sale value (8 × 2,450 = 19,600 zł) and the sale
            // amount (8 × 100 = 800). They are also the longest participation, which fixes the
            // bar's full weight.
            months.addProperty("MonthsOfParticipationInContractCount", 8);
            store.put(months);
            JsonObject target = store.get("DefaultScope.ContractTarget", "9AB65056-C8C9-5000-951D-6BCC873500D4");
            target.addProperty("SaleMoneyValue", 2450.0);
            store.put(target);
            JsonObject realized = store.get("DefaultScope.ContractRealizationTarget", "79887281-F597-5615-A89F-ADBFB2D72D30");
            // 4,961.25 / 19,600 ≈ 0.253, shown as 25 %, and 4,961.25 / 800 = 6.2, shown as 620%.
            realized.addProperty("RealizedValue", 4961.25);
            store.put(realized);
            // a second participant, Apteka Słoneczna, 4 months in the contract
            store.put(copy(store, "DefaultScope.ContractParticipant", PARTICIPANT_GUID, SECOND_PARTICIPANT,
                    "Name", "Apteka Słoneczna", "MainCustomerGuid", CUSTOMER_SLONECZNA));
            JsonObject item = copy(store, "DefaultScope.ContractParticipantItem", "A91BFDAF-BD17-5CAC-B957-2950BC804CC0",
                    "B91BFDAF-BD17-5CAC-B957-2950BC804CC0", "ContractParticipantGuid", SECOND_PARTICIPANT, "CustomerGuid", CUSTOMER_SLONECZNA);
            // 4 months, so this participant's bar weight is half of the 8.
            item.addProperty("MonthsOfParticipationInContractCount", 4);
            store.put(item);
            // Without its own realization and realization target, the second participant would not
            // give the list its second row.
            store.put(copy(store, "DefaultScope.ContractRealization", "D4F93A74-9EA6-5036-940F-6B95D14CD7CA",
                    "E4F93A74-9EA6-5036-940F-6B95D14CD7CA", "ContractParticipantGuid", SECOND_PARTICIPANT));
            store.put(copy(store, "DefaultScope.ContractRealizationTarget", "79887281-F597-5615-A89F-ADBFB2D72D30",
                    "89887281-F597-5615-A89F-ADBFB2D72D30", "ContractRealizationGuid", "E4F93A74-9EA6-5036-940F-6B95D14CD7CA"));
        });
        ListView actions = listOf(hub, R.id.listView);
        waitUntil("the contract action", () -> actions.getAdapter().getCount() == 1);
        actions.performItemClick(actions.getChildAt(0), 0, 0);
        host.settle();
        // Menu item 1 of the action leads to the realization list read below.
        shadowOf(host.top(ContractActionActivity.class)).clickMenuItem(1);
        host.settle();

        ContractRealizationListActivity realizations = host.top(ContractRealizationListActivity.class);
        ListView rows = realizations.findViewById(R.id.list_view);
        waitUntil("both participants' realizations", () -> rows.getAdapter().getCount() == 2);
        List<String> row = texts(realizations);
        assertTrue(row.toString(), row.contains("Apteka Pod Lipami") && row.contains("5000.00 zł") && row.contains("150.00 zł"));
        // the potential bar is each participant's share of the largest potential (8 against 4)
        for (int i = 0; i < 2; i++) {
            View line = rows.getAdapter().getView(i, null, rows);
            // The two weights split one bar: 8 and 0 for Pod Lipami, 4 and 4 for Słoneczna.
            float potential = ((LinearLayout.LayoutParams) line.findViewById(R.id.potential_empty_view).getLayoutParams()).weight;
            float rest = ((LinearLayout.LayoutParams) line.findViewById(R.id.potential_container2).getLayoutParams()).weight;
            assertEquals(8f, potential + rest, 0);
            // rows(rows).get(i) is the row at the same index as getView(i), so the expected weight
            // follows that row's name.
            assertEquals(rows(rows).get(i).contains("Apteka Słoneczna") ? 4f : 8f, potential, 0);
        }

        tapRowWith(rows, "Apteka Pod Lipami");
        host.settle();
        ContractRealizationDetailsFragmentActivity details = host.top(ContractRealizationDetailsFragmentActivity.class);
        waitUntil("the realization summary", () -> pageTexts(details).contains("Zakup witamin 25% (19600 zł)"));
        List<String> summary = pageTexts(details);
        assertTrue(summary.toString(), summary.contains("150 zł") && summary.contains("5,000 zł")
                && summary.contains("19,600 zł") && summary.contains("4,961.25 zł / 25 %"));
        // the main target's goal counted in pieces: 8 months times its sale amount of 100
        ListView targets = listOf(details, R.id.list_view);
        waitUntil("the contracted goods", () -> targets.getAdapter().getCount() == 1);
        assertEquals("[Zakontraktowane towary, 4961.25 szt. / 620%, 800 szt.]", rows(targets).get(0).toString());

        ((ViewPager) details.findViewById(R.id.viewPager)).setCurrentItem(2);
        host.settle();
        ListView order = listOf(details, R.id.list_view);
        waitUntil("the recommended order", () -> order.getAdapter().getCount() == 4);
        // main order, its item, the pharmacy's sub-order and its item (name, subname, recommended
        // amount, sales, stock): 7 days of 1 a day with no stock gives 7 and half again, 11
        List<List<String>> lines = rows(order);
        assertEquals("[Zamówienie sieciowe, Zamów]", lines.get(0).toString());
        assertEquals("[Apteka Pod Lipami, 00-001 Warszawa, Lipowa, Zamów]", lines.get(2).toString());
        // Rows 1 and 3 are the item under the main order and under the pharmacy's sub-order. Index
        // 2 is the recommended amount: 7 plus half of 7 is 10.5, shown as 11.
        for (int item : new int[]{1, 3}) {
            assertEquals("Witamina C 1000 mg, 30 tabl.", lines.get(item).get(0));
            assertEquals("11", lines.get(item).get(2));
            assertEquals("1", lines.get(item).get(3));
            assertEquals("0", lines.get(item).get(4));
        }
    }

    @Test
    public void bothRealizationViewsShowWhatTheItemsOfAnAdditionalTargetAndTheirGroupRealized() throws Exception {
        MenuActivity menu = openMenuOnline(store -> {
            JsonObject target = store.get("DefaultScope.ContractTarget", "9AB65056-C8C9-5000-951D-6BCC873500D4").deepCopy();
            // The target's type is changed before the menu opens, so both screens read the changed
            // record.
            target.addProperty("TargetType", 2);
            store.put(target);
        });
        menu.startActivity(new Intent(menu, ContractRealizationDetailsForPharmacyActivity.class)
                .putExtra("contractParticipantItemGuid", "A91BFDAF-BD17-5CAC-B957-2950BC804CC0"));
        host.settle();
        ContractRealizationDetailsForPharmacyActivity details = host.top(ContractRealizationDetailsForPharmacyActivity.class);
        ListView targets = details.findViewById(R.id.list_view);
        for (int shown = 1; shown <= 2; shown++) {
            // Copied into a fresh local because the waitUntil lambda can only capture an
            // effectively final variable.
            int rows = shown;
            waitUntil("the target's rows", () -> targets.getAdapter().getCount() == rows);
            // The last row is clicked each time: the first click unrolls the target and the second
            // unrolls the row it showed, which leaves three rows.
            targets.performItemClick(targets.getAdapter().getView(rows - 1, null, targets), rows - 1, 0);
            host.settle();
        }
        waitUntil("the item's row", () -> targets.getAdapter().getCount() == 3);
        // The third row is the item itself, with its realized value of 64 zł.
        assertEquals("[Witamina C 1000 mg, 30 tabl., tabletki 1000 mg op., 64 zł]", rows(targets).get(2).toString());
        assertTrue(rows(targets).get(1).toString(), rows(targets).get(1).contains("64 zł"));

        // the same target in the realization details that the realization list opens
        menu.startActivity(new Intent(menu, ContractRealizationDetailsFragmentActivity.class)
                .putExtra("contractParticipanGuid", PARTICIPANT_GUID));
        host.settle();
        // the screen downloads the participant's realization and then rebuilds its rows folded, so
        // the last row is opened again until the item shows
        ListView rows = listOf(host.top(ContractRealizationDetailsFragmentActivity.class), R.id.list_view);
        waitUntil("the item's row", () -> {
            int count = rows.getAdapter().getCount();
            // Clicks only while the last row is folded, so that the repeated polling does not fold
            // again a row it has just opened.
            if (count > 0 && count < 3 && !((RowContractRealizationObject) rows.getAdapter().getItem(count - 1)).isSelected())
                rows.performItemClick(null, count - 1, 0);
            return count == 3;
        });
        // Both the row above the item and the item row carry the same 64 zł here.
        assertTrue(rows(rows).toString(), rows(rows).get(1).contains("64 zł") && rows(rows).get(2).contains("64 zł"));
    }
}
