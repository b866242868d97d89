package pl.selvalor.ksnaviconfiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.selvalor.ksnavicon.AppTestBase;
import pl.selvalor.ksnaviconfiles.activity.FilesFragmentActivity;
import pl.selvalor.standin.server.StandInServer;

/**
 * Common ground of the files tests: the app logs in at the stand-in server and stores the first sync
 * of its seed (FilesData names what the tests look for), then the screens run on that data. A
 * background loader that dies would reach the app's uncaught-exception handler, which ends the
 * process; the tests keep the throwable and fail.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FilesTestBase {

    private volatile Throwable backgroundFailure;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    protected StandInServer server;

    @Before
    public void firstSync() throws Exception {
        server = AppTestBase.firstSyncOfTheSeed();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> backgroundFailure = e);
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

    /** The files hub as the menu tile opens it: a plain intent. */
    protected FilesFragmentActivity openHub() {
        return start(FilesFragmentActivity.class, new Intent(RuntimeEnvironment.getApplication(), FilesFragmentActivity.class));
    }

    /** Selects the hub's page and returns its list. */
    protected static ListView pageList(FilesFragmentActivity hub, int page) {
        return page(hub, page).findViewById(R.id.list_view);
    }

    /** Selects the page of the screen's pager (layout pager_view) and returns its view. */
    protected static View page(FragmentActivity screen, int page) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(page, false);
        idle();
        Fragment fragment = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page);
        return fragment.getView();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread and the background loaders run until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** The texts of the list's rows, each row's TextViews joined with " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(texts(row));
        }
        return rows;
    }

    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                if (sb.length() > 0) sb.append(" | ");
                sb.append(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }

    /** Taps row position of the list as a finger would. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }
}
