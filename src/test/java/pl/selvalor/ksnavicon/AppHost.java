package pl.selvalor.ksnavicon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays Android's part for the app under Robolectric: starts the launcher activity named in the
 * manifest, then starts every activity and service the app asks for, keeps the back stack
 * (CLEAR_TOP, NEW_TASK|CLEAR_TASK), removes finished activities and hands their results back to the
 * activity that asked for them. The app's own services are created once, whether started or bound
 * (ShadowHostServiceBinding hands the binds here); a bound connection gets the binder the service's
 * onBind returns, and a service is destroyed once it is stopped and unbound. It does nothing the
 * app would do itself.
 */
public class AppHost {

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry parent;
        final int requestCode;
        final Intent intent;
        boolean resumed;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, Entry parent, int requestCode, Intent intent) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
            this.intent = intent;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<ComponentName, IBinder> binders = new HashMap<>();
    private final Set<ComponentName> started = new HashSet<>();
    private final Map<ServiceConnection, Intent> bindings = new HashMap<>();

    private static AppHost running;

    /** The host of this test's Application, if one runs. */
    static AppHost running() {
        return running != null && running.app == RuntimeEnvironment.getApplication() ? running : null;
    }

    /** Starts the manifest's launcher activity as the home screen would, and follows it. */
    public static AppHost launch() {
        AppHost host = new AppHost();
        running = host;
        host.launch(host.launcherIntent(), null, -1);
        host.settle();
        return host;
    }

    public Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
        if (found.isEmpty())
            throw new IllegalStateException("the manifest names no launcher activity");
        ResolveInfo info = found.get(0);
        return intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The activity on top of the back stack. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity top = top();
        if (!type.isInstance(top))
            throw new AssertionError("expected " + type.getSimpleName() + " on top, found " + describeStack());
        return (T) top;
    }

    public String describeStack() {
        StringBuilder sb = new StringBuilder("[");
        for (Entry e : stack)
            sb.append(sb.length() > 1 ? ", " : "").append(e.activity().getClass().getSimpleName());
        return sb.append("]").toString();
    }

    /** Presses Back on the top activity. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Runs what the main thread has queued, then starts and finishes what the app asked for. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            idle();
            boolean changed = drainStarts(currentTop());
            changed |= startServices();
            changed |= removeFinished();
            if (!changed)
                break;
        }
        Entry top = currentTop();
        if (top != null && !top.resumed) {
            bringBack(top);
            idle();
        }
    }

    /** An activity under another comes back on top: restarted if it was stopped, then resumed. */
    private void bringBack(Entry e) {
        if (e.stopped) {
            e.controller.restart();
            e.stopped = false;
        }
        e.controller.resume();
        e.resumed = true;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Entry currentTop() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private boolean drainStarts(Entry source) {
        ShadowApplication shadowApp = shadowOf(app);
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowApp.getNextStartedActivityForResult()) != null)
            started.add(next);
        shadowApp.clearNextStartedActivities();
        // Robolectric hands them out newest first.
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult s : started)
            launch(s.intent, source, s.requestCode);
        return !started.isEmpty();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, Entry source, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty() || !app.getPackageName().equals(found.get(0).activityInfo.packageName))
                return; // another app's screen (browser, maps, dialer): not ours to run
            component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class for " + component.getClassName(), e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            while (!stack.isEmpty())
                destroy(stack.remove(stack.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = -1;
            for (int i = stack.size() - 1; i >= 0; i--)
                if (stack.get(i).activity().getClass() == type) {
                    at = i;
                    break;
                }
            if (at >= 0)
                while (stack.size() > at)
                    destroy(stack.remove(stack.size() - 1));
        }
        Entry below = currentTop();
        if (below != null && below.resumed) {
            below.controller.pause();
            below.resumed = false;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Entry entry = new Entry(controller, requestCode >= 0 ? source : null, requestCode, intent);
        stack.add(entry);
        controller.setup();
        entry.resumed = true;
        if (below != null && stack.contains(below) && !below.stopped) {
            below.controller.stop();
            below.stopped = true;
        }
        drainStarts(entry);
    }

    private boolean startServices() {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            started.add(intent.getComponent());
            service(intent).withIntent(intent).startCommand(0, started.size());
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            any = true;
            if (started.remove(intent.getComponent()))
                destroyIfUnused(intent.getComponent());
        }
        return any;
    }

    /** The running instance of the service the intent names, created on first use. */
    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Intent intent) {
        return services.computeIfAbsent(intent.getComponent(), component -> {
            try {
                return Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** A bind to one of the app's services: the connection gets its binder from the main thread. */
    boolean bind(Intent intent, ServiceConnection connection) {
        ComponentName component = intent.getComponent();
        if (component == null || !app.getPackageName().equals(component.getPackageName()))
            return false;
        IBinder binder = binders.computeIfAbsent(component, c -> service(intent).get().onBind(intent));
        bindings.put(connection, intent);
        new Handler(Looper.getMainLooper()).post(() -> connection.onServiceConnected(component, binder));
        return true;
    }

    boolean unbind(ServiceConnection connection) {
        Intent intent = bindings.remove(connection);
        if (intent == null)
            return false;
        ComponentName component = intent.getComponent();
        if (bindings.values().stream().noneMatch(i -> component.equals(i.getComponent()))) {
            services.get(component).get().onUnbind(intent);
            binders.remove(component);
            destroyIfUnused(component);
        }
        return true;
    }

    private void destroyIfUnused(ComponentName component) {
        if (!started.contains(component) && !binders.containsKey(component) && services.containsKey(component))
            services.remove(component).destroy();
    }

    private boolean removeFinished() {
        boolean any = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity().isFinishing())
                continue;
            any = true;
            stack.remove(i);
            destroy(e);
            if (e.parent != null && stack.contains(e.parent) && !e.parent.activity().isFinishing()) {
                // as Android does: the caller is started again, gets the result, then is resumed
                boolean onTop = e.parent == currentTop();
                if (onTop && e.parent.stopped) {
                    e.parent.controller.restart();
                    e.parent.stopped = false;
                }
                ShadowActivity child = shadowOf(e.activity());
                shadowOf(e.parent.activity()).receiveResult(e.intent, child.getResultCode(), child.getResultIntent());
                if (onTop && !e.parent.resumed && !e.parent.activity().isFinishing())
                    bringBack(e.parent);
                drainStarts(e.parent);
            }
            i = Math.min(i, stack.size());
        }
        return any;
    }

    private void destroy(Entry e) {
        if (e.resumed)
            e.controller.pause();
        e.resumed = false;
        if (!e.stopped)
            e.controller.stop();
        e.stopped = true;
        e.controller.destroy();
    }

    /** What the screen shows: the action bar title, then every shown text in layout order. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder();
        sb.append("Screen: ").append(activity.getClass().getName()).append('\n');
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        sb.append("Title: ").append(title).append('\n');
        List<String> texts = new ArrayList<>();
        collectTexts(activity.findViewById(android.R.id.content), texts);
        for (String t : texts)
            sb.append("  ").append(t).append('\n');
        return sb.toString();
    }

    public static void collectTexts(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                out.add(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectTexts(group.getChildAt(i), out);
        }
    }

    /**
     * The screen as the system brings it back after it ended the app's process: the saved state
     * goes through a parcel, and a new activity of the same class starts from it with the same
     * intent.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T restoredAfterProcessDeath(ActivityController<T> shown) {
        Bundle state = new Bundle();
        shown.pause().saveInstanceState(state).stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(shown.get().getClassLoader());
        parcel.recycle();
        return Robolectric.buildActivity((Class<T>) shown.get().getClass(), shown.get().getIntent()).setup(restored).get();
    }
}
