/*
 * Holds process-wide application state: it installs a crash handler at startup, lazily creates and
 * caches the database helper, preferences, GPS manager, sync objects and option values, and keeps
 * the login state and a string-keyed parameter store that screens share. getInstance casts the
 * base class's stored instance, so every static access assumes this class is the running
 * application. Webservice creation reads an option through the option cache, which falls back to
 * OptionDAO, and otherwise uses the sync server from preferences. GPS start and stop build a
 * PermissionHelper from whatever activity setCurrentActivity last stored.
 */
package pl.selvalor.ksnaviconcommon;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import pl.selvalor.ksandroidcommon.app.KSAndroidApplication;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.PermissionHelper;
import pl.selvalor.ksnaviconcommon.dao.OptionDAO;
import pl.selvalor.ksnaviconcommon.db.NaviconDbHelper;
import pl.selvalor.ksnaviconcommon.gps.GpsManager;
import pl.selvalor.ksnaviconcommon.model.Option;
import pl.selvalor.ksnaviconcommon.sync.Sync;
import pl.selvalor.ksnaviconcommon.sync.manager.ContractSyncManager;
import pl.selvalor.ksnaviconcommon.webservice.ApplicationInsightsApiService;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebservice;

public class NaviconApplication extends KSAndroidApplication
{
    /**
     * Bundle key under which doSaveApplicationState writes the in-memory user id.
     */
    private final static String APP_PARAMS_USER_GUID = "$APP_STATE_USER_GUID$";
    public static final String PROPERTY_NAME_NOTIFICATION = "notification";

    /**
     * Created by whichever of getParam, addParam or checkParamExists runs first; Hashtable rejects
     * null keys and values, so a null name or value throws NullPointerException.
     */
    private Hashtable<String, Object> mHashParams;
    private NaviconDbHelper mDbHelper;

    /**
     * Filled from preferences when application state is restored.
     */
    private String mResumedUserGuid = "";

    private boolean mUserLogged = false;
    private boolean mDemoUserLogged = false;
    private String mUserId;
    private String mUserName;
    private String mUserPassword;

    private GpsManager mGpsManager;

    private Activity mCurrentActivity;

    private PermissionHelper mPermissionHelper;

    private Date mAppStartDate;
    private HashMap<String, Option> mOptionParams;

    private NaviconPreferences mPreferences;

    /**
     * Read and written only through the two canReload overloads; starts as true.
     */
    private boolean canReload = true;

    private Sync mSync;


    private ContractSyncManager mContractSyncManager;


    /**
     * Logs the crash message, or the exception's simple class name when the message is empty, then
     * the full stack trace, and ends the process with status -1 even if the logging itself throws.
     */
    private Thread.UncaughtExceptionHandler excHandler = new Thread.UncaughtExceptionHandler()
    {

        @Override
        public void uncaughtException(final Thread thread, final Throwable e)
        {
            try
            {
                e.printStackTrace();

                String errorInfo = "";

                if (e != null)
                {
                    errorInfo = e.getMessage();
                }

                Log.e("UncaughtException", TextUtils.isEmpty(errorInfo) ? e.getClass().getSimpleName() : errorInfo);

                // Clears the default handler so this handler is not invoked again for later
                // uncaught exceptions in the dying process.
                Thread.setDefaultUncaughtExceptionHandler(null);

                e.getClass().getSimpleName();
                String msg = Log.getStackTraceString(e);
                Log.e("ABC", msg);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            System.exit(-1); // close app after fail
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        mAppStartDate = DateTimeHelper.getCurrentDate();
        // As the default handler it covers every thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(excHandler);

        doAppInitialize();
    }

    public static NaviconApplication getInstance()
    {
        return (NaviconApplication) KSAndroidApplication.appInstance;
    }

    /**
     * Created once on first use and reused until resetDbHelper drops it.
     */
    public NaviconDbHelper getDatabaseHelper()
    {
        if (mDbHelper == null)
        {
            mDbHelper = new NaviconDbHelper(getApplicationContext());
        }
        return mDbHelper;
    }

    /**
     * Nulling the field makes the next getDatabaseHelper call open a fresh helper instead of
     * returning the closed one.
     */
    public void resetDbHelper()
    {
        if (mDbHelper != null)
        {
            mDbHelper.close();
        }
        mDbHelper = null;
    }

    
    public ApplicationInsightsApiService getApplicationInsightApi()
    {
    	return new ApplicationInsightsApiService();
    }

    public NaviconWebservice getWebserviceObject()
    {
    	return getWebserviceObject(false);
    }
    
    /**
     * The URL is the value of option OPC235 when that option is found, otherwise the sync server
     * saved in preferences; each call builds a new webservice object.
     */
    public NaviconWebservice getWebserviceObject(boolean detailedLog)
    {
        String wsUrl =  NaviconApplication
        		.getInstance()
        		.getOptionString("OPC235", NaviconApplication
        								.getInstance()
        								.getPreferences()
        								.getSyncServer());

        return new NaviconWebservice(wsUrl); 
    }



    public NaviconPreferences getPreferences()
    {
        if (mPreferences == null)
        {
            mPreferences = new NaviconPreferences(getApplicationContext());
        }
        return mPreferences;
    }

    @Override
    protected void doAppInitialize()
    {
        super.doAppInitialize();
    }

    /**
     * Closes the database helper and stops GPS before the base class finalizes; the GPS stop uses
     * the current activity for its permission check.
     */
    @Override
    public void doFinalizeApplication()
    {
        if (mDbHelper != null)
        {
            mDbHelper.close();
        }
        this.stopGpsService();
        super.doFinalizeApplication();
    }

    /**
     * Notifications are cancelled and resources released before activities are closed; an
     * exception from finish is swallowed so that System.exit still runs.
     */
    public void closeApplication(Activity caller)
    {
        hideNotifications();

        doFinalizeApplication();

        NaviconActivityManager.getInstance().closeApp(caller);

        if (caller != null)
            try
            {
                caller.finish();
            }
            catch (Exception e)
            {

            }

        System.exit(0);
    }

    public void hideNotifications()
    {
        Context context = this.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public GpsManager getGpsManager()
    {
        return mGpsManager;
    }

    /**
     * Idempotent; getGpsManager returns null until this runs, either after login or from
     * startGpsService.
     */
    public GpsManager createGpsManager()
    {
        if (mGpsManager == null)
        {
            mGpsManager = new GpsManager(getApplicationContext());
        }
        return mGpsManager;
    }

    /**
     * The service starts only when shouldAskPermission reports false for fine location; otherwise
     * nothing is started and no permission is requested here.
     */
    public void startGpsService()
    {
        mPermissionHelper = new PermissionHelper(mCurrentActivity);
        if (mGpsManager == null)
        {
            this.createGpsManager();
        }
        boolean shouldAskPermission = mPermissionHelper.shouldAskPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!shouldAskPermission)
        {
            mGpsManager.startGpsService();
        }

    }

    /**
     * Does nothing when no GPS manager exists yet, and skips the stop under the same permission
     * check as startGpsService.
     */
    public void stopGpsService()
    {
        mPermissionHelper = new PermissionHelper(mCurrentActivity);
        if (mGpsManager != null)
        {
            boolean shouldAskPermission = mPermissionHelper.shouldAskPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!shouldAskPermission)
            {
                mGpsManager.stopGpsService();
            }
        }
    }

    /**
     * Unlike stopGpsService, no permission check is made here.
     */
    public void stopGpsServiceDelayed()
    {
        if (mGpsManager != null)
        {
            mGpsManager.stopGpsServiceDelayed();
        }
    }

    public String getResourceString(int resId)
    {
        return this.getResources().getString(resId);
    }

    /**
     * Since the Hashtable cannot hold null values, a null result always means the name was never
     * added.
     */
    public Object getParam(String paramName)
    {
        if (mHashParams == null)
        {
            mHashParams = new Hashtable<String, Object>();
        }
        if (mHashParams.containsKey(paramName))
        {
            return mHashParams.get(paramName);
        }
        else
        {
            return null;
        }
    }

    /**
     * Any earlier value under the same name is replaced.
     */
    public void addParam(String paramName, Object paramValue)
    {
        if (mHashParams == null)
        {
            mHashParams = new Hashtable<String, Object>();
        }
        if (mHashParams.containsKey(paramName))
        {
            mHashParams.remove(paramName);
        }
        mHashParams.put(paramName, paramValue);
    }

    /**
     * The first call creates the empty table and reports false.
     */
    public boolean checkParamExists(String paramName)
    {
        if (mHashParams == null)
        {
            mHashParams = new Hashtable<String, Object>();
            return false;
        }
        else
        {
            return mHashParams.containsKey(paramName);
        }
    }

    @Override
    protected void doUserLoginAfterResume(Bundle savedInstanceState)
    {
        super.doUserLoginAfterResume(savedInstanceState);
    }

    @Override
    protected void doSaveApplicationState(Bundle aOutState)
    {
        super.doSaveApplicationState(aOutState);
        aOutState.putString(APP_PARAMS_USER_GUID, mUserId);
    }

    @Override
    protected void doRestoreApplicationState(Bundle aRestoredState)
    {
        super.doRestoreApplicationState(aRestoredState);
        // The user id comes from preferences, which doUserLogin keeps in step with the in-memory
        // id.
        mResumedUserGuid = NaviconApplication.getInstance().getPreferences().getUserId();
    }

    /**
     * Only the user id is persisted to preferences; name and password live in memory and are lost
     * when the process ends. Clears the demo flag, then onSuccessfullLogin creates the GPS
     * manager.
     */
    public void doUserLogin(String aUserId, String aUserName, String aUserPassword)
    {
        mUserId = aUserId;

        NaviconApplication.getInstance().getPreferences().setUserId(mUserId);

        mUserName = aUserName;
        mUserPassword = aUserPassword;

        mUserLogged = true;
        mDemoUserLogged = false;

        this.onSuccessfullLogin();
    }

    /**
     * Sets only the demo flag; the regular login flag and user data stay as they were.
     */
    public void doDemoUserLogin()
    {
        mDemoUserLogged = true;
    }

    protected void onSuccessfullLogin()
    {
        this.createGpsManager();
    }

    /**
     * Clears both flags but keeps the user id, name and password in memory.
     */
    public void doUserLogout()
    {
        mUserLogged = false;
        mDemoUserLogged = false;
    }

    public boolean isRunWithoutSettings()
    {
        // TextUtils.isEmpty treats null as empty, so a company code that was never saved also
        // counts as running without settings.
        return TextUtils.isEmpty(getPreferences().getCompanyCode());
    }

    public void setNotificationNumber(int number)
    {
        getPreferences().setNotificationNumber(number);
        getPreferences().saveNotificationNumber();
    }


    public boolean isUserLogged()
    {
        return mUserLogged;
    }

    public boolean isDemoUserLogged()
    {
        return mDemoUserLogged;
    }

    /**
     * After a process restart the in-memory id is null, so it is reloaded from preferences and
     * cached for later calls.
     */
    public String getCurrentUserId()
    {
        if(mUserId==null)
            mUserId=NaviconApplication.getInstance().getPreferences().getUserId();
        return mUserId;
    }

    public String getUserName()
    {
        return mUserName;
    }

    public String getUserPassword()
    {
        return mUserPassword;
    }


    /**
     * The first lookup of a name goes to OptionDAO and a found option is cached for the life of
     * the process, so later changes in the store are not seen; a null result is not cached, so a
     * missing option is queried again on every call.
     */
    public Option getOption(String name)
    {
        Option retval;
        if (mOptionParams == null)
        {
            mOptionParams = new HashMap<String, Option>();
        }
        if (!mOptionParams.containsKey(name))
        {
            // znajdz nowy
            retval = ((new OptionDAO()).getOption(name));
            if (retval != null)
            {
                mOptionParams.put(name, retval);
            }
        }
        else
        {
            retval = mOptionParams.get(name);
        }
        return retval;
    }

    /**
     * The default applies only when the option is missing; a present option is converted by Option
     * itself.
     */
    public boolean getOptionBoolean(String name, boolean defaultValue)
    {
        Option o = getOption(name);
        if (o != null)
        {
            return o.getValueBoolean();
        }
        else
        {
            return defaultValue;
        }
    }

    public int getOptionInteger(String name, int defaultValue)
    {
        Option o = getOption(name);
        if (o != null)
        {
            return o.getValueInteger();
        }
        else
        {
            return defaultValue;
        }
    }

    public String getOptionString(String name, String defaultValue)
    {
        Option o = getOption(name);
        if (o != null)
        {
            return o.getValue();
        }
        else
        {
            return defaultValue;
        }
    }

    public double getOptionDouble(String name, double defaultValue)
    {
        Option o = getOption(name);
        if (o != null)
        {
            return o.getValueDouble();
        }
        else
        {
            return defaultValue;
        }
    }

    public Activity getCurrentActivity()
    {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity currentActivity)
    {
        mCurrentActivity = currentActivity;
    }

    public void canReload(boolean canReload)
    {
        this.canReload = canReload;
    }

    public boolean canReload()
    {
        return canReload;
    }

    /**
     * Returns the cached Sync while isSync reports true; otherwise replaces it with a new one on
     * the given context, e.g. the first call always creates one, and a call made during a running
     * sync gets that same instance.
     */
    public Sync getSync(Context context)
    {
        if (mSync == null || !mSync.isSync())
        {
            mSync = new Sync(context);;
        }

        return mSync;
    }

    public ContractSyncManager getContractSyncManager(Context context)
    {

        // The context is used only on the first call; later calls ignore it.
        if (mContractSyncManager == null)
        {
            mContractSyncManager = new ContractSyncManager(context);
        }

        return mContractSyncManager;
    }


}
