/*
 * Builds the group picker from an intent holding a subtitle, a CustomerGroupAction and a list with
 * one group guid, and passes it through AppHost's restore step. It then checks that a menu click
 * brings up the search bar while the single group row stays.
 */
package pl.selvalor.ksnaviconfiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import pl.selvalor.ksnavicon.AppHost;
import pl.selvalor.ksnaviconfiles.action.CustomerGroupAction;
import pl.selvalor.ksnaviconfiles.activity.pl.selvalor.ksnaviconfiles.activity.SelectGroupActivity;

/** The group picker a contract uses (ActivityManager.joinChainParticipantToContract). */
public class GroupPickerTest extends FilesTestBase {

    @Test
    public void searchInTheGroupPickerShowsTheSearchBar() {
        // The guids go in as an ArrayList<String> extra. Its one entry is the seed group, so the
        // picker is expected to list exactly one row.
        ArrayList<String> groups = new ArrayList<>();
        groups.add(FilesData.GROUP);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectGroupActivity.class)
                .putExtra("activitySubtitle", "Umowa")
                .putExtra("naviconAction", new CustomerGroupAction())
                .putExtra("customerGroupGuids", groups);
        // brought back after the system ended the app's process
        SelectGroupActivity picker = AppHost.restoredAfterProcessDeath(Robolectric.buildActivity(SelectGroupActivity.class, intent).setup());
        ListView list = picker.findViewById(R.id.list_view);
        waitUntil("the groups", () -> list.getAdapter().getCount() == 1);

        shadowOf(picker).clickMenuItem(123);

        // isShown needs the layout and every parent to be visible, so the wait ends only once the
        // bar is actually on screen. The count check after it shows that opening the search left
        // the one row in place.
        waitUntil("the search bar", () -> picker.findViewById(pl.selvalor.ksnaviconcommon.R.id.search_view_layout).isShown());
        assertEquals(1, list.getAdapter().getCount());
    }
}
