package pl.selvalor.ksnaviconorders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.ksnaviconfiles.FilesTestBase;
import pl.selvalor.standin.server.StandInServer;

/**
 * Common ground of the orders tests: the app logs in at the stand-in server and stores the first
 * sync of its seed, OrdersData adds the cases the seed does not hold, then the screens run on that
 * data. A background loader that dies would reach the app's uncaught-exception handler, which ends
 * the process; the tests keep the throwable and fail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public abstract class OrdersTestBase {

    private volatile Throwable backgroundFailure;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    private StandInServer server;

    @Before
    public void setUpData() throws Exception {
        server = AppTestBase.firstSyncOfTheSeed();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> backgroundFailure = e);
        OrdersData.load();
    }

    @After
    public void tearDown() {
        AppTestBase.stopWhenQuiet(server);
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the screen itself
            }
        }
        if (backgroundFailure != null)
            throw new AssertionError("a background thread failed", backgroundFailure);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the screen the activity asked for last, as the system would. */
    protected Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null)
            throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the finished screen's result back to the screen that started it, as the system would. */
    protected void returnResult(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** Lets the screen draw a few frames, so its views are measured and laid out. */
    protected static void layOut(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        idle();
    }

    protected static void idle() {
        FilesTestBase.idle();
    }

    protected static void waitUntil(String what, BooleanSupplier condition) {
        FilesTestBase.waitUntil(what, condition);
    }

    /** Lets background loads that are still under way finish (a screen may load twice on start). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** The texts of the list's rows, each row's visible TextViews joined with " | ". */
    protected static List<String> rows(ListView list) {
        return FilesTestBase.rows(list);
    }

    protected static String texts(View view) {
        return FilesTestBase.texts(view);
    }

    protected static void tapRow(ListView list, int position) {
        FilesTestBase.tapRow(list, position);
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message (or else all texts) of the dialog shown last. */
    protected static String dialogText() {
        Dialog dialog = shownDialog();
        if (dialog == null) return null;
        if (dialog instanceof AlertDialog) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) return message.getText().toString();
        }
        return texts(dialog.getWindow().getDecorView());
    }

    /** Presses a button of the AlertDialog shown last. */
    protected static void press(int which) {
        Dialog dialog = shownDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            throw new AssertionError("no alert dialog is showing");
        }
        idle();
    }

    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
    protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
