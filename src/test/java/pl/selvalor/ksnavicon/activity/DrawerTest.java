/*
 * Drives the menu's drawer after an online login and the first sync. Settings shows the logged-in
 * user, the sync entry moves the last download date forward, and the notifications entry shows a
 * badge for the seed's unread alerts and opens them. Each step opens the drawer again through
 * openDrawer. It then lets host.settle or waitUntil run the screen change or background work
 * before asserting.
 */
package pl.selvalor.ksnavicon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;

/** The navigation drawer every screen carries (NaviconCommonActivity), used from the menu. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestBase {

    @Test
    public void drawerOpensSettingsRunsASyncAndShowsTheUnreadNotifications() throws Exception {
        MenuActivity menu = openMenuOnline();
        NaviconPreferences prefs = NaviconApplication.getInstance().getPreferences();

        openDrawer(menu).findViewById(R.id.settings_layout).performClick();
        host.settle();
        SettingsActivity settings = host.top(SettingsActivity.class);
        TextView login = settings.findViewById(R.id.login).findViewById(R.id.valueTextView);
        assertEquals("jan.kowalski", login.getText().toString());
        host.back();
        host.top(MenuActivity.class);

        Date before = prefs.getLastDownloadDate();
        openDrawer(menu).findViewById(R.id.sync_layout).performClick();
        // The sync counts as done only when the download date has moved past the value read before
        // the tap and isSync is false. Checking isSync alone could pass before the sync has even
        // started.
        waitUntil("the drawer's sync", () -> prefs.getLastDownloadDate().after(before) && !syncRunning());

        // the seed holds two unread alerts for this user's position
        View badge = menu.findViewById(R.id.icon_layout);
        assertEquals(View.VISIBLE, badge.getVisibility());
        TextView count = menu.findViewById(R.id.notifications_layout).findViewById(R.id.image_text);
        assertEquals("2", count.getText().toString());

        openDrawer(menu).findViewById(R.id.notifications_layout).performClick();
        host.settle();
        NotificationsListActivity list = host.top(NotificationsListActivity.class);
        ListView rows = list.findViewById(R.id.swipeListView);
        // The list's rows are polled through waitUntil rather than read once right after settle.
        waitUntil("the notifications", () -> rows.getAdapter().getCount() == 2);
    }

    private DrawerLayout openDrawer(MenuActivity menu) {
        DrawerLayout drawer = menu.findViewById(R.id.drawer_layout);
        // First runs main-thread work queued for up to one second. The drawer then opens without
        // animation (false), so isDrawerOpen holds at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.openDrawer(Gravity.LEFT, false);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        return drawer;
    }
}
