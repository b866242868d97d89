/*
 * Keeps the local SQLite data and the web service in step: local changes are gathered and
 * uploaded, server changes are downloaded in packages, stored and then confirmed, and a timer
 * plans the next run. Each web call reports to a NaviconWebservice listener, and database work
 * runs in AsyncTask subclasses whose onPostExecute picks the next step, so one run is a chain of
 * callbacks rather than one method. The server blob, instance GUID and package GUID are loaded
 * from and saved to NaviconPreferences and sent back in the "__sync" header of every upload,
 * download and confirm request. Separate one-off requests refresh product availability, contract
 * realization and customer categories, each with its own listener and task, and all of them share
 * the isSync flag and the notification.
 */
package pl.selvalor.ksnaviconcommon.sync;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.NetworkConnectionHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.dao.AlertDAO;
import pl.selvalor.ksnaviconcommon.dao.CategoryDAO;
import pl.selvalor.ksnaviconcommon.dao.ClientProductAvailabilityDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationTargetDAO;
import pl.selvalor.ksnaviconcommon.dao.GroupDAO;
import pl.selvalor.ksnaviconcommon.dao.OptionDAO;
import pl.selvalor.ksnaviconcommon.model.ContractRealization;
import pl.selvalor.ksnaviconcommon.model.ContractRealizationTarget;
import pl.selvalor.ksnaviconcommon.model.Option;
import pl.selvalor.ksnaviconcommon.sync.object.ContractRealizationSyncObject;
import pl.selvalor.ksnaviconcommon.sync.object.SyncMode;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebservice;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebservice.NaviconWebserviceListener;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebservice.QueryId;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

/**
 * An instance carries one run's state across asynchronous callbacks, so the same object has to
 * live from the first call to the last callback; header fields are refilled from preferences only
 * when they are empty.
 */
public class Sync {

    /**
     * SYNC names the header object and RESULTS the top-level array of items; the other keys are
     * read from inside the header by parseSyncInfo.
     */
    private static final String SYNC = "__sync";
    private static final String RESULTS = "results";
    private static final String MORE_CHANGES_AVAILABLE = "moreChangesAvailable";
    private static final String SERVER_BLOB = "serverBlob";
    private static final String INSTANCE_GUID = "instanceGuid";
    private static final String SYNCHRONIZATION_PACKAGE_GUID = "synchronizationPackageGuid";
    private static final String CURRENT_PACKAGE = "currentPackage";
    private static final String TOTAL_PACKAGES = "totalPackages";
    /**
     * Optional in the header; when it is missing, mWaitingTimeInQueue keeps its previous value.
     */
    private static final String WAITING_TIME_IN_QUEUE = "wait";

    /**
     * Read from a rejected answer so the server's own text is shown, falling back to the local
     * wrong-header message.
     */
    private static final String ERROR_DESCRIPTION = "errorDescription";

    /**
     * Keys of the request bodies for the one-off product availability, contract realization and
     * customer category calls.
     */
    private static final String CONTRACT_PARTICIPANT_GUID = "ContractParticipantGuid";
    private static final String CUSTOMER_GUID = "CustomerGuid";
    private static final String CLIENT_GUID = "ClientGuid";
    private static final String OFFER_GUID = "OfferGuid";
    private static final String USER_ID = "UserId";
    private static final String LAST_REQUEST_DATE_TIME = "LastRequestDateTime";
    private static final String SUPPLIER_GUIDS = "SupplierGuids";
    /**
     * A fixed id, so each showNotification replaces the same ongoing notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 123;
    /**
     * Reloaded on each planSynchronization call; its integer value is the delay in seconds before
     * the next timed sync.
     */
    private Option syncTimeOption;
    /**
     * Types whose local changes are collected before upload and marked synchronized after an
     * accepted upload, in this order; each name is passed to SyncFactory.getSyncObject and the
     * result is used directly.
     */
    private String[] uploadObjectTypes =
            {
                    "DefaultScope.ActivityObject",
                    "DefaultScope.Address",
                    "DefaultScope.ClientSupplierRelation",
                    "DefaultScope.Contact",
                    "DefaultScope.Customer",
                    "DefaultScope.Event",
                    "DefaultScope.EventActivity",
                    "DefaultScope.Notes",
                    "DefaultScope.Order",
                    "DefaultScope.OrderItem",
                    "DefaultScope.OrderItemPromotionAction",
                    "DefaultScope.Proposal",
                    "DefaultScope.Alert"
            };
    private Context mContext;
    /**
     * True while a request or task of this object is in flight; the finish and error paths clear
     * it, and callers read it through isSync().
     */
    private boolean isSync;
    /**
     * Set by uploadChanges; when true the run ends after the upload answer instead of going on to
     * download.
     */
    private boolean isOnlyUpload;
    /**
     * Taken from the last parsed header; true means another package has to be fetched before the
     * download is confirmed.
     */
    private boolean isMoreChangesAvailable;
    /**
     * Set by downloadChanges so that group quantity counters are recomputed once the last package
     * is stored.
     */
    private boolean updateLocalGroups = false;
    /**
     * Replaced whenever a header is parsed and written to preferences by savePrefs; a missing key
     * in the header sets it to null.
     */
    private String mServerBlob;
    private String mInstanceGuid;
    private String mSynchronizationPackageGuid;
    /**
     * Package counters from the header; a zero current package while more changes are available is
     * treated as a queue wait and the download is retried after mWaitingTimeInQueue seconds.
     */
    private int mCurrentPackage;
    private int mTotalPackages;
    /**
     * True until a download has been confirmed; it hides the start and finish toasts, enables the
     * progress dialog and makes failures log the user out.
     */
    private boolean isFirstSync = false;
    /**
     * Seconds to wait before retrying a queued download; 60 until a header supplies another value.
     */
    private int mWaitingTimeInQueue = 60;
    /**
     * Set while a delayed retry is pending; continuation branches check it so that only the retry
     * carries the run on.
     */
    private boolean isWaitInQueue;
    /**
     * Created only during the first sync; closed by showErrorDialog or after the download is
     * confirmed.
     */
    private ProgressDialog mDownloadingStatusDialog;
    /**
     * The pending timed sync; cancelled before each download request and replaced by
     * planSynchronization, so at most one is pending.
     */
    private Timer mSyncTimer;
    /**
     * When true, a confirmed download starts an upload run; PrepareDataToUpload clears it and uses
     * its copy so that an empty upload pass does not start yet another download.
     */
    private boolean mIsRunAllSynchronizationAfterDownloadingData = false;

    private SyncListener mSyncListener;
    private NaviconWebservice mWebservice;

    /**
     * First-sync mode is decided once here, from whether a last download date has been stored; the
     * preferences object returned here is not kept.
     */
    public Sync(Context context) {
        mContext = context;
        NaviconApplication.getInstance().getPreferences();

        isFirstSync = isFirstSynchronization();
        isWaitInQueue = false;
    }

    /**
     * Upload-only run that reports to the given listener.
     */
    public void uploadChanges(SyncListener syncListener) {
        uploadChanges(true, syncListener);
    }

    /**
     * With no listener, failures are reported in an error dialog instead.
     */
    public void uploadChanges(boolean onlyUpload) {
        uploadChanges(onlyUpload, null);
    }

    /**
     * Entry point of an upload run; when onlyUpload is false, the upload answer, or an empty set
     * of changes, leads on to downloadChanges.
     */
    public void uploadChanges(boolean onlyUpload, SyncListener syncListener) {

        Log.d("uploadChanges", "request");
        //START SYNC
        showNotification();

        isSync = true;

        if(!isFirstSync)
            DialogHelper.showToastMessageShort(mContext, mContext.getString(R.string.sync_start));

        if (!NetworkConnectionHelper.isNetworkConnection(mContext)) {
            isSync = false;
            hideNotification();
            if (syncListener == null)
                showErrorDialog(mContext.getString(R.string.no_network_connection_message));
            else
                syncListener.onSyncError();
            return;
        }

        //prepare data for the webservice call
        isOnlyUpload = onlyUpload;
        mSyncListener = syncListener;
        mWebservice = NaviconApplication.getInstance().getWebserviceObject(onlyUpload);

        NaviconPreferences prefs = NaviconApplication.getInstance().getPreferences();

        // Values kept in memory from an earlier answer take priority; preferences only fill empty
        // ones, for example on a new instance.
        if (TextUtils.isEmpty(mServerBlob))
            mServerBlob = prefs.getServerBlob();
        if (TextUtils.isEmpty(mInstanceGuid))
            mInstanceGuid = prefs.getInstanceGuid();
        if (TextUtils.isEmpty(mSynchronizationPackageGuid))
            mSynchronizationPackageGuid = prefs.getSynchronizationPackageGuid();

        // Local changes are read on a background thread and the request is sent from the task's
        // onPostExecute.
        new PrepareDataToUpload().execute();
    }

    /**
     * Called only after the server accepted an upload, so that each uploaded type can mark its
     * local rows synchronized in the given database.
     */
    private void updateSynchronizedObjects(SQLiteDatabase db) {
        for (String curUploadObjectType : uploadObjectTypes) {
            SyncObject curSyncObject = SyncFactory.getSyncObject(curUploadObjectType);
            curSyncObject.updateSynchronizedObjects(db);
        }
    }

    /**
     * Public download entry; on a normal sync it sets mIsRunAllSynchronizationAfterDownloadingData
     * so the confirm step goes on to upload local changes, while the first sync stops after
     * confirming.
     */
    public void downloadChanges(SyncListener syncListener) {
        mSyncListener = syncListener;
        showNotification();
        mIsRunAllSynchronizationAfterDownloadingData = !isFirstSync;
        downloadChanges();
    }

    /**
     * Sends one download request for the next package; it is entered again for each further
     * package and for each queue retry, which is why it clears isWaitInQueue first.
     */
    private void downloadChanges() {

        isWaitInQueue = false;
        Log.d("downloadChanges", "request");
        isSync = true;
        if (!NetworkConnectionHelper.isNetworkConnection(mContext)) {
            isSync = false;
            hideNotification();
            if (mSyncListener != null)
                mSyncListener.onSyncError();
            else
                showErrorDialog(mContext.getString(R.string.no_network_connection_message));
            return;
        }

        //prepare data for the webservice call
        mWebservice = NaviconApplication.getInstance().getWebserviceObject();
        // Marks the run as one that downloads, so InsertDownloadedData updates the group counters
        // after the last package.
        updateLocalGroups = true;

        NaviconPreferences prefs = NaviconApplication.getInstance().getPreferences();


        if (TextUtils.isEmpty(mServerBlob))
            mServerBlob = prefs.getServerBlob();
        if (TextUtils.isEmpty(mInstanceGuid))
            mInstanceGuid = prefs.getInstanceGuid();
        if (TextUtils.isEmpty(mSynchronizationPackageGuid))
            mSynchronizationPackageGuid = prefs.getSynchronizationPackageGuid();


        // Has an effect only during the first sync; later calls update the same dialog with the
        // package numbers.
        showDownloadingStatusDialog();

        JSONObject jSync = NaviconWebserviceHelper.getSyncJsonObject(mServerBlob, mInstanceGuid, mSynchronizationPackageGuid);

        JSONObject jBody = new JSONObject();
        try {
            jBody.put(SYNC, jSync);

            // A download is starting now, so any pending timed sync is dropped;
            // planSynchronization schedules a new one when the run ends.
            if (mSyncTimer != null) {
                mSyncTimer.cancel();
                mSyncTimer.purge();
                mSyncTimer = null;
            }

            mWebservice.downloadChanges(downloadChangesListener, jBody);
        } catch (JSONException e) {
            // If the header cannot be built, the run ends and another timed attempt is planned.
            isSync = false;
            hideNotification();
            e.printStackTrace();
            showErrorDialog(e.getMessage());
            planSynchronization();
        }
    }

    /**
     * Handles each download answer: a valid header leads to storing the items in
     * InsertDownloadedData, whose onPostExecute then asks for the next package or confirms.
     */
    private NaviconWebserviceListener downloadChangesListener = new NaviconWebserviceListener() {

        @Override
        public void onSendQuery(QueryId queryId) {
        }

        @Override
        public void onReceiveAnswer(QueryId queryId, JSONObject answer) {

            if ((queryId == QueryId.DOWNLOAD || queryId == QueryId.DOWNLOAD) && answer != null) {

                Log.d("downloadChanges", "answer");
                // parseSyncInfo may also start a queue wait here; the items are still stored, and
                // the wait flag stops InsertDownloadedData from continuing the run.
                if (parseSyncInfo(answer)) {
                    parseDownloadedData(answer, null);
                } else {
                    isSync = false;
                    hideNotification();
                    if (mSyncListener != null)
                        mSyncListener.onSyncError();
                    else
                        showErrorDialog(answer.optString(ERROR_DESCRIPTION, mContext.getString(R.string.sync_error_wrong_header)));
                    planSynchronization();
                }
            }
        }

        @Override
        public void onError(QueryId queryId, Exception error) {

            showErrorDialog(mContext.getString(R.string.sync_error));

            if (isFirstSync) {
                mWebservice.cancel();

                isSync = false;
                hideNotification();
                NaviconApplication.getInstance().doUserLogout();

                Activity mCurrentActivity = NaviconApplication.getInstance().getCurrentActivity();

                NaviconActivityManager.getInstance().gotoMainActivity(mCurrentActivity);
                mCurrentActivity.finish();

            } else {
                isSync = false;
                hideNotification();
                planSynchronization();
            }
        }
    };

    /**
     * Copies the answer's "__sync" header into the fields and returns false when the header or
     * currentPackage or totalPackages is missing, because getJSONObject and getInt throw then.
     * moreChangesAvailable defaults to false and the blob and GUIDs to null. Example:
     * moreChangesAvailable true, currentPackage 0 and wait 30 start a retry in 30 seconds; with
     * currentPackage 2 the caller just fetches the next package.
     */
    private boolean parseSyncInfo(JSONObject answer) {

        try {

            JSONObject sync = answer.getJSONObject(SYNC);

            isMoreChangesAvailable = sync.optBoolean(MORE_CHANGES_AVAILABLE, false);
            mServerBlob = sync.optString(SERVER_BLOB, null);
            mInstanceGuid = sync.optString(INSTANCE_GUID, null);
            mSynchronizationPackageGuid = sync.optString(SYNCHRONIZATION_PACKAGE_GUID, null);

            mCurrentPackage = sync.getInt(CURRENT_PACKAGE);
            mTotalPackages = sync.getInt(TOTAL_PACKAGES);

            if (sync.has(WAITING_TIME_IN_QUEUE)) {
                mWaitingTimeInQueue = sync.getInt(WAITING_TIME_IN_QUEUE);
            }

            if (isMoreChangesAvailable && mCurrentPackage == 0) {
                waitInQueue();
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();;
        }

        return false;
    }

    /**
     * Runs downloadChanges after mWaitingTimeInQueue seconds on the calling thread's Looper, which
     * that thread must have; a value of 60 gives a 60000 ms delay. isWaitInQueue stays true until
     * that call clears it.
     */
    private void waitInQueue() {
        isWaitInQueue = true;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                downloadChanges();
            }
        };
        Handler handler = new Handler();
        handler.postDelayed(runnable, mWaitingTimeInQueue * 1000);
    }

    /**
     * Passes a null database, which makes InsertDownloadedData open the application's writable
     * database itself; a missing results array ends the run with an error.
     */
    private void parseDownloadedData(JSONObject answer, SQLiteDatabase db) {
        try {
            JSONArray results = answer.getJSONArray(RESULTS);
            if (results != null) {
                new InsertDownloadedData().execute(results, db);
            }
        } catch (JSONException e) {
            isSync = false;
            hideNotification();
            if (mSyncListener != null)
                mSyncListener.onSyncError();
            else
                showErrorDialog(e.getMessage());
        }
    }


    /**
     * Handles the upload answer: on a valid header it saves the header, marks the uploaded rows
     * synchronized, stores objects the server returns, sets the stored mode to DOWNLOAD and
     * records the upload date, then ends an upload-only run or downloads.
     */
    private NaviconWebserviceListener uploadChangesListener = new NaviconWebservice.NaviconWebserviceListener() {

        @Override
        public void onSendQuery(QueryId queryId) {
        }

        @Override
        public void onReceiveAnswer(QueryId queryId, JSONObject answer) {
            if ((queryId == QueryId.UPLOAD || queryId == QueryId.UPLOAD) && answer != null) {
                Log.d("uploadChanges", "answer");

                if (parseSyncInfo(answer)) {
                    savePrefs();

                    SQLiteDatabase db = NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();

                    updateSynchronizedObjects(db);

                    // Failures while storing returned items are only logged; the run still goes on
                    // as an accepted upload.
                    try {
                        JSONArray results = answer.getJSONArray(RESULTS);
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject item = results.getJSONObject(i);
                            // The "$type" value may carry extra comma-separated parts;
                            // getObjectType keeps the text before the first comma to choose the
                            // handler, and types with no handler are skipped.
                            String type = (String) item.get("$type");
                            String objectType = getObjectType(type);
                            SyncObject curSyncObject = SyncFactory.getSyncObject(objectType);
                            if (curSyncObject != null)
                                curSyncObject.saveDownloadedChanges(db, item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The stored mode moves to DOWNLOAD here and back to UPLOAD once a download is
                    // confirmed.
                    NaviconApplication.getInstance().getPreferences().setSyncMode(SyncMode.DOWNLOAD);

                    updateLastUploadDate();
                    if (isOnlyUpload) {
                        isSync = false;
                        hideNotification();
                        if (mSyncListener != null)
                            mSyncListener.onSyncFinish();
                    } else {
                        // While a queue retry is pending, that retry performs the download
                        // instead.
                        if (!isWaitInQueue)
                            downloadChanges();
                    }
                } else {
                    isSync = false;
                    hideNotification();
                    if (mSyncListener == null)
                        showErrorDialog(answer.optString(ERROR_DESCRIPTION, mContext.getString(R.string.sync_error_wrong_header)));
                    else
                        mSyncListener.onSyncError();
                }
            } else {
                // A null answer or another query id counts as an empty upload: a full run still
                // downloads and an upload-only run finishes, unless a queue retry is pending.
                if (!isOnlyUpload && !isWaitInQueue) {
                    downloadChanges();
                } else if (mSyncListener != null && !isWaitInQueue) {
                    isSync = false;
                    hideNotification();
                    mSyncListener.onSyncFinish();
                } else if (!isWaitInQueue) {
                    isSync = false;
                    hideNotification();
                }
            }
        }

        @Override
        public void onError(QueryId queryId, Exception error) {
            isSync = false;
            hideNotification();
            if (mSyncListener == null)
                showErrorDialog(error.getMessage());
            else
                mSyncListener.onSyncError();
        }
    };

    /**
     * Tells the server that the downloaded packages were stored. The last download date is saved
     * before the request is sent, so from here on isFirstSynchronization returns false for new
     * instances, and the stored mode becomes UPLOAD as soon as the request is issued, without
     * waiting for its answer.
     */
    private void confirmDownloadChanges() {
        Log.d("confirmDownloadChanges", "request");

        updateLastDownloadDate();
        mWebservice = NaviconApplication.getInstance().getWebserviceObject();

        NaviconPreferences prefs = NaviconApplication.getInstance().getPreferences();

        if (TextUtils.isEmpty(mServerBlob))
            mServerBlob = prefs.getServerBlob();

        if (TextUtils.isEmpty(mInstanceGuid))
            mInstanceGuid = prefs.getInstanceGuid();

        if (TextUtils.isEmpty(mSynchronizationPackageGuid))
            mSynchronizationPackageGuid = prefs.getSynchronizationPackageGuid();

        JSONObject jSync = NaviconWebserviceHelper.getSyncJsonObject(mServerBlob, mInstanceGuid, mSynchronizationPackageGuid);

        JSONObject jBody = new JSONObject();
        try {
            jBody.put(SYNC, jSync);
        } catch (JSONException e) {
            confirmDownloadChanges();
        }

        mWebservice.confirmDownloadChanges(confirmDownloadChangesListener, jBody);


        NaviconApplication.getInstance().getPreferences().setSyncMode(SyncMode.UPLOAD);
    }

    /**
     * On a confirmed download it either starts the upload part of a full run or ends the run by
     * hiding the notification, showing the finish toast outside the first sync and closing the
     * progress dialog; in both cases first-sync mode ends and open screens are refreshed.
     */
    private NaviconWebserviceListener confirmDownloadChangesListener = new NaviconWebservice.NaviconWebserviceListener() {

        @Override
        public void onSendQuery(QueryId queryId) {

        }

        @Override
        public void onReceiveAnswer(QueryId queryId, JSONObject answer) {
            if ((queryId == QueryId.CONFIRM_DOWNLOAD || queryId == QueryId.CONFIRM_DOWNLOAD) && answer != null) {
                Log.d("confirmDownloadChanges", "answer");
                isSync = false;
                if (mIsRunAllSynchronizationAfterDownloadingData) {
                    // uploadChanges sets isSync again and reuses mSyncListener;
                    // PrepareDataToUpload then clears the run-all flag.
                    uploadChanges(false, mSyncListener);
                } else {
                    hideNotification();
                    if (!isFirstSync)
                        DialogHelper.showToastMessageShort(mContext, mContext.getString(R.string.sync_finish));

                    if (mDownloadingStatusDialog != null && mDownloadingStatusDialog.isShowing()) {
                        mDownloadingStatusDialog.dismiss();
                    }
                }

                // From now on failures no longer log the user out, and the start and finish toasts
                // are shown.
                isFirstSync = false;

                NaviconActivityManager.getInstance().refreshAfterSync();
            }
        }

        @Override
        public void onError(QueryId queryId, Exception error) {
            // On any error the run ends and the next timed sync is planned.
            isSync = false;
            hideNotification();
            if (mSyncListener != null)
                mSyncListener.onSyncError();
            else
                showErrorDialog(mContext.getString(R.string.sync_error));
            planSynchronization();
        }
    };

    /**
     * Schedules NaviconActivityManager.doSync after the delay held in option OPC121, read as
     * seconds; a value of 900 gives 900000 ms. Without that option nothing is scheduled. Any
     * earlier timer is cancelled first, so repeated calls leave only the latest schedule.
     */
    private void planSynchronization() {

        syncTimeOption = new OptionDAO().getOption("OPC121");

        if (syncTimeOption != null) {
            long delay = syncTimeOption.getValueInteger() * 1000;

            if (mSyncTimer != null) {
                mSyncTimer.cancel();
                mSyncTimer.purge();
                mSyncTimer = null;
            }

            mSyncTimer = new Timer();
            mSyncTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not on the main thread.
                    NaviconActivityManager.getInstance().doSync(mContext);
                }
            }, delay);
        }
    }

    /**
     * Refreshes product availability for one client and offer from the given suppliers; the
     * client's stored rows for those suppliers are removed first, then UpdateProductAvailability
     * stores the rows from the answer.
     */
    public void updateProductAvailability(SyncListener syncListener, String clientGuid, String offerGuid, String[] supplierGuids) {

        isSync = true;
        //START SYNC
        showNotification();
        // Unlike uploadChanges, this toast is shown during the first sync as well.
        DialogHelper.showToastMessageShort(mContext, mContext.getString(R.string.sync_start));
        if (!NetworkConnectionHelper.isNetworkConnection(mContext)) {
            isSync = false;
            hideNotification();
            if (syncListener != null)
                syncListener.onSyncError();
            else
                showErrorDialog(mContext.getString(R.string.no_network_connection_message));
            return;
        }

        ClientProductAvailabilityDAO clientProductAvailabilityDAO = new ClientProductAvailabilityDAO();
        clientProductAvailabilityDAO.removeAvailabilityInfo(clientGuid, supplierGuids);

        NaviconApplication naviconApplication = NaviconApplication.getInstance();
        mWebservice = naviconApplication.getWebserviceObject();

        JSONObject jBody = new JSONObject();
        try {
            jBody.put(CLIENT_GUID, clientGuid);
            jBody.put(OFFER_GUID, offerGuid);
            jBody.put(USER_ID, naviconApplication.getCurrentUserId());

            JSONArray suppliers = new JSONArray();

            // Suppliers are sent as a JSON array under SupplierGuids, in the given order.
            for (String supplierGuid : supplierGuids) {
                suppliers.put(supplierGuid);
            }

            jBody.put(SUPPLIER_GUIDS, suppliers);

            mWebservice.updateProductAvailability(updateProductAvailabilityListener(syncListener), jBody);
        } catch (JSONException e) {
            // A JSON failure is reported only to a listener; with no listener nothing is shown.
            isSync = false;
            hideNotification();
            if (syncListener != null) {
                syncListener.onSyncError();
            }
        }
    }

    /**
     * The returned listener captures the caller's SyncListener instead of reading mSyncListener.
     */
    private NaviconWebserviceListener updateProductAvailabilityListener(final SyncListener syncListener) {

        return new NaviconWebserviceListener() {
            @Override
            public void onSendQuery(QueryId queryId) {

            }

            @Override
            public void onReceiveAnswer(QueryId queryId, JSONObject answer) {
                if ((queryId == QueryId.UPDATE_PRODUCT_AVAILABILITY || queryId == QueryId.UPDATE_PRODUCT_AVAILABILITY) && answer != null) {
                    parseUpdatedProductAvailability(answer, syncListener);
                }
            }

            @Override
            public void onError(QueryId queryId, Exception error) {
                isSync = false;
                hideNotification();
                if (syncListener != null)
                    syncListener.onSyncError();
            }
        };
    }

    /**
     * A missing results array ends the request with an error; otherwise storing moves to a
     * background task.
     */
    private void parseUpdatedProductAvailability(JSONObject answer, SyncListener syncListener) {
        try {
            JSONArray results = answer.getJSONArray(RESULTS);
            new UpdateProductAvailability().execute(results, syncListener);
        } catch (JSONException e) {
            isSync = false;
            hideNotification();
            if (syncListener != null)
                syncListener.onSyncError();
        }
    }

    /**
     * Fetches contract realization data for one participant; a null lastRequestDateTime gives a
     * null value, and JSONObject.put then leaves LastRequestDateTime out of the body.
     */
    public void getContractRealization(SyncListener syncListener, String contractParticipantGuid, Date lastRequestDateTime) {

        isSync = true;
        //START SYNC
        showNotification();

        if (!NetworkConnectionHelper.isNetworkConnection(mContext)) {
            isSync = false;
            hideNotification();
            if (syncListener != null)
                syncListener.onSyncError();
            else
                showErrorDialog(mContext.getString(R.string.no_network_connection_message));
            return;
        }

        NaviconApplication naviconApplication = NaviconApplication.getInstance();
        mWebservice = naviconApplication.getWebserviceObject();

        JSONObject jBody = new JSONObject();
        try {
            jBody.put(CONTRACT_PARTICIPANT_GUID, contractParticipantGuid);
            jBody.put(LAST_REQUEST_DATE_TIME, getFormattedUnixDate(lastRequestDateTime));
            jBody.put(USER_ID, naviconApplication.getCurrentUserId());

            mWebservice.getContractRealization(getContractRealizationListener(syncListener, contractParticipantGuid), jBody);
        } catch (JSONException e) {
            isSync = false;
            hideNotification();
            if (syncListener != null) {
                syncListener.onSyncError();
            }
        }
    }

    /**
     * Wraps epoch milliseconds in the "/Date(...)/" text with a fixed "+0100" suffix, whatever the
     * device time zone; 1500000000000 gives "/Date(1500000000000+0100)/". A null date returns
     * null.
     */
    private String getFormattedUnixDate(Date date) {

        String formattedLastRequestDataTime = null;
        if(date != null) {
            formattedLastRequestDataTime = String.format("/Date(%s+0100)/", date.getTime());
        }
        return formattedLastRequestDataTime;
    }

    /**
     * Like the product availability listener, it captures its own SyncListener, plus the
     * participant GUID needed when storing.
     */
    private NaviconWebserviceListener getContractRealizationListener(final SyncListener syncListener, final String contractParticipantGuid) {

        return new NaviconWebserviceListener() {
            @Override
            public void onSendQuery(QueryId queryId) {

            }

            @Override
            public void onReceiveAnswer(QueryId queryId, JSONObject answer) {
                if ((queryId == QueryId.GET_CONTRACT_REALIZATION || queryId == QueryId.GET_CONTRACT_REALIZATION) && answer != null) {
                    parseContractRealization(answer, syncListener, contractParticipantGuid);
                }
            }

            @Override
            public void onError(QueryId queryId, Exception error) {
                isSync = false;
                hideNotification();
                if (syncListener != null)
                    syncListener.onSyncError();
            }
        };
    }

    /**
     * The participant GUID goes to the task so it can delete that participant's old targets before
     * saving.
     */
    private void parseContractRealization(JSONObject answer, SyncListener syncListener, String contractParticipantGuid) {
        try {
            JSONArray results = answer.getJSONArray(RESULTS);
            new UpdateContractRealization(contractParticipantGuid).execute(results, syncListener);
        } catch (JSONException e) {
            isSync = false;
            hideNotification();
            if (syncListener != null)
                syncListener.onSyncError();
        }
    }

    /**
     * Stores availability items on a worker thread, then reports on the main thread. params must
     * be the results JSONArray followed by the SyncListener; the listener is written into the
     * shared mSyncListener field, replacing whatever a running sync held there.
     */
    private class UpdateProductAvailability extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {

            boolean success = false;

            JSONArray jsonArray = (JSONArray) params[0];
            mSyncListener = (SyncListener) params[1];

            SQLiteDatabase db = NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();

            try {
                // One malformed item stops the loop and the task reports failure; items saved
                // before it are not rolled back here.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String type = (String) item.get("$type");

                    SyncObject curSyncObject = SyncFactory.getSyncObject(getObjectType(type));
                    if (curSyncObject != null)
                        curSyncObject.saveDownloadedChanges(db, item);
                }
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            isSync = false;
            hideNotification();
            if (mSyncListener != null) {
                if (success) {
                    mSyncListener.onSyncFinish();
                } else {
                    mSyncListener.onSyncError();
                }
            }
            // The finish toast is shown even when storing failed.
            DialogHelper.showToastMessageShort(mContext, mContext.getString(R.string.sync_finish));
        }
    }

    /**
     * Replaces one participant's contract realization data with the answer on a worker thread; an
     * empty answer changes nothing, otherwise the child targets of the current realization, with
     * their items, are deleted before the new rows are saved.
     */
    private class UpdateContractRealization extends AsyncTask<Object, Object, Boolean> {

        private String mContractParticipantGuid;

        private UpdateContractRealization(String contractParticipantGuid) {
            mContractParticipantGuid = contractParticipantGuid;
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            boolean success = false;

            JSONArray jsonArray = (JSONArray) params[0];
            mSyncListener = (SyncListener) params[1];

            SQLiteDatabase db = NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();

            if(jsonArray.length() > 0) {
                ContractRealizationDAO contractRealizationDAO = new ContractRealizationDAO();
                ContractRealizationTargetDAO contractRealizationTargetDAO = new ContractRealizationTargetDAO();

                ContractRealization currentContractRealization = contractRealizationDAO.getContractRealizationWithAllDependenciesByContractParticipantGuid(mContractParticipantGuid);

                if(currentContractRealization != null && currentContractRealization.getGuid() != null) {
                    List<ContractRealizationTarget> contractRealizationTargetList = contractRealizationTargetDAO.getChildContractRealizationTargets(currentContractRealization.getGuid());

                    for (Iterator<ContractRealizationTarget> iterator = contractRealizationTargetList.iterator(); iterator.hasNext(); ) {
                        ContractRealizationTarget currentContractRealizationTarget = iterator.next();
                        contractRealizationTargetDAO.deleteSyncObjectWithContractRealizationTargetItems(db, currentContractRealizationTarget);
                    }
                }
            }

            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String type = (String) item.get("$type");

                    // Every item other than the realization itself is stored with IsActive forced
                    // to true, whatever the server sent.
                    if(!type.equals("DefaultScope.ContractRealization")) {
                        item.remove("IsActive");
                        item.put("IsActive", true);
                    }

                    SyncObject curSyncObject = SyncFactory.getSyncObject(getObjectType(type));
                    if (curSyncObject != null)
                        curSyncObject.saveDownloadedChanges(db, item);

                    // For realization rows the handler also records the last request time from the
                    // item.
                    if (curSyncObject instanceof ContractRealizationSyncObject) {
                        ContractRealizationSyncObject contractRealizationSyncObject = (ContractRealizationSyncObject) curSyncObject;
                        contractRealizationSyncObject.updateLastRequestDateTime(db, item);
                    }

                }
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            isSync = false;
            hideNotification();
            if (mSyncListener != null) {
                if (success) {
                    mSyncListener.onSyncFinish();
                } else {
                    mSyncListener.onSyncError();
                }
            }
        }
    }

    /**
     * Stores one downloaded package on a worker thread and picks the next step on the main thread;
     * params are the results array and an optional SQLiteDatabase, where null means the
     * application's writable database.
     */
    private class InsertDownloadedData extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            JSONArray jsonArray = (JSONArray) params[0];

            SQLiteDatabase db;
            boolean success = true;

            if (params[1] != null) {
                db = (SQLiteDatabase) params[1];
            } else {
                db = NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();
            }

            // Unlike the other tasks, a failing item does not stop the loop: the rest are still
            // stored and only the package is marked failed. With 10 items and item 4 malformed, 9
            // are saved and success is false.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String type = (String) item.get("$type");

                    // pobieramy typ obiektu
                    String objectType = getObjectType(type);

                    // uaktualniamy tabele
                    SyncObject curSyncObject = SyncFactory.getSyncObject(objectType);
                    
                    if (curSyncObject != null)
                        curSyncObject.saveDownloadedChanges(db, item);

                } catch (Exception e) {
                    success = false;
                }
            }
            // Header values reach preferences only when every item of the package was stored.
            if (success) {
                AlertDAO alertDAO = new AlertDAO();
                // The unread alert count is refreshed after each stored package.
                int unreadAlert = alertDAO.getNumberOfUnreadAlert();
                NaviconApplication.getInstance().setNotificationNumber(unreadAlert);

                savePrefs();

                // Group counters are recomputed once, after the last package of a run that
                // downloads.
                if (!isMoreChangesAvailable && updateLocalGroups) {
                    GroupDAO groupDAO = new GroupDAO();
                    groupDAO.updateGroupsLocalQuantityCounter();
                }
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // isSync drops between packages although the run goes on; the next download request
            // sets it again.
            isSync = false;

            // More packages: fetch the next one. Last package: confirm it and plan a timed sync,
            // unless the confirm step starts an upload run, which plans it at its own end.
            if (isMoreChangesAvailable && success) {
                if (!isWaitInQueue)
                    downloadChanges();
            } else if (success) {
                if (!isWaitInQueue) {
                    confirmDownloadChanges();

                    if (!mIsRunAllSynchronizationAfterDownloadingData) {
                        planSynchronization();
                    }
                }
            } else {
                // A failed first sync logs the user out, shows the login screen and finishes the
                // activity; mContext must be an Activity for these casts.
                if (isFirstSync) {
                    if(!isWaitInQueue) {
                        NaviconApplication.getInstance().doUserLogout();
                        NaviconActivityManager.getInstance().showLoginActivity((Activity) mContext);
                        ((Activity) mContext).finish();
                        hideNotification();
                        planSynchronization();
                    }
                } else {
                    if (!isWaitInQueue) {
                        showErrorDialog(mContext.getString(R.string.sync_error_saving_data));
                        hideNotification();
                        planSynchronization();
                    }
                }
            }
        }
    }


    /**
     * Asynch pobierania danych lokalnych i przygotowania ich pod wysyłke
     */
    private class PrepareDataToUpload extends AsyncTask<Object, Object, Boolean> {

        /**
         * Changes of all upload types, in uploadObjectTypes order, merged into the single array
         * sent under RESULTS.
         */
        private JSONArray modifiedObjectsJsonArray;

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean success = false;

            modifiedObjectsJsonArray = new JSONArray();

            try {
                // A JSONException from any type stops collecting and nothing is sent;
                // onPostExecute then reports the failure.
                for (String curUploadObjectType : uploadObjectTypes) {
                    SyncObject<?> curSyncObject = SyncFactory.getSyncObject(curUploadObjectType);
                    addModifiedObjectsToArray(curSyncObject);
                }
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return success;
        }

        private void addModifiedObjectsToArray(SyncObject<?> curSyncObject) throws JSONException {
            JSONArray curModifiedObjectsArray = curSyncObject.getChanges();
            for (int curObjectIdx = 0; curObjectIdx < curModifiedObjectsArray.length(); curObjectIdx++) {
                modifiedObjectsJsonArray.put(curModifiedObjectsArray.getJSONObject(curObjectIdx));
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                // The run-all flag is used up here, so a full run has one upload pass after its
                // download; the copy decides below whether an empty upload still leads to a
                // download.
                boolean isRunSyncAfterDownloadDone = mIsRunAllSynchronizationAfterDownloadingData;
                mIsRunAllSynchronizationAfterDownloadingData = false;

                // Nothing is sent when there are no local changes.
                if (modifiedObjectsJsonArray.length() > 0) {
                    JSONObject jSync = NaviconWebserviceHelper.getSyncJsonObject(mServerBlob, mInstanceGuid, mSynchronizationPackageGuid);

                    JSONObject jBody = new JSONObject();
                    try {
                        jBody.put(SYNC, jSync);
                        jBody.put(RESULTS, modifiedObjectsJsonArray);

                        mWebservice.uploadChanges(uploadChangesListener, jBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorDialog(e.getMessage());
                        setSync(false);
                    }
                } else if (!isOnlyUpload && !isWaitInQueue && !isRunSyncAfterDownloadDone) {
                    NaviconApplication.getInstance().getPreferences().setSyncMode(SyncMode.DOWNLOAD);
                    downloadChanges();
                } else {
                    // Otherwise the run ends, and after the pass that followed a confirmed
                    // download the next timed sync is planned.
                    if (!isWaitInQueue) {
                            isSync = false;
                            hideNotification();
                            if(isRunSyncAfterDownloadDone) {
                                planSynchronization();
                            }
                        if (mSyncListener != null) {
                            mSyncListener.onSyncFinish();
                        }
                    }
                }
            } else {
                isSync = false;
                hideNotification();
                if (mSyncListener == null)
                    showErrorDialog(mContext.getString(R.string.sync_error_prepare_data_to_upload));
                else
                    mSyncListener.onSyncError();
            }
        }
    }

    /**
     * Records the time of the last accepted upload.
     */
    private void updateLastUploadDate() {
        NaviconPreferences preferences = NaviconApplication.getInstance().getPreferences();
        preferences.setLastUploadDate(DateTimeHelper.getCurrentDate());
    }

    /**
     * Also copies the current sync server into the last sync server setting, next to the download
     * date.
     */
    private void updateLastDownloadDate() {
        NaviconPreferences preferences = NaviconApplication.getInstance().getPreferences();
        preferences.setLastDownloadDate(DateTimeHelper.getCurrentDate());
        preferences.setLastSyncServer(preferences.getSyncServer());
    }

    /**
     * Fetches the category data of one customer with its own listener and task; the sync header
     * fields are neither sent nor changed.
     */
    public void getCategoriesForCustomerGuid(SyncListener syncListener, String customerGuid) {

        isSync = true;
        //START SYNC
        showNotification();
        if (!NetworkConnectionHelper.isNetworkConnection(mContext)) {
            isSync = false;
            hideNotification();
            if (syncListener != null)
                syncListener.onSyncError();
            else
                showErrorDialog(mContext.getString(R.string.no_network_connection_message));
            return;
        }

        NaviconApplication naviconApplication = NaviconApplication.getInstance();
        mWebservice = naviconApplication.getWebserviceObject();

        JSONObject jBody = new JSONObject();
        try {
            jBody.put(CUSTOMER_GUID, customerGuid);

            mWebservice.getCustomerCategories(getCustomerCategoriesListener(syncListener, customerGuid), jBody);
        } catch (JSONException e) {
            isSync = false;
            hideNotification();
            if (syncListener != null) {
                syncListener.onSyncError();
            }
        }
    }

    private NaviconWebserviceListener getCustomerCategoriesListener(final SyncListener syncListener, final String customerGuid) {

        return new NaviconWebserviceListener() {
            @Override
            public void onSendQuery(QueryId queryId) {

            }

            @Override
            public void onReceiveAnswer(QueryId queryId, JSONObject answer) {
                if ((queryId == QueryId.GET_CUSTOMER_CATEGORIES || queryId == QueryId.GET_CUSTOMER_CATEGORIES) && answer != null) {
                    parseCustomerCategories(answer, syncListener, customerGuid);
                }
            }

            @Override
            public void onError(QueryId queryId, Exception error) {
                isSync = false;
                hideNotification();
                if (syncListener != null)
                    syncListener.onSyncError();
            }
        };
    }

    private void parseCustomerCategories(JSONObject answer, SyncListener syncListener, String customerGuid) {
        try {
            JSONArray results = answer.getJSONArray(RESULTS);
            new UpdateCustomerCategories(customerGuid).execute(results, syncListener);
        } catch (JSONException e) {
            isSync = false;
            hideNotification();
            if (syncListener != null)
                syncListener.onSyncError();
        }
    }

    /**
     * On a worker thread, deletes the customer's stored categories when the answer has any rows,
     * then saves the new ones.
     */
    private class UpdateCustomerCategories extends AsyncTask<Object, Object, Boolean> {

        private String mCustomerGuid;

        private UpdateCustomerCategories(String customerGuid) {
            mCustomerGuid = customerGuid;
        }

        @Override
        protected Boolean doInBackground(Object... params) {

            boolean success = false;

            JSONArray jsonArray = (JSONArray) params[0];
            mSyncListener = (SyncListener) params[1];

            SQLiteDatabase db = NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();

            if(jsonArray.length() > 0) {
                CategoryDAO categoryDAO = new CategoryDAO();
                categoryDAO.deleteSyncObject(db, mCustomerGuid);
            }

            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    String type = (String) item.get("$type");


                    // contains matches the full "$type" text, before getObjectType trims it; those
                    // items get ObjectGuid set to the customer GUID, so their rows are stored
                    // under this customer whatever value was sent.
                    if(type.contains("DefaultScope.ObjectDictionaryData")) {
                        item.remove("ObjectGuid");
                        item.put("ObjectGuid", mCustomerGuid);
                    }

                    SyncObject curSyncObject = SyncFactory.getSyncObject(getObjectType(type));
                    if (curSyncObject != null)
                        curSyncObject.saveDownloadedChanges(db, item);
                }
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            isSync = false;
            hideNotification();
            if (mSyncListener != null) {
                if (success) {
                    mSyncListener.onSyncFinish();
                } else {
                    mSyncListener.onSyncError();
                }
            }
        }
    }

    /**
     * Keeps the part before the first comma: "DefaultScope.Order, X" gives "DefaultScope.Order",
     * and a value without a comma is returned whole.
     */
    private String getObjectType(String fullType) {
        return fullType.split(",", 2)[0];
    }

    /**
     * Acts only during the first sync: the first call creates the dialog on the current activity,
     * later calls change its text once a package number is known. Package 2 of 5 gives the
     * downloading text followed by " (2 z 5)"; before the first header mCurrentPackage is 0 and
     * the plain text is used.
     */
    private void showDownloadingStatusDialog() {
        if (isFirstSync && mContext != null) {
            if (mDownloadingStatusDialog == null) {

                String message 	= mContext.getString(R.string.sync_downloading);
                if (mCurrentPackage > 0)
                    message = String.format("%s (%s z %s)", message, mCurrentPackage, mTotalPackages);

                mDownloadingStatusDialog = DialogHelper.createProgressDialog(NaviconApplication.getInstance().getCurrentActivity(),
                        null, message, false, null, null);
                mDownloadingStatusDialog.show();

            } else if (mCurrentPackage > 0) {
                String message 	=  mContext.getString(R.string.sync_downloading);
                message = String.format("%s (%s z %s)", message, mCurrentPackage, mTotalPackages);
                mDownloadingStatusDialog.setMessage(message);
            }
        }
    }

    /**
     * Closes and drops the progress dialog so the next first-sync download creates a new one, then
     * shows the message on the current activity if a context exists and clears isSync.
     */
    private void showErrorDialog(String errorMessage) {
        if(mDownloadingStatusDialog != null) {
            if (mDownloadingStatusDialog.isShowing()) {
                mDownloadingStatusDialog.dismiss();
            }
            mDownloadingStatusDialog = null;
        }
        if(mContext != null) {
            String error_title = mContext.getString(R.string.sync_error_title);

            DialogHelper.showDialogOk(NaviconApplication.getInstance().getCurrentActivity(), error_title, errorMessage);
        }
        setSync(false);
    }

    /**
     * Saves the header values held in memory; called after an accepted upload and after each
     * stored download package.
     */
    private void savePrefs(){
        NaviconPreferences preferences = NaviconApplication.getInstance().getPreferences();
        preferences.setServerBlob(mServerBlob);
        preferences.setInstanceGuid(mInstanceGuid);
        preferences.setSynchronizationPackageGuid(mSynchronizationPackageGuid);
    }

    /**
     * Lets callers check whether a request or task is still in flight.
     */
    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }

    /**
     * Posts the ongoing notification under NOTIFICATION_ID; on Android 8 and later it first
     * registers a high-importance channel with lights, vibration and badge turned off.
     */
    private void showNotification() {
        String NOTIFICATION_CHANNEL_ID = "my_channel_01";

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            long[] pattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
            String channelName = "NaviCon";
            String description = "Trwa synchronizacja...";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(false);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(pattern);
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ID)
                .setContentTitle("NaviCon")
                .setContentText("Trwa synchronizacja...")
                .setSmallIcon(R.drawable.ic_sync)
                .setOngoing(true);

        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.getNotification());
        }else {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Removal is left to the application object rather than cancelling NOTIFICATION_ID here.
     */
    private void hideNotification() {
        NaviconApplication.getInstance().hideNotifications();
    }

    /**
     * A run counts as the first sync until a last download date has been stored, which
     * confirmDownloadChanges does.
     */
    private boolean isFirstSynchronization() {
        NaviconPreferences naviconPreferences = NaviconApplication.getInstance().getPreferences();
        if (naviconPreferences.getLastDownloadDate() != null) {
            return false;
        } else {
            return true;
        }
    }
}
