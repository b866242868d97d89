package pl.selvalor.ksnaviconfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pl.selvalor.ksnaviconfiles.activity.CustomerListActivity;

/** A group's members, opened the way ActivityManager.showCompositionOfGroup opens them. */
public class GroupMembersTest extends FilesJobTestBase {

    @Test
    public void groupOpensItsMembers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerListActivity.class)
                .putExtra("customerGroupName", FilesData.GROUP_NAME)
                .putExtra("customerGroupGuid", FilesData.GROUP);
        CustomerListActivity members = start(CustomerListActivity.class, intent);

        ListView list = members.findViewById(R.id.list_view);
        waitUntil("the group's members", () -> list.getAdapter().getCount() > 0);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(rows(list).get(0).startsWith(FilesData.CUSTOMER_A_NAME));
        assertEquals(FilesData.GROUP_NAME, members.getSupportActionBar().getSubtitle());
    }
}
