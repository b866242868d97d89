package pl.selvalor.ksnaviconfiles.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksnavicon.AppHost;
import pl.selvalor.ksnavicon.OnlineTestBase;
import pl.selvalor.ksnavicon.activity.MenuActivity;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconfiles.R;

/** The customer's category list downloads the customer's categories from the company server. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCategoriesDownloadTest extends OnlineTestBase {

    private static final String PHARMACY_GUID = "18B94980-E6CA-543A-83F3-4B09F4555082";
    private static final String CATEGORY_A_GUID = "9301CF97-D10A-5135-9955-5C1160C79904";
    private static final String CATEGORY_B_GUID = "DB9DEC03-19B9-573B-8545-B2AF0241491C";

    @Test
    public void downloadOnTheCategoryListReplacesTheCustomersCategoriesWithTheServers() throws Exception {
        pointAtServer();
        MenuActivity menu = logInFromTheStart("jan.kowalski", "Lipa#2026");
        // the company re-categorises the pharmacy: A becomes B
        JsonObject category = server.getStore().get("DefaultScope.ObjectDictionaryData", CATEGORY_A_GUID);
        // The old record is deleted and its copy is stored under a new Guid with B as its
        // dictionary entry. The server then holds only the B link, while the phone still has A
        // from login.
        server.getStore().delete("DefaultScope.ObjectDictionaryData", CATEGORY_A_GUID);
        category.addProperty("Guid", "0D0D0D0D-0000-0000-0000-000000000001");
        category.addProperty("DictionaryDataGuid", CATEGORY_B_GUID);
        server.getStore().put(category);

        NaviconActivityManager.getInstance().showCustomerRelationsListActivity(menu,
                CustomerRelationListActivity.ListType.LIST_TYPE_CATEGORIES, PHARMACY_GUID, "Apteka Pod Lipami");
        host.settle();
        CustomerRelationListActivity list = host.top(CustomerRelationListActivity.class);
        // firstRow returns the row's separate texts and contains compares whole strings. This
        // waits for a text that is exactly "A", not one that merely includes the letter.
        waitUntil("the stored category", () -> firstRow(list).contains("A"));

        shadowOf(list).clickMenuItem(1);
        waitUntil("the server's category", () -> firstRow(list).contains("B"));
        assertTrue(firstRow(list).contains("Kategoria apteki"));
        // A must be gone entirely, not just joined by B.
        assertTrue(!firstRow(list).contains("A"));
    }

    /**
     * Yields an empty list while the adapter is missing or has no rows, so the polls above keep
     * waiting instead of throwing.
     */
    private static List<String> firstRow(CustomerRelationListActivity list) {
        List<String> texts = new ArrayList<>();
        ListView view = list.findViewById(R.id.list_view);
        if (view.getAdapter() != null && view.getAdapter().getCount() > 0)
            AppHost.collectTexts(view.getAdapter().getView(0, null, view), texts);
        return texts;
    }
}
