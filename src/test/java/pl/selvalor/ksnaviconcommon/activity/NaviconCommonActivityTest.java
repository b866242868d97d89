/*
 * NaviconCommonActivity is built directly under NaviconApplication, once with a user logged in and
 * once without. assertEntry checks each drawer entry's visibility, title and click listener. The
 * logged-in test also checks the unread badge and that back closes the drawer rather than
 * finishing the activity.
 */
package pl.selvalor.ksnaviconcommon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = NaviconApplication.class)
public class NaviconCommonActivityTest {

    @Test
    public void loggedUserSeesTheWholeDrawerWithTheUnreadBadgeAndTheActionBar() {
        NaviconApplication app = NaviconApplication.getInstance();
        // The login is held by the application singleton, which the activity reads when it builds
        // the drawer.
        app.doUserLogin("5D1F0C7E-0000-4000-8000-000000000001", "jkowalski", "haslo");
        // The badge must show this count as the text "3".
        app.setNotificationNumber(3);

        NaviconCommonActivity activity = Robolectric.buildActivity(NaviconCommonActivity.class).setup().get();

        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEntry(activity, R.id.settings_layout, R.string.settings);
        assertEntry(activity, R.id.turn_off_layout, R.string.turn_off);
        assertEntry(activity, R.id.sync_layout, R.string.sync);
        assertEntry(activity, R.id.notifications_layout, R.string.notifications);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_layout).getVisibility());
        assertEquals("3", ((TextView) activity.findViewById(R.id.image_text)).getText().toString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // Opened without animation, so the drawer is open at once.
        drawer.openDrawer(Gravity.LEFT, false);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // With the drawer open, back should only close it.
        activity.onBackPressed();
        // no frames are drawn here, so the closing slide is stepped by hand
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(Gravity.LEFT); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // The back press was used by the drawer, so the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutLoginTheDrawerHidesSyncAndNotifications() {
        // Robolectric gives each test a fresh application, so no user is logged here.
        NaviconCommonActivity activity = Robolectric.buildActivity(NaviconCommonActivity.class).setup().get();

        assertEntry(activity, R.id.settings_layout, R.string.settings);
        assertEntry(activity, R.id.turn_off_layout, R.string.turn_off);
        assertEquals(View.GONE, activity.findViewById(R.id.sync_layout).getVisibility());
        // Each hidden entry's separator is hidden with it.
        assertEquals(View.GONE, activity.findViewById(R.id.sync_drawer_separator).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notifications_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.notifications_drawer_separator).getVisibility());
    }

    private static void assertEntry(NaviconCommonActivity activity, int layoutId, int titleId) {
        View entry = activity.findViewById(layoutId);
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(activity.getString(titleId),
                ((TextView) entry.findViewById(R.id.titleTextView)).getText().toString());
        // A visible entry must also have a click listener.
        assertTrue(entry.hasOnClickListeners());
    }
}
