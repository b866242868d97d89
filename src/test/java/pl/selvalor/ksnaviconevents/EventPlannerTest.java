/*
 * Tests the planner page of the events hub, a `WeekView` on pager page 2. The planner is checked
 * through what it draws: `drawnTexts` renders the view onto a recording `Canvas` and maps each
 * drawn string to its position, and `tap` sends a touch at such a point. One test seeds visits for
 * today and tomorrow, checks that only today's visit is drawn, and checks that tapping its title
 * starts the details screen with its GUID. The other test copies the day's plan to a date three
 * days ahead through a menu item and its date picker. It then reads the copies back from the DAO
 * and checks that the planner scrolled to that date.
 */
package pl.selvalor.ksnaviconevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.viewpager.widget.ViewPager;

import com.alamkanak.weekview.WeekView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.dao.EventDAO;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconevents.activity.EventDetailsActivity;
import pl.selvalor.ksnaviconevents.activity.EventsActivity;

public class EventPlannerTest extends EventsTestBase {

    /**
     * Set by `openPlanner`; the tests read it to get the hub's shadow.
     */
    private EventsActivity activity;

    /** Where the planner drew each text (what a user sees on the day view). */
    private static Map<String, PointF> drawnTexts(View view) {
        Map<String, PointF> texts = new HashMap<>();
        // The bitmap takes the view's size, and `Bitmap.createBitmap` throws when the width or
        // height is zero, so the view must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only the `String` overload of `drawText` is recorded; a text drawn twice keeps
                // its last position.
                texts.put(text, new PointF(x, y));
            }
        };
        view.draw(canvas);
        return texts;
    }

    private WeekView<?> openPlanner() {
        activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Page 2 of the hub's pager holds the week view.
        pager.setCurrentItem(2);
        WeekView<?> weekView = activity.findViewById(R.id.weekView);
        assertNotNull(weekView);
        return weekView;
    }

    private static void tap(View view, PointF at) {
        // A down and an up at the same point 50 ms apart, with meta state 0, make a single tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }

    /**
     * Returns the first view of the type in depth-first pre-order, counting the root itself, or
     * null when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void plannerShowsTheChosenDaysVisitsAndATapOpensOne() {
        // Uses the current hour, raised to 1 when it is 0; for example, a run at 00:15 seeds both
        // visits at 01:00.
        int hour = Math.max(1, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        String today = data.visit(data.customer, "Wizyta dziś", EventsTestData.at(0, hour, 0), data.planned);
        data.visit(data.customer, "Wizyta jutro", EventsTestData.at(1, hour, 0), data.planned);

        WeekView<?> weekView = openPlanner();
        // Redraws until the title appears, because the visits may arrive after the first frame.
        EventsTestData.waitFor(() -> drawnTexts(weekView).containsKey("Wizyta dziś"));
        Map<String, PointF> texts = drawnTexts(weekView);
        assertTrue(texts.keySet().toString(), texts.containsKey("Wizyta dziś"));
        assertTrue(texts.containsKey("Apteka Pod Lipami Sp. z o.o."));
        assertFalse(texts.containsKey("Wizyta jutro"));

        PointF title = texts.get("Wizyta dziś");
        // The recorded y is the text baseline, so stepping 2 px right and 2 px up puts the tap on
        // the drawn title.
        tap(weekView, new PointF(title.x + 2, title.y - 2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(today, started.getStringExtra("eventGuid"));
    }

    @Test
    public void copyingADaysPlanPutsItsVisitsOnTheChosenDate() {
        data.visit(data.customer, "Wizyta A", EventsTestData.at(0, 9, 30), data.planned);
        data.visit(data.otherCustomer, "Wizyta B", EventsTestData.at(0, 13, 0), data.completed);
        WeekView<?> weekView = openPlanner();

        // After this menu item, the newest dialog is taken as the date picker.
        shadowOf(activity).clickMenuItem(567);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar target = Calendar.getInstance();
        // `Calendar.add` rolls over month ends; for example, day 30 of a 31-day month plus 3
        // becomes day 2 of the next month.
        target.add(Calendar.DAY_OF_MONTH, 3);
        find(picker.getWindow().getDecorView(), DatePicker.class)
                .updateDate(target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Reads back every event between the start and the end of the target day.
        List<Event> copies = new EventDAO().getEventsForDates(DateTimeHelper.startOfDay(target.getTime()),
                DateTimeHelper.endOfDay(target.getTime()), null);
        List<String> times = new ArrayList<>();
        for (Event copy : copies) {
            // Characters 11 to 15 of the formatted start are the hour and minute the assertion
            // expects, for example 09:30.
            times.add(copy.getSubject() + " " + DateTimeHelper.parseDateTimeToString(copy.getDateTimeFrom()).substring(11, 16)
                    + " " + copy.getStatus().getDictionaryEntryCode());
        }
        // `containsAll` tolerates other events on that day; the seeded completed visit must come
        // back as "planned".
        assertTrue(times.toString(), times.containsAll(List.of("Wizyta A 09:30 planned", "Wizyta B 13:00 planned")));
        EventsTestData.waitFor(() -> drawnTexts(weekView).containsKey("Wizyta A"));
        // After the copy, the planner's first visible day must have the target's day of month.
        assertEquals(target.get(Calendar.DAY_OF_MONTH), weekView.getFirstVisibleDate().get(Calendar.DAY_OF_MONTH));
    }
}
