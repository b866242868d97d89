/*
 * Keeps a static application singleton and drives start-up and state saving for activities. Each
 * activity calls onCreateActivity, which runs doAppInitialize once per process (while the static
 * flag is unset), then the doUserLoginAfterResume hook. It reports whether the bundle carries the
 * resumed marker written by saveInstanceState. restoreInstanceState first lets a subclass restore
 * its state, then repeats the same initialize path. Log lines go to "log.txt" in the app directory
 * through FileHelper, but only when logging is switched on.
 */
package pl.selvalor.ksandroidcommon.app;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.FileHelper;

public class KSAndroidApplication extends Application {

	/**
	 * Compile-time false, so the one-argument and varargs overloads of appendTextToLog never
	 * write; only the two-argument form called with true writes.
	 */
	public static final boolean logEnable = false;
	/**
	 * Assigned in onCreate; every static method here skips the instance hooks and logging while it
	 * is null.
	 */
	protected static KSAndroidApplication appInstance;
	/**
	 * Static, so it lives as long as the process: a new process starts with false, and the first
	 * initializeAppOnResume then calls doAppInitialize again.
	 */
	protected static boolean appInitialized;
	/**
	 * Bundle keys written by saveInstanceState; only the resumed flag is read back in this class.
	 */
	private static final String APP_PARAMS_RESUMED = "$APP_STATE_RESUMED$";
	private static final String APP_PARAMS_TIMESTAMP = "$APP_STATE_TIMESTAMP$";
	private String mAppVersion;

	@Override
	public void onCreate() {
		appInstance = this;
	}


	public void doFinalizeApplication() {
	}

	public synchronized boolean onCreateActivity(Activity activity,
                                                 Bundle savedInstanceState) {
		// Initialization runs before the check; the result is true only for a bundle that went
		// through saveInstanceState, and false for a null bundle such as a fresh launch.
		initializeAppOnResume(savedInstanceState, activity);
		return checkIsResumed(savedInstanceState);
	}

	protected static void initializeAppOnResume(Bundle savedInstanceState,
                                                Activity initiatorActivity) {
		if (appInstance != null) {
			appendTextToLog("initializeAppOnResume");
			if (!appInitialized) {
				appendTextToLog("initializeAppOnResumeAfterClose (!appInitialized)");
				// An override of doAppInitialize must call super, or the flag stays false and
				// initialization repeats on every activity creation.
				appInstance.doAppInitialize();
			}
			appInstance
					.doUserLoginAfterResume(savedInstanceState);
		}
	}

	protected void doAppInitialize() {
		appInitialized = true;
		appendTextToLog("doAppInitialize");
	}

	public static boolean checkIsResumed(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			return savedInstanceState.getBoolean(APP_PARAMS_RESUMED, false);
		}
		return false;
	}

	public static synchronized void saveInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean(APP_PARAMS_RESUMED, true);
			// Milliseconds since the epoch at save time; stored for subclasses, not read here.
			long lTimeStamp = new Date().getTime();
			savedInstanceState.putLong(APP_PARAMS_TIMESTAMP, lTimeStamp);
			if (appInstance != null) {
				appInstance.doSaveApplicationState(savedInstanceState);
			}
		}
	}

	protected void doUserLoginAfterResume(Bundle savedInstanceState) {
		// to be overridden
	}

	protected void doSaveApplicationState(Bundle savedInstanceState) {
		// to be overridden
	}

	protected void doRestoreApplicationState(Bundle savedInstanceState) {
		// to be overridden
	}

	public static synchronized void restoreInstanceState(Bundle savedInstanceState) {
		if (appInstance != null) {
			appInstance.doRestoreApplicationState(savedInstanceState);
		}
		// No activity is available on the restore path, so null is passed as the initiator.
		initializeAppOnResume(savedInstanceState, null);
	}

	public String getAppVersion() {
		// The version is cached after the first successful lookup; if the lookup fails it stays
		// null and each call retries.
		if (TextUtils.isEmpty(mAppVersion)) {
			loadAppVersion();
		}
		return mAppVersion;
	}

	private void loadAppVersion() {
		try {
			mAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void appendTextToLog(String formatString, Object...params) {
		// Formats first and then logs, e.g. ("count=%d", 3) logs "count=3".
		appendTextToLog(String.format(formatString, params));
	}

	public static synchronized void appendTextToLog(String text) {
		appendTextToLog(text, logEnable);
	}

	public static synchronized void appendTextToLog(String text, boolean logEnable) {
		if (logEnable) {
			if(appInstance != null) {
				FileHelper.appendTextToFileInAppDir(appInstance.getApplicationContext(), "log.txt", text);
			}
		}
	}

	
}
