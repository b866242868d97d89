/*
 * Each test opens the notifications list through openList, which logs in online, uses the drawer
 * entry and waits for two unread alerts. The tests then search, filter, swipe a row, read all or
 * open the details. Results are checked against the list adapter's rows, AlertDAO and the
 * notification count in the preferences. Recursive helpers find list views inside dialogs and
 * clickable texts inside swiped rows by walking the view tree.
 */
package pl.selvalor.ksnavicon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksnavicon.AppHost;
import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.AlertDAO;
import pl.selvalor.ksnaviconcommon.list.ChooseFilterActivity;
import pl.selvalor.ksnaviconcommon.model.Alert;

/** The notifications list and details, reached from the drawer after a login and the first sync. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsListActivityTest extends AppTestBase {

    /**
     * GUID of the synced alert whose details topic is "Nowa oferta" and which is the only match
     * for the search "oferta".
     */
    private static final String OFFER_ALERT = "DAEE1F66-EE6C-59B0-8100-ACFC9CA93717";

    @Test
    public void typedSearchAndAFilterNarrowTheList() throws Exception {
        NotificationsListActivity list = openList();

        // The first options-menu item brings up the search field that is typed into next.
        shadowOf(list).clickMenuItem(0);
        host.settle();
        EditText search = list.findViewById(R.id.search_text);
        type(search, "oferta");
        // Advances the main looper by three seconds of simulated time, so work posted with a delay
        // runs before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Of the two unread alerts, only the offer alert matches "oferta".
        waitUntil("the search result", () -> rowCount(list) == 1);
        assertEquals(OFFER_ALERT, alertAt(list, 0).getGuid());

        // status filter: read alerts only (none is read yet)
        list.findViewById(R.id.filter_button).performClick();
        host.settle();
        ChooseFilterActivity filters = host.top(ChooseFilterActivity.class);
        // the priority filter offers the synced priorities
        ListView filterRows = (ListView) ((ViewGroup) filters.findViewById(R.id.content_frame)).getChildAt(0);
        // Position 2 of the filters list is the priority filter. The click passes no view and uses
        // the position as its id.
        filterRows.performItemClick(null, 2, 2);
        AlertDialog priorities = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list has no id to look up, so it is found by walking the dialog's decor
        // view.
        ListView priorityRows = findListView(priorities.getWindow().getDecorView());
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < priorityRows.getAdapter().getCount(); i++)
            AppHost.collectTexts(priorityRows.getAdapter().getView(i, null, priorityRows), offered);
        // The message is the collected texts, so a failure shows what was offered.
        assertTrue(offered.toString(), offered.contains("NOR"));
        // Cancelling closes the priority dialog without choosing, leaving the status filter to be
        // set next.
        priorities.cancel();
        // Filter 1, value 1 is the read-only status. No alert is read yet, so the list must become
        // empty.
        chooseFilterValue(filters, 1, 1);
        waitUntil("the filtered list", () -> rowCount(list) == 0);
    }

    /** On the filters screen: the filter's row, the value's row in its dialog, OK, then apply. */
    private void chooseFilterValue(ChooseFilterActivity filters, int filter, int value) {
        // The first child of content_frame is the list of filter rows.
        ListView filterRows = (ListView) ((ViewGroup) filters.findViewById(R.id.content_frame)).getChildAt(0);
        filterRows.performItemClick(null, filter, filter);
        AlertDialog values = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView valueRows = findListView(values.getWindow().getDecorView());
        valueRows.performItemClick(null, value, value);
        // The value only takes effect once the dialog's OK is pressed.
        values.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second options-menu item applies the filters and returns to the list, which is then
        // required on top.
        shadowOf(filters).clickMenuItem(1);
        host.settle();
        host.top(NotificationsListActivity.class);
    }

    @Test
    public void todayFilterListsTheAlertOfToday() throws Exception {
        NotificationsListActivity list = openList();
        // the seed has no alert dated today
        Alert today = new Alert();
        // A fixed GUID that does not occur among the synced alerts.
        today.setGuid("7D3C1B52-2F0E-4A8B-9C61-0E5F7A9B3D24");
        today.setActive(true);
        today.setSubject("Dzisiejsza wiadomość");
        today.setMessage("Spotkanie o 15.");
        today.setAlertDate(new Date());
        // The alert is inserted after the list is open, so it can only appear once applying the
        // filter reloads from the database.
        new AlertDAO().insertObject(today);

        list.findViewById(R.id.filter_button).performClick();
        host.settle();
        // Filter 0, value 0 is today's filter. One remaining row means only the inserted alert
        // passes it.
        chooseFilterValue(host.top(ChooseFilterActivity.class), 0, 0);
        waitUntil("today's alert only", () -> rowCount(list) == 1);
        assertEquals(today.getGuid(), alertAt(list, 0).getGuid());
    }

    @Test
    public void swipeMarksOneAlertRead() throws Exception {
        NotificationsListActivity list = openList();

        ListView rows = list.findViewById(R.id.swipeListView);
        // The first visible row, which is then swiped.
        View row = rows.getChildAt(0);
        swipeLeft(rows, row);
        // The swipe reveals the row's actions; the one whose text is the read status is clicked.
        clickViewWithText(row, list.getString(R.string.notification_status_read));

        waitUntil("the list without the read alert", () -> rowCount(list) == 1);
        // One of the two alerts stays unread in the table.
        assertEquals(1, new AlertDAO().getNumberOfUnreadAlert());
        // The stored notification count follows the unread count down to 1.
        assertEquals(1, NaviconApplication.getInstance().getPreferences().getNotificationNumber());
    }

    @Test
    public void readAllMarksEveryListedAlertRead() throws Exception {
        NotificationsListActivity list = openList();
        // A snapshot taken before reading all, to compare fields the list does not display.
        List<Alert> synced = new AlertDAO().getAllAlerts();
        // The sender name must be present after the sync, or the comparison below would only
        // compare nulls.
        assertNotNull(synced.get(0).getSenderName());

        // The second options-menu item asks for confirmation before marking everything read.
        shadowOf(list).clickMenuItem(1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitUntil("an empty list of new alerts", () -> rowCount(list) == 0);
        assertEquals(0, new AlertDAO().getNumberOfUnreadAlert());
        assertEquals(0, NaviconApplication.getInstance().getPreferences().getNotificationNumber());
        // each stored alert keeps what the list did not load
        for (Alert alert : synced) {
            Alert read = new AlertDAO().getAlertByGuid(alert.getGuid());
            // Reading all sets a read date on every stored alert.
            assertNotNull(read.getAlertReadDate());
            assertEquals(alert.getSenderName(), read.getSenderName());
            assertEquals(alert.getTypeGuid(), read.getTypeGuid());
            assertEquals(alert.getAlertDate(), read.getAlertDate());
            assertEquals(alert.getCreatedAt(), read.getCreatedAt());
        }
    }

    @Test
    public void detailsSaveTheReadState() throws Exception {
        NotificationsListActivity list = openList();
        // The offer alert is either of the two rows. If it is not at position 0, it is taken to be
        // at 1.
        int position = alertAt(list, 0).getGuid().equals(OFFER_ALERT) ? 0 : 1;

        ListView rows = list.findViewById(R.id.swipeListView);
        // The child index is used as the position, which holds while the first row is at the top
        // of the list.
        rows.performItemClick(rows.getChildAt(position), position, position);
        host.settle();
        NotificationDetailsActivity details = host.top(NotificationDetailsActivity.class);
        TextView topic = details.findViewById(R.id.topic).findViewById(R.id.valueTextView);
        assertEquals("Nowa oferta", topic.getText().toString());
        // Opening the details alone does not mark the alert read.
        assertNull(new AlertDAO().getAlertByGuid(OFFER_ALERT).getAlertReadDate());

        tap(details.findViewById(R.id.readed).findViewById(R.id.switchView));
        // The read date is expected only after going back, following the switch tap.
        host.back();

        host.top(NotificationsListActivity.class);
        assertNotNull(new AlertDAO().getAlertByGuid(OFFER_ALERT).getAlertReadDate());
        waitUntil("the list without the read alert", () -> rowCount(list) == 1);
        // The count in the preferences drops to the single alert still unread.
        assertEquals(1, NaviconApplication.getInstance().getPreferences().getNotificationNumber());
    }

    private NotificationsListActivity openList() throws Exception {
        MenuActivity menu = openMenuOnline();
        menu.findViewById(R.id.notifications_layout).performClick();
        host.settle();
        NotificationsListActivity list = host.top(NotificationsListActivity.class);
        // Every test starts from these two unread alerts.
        waitUntil("the two new alerts", () -> rowCount(list) == 2);
        return list;
    }

    private static int rowCount(NotificationsListActivity list) {
        // Counts the adapter's items, including rows not laid out on screen.
        return ((ListView) list.findViewById(R.id.swipeListView)).getAdapter().getCount();
    }

    private static Alert alertAt(NotificationsListActivity list, int position) {
        return (Alert) ((ListView) list.findViewById(R.id.swipeListView)).getAdapter().getItem(position);
    }

    /**
     * Searches depth-first and returns the first ListView in child order, or null if there is
     * none. Callers use the result without a null check.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A finger moving right to left over the row, two thirds of the list's width. */
    private static void swipeLeft(ListView list, View row) {
        // The touch runs along the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f;
        // For example, with a width of 1000 the finger starts at 900 and ends at 200.
        float from = list.getWidth() * 0.9f;
        float to = list.getWidth() * 0.2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten MOVE events, each 10 ms apart and a tenth of the distance further. With a width of
        // 1000 that is 70 px left per step.
        for (int step = 1; step <= 10; step++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10f, y, 0));
        // UP comes 120 ms after DOWN, after the last MOVE. Every event shares the same down time
        // t.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
    }

    private static void clickViewWithText(View root, String text) {
        View found = findClickable(root, text);
        assertNotNull("no button " + text, found);
        // performClick returns true only when a click listener handled the click.
        assertTrue(found.performClick());
    }

    private static View findClickable(View view, String text) {
        // Only a TextView, or a subclass such as a button, with a click listener and exactly this
        // text matches. The search is depth-first.
        if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findClickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
