/*
 * Reads whether the device is on charger power, keeps an Activity's screen on, and creates,
 * acquires and releases PowerManager wake locks. The creators without a flags argument read
 * LOCK_FLAGS at call time, so reassigning that public field affects only later locks. An acquired
 * lock stays held until wakeLockRelease is called on the same object.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.WindowManager;

public class PowerHelper {

	public static int DEFAULT_WAKE_LOCK_FLAGS = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
	public static int SCREEN_BRIGHT_LOCK_FLAGS = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
	public static int LOCK_FLAGS = DEFAULT_WAKE_LOCK_FLAGS;

	/** stan zasilania */
	public static boolean isConnected(Context context) {
		// A null receiver returns the current sticky battery broadcast without registering
		// anything.
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// Only AC and USB count; any other value, including the -1 default, gives false.
		return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
	}

	public static void setKeepScreenOn(Activity activity, boolean keepScreenOnOnlyWhenPluggedIn) {
		// Only adds the flag and never clears it. With the argument false, the screen is kept on
		// whatever the power state.
		if (!keepScreenOnOnlyWhenPluggedIn || isConnected(activity)) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public static WakeLock createWakeLock(Context context, String wakelockTag) {
		return createWakeLock(context, wakelockTag, LOCK_FLAGS);
	}

	public static WakeLock createWakeLock(Context context, String wakelockTag, int flags) {
		PowerManager pwm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		WakeLock wakeLock = pwm.newWakeLock(flags, wakelockTag);
		return wakeLock;
	}

	/** Tworzy obiekt WakeLock i wywoluje acquire(). Uzyskanie lock'a wiazane jest z zuzyciem baterii. */
	public static WakeLock wakeLockAcquire(Context context, String wakelockTag) {
		WakeLock wakeLock = createWakeLock(context, wakelockTag);
		// acquire() without a timeout holds the lock until it is released. Wake locks are
		// reference counted by default, so each acquire needs its own release.
		wakeLock.acquire();
		return wakeLock;
	}

	/**
	 * Tworzy obiekt WakeLock o baranych flagach i wywoluje acquire(). Uzyskanie lock'a wiazane jest z zuzyciem
	 * baterii.
	 */
	public static WakeLock wakeLockAcquire(Context context, String wakelockTag, int flags) {
		WakeLock wakeLock = createWakeLock(context, wakelockTag, flags);
		wakeLock.acquire();
		return wakeLock;
	}

	/** Uzyskuje lock dla podanego w argumencie obiektu. */
	public static WakeLock wakeLockAcquire(WakeLock wakeLock) {
		if (wakeLock != null)
			wakeLock.acquire();
		return wakeLock;
	}

	/** Zwalnia lock uzyskany dla podanego w argumencie. */
	public static WakeLock wakeLockRelease(WakeLock wakeLock) {
		if (wakeLock != null)
			wakeLock.release();
		return wakeLock;
	}

}
