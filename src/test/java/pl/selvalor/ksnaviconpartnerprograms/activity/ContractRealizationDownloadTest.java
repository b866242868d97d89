/*
 * Opens the realization list of a contract action and taps the refresh button of its one
 * participant row, checking that the server's realization comes down. Before that, the server's
 * target item gets a realized value of 80, and a child target with a realization target but no
 * item rows is inserted locally. The assertions require the new value, a single item row and the
 * removal of that child realization target.
 */
package pl.selvalor.ksnaviconpartnerprograms.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.selvalor.ksnavicon.OnlineTestBase;
import pl.selvalor.ksnavicon.activity.MenuActivity;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconpartnerprograms.R;

/** The realization list of a contract action fetches a participant's realization from the company server. */
@RunWith(RobolectricTestRunner.class)
public class ContractRealizationDownloadTest extends OnlineTestBase {

    private static final String ACTION_GUID = "98D0C51B-94F7-5F3F-9A72-DD1E964E6C9A";
    private static final String TARGET_ITEM_GUID = "FA98A987-84AD-5FD3-BE92-B397B75B2F6A";
    private static final String REALIZATION_GUID = "D4F93A74-9EA6-5036-940F-6B95D14CD7CA";

    @Test
    public void refreshOfAParticipantsRowBringsTheServersRealization() throws Exception {
        pointAtServer();
        MenuActivity menu = logInFromTheStart("jan.kowalski", "Lipa#2026");
        // The server record is changed after login, so only the refresh, not the first sync, can
        // bring the value 80.
        JsonObject item = server.getStore().get("DefaultScope.ContractRealizationTargetItem", TARGET_ITEM_GUID);
        item.addProperty("RealizedValue", 80.0);
        server.getStore().put(item);
        // a child target from an earlier download that has no item rows
        SQLiteDatabase db = NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();
        // The child target hangs under a parent target guid with the action's header guid, and its
        // realization target CHILD-RT belongs to REALIZATION_GUID, so it is local data of the
        // realization being downloaded.
        db.execSQL("INSERT INTO NVCContractTarget (guid, contractHeaderGuid, parentGuid, targetName) VALUES ('CHILD-T', ?, '9AB65056-C8C9-5000-951D-6BCC873500D4', 'Child')", new Object[]{ACTION_GUID});
        db.execSQL("INSERT INTO NVCContractRealizationTarget (guid, contractRealizationGuid, contractTargetGuid) VALUES ('CHILD-RT', ?, 'CHILD-T')", new Object[]{REALIZATION_GUID});

        // The list screen is started directly with the action's guid as an extra, without going
        // through the hub.
        menu.startActivity(new Intent(menu, ContractRealizationListActivity.class).putExtra("contractHeaderGuid", ACTION_GUID));
        host.settle();
        ContractRealizationListActivity list = host.top(ContractRealizationListActivity.class);
        ListView rows = list.findViewById(R.id.list_view);
        waitUntil("the participant's row", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

        // The row is built from the adapter instead of taken from the laid-out list, so its button
        // exists even before layout.
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.refresh_image_button).performClick();
        waitUntil("the realization", () -> count("NVCContractRealizationTargetItem WHERE guid = '" + TARGET_ITEM_GUID + "' AND realizedValue = 80") == 1);
        // After the download only the server's single item row is left locally.
        assertEquals(1, count("NVCContractRealizationTargetItem"));
        // The locally inserted child realization target must be gone after the refresh.
        assertEquals(0, count("NVCContractRealizationTarget WHERE guid = 'CHILD-RT'"));
    }
}
