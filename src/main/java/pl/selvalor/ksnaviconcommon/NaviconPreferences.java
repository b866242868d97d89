/*
 * Persists login details, server addresses, transfer timestamps, sync identifiers, sync mode and a
 * notification counter in Android SharedPreferences, behind typed getters and setters that mostly
 * return this so calls can chain. The constructor picks either a named private preferences file or
 * the default one. Dates are stored as epoch milliseconds, with -1 standing for absent, and
 * getPrefsDate turns such values back into null. The sync web-service suffix lives only in memory
 * and is appended to the stored server address when a full sync URL is built.
 */
package pl.selvalor.ksnaviconcommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Date;

import pl.selvalor.ksnaviconcommon.sync.object.SyncMode;

public class NaviconPreferences {


	protected final String PREF_KEY_LAST_LOGGED_GUID = "LAST_LOGGED_GUID";
	protected final String PREF_KEY_LAST_LOGGED_USER = "LAST_LOGGED_USER";
	protected final String PREF_KEY_LAST_LOGGED_PASSWD = "LAST_LOGGED_PASSWD";
	protected final String PREF_KEY_LAST_LOGGED_TIME = "LAST_LOGGED_TIME";
	protected final String PREF_KEY_LAST_LOGIN_VALID_TO = "LAST_LOGIN_VALID_TO";
	protected final String PREF_KEY_COMPANY = "COMPANY_NUMBER";
	protected final String PREF_KEY_IDENTITY_SERVER = "IDENTITY_SERVER";
	protected final String PREF_KEY_MOBILE_SERVER = "MOBILE_SERVER";
	protected final String PREF_KEY_SYNC_SERVER = "SYNC_SERVER";
	protected final String PREF_KEY_LAST_SYNC_SERVER = "LAST_SYNC_SERVER";
	protected final String PREF_KEY_SYNC_WSADDRESS = "SYNC_WSADDRESS";
	protected final String PREF_KEY_LAST_UPLOAD_DATE = "LAST_UPLOAD_DATE";
	protected final String PREF_KEY_LAST_DOWNLOAD_DATE = "LAST_DOWNLOAD_DATE";
	protected final String PREF_KEY_DEMO_MODE = "DEMO_MODE";

	protected final String PREF_KEY_SERVER_BLOB = "blob";
	protected final String PREF_KEY_INSTANCE_GUID = "instanceGuid";
	protected final String PREF_KEY_SYNCHRONIZATION_PACKAGE_GUID = "synchronizationPackageGuid";
	protected final String PREF_KEY_SYNCHRONIZATION_MODE = "SynchronizationMode";

	/**
	 * These defaults are public, static and not final, and getters read them each time they run,
	 * so reassigning one changes the fallback that later reads return for a missing key.
	 */
	public static String DEFAULT_IDENTITY_SERVER = "https://auth.sync-service.example";
	public static String DEFAULT_MOBILE_SERVER = "https://dev.mobile-service.example/Services/Mobile/api";
	public static String DEFAULT_SYNC_SERVER = "";
	public static String DEFAULT_SYNC_COMPANY = "";
	public static boolean DEFAULT_SYNC_TESTMODE = false;
	public static String DEFAULT_SYNC_WS_ADDRESS = "/DefaultScopeSyncService.svc/DefaultScope/";

	protected static final int DEFAULT_NOTIFICATION_NUMBER = 0;

	protected static final String PREF_KEY_NOTIFICATION_NUMBER = "NOTIFICATION_NUMBER";

	protected final String PREF_KEY_USER_ID = "USER_ID";

	/**
	 * This value is never persisted: each new instance starts with DEFAULT_SYNC_WS_ADDRESS, and
	 * setSyncWSAddress affects only this instance.
	 */
	private String mSyncWSAddress;

	private Context mAppContext;

	/**
	 * A cached copy of the stored counter, loaded in the constructor; saveNotificationNumber
	 * writes this cached value back, while getNotificationNumber reads the stored one.
	 */
	private int mNotificationNumber;


	protected SharedPreferences mSharedPrefs;
	protected String mPrefsName = null;

	/**
	 * A null or empty prefsName selects the default preferences for the context; any other name
	 * opens a private file of that name.
	 */
	public NaviconPreferences(Context context, String prefsName) {

		mAppContext = context;
		mPrefsName = prefsName;

		// This must run before getNotificationNumber, which dereferences mSharedPrefs.
		getSharedPreferences();

		mNotificationNumber = getNotificationNumber();

		mSyncWSAddress = DEFAULT_SYNC_WS_ADDRESS;

	}

	public NaviconPreferences(Context context) {
		this(context, null);
	}

	public String getLastLoggedGuid() {
		return mSharedPrefs.getString(PREF_KEY_LAST_LOGGED_GUID, "");
	}

	public String getLastLoggedUser() {
		return mSharedPrefs.getString(PREF_KEY_LAST_LOGGED_USER, "");
	}

	/**
	 * Clears only the user name and password; the guid and both login dates stay stored. apply
	 * writes to disk asynchronously, but later reads on this object already see the removal.
	 */
	public void resetLastLoggedUser() {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.remove(PREF_KEY_LAST_LOGGED_USER);
		editor.remove(PREF_KEY_LAST_LOGGED_PASSWD);
		editor.apply();
	}

	public String getLastLoggedPassword() {
		return mSharedPrefs.getString(PREF_KEY_LAST_LOGGED_PASSWD, "");
	}

	/**
	 * All values go through one editor and a synchronous commit, so they are saved together.
	 */
	public NaviconPreferences setLastLoggedUser(String guid, String user, String passwd, Date lastLoggedTime, Date lastLoginValidTo) {

		SharedPreferences.Editor editor = mSharedPrefs.edit();

		editor.putString(PREF_KEY_LAST_LOGGED_GUID, guid);
		editor.putString(PREF_KEY_LAST_LOGGED_USER, user);
		editor.putString(PREF_KEY_LAST_LOGGED_PASSWD, passwd);

		editor.putString(PREF_KEY_LAST_LOGGED_GUID, guid);

		editor.putString(PREF_KEY_LAST_LOGGED_GUID, guid);

		// A null date is stored as -1, which getLastLoggedTime and getLastLoginValidTo turn back
		// into null; a Date of 1000 ms is stored as 1000.
		editor.putLong(PREF_KEY_LAST_LOGGED_TIME, lastLoggedTime != null ? lastLoggedTime.getTime() : -1);
		editor.putLong(PREF_KEY_LAST_LOGIN_VALID_TO, lastLoginValidTo != null ? lastLoginValidTo.getTime() : -1);

		editor.commit();

		return this;

	}

	public Date getLastLoggedTime() {
		return getPrefsDate(mSharedPrefs, PREF_KEY_LAST_LOGGED_TIME);
	}

	public Date getLastLoginValidTo() {
		return getPrefsDate(mSharedPrefs, PREF_KEY_LAST_LOGIN_VALID_TO);
	}

	public Date getLastDownloadDate() {
		return getPrefsDate(mSharedPrefs, PREF_KEY_LAST_DOWNLOAD_DATE);
	}

	public NaviconPreferences setLastDownloadDate(Date lastTransfer) {

		SharedPreferences.Editor editor = mSharedPrefs.edit();

		// Null is stored as -1, so getLastDownloadDate then returns null.
		editor.putLong(PREF_KEY_LAST_DOWNLOAD_DATE, lastTransfer != null ? lastTransfer.getTime() : -1);

		editor.commit();

		return this;
	}

	public Date getLastUploadDate() {
		return getPrefsDate(mSharedPrefs, PREF_KEY_LAST_UPLOAD_DATE);
	}

	public NaviconPreferences setLastUploadDate(Date lastTransfer) {

		SharedPreferences.Editor editor = mSharedPrefs.edit();

		// Null is stored as -1, so getLastUploadDate then returns null.
		editor.putLong(PREF_KEY_LAST_UPLOAD_DATE, lastTransfer != null ? lastTransfer.getTime() : -1);

		editor.commit();

		return this;
	}

	public String getCompanyCode() {
		return mSharedPrefs.getString(PREF_KEY_COMPANY, DEFAULT_SYNC_COMPANY);
	}

	public NaviconPreferences setCompanyCode(String companyCode) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(PREF_KEY_COMPANY, companyCode);
		editor.commit();
		return this;
	}

	public String getSyncServer() {
		return mSharedPrefs.getString(PREF_KEY_SYNC_SERVER, DEFAULT_SYNC_SERVER);
	}

	public NaviconPreferences setSyncServer(String syncServer) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(PREF_KEY_SYNC_SERVER, syncServer);
		editor.commit();
		return this;
	}

	public String getIdentityServer() {
		return mSharedPrefs.getString(PREF_KEY_IDENTITY_SERVER, DEFAULT_IDENTITY_SERVER);
	}

	public NaviconPreferences setIdentityServer(String identityServer) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(PREF_KEY_IDENTITY_SERVER, identityServer);
		editor.commit();
		return this;
	}

	public String getMobileServer() {
		return mSharedPrefs.getString(PREF_KEY_MOBILE_SERVER, DEFAULT_MOBILE_SERVER);
	}

	public NaviconPreferences setMobileServer(String mobileServer) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(PREF_KEY_MOBILE_SERVER, mobileServer);
		editor.commit();
		return this;
	}

	public String getLastSyncServer() {
		return mSharedPrefs.getString(PREF_KEY_LAST_SYNC_SERVER, "");
	}

	public NaviconPreferences setLastSyncServer(String syncServer) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(PREF_KEY_LAST_SYNC_SERVER, syncServer);
		editor.commit();

		return this;
	}

	public boolean isDemoMode() {
		return mSharedPrefs.getBoolean(PREF_KEY_DEMO_MODE, false);
	}

	public NaviconPreferences setDemoMode(boolean demoMode) {
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putBoolean(PREF_KEY_DEMO_MODE, demoMode);
		editor.commit();

		return this;
	}

	public String getSyncWSAddress() {
		return mSyncWSAddress;
	}

	public String getFullSyncAddress() {
		String address = getSyncServer();
		if (TextUtils.isEmpty(address)) {
			return "";
		}
		if (!address.contains("://")) {
			address = "http://" + address;
		}
		if (!TextUtils.isEmpty(mSyncWSAddress)) {
			address += mSyncWSAddress;
		}
		return address;
	}

	/**
	 * Applies the same rules as getFullSyncAddress, but to the last sync server value.
	 */
	public String getFullLastSyncAddress() {
		String address = getLastSyncServer();
		if (TextUtils.isEmpty(address)) {
			return "";
		}
		if (!address.contains("://")) {
			address = "http://" + address;
		}
		if (!TextUtils.isEmpty(mSyncWSAddress)) {
			address += mSyncWSAddress;
		}
		return address;
	}

	/**
	 * Uses the stored company code to get SyncParams from NaviconDefaults and returns its evo
	 * server. The stored sync server plays no part here.
	 */
	public String getBaseEvoSyncAddress() {
		return NaviconDefaults.getCompanyDefaultSyncParams(getCompanyCode()).getEvoServer();
	}

	public NaviconPreferences setSyncWSAddress(String syncWSAddress) {
		mSyncWSAddress = syncWSAddress;
		return this;
	}

	/**
	 * Creates the preferences object only on the first call and returns the same instance after
	 * that.
	 */
	private SharedPreferences getSharedPreferences() {
		if (mSharedPrefs == null) {
			if (TextUtils.isEmpty(mPrefsName))
				mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
			else {
				mSharedPrefs = mAppContext.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
			}
		}
		return mSharedPrefs;
	}

	/**
	 * Writes the cached mNotificationNumber, not the stored value. Any exception is logged and
	 * swallowed, so this still returns this.
	 */
	public NaviconPreferences saveNotificationNumber() {
		SharedPreferences prefs = getSharedPreferences();
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(PREF_KEY_NOTIFICATION_NUMBER, mNotificationNumber);
			editor.commit();
		} catch (Exception e) {
			Log.d("Exception", e.getMessage());
			e.printStackTrace();
		}
		return this;

	}

	/**
	 * A missing key or any negative value gives null. A stored 0 gives the epoch Date rather than
	 * null.
	 */
	private Date getPrefsDate(SharedPreferences prefs, String prefsKey) {
		long time = prefs.getLong(prefsKey, -1);
		return time >= 0 ? new Date(time) : null;

	}

	/**
	 * Reads the stored value, falling back to 0, and does not touch the cached field.
	 */
	public int getNotificationNumber() {
		return mSharedPrefs.getInt(PREF_KEY_NOTIFICATION_NUMBER, DEFAULT_NOTIFICATION_NUMBER);
	}

	/**
	 * Updates the cached field and the stored value together.
	 */
	public void setNotificationNumber(int notificationNumber) {
		mNotificationNumber = notificationNumber;
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putInt(PREF_KEY_NOTIFICATION_NUMBER, notificationNumber);
		editor.commit();
	}

	public String getServerBlob() {
		return mSharedPrefs.getString(PREF_KEY_SERVER_BLOB, "");
	}

	public void setServerBlob(final String serverBlob){
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(PREF_KEY_SERVER_BLOB, serverBlob);
		editor.commit();
	}

	public String getUserId() {
		return mSharedPrefs.getString(PREF_KEY_USER_ID, "");
	}

	public void setUserId(final String userId){
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(PREF_KEY_USER_ID, userId);
		editor.commit();
	}

	public String getInstanceGuid() {
		return mSharedPrefs.getString(PREF_KEY_INSTANCE_GUID, "");
	}

	public void setInstanceGuid(final String instanceGuid){
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(PREF_KEY_INSTANCE_GUID, instanceGuid);
		editor.commit();
	}

	public String getSynchronizationPackageGuid() {
		return mSharedPrefs.getString(PREF_KEY_SYNCHRONIZATION_PACKAGE_GUID, "");
	}

	public void setSynchronizationPackageGuid(final String synchronizationPackageGuid){
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(PREF_KEY_SYNCHRONIZATION_PACKAGE_GUID, synchronizationPackageGuid);
		editor.commit();
	}

	/**
	 * syncMode must be non-null, because ordinal is called on it. The ordinal is stored as a
	 * string, so ordinal 1 is saved as "1".
	 */
	public void setSyncMode(final SyncMode syncMode){
		SharedPreferences.Editor editor = mSharedPrefs.edit();
		editor.putString(PREF_KEY_SYNCHRONIZATION_MODE, "" + syncMode.ordinal());
		editor.commit();
	}

	/**
	 * Only the string "1" maps to UPLOAD. A missing key or any other value gives DOWNLOAD, so the
	 * round trip with setSyncMode holds only while UPLOAD's ordinal is 1.
	 */
	public SyncMode getSyncMode() {
		final String SyncModeOrdinal = mSharedPrefs.getString(PREF_KEY_SYNCHRONIZATION_MODE, "");
		if(SyncModeOrdinal.equals("1")){
			return SyncMode.UPLOAD;
		}
		return SyncMode.DOWNLOAD;
	}
}
