/*
 * Starts the customer list screen directly, with a group's name and guid in the intent. It checks
 * that the screen lists that group's two members and shows the group name as the action bar
 * subtitle, and that a typed search narrows the list to one member.
 */
package pl.selvalor.ksnaviconfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import pl.selvalor.ksnaviconfiles.activity.CustomerListActivity;

/** A group's members, opened the way ActivityManager.showCompositionOfGroup opens them. */
public class GroupMembersTest extends FilesTestBase {

    private CustomerListActivity openMembers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerListActivity.class)
                .putExtra("customerGroupName", FilesData.GROUP_NAME)
                .putExtra("customerGroupGuid", FilesData.GROUP);
        return start(CustomerListActivity.class, intent);
    }

    @Test
    public void groupOpensItsMembers() {
        CustomerListActivity members = openMembers();

        ListView list = members.findViewById(R.id.list_view);
        // Waits for any row to appear, then requires exactly two rows, with customer A first.
        waitUntil("the group's members", () -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rows(list).get(0).startsWith(FilesData.CUSTOMER_A_NAME));
        assertEquals(FilesData.GROUP_NAME, members.getSupportActionBar().getSubtitle());
    }

    @Test
    public void aNameTypedAsItIsWrittenFindsTheGroupsMember() {
        CustomerListActivity members = openMembers();
        ListView list = members.findViewById(R.id.list_view);
        waitUntil("the group's members", () -> list.getAdapter().getCount() == 2);

        shadowOf(members).clickMenuItem(1);
        idle();
        ((EditText) members.findViewById(R.id.search_text)).setText("Słoneczna");
        // The term is typed with its Polish letters as written. Idling moves the main looper's
        // clock on by three seconds, so work posted with a delay of up to that long runs before
        // the polling wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        waitUntil("the one member of that name", () -> list.getAdapter().getCount() == 1);
        assertTrue(rows(list).get(0).startsWith(FilesData.CUSTOMER_B_NAME));
    }
}
