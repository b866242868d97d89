package pl.selvalor.ksnavicon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rey.material.widget.Switch;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksnavicon.activity.LoginActivity;
import pl.selvalor.ksnavicon.activity.MenuActivity;
import pl.selvalor.ksnavicon.activity.SettingsActivity;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;
import pl.selvalor.standin.server.StandInServers;
import pl.selvalor.standin.server.StandInServer;

/**
 * Common ground of the app's tests: the app starts from its launcher through AppHost. A
 * background thread that dies would reach the app's uncaught-exception handler, which ends the
 * process (System.exit) and with it the test run; the tests keep the throwable and fail instead.
 */
public abstract class AppTestBase {

    protected AppHost host;

    protected StandInServer server;

    private volatile Throwable backgroundFailure;

    /**
     * Robolectric gives each test a new Application but keeps static fields: the navigation
     * manager made for the previous test's Application is dropped and made again for this one, as
     * a new process would, and so is the local broadcast manager with the receivers of the
     * previous test's screens.
     */
    @Before
    public void freshNavigationManager() throws Exception {
        Field instance = NaviconActivityManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ActivityManager.initialize();
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    @Before
    public void guardBackgroundThreads() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> backgroundFailure = e);
    }

    @After
    public void reportBackgroundFailure() {
        if (backgroundFailure != null)
            throw new AssertionError("a background thread failed", backgroundFailure);
    }

    protected void start() {
        host = AppHost.launch();
        // the handler the Application installed while starting
        guardBackgroundThreads();
    }

    /** Types text at the end of the field, one key at a time. */
    protected static void type(EditText field, String text) {
        field.requestFocus();
        for (char c : text.toCharArray()) {
            Editable editable = field.getText();
            editable.append(c);
        }
    }

    /** A finger tap on the middle of the view. */
    protected static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Lets the main thread, background work and the host run until the condition holds. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            host.settle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what + "; stack " + host.describeStack());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected Activity top() {
        return host.top();
    }

    /** From a fresh start: settings, the demo switch, save, then the demo login. */
    protected LoginActivity openDemoLogin() {
        start();
        SettingsActivity settings = host.top(SettingsActivity.class);
        Switch demo = (Switch) settings.findViewById(R.id.demo_mode).findViewById(R.id.switchView);
        tap(demo);
        shadowOf(settings).clickMenuItem(0);
        host.settle();
        return host.top(LoginActivity.class);
    }

    protected void logIn(LoginActivity login, String user, String password) {
        EditText name = login.findViewById(R.id.loginET);
        name.setText("");
        type(name, user);
        type((EditText) login.findViewById(R.id.passwordET), password);
        login.findViewById(R.id.loginBTN).performClick();
        host.settle();
    }

    /**
     * The stand-in server on a free loopback port, the app's preferences pointing at it (company
     * 999999), then from the start: the login of a user it knows, the menu and the first sync.
     */
    protected MenuActivity openMenuOnline() throws Exception {
        server = StandInServers.start();
        NaviconPreferences prefs = NaviconApplication.getInstance().getPreferences();
        prefs.setCompanyCode("999999");
        prefs.setSyncServer(server.getSyncBase());
        prefs.setIdentityServer(server.getIdentityBase());
        start();
        logIn(host.top(LoginActivity.class), "jan.kowalski", "Lipa#2026");
        waitForSyncEnd("the menu after the first sync");
        return host.top(MenuActivity.class);
    }

    /**
     * The sync ends when the server's answer to the confirmation is handled: the menu on top, no
     * sync running and the app's background tasks quiet (the first sync shows no finish toast).
     */
    protected void waitForSyncEnd(String what) {
        waitUntil(what, () -> host.top() instanceof MenuActivity && !syncRunning());
        waitUntilQuiet();
    }

    /**
     * For tests that start their screens themselves: what the first sync of the seed stores, as
     * openMenuOnline leaves it (the menu on top). Returns the server, to be stopped after the test.
     */
    public static StandInServer firstSyncOfTheSeed() throws Exception {
        AppTestBase app = new AppTestBase() { };
        app.freshNavigationManager();
        app.openMenuOnline();
        return app.server;
    }

    protected boolean syncRunning() {
        return NaviconApplication.getInstance().getSync(host.top()).isSync();
    }

    @After
    public void stopServer() {
        stopWhenQuiet(server);
    }

    /**
     * Stops the test's server (if any) once the main thread and the app's background tasks have
     * been quiet for a while. The sync's confirmation goes out after isSync is already false, so
     * one still under way is answered instead of failing into the tests that follow.
     */
    public static void stopWhenQuiet(StandInServer server) {
        if (server == null)
            return;
        try {
            waitUntilQuiet();
        } finally {
            server.stop();
        }
    }

    /** Until the main looper and AsyncTask's pool have been quiet five times in a row (at most 20 s). */
    public static void waitUntilQuiet() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20_000;
        try {
            for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                boolean idle = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()
                        && shadowOf(Looper.getMainLooper()).isIdle();
                quiet = idle ? quiet + 1 : 0;
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** From a fresh start to the menu of the demo. */
    protected MenuActivity openDemoMenu() {
        logIn(openDemoLogin(), "demo", "demo");
        return host.top(MenuActivity.class);
    }
}
