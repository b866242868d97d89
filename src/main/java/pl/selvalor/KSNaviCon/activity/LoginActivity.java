/*
 * Signs a user in with the entered login and password, either in demo mode from the locally stored
 * account or through the web service login query. A valid server answer is stored locally as the
 * account, its rights and its encoded password. When a different user logged in last, the user is
 * asked first; agreeing uploads pending changes, wipes the local database and sync preferences,
 * and only then stores the new user. If the query fails, the listener falls back to checking the
 * encoded password against a local account that is still valid. mLoginInProgress blocks
 * overlapping attempts and owns the button state and progress dialog, while mAuthPending lets only
 * one of the answer or error callbacks handle a query.
 */
package pl.selvalor.ksnavicon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.rey.material.widget.Button;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.KSNaviCon.R;
import pl.selvalor.ksandroidcommon.Result;
import pl.selvalor.ksandroidcommon.helper.ActivityHelper;
import pl.selvalor.ksandroidcommon.helper.CryptHelper;
import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.DialogHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.NaviconActivityManager;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;
import pl.selvalor.ksnaviconcommon.activity.NaviconCommonActivity;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.dao.UserAccountDAO;
import pl.selvalor.ksnaviconcommon.db.NaviconDbHelper;
import pl.selvalor.ksnaviconcommon.helper.DeviceHelper;
import pl.selvalor.ksnaviconcommon.model.Right;
import pl.selvalor.ksnaviconcommon.model.UserAccount;
import pl.selvalor.ksnaviconcommon.sync.Sync;
import pl.selvalor.ksnaviconcommon.sync.SyncListener;
import pl.selvalor.ksnaviconcommon.sync.object.SyncMode;
import pl.selvalor.ksnaviconcommon.webservice.ApplicationFunctionality;
import pl.selvalor.ksnaviconcommon.webservice.ApplicationInsightsApiService;
import pl.selvalor.ksnaviconcommon.webservice.ApplicationOperation;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebservice;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class LoginActivity extends NaviconCommonActivity {

    /**
     * The only password demo mode accepts; any other text is rejected with a dialog before any
     * account is looked up.
     */
    private static final String DEMO_PASSWORD = "demo";

    /**
     * Key handed to CryptHelper both when initUser stores the password and when the offline
     * fallback encodes the entered one, so the two encoded strings can be compared directly.
     */
    private static final String ENCRYPTION_KEY = "KSNAVICON_KEY_16";

    /**
     * Result code for wrong credentials, used for the server's invalid login or password code and
     * for an offline password mismatch alike.
     */
    private static final int ERROR_CREDENTIALS = 100;

    /**
     * Result code for an answer that cannot be parsed or that carries an error code matched by
     * none of the constants below.
     */
    private static final int ERROR_NETWORK_ERROR = 400;

    /**
     * ErrorCode values that processLoginAnswer compares with equals, so they must match the server
     * text exactly; a code matching none of them falls through to the answer's ValidationError
     * message.
     */
    private static final String LOGIN_ERROR_CODE_ACCOUNT_IS_NOT_ACTIVATED = "User account is not activated";
    private static final String LOGIN_ERROR_CODE__INACTIVE_USER_OR_POSITION = "User account is not active";
    private static final String LOGIN_ERROR_CODE_EXPIRED_PASSWORD = "Password change is required\"";
    private static final String LOGIN_ERROR_CODE_INCORRECT_LOGIN_OR_PASSWORD = "invalid_username_or_password";

    /**
     * True from the start of doProcessLogin until setLoginInProgress(false); while it is set,
     * further login attempts return without doing anything.
     */
    private boolean mLoginInProgress = false;

    /**
     * Set just before the login query and cleared by whichever callback handles it first, so
     * onError does nothing once an answer has been processed.
     */
    private boolean mAuthPending = false;

    /**
     * Spinner shown while authenticating; setLoginInProgress(false) dismisses it and drops the
     * reference.
     */
    private ProgressDialog mProgressDialog;

    private EditText mLoginText;

    private EditText mPasswordText;

    private Button mLoginButton;

    /**
     * Company code, login and password captured by doLogin and read later by the listener,
     * initUser and the change-user flow; after doUserLogin in initUser, mPassword holds the
     * encoded form.
     */
    private String mCompanyCode;

    private String mUserLogin;

    private String mPassword;

    /**
     * Parsed server answer kept so that the change-user Yes button can pass it to initUser once
     * the upload has finished.
     */
    private JSONObject mLoginResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, getString(R.string.login_activity_name));
        getLayoutInflater().inflate(R.layout.activity_login, this.drawerHeader);
        initUiComponents();

        // When the helper reports that fine location should be asked for, the whole set of
        // necessary permissions is requested, not just that one.
        if (this.mPermissionHelper.shouldAskPermission("android.permission.ACCESS_FINE_LOCATION"))
            this.mPermissionHelper.askAboutNecessaryPermissions();
    }

    private void initUiComponents() {
        mLoginText = findViewById(R.id.loginET);
        mPasswordText = findViewById(R.id.passwordET);

        // Prefills the login with the last logged user and moves the cursor to its end, e.g. a
        // saved "anna" puts the cursor at position 4.
        String lastLoggedUser = TextHelper.notNull(NaviconApplication.getInstance().getPreferences().getLastLoggedUser());
        if (!TextUtils.isEmpty(lastLoggedUser)) {
            mLoginText.setText(lastLoggedUser);
            mLoginText.setSelection(lastLoggedUser.length());
        }

        // The password field always starts empty, even when a user is prefilled.
        mPasswordText.setText("");
        mLoginButton = findViewById(R.id.loginBTN);
        mLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityHelper.hideKeyboard(LoginActivity.this);
                doLogin();
            }
        });

    }

    /**
     * Reads the company code from preferences and both fields, then takes one of three paths: in
     * demo mode a wrong password only shows a dialog; in demo mode with the right password the
     * stored account is logged in locally and the main and menu screens are opened; outside demo
     * mode the server login runs. An empty login stops with a toast, but an empty password is not
     * checked here.
     */
    private synchronized void doLogin() {
        mCompanyCode = NaviconApplication.getInstance().getPreferences().getCompanyCode();
        mUserLogin = mLoginText.getText().toString();
        mPassword = mPasswordText.getText().toString();
        if (TextUtils.isEmpty(mUserLogin)) {
            DialogHelper.showToastMessageLong(this, getResources().getString(R.string.login_enter_name));
            return;
        }

        if (NaviconApplication.getInstance().getPreferences().isDemoMode() && !mPassword.equals(DEMO_PASSWORD)) {
            DialogHelper.showDialogOk(this, getString(R.string.login_err_header), getString(R.string.demo_password_incorrect));
        }
        else if (NaviconApplication.getInstance().getPreferences().isDemoMode()) {
            mCompanyCode = NaviconApplication.getInstance().getPreferences().getCompanyCode();
            mUserLogin = mLoginText.getText().toString();
            UserAccountDAO userAccountDAO = new UserAccountDAO();
            UserAccount userAccount = userAccountDAO.getUserAccount(mCompanyCode,
                    mUserLogin);

            NaviconApplication
                    .getInstance()
                    .getPreferences()
                    .setLastLoggedUser(userAccount.getGuid(), mUserLogin,
                            mPassword, new Date(), userAccount.getValidTo());
            NaviconApplication.getInstance().doUserLogin(userAccount.getGuid(), mUserLogin, mPassword);
            NaviconApplication.getInstance().doDemoUserLogin();
            // processAuthSuccess finishes this activity with RESULT_OK before the main and menu
            // activities are requested.
            this.processAuthSuccess(userAccount);

            // The main activity is started from the application's current activity, while the menu
            // is started from this one.
            Activity activity = NaviconApplication.getInstance().getCurrentActivity();
            NaviconActivityManager.getInstance().gotoMainActivity(activity);
            NaviconActivityManager.getInstance().showMenuActivity(this);

        }
        else {
            doProcessLogin();
        }
    }

    /**
     * Returns false only when asked to start while a login is already running, which makes
     * doProcessLogin bail out. For example, with two quick taps the first sets the flag and
     * disables the button, and the second returns false. Stopping always succeeds and also
     * dismisses the spinner.
     */
    private synchronized boolean setLoginInProgress(boolean loginInProgress) {
        if (loginInProgress) {
            if (mLoginInProgress)
                return false;
        }
        mLoginInProgress = loginInProgress;
        mLoginButton.setEnabled(!loginInProgress);
        if (loginInProgress == false && mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        return true;
    }

    public void doProcessLogin() {
        if (!setLoginInProgress(true))
            return;
        // The spinner is created only after the guard passes, so a rejected second attempt cannot
        // overwrite the reference to the dialog that is already open.
        mProgressDialog = DialogHelper.showProgressDialogSpinner(this, getResources().getString(R.string.auth_title));
        NaviconWebservice webservice = NaviconApplication.getInstance().getWebserviceObject();
        NaviconWebservice.NaviconWebserviceListener
                listener = new NaviconWebservice.NaviconWebserviceListener() {

            @Override
            public void onSendQuery(NaviconWebservice.QueryId queryId) {
            }

            @Override
            public void onError(NaviconWebservice.QueryId queryId, Exception error) {
                error.printStackTrace();
                // If the answer was already handled, mAuthPending is false and a late error is
                // ignored.
                if (!mAuthPending)
                    return;
                mAuthPending = false;
                try {
                    // Offline fallback: validate against the locally stored account
                    UserAccountDAO usersHolder = new UserAccountDAO();
                    UserAccount localLogin = usersHolder.getUserAccount(mCompanyCode, mUserLogin);
                    // The offline login is tried only for an account stored for this company and
                    // login whose ValidTo is not in the past; otherwise the network error is
                    // reported with code -1.
                    if (localLogin == null || DateTimeHelper.isBeforeNow(localLogin.getValidTo())) {
                        Result result = Result
                                .resultError(-1,
                                        getResString(R.string.auth_error_network),
                                        error.getMessage());
                        processError(result);
                    }
                    else {
                        // The entered password is encoded the same way initUser stored it and is
                        // compared as a string with the saved value.
                        String encoded = CryptHelper.getEncodedAESString(mPassword, ENCRYPTION_KEY);
                        if (encoded.equals(localLogin.getPassword())) {
                            NaviconApplication
                                    .getInstance()
                                    .doUserLogin(localLogin.getGuid(), mUserLogin, mPassword);
                            // An offline success logs in the account exactly as stored; rights and
                            // the last-logged-user preference are not refreshed.
                            processAuthSuccess(localLogin);
                        }
                        else {
                            Result result = Result.resultError(ERROR_CREDENTIALS,
                                    getResString(R.string.auth_error_credentials),
                                    error.getMessage());
                            processError(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Result result = Result
                            .resultError(-1,
                                    getResString(R.string.auth_error_network),
                                    error.getMessage());
                    processError(result);

                }
            }

            @Override
            public void onReceiveAnswer(NaviconWebservice.QueryId queryId, JSONObject json) {
                processLoginAnswer(json);
                mAuthPending = false;
            }

        };

        // Set before the query is sent, so a callback that arrives straight away still finds the
        // flag set.
        mAuthPending = true;
        webservice.login(listener, mCompanyCode, mUserLogin, mPassword);
    }


    private void processLoginAnswer(JSONObject responseObj) {
        try {
            mAuthPending = false;
            // The answer is reduced to a JSONObject; getBoolean and getString throw JSONException
            // when IsValid or ErrorCode is missing, and the catch at the end reports that as a
            // network error.
            mLoginResponse = NaviconWebserviceHelper.parseLoginAnswer(responseObj);

            boolean isValid = mLoginResponse.getBoolean("IsValid");
            String errorCode = mLoginResponse.getString("ErrorCode");

            mAuthPending = false;
            if (isValid) {

                String lastLoggedUser = NaviconApplication
                        .getInstance()
                        .getPreferences()
                        .getLastLoggedUser();

                // A different user than the last one triggers the Yes/No dialog, and the new user
                // is stored only after Yes and a finished upload. The same user, or no previous
                // user, is stored at once.
                if (!TextUtils.isEmpty(lastLoggedUser)
                        && !mUserLogin.equals(lastLoggedUser))
                {
                    DialogHelper.showDialogYesNo(this,
                            getString(R.string.login_dialog_title_change_user),
                            getString(R.string.login_dialog_message_change_user),
                            onYesButtonClickListener,
                            onNoButtonClickListener);
                } else {
                    initUser(mLoginResponse);
                }

                // The diagnostic event is sent for every valid answer, whatever the change-user
                // choice, but only when option OPC245 is true; it defaults to false.
                ApplicationInsightsApiService applicationInsightApi = NaviconApplication.getInstance().getApplicationInsightApi();

                Map<String, String> diagnosticLogProps = new HashMap<String, String>();
                diagnosticLogProps.put("UzytkownikId", NaviconApplication.getInstance().getCurrentUserId());
                diagnosticLogProps.put("Urządzenie", new DeviceHelper().getDeviceName());
                diagnosticLogProps.put("SystemOperacyjny", "Android");
                diagnosticLogProps.put("SystemOperacyjnyWersja", Build.VERSION.RELEASE);

                if (NaviconApplication.getInstance().getOptionBoolean("OPC245", false)) {
                    applicationInsightApi.sendStatisticDiagnostic(ApplicationFunctionality.Login, ApplicationOperation.Logging, "", diagnosticLogProps);
                }
            } else {
                if (errorCode.equals(LOGIN_ERROR_CODE_INCORRECT_LOGIN_OR_PASSWORD)) {
                    Result result = Result
                            .resultError(ERROR_CREDENTIALS,
                                    getResString(R.string.auth_error_incorrect_login_or_password_title),
                                    getResString(R.string.auth_error_incorrect_login_or_password_message));
                    processError(result);
                }
                else if (errorCode.equals(LOGIN_ERROR_CODE_EXPIRED_PASSWORD)) {
                    // An expired password does not go through processError: the attempt ends here,
                    // and OK opens a browser at the change-password page. That address combines
                    // the base address with the URL-encoded login, so a login of "a b" becomes
                    // "a%20b".
                    setLoginInProgress(false);
                    DialogHelper.showDialogOk(
                            this,
                            getResString(R.string.auth_error_expired_password_title),
                            getResString(R.string.auth_error_expired_password_message),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String changeLoginPasswordURL = String.format
                                            (
                                                    "%s/portal/account/ChangePassword?username=%s&returnUrl=/home",
                                                    NaviconApplication.getInstance()
                                                            .getPreferences()
                                                            .getBaseEvoSyncAddress(),
                                                    Uri.encode(mLoginText.getText().toString())
                                            );

                                    Intent openLink = new Intent(Intent.ACTION_VIEW)
                                            .setData(Uri.parse(changeLoginPasswordURL));
                                    startActivity(openLink);
                                }
                            }
                    );
                }
                else if (errorCode.equals(LOGIN_ERROR_CODE_ACCOUNT_IS_NOT_ACTIVATED)) {
                    Result result = Result
                            .resultError(
                                    107,
                                    getResString(R.string.auth_error_account_is_not_activated_title),
                                    getResString(R.string.auth_error_account_is_not_activated_message));
                    processError(result);
                }
                else if (errorCode.equals(LOGIN_ERROR_CODE__INACTIVE_USER_OR_POSITION)) {
                    Result result = Result
                            .resultError(
                                    101,
                                    getResString(R.string.auth_error_inactive_user_or_position_title),
                                    getResString(R.string.auth_error_inactive_user_or_position_message));
                    processError(result);
                }
                else {
                    // For any other code the server's ValidationError text is shown as the detail
                    // of a network error.
                    String message = mLoginResponse.getString("ValidationError");
                    Result result = Result
                            .resultError(ERROR_NETWORK_ERROR,
                                    getResString(R.string.auth_error_network), message);
                    processError(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Result result = Result
                    .resultError(ERROR_NETWORK_ERROR,
                            getResString(R.string.auth_error_network),
                            e.getMessage());
            processError(result);
        }
    }

    /**
     * Listener for the change-user upload. On finish it wipes local data and then stores the user
     * from the saved answer; on error it only shows a dialog.
     */
    private SyncListener getSyncListener(final JSONObject json) {
        return new SyncListener() {

            @Override
            public void onSyncFinish() {
                // userIsChanged deletes the database, so it has to run before initUser; in the
                // other order the freshly stored account and rights would be erased.
                userIsChanged();
                try {
                    LoginActivity.this.initUser(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Result result = Result.resultError(
                            ERROR_NETWORK_ERROR,
                            getResString(R.string.auth_error_network),
                            e.getMessage());
                    processError(result);
                }
            }

            @Override
            public void onSyncError() {
                String errHeader = getString(R.string.login_err_header);
                String errMessage = getString(R.string.login_error_sync);
                DialogHelper.showDialogOk(LoginActivity.this, errHeader, errMessage);
            }
        };
    }

    private DialogInterface.OnClickListener onYesButtonClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Pending local changes are uploaded before anything is deleted, and the rest of the
            // switch happens in the listener once the upload finishes.
            Sync sync = NaviconApplication.getInstance().getSync(LoginActivity.this);
            sync.uploadChanges(getSyncListener(mLoginResponse));
        }
    };

    private DialogInterface.OnClickListener onNoButtonClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining ends the attempt without storing the new user, and this screen stays open.
            setLoginInProgress(false);
        }
    };

    /**
     * Builds the local account from the answer, with the guid uppercased (e.g. "ab12" becomes
     * "AB12") and validity dates parsed from the ValidFrom and ValidTo strings. If encoding the
     * password throws, the account is saved without a password and the login goes on.
     */
    private void initUser(JSONObject json) throws JSONException {
        String userGuid = json.getString("UserGuid").toUpperCase();
        UserAccount user = new UserAccount();
        user.setCompanyName(mCompanyCode);
        user.setGuid(userGuid);
        user.setActive(true);
        user.setValidFrom(NaviconWebserviceHelper
                .parseStringToDate(JsonHelper.getString(json, "ValidFrom")));
        user.setValidTo(NaviconWebserviceHelper
                .parseStringToDate(JsonHelper.getString(json, "ValidTo")));
        user.setLastSuccessfullLoginAt(new Date());
        user.setLogin(mUserLogin);
        try {
            String encoded = CryptHelper.getEncodedAESString(mPassword,
                    ENCRYPTION_KEY);
            user.setPassword(encoded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        user.setUpdatedAt(new Date());
        user.setUpdatedByGuid(user.getGuid());
        user.setLastSuccessfullLoginAt(new Date());
        ArrayList<Right> userRights = new ArrayList<Right>();
        // A missing Rights array throws JSONException to the caller before anything is written to
        // the database.
        JSONArray unserRightsJson = json.getJSONArray("Rights");
        if (unserRightsJson != null) {
            int size = unserRightsJson.length();
            for (int i = 0; i < size; i++) {
                JSONObject userRightJson = unserRightsJson.getJSONObject(i);
                if (userRightJson != null) {
                    // fromJson returns null only for null input, and that case is already skipped
                    // above.
                    Right right = fromJson(userRightJson, userGuid);
                    userRights.add(right);
                }
            }
        }
        UserAccountDAO userHolder = new UserAccountDAO();
        userHolder.insertOrUpdateObject(null, user);

        // Rights are replaced inside one transaction: the user's old rights are deleted and each
        // new one is inserted with the current sync time. If any step throws, the rollback keeps
        // the old rights and the login still continues.
        RightDAO rightHolder = new RightDAO();
        SQLiteDatabase db = rightHolder.getWritableDatabase();
        db = DbHelper.transactionBegin(db);
        try {
            rightHolder.deleteObjectsByUserAccount(db, userGuid);
            for (Right right : userRights) {
                right.setSynchronizedAt(new Date());
                rightHolder.insertObject(db, right);
            }
            DbHelper.transactionCommit(db);
        } catch (Exception e) {
            DbHelper.transactionRollback(db);
            e.printStackTrace();
        }

        // The session is started with the plain password; only afterwards is mPassword replaced by
        // its encoded form for the preferences. If encoding throws, mPassword keeps the entered
        // text.
        NaviconApplication.getInstance().doUserLogin(userGuid, mUserLogin, mPassword);
        try {
            mPassword = CryptHelper.getEncodedAESString(mPassword, ENCRYPTION_KEY);
        } catch (Exception e) {
        }

        NaviconApplication
                .getInstance()
                .getPreferences()
                .setLastLoggedUser(userGuid, mUserLogin, mPassword, new Date(),
                        user.getValidTo());
        processAuthSuccess(user);
    }

    /**
     * Deletes and recreates the database, then clears the stored download and upload dates, server
     * blob, instance guid and package guid. It also sets the sync mode to DOWNLOAD and the
     * notification count to 0.
     */
    private void userIsChanged() {
        NaviconDbHelper dbHelper = NaviconApplication.getInstance().getDatabaseHelper();
        dbHelper.deleteDatabase();
        dbHelper.getWritableDatabase();

        NaviconPreferences
                preferences = NaviconApplication.getInstance().getPreferences();
        preferences.setLastDownloadDate(null);
        preferences.setLastUploadDate(null);
        preferences.setServerBlob(null);
        preferences.setInstanceGuid(null);
        preferences.setSyncMode(SyncMode.DOWNLOAD);
        preferences.setSynchronizationPackageGuid(null);
        preferences.setNotificationNumber(0);
    }

    private String getResString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * If reading a field throws, the error is logged and the Right is returned with only the
     * fields set before it; a null input yields null.
     */
    private Right fromJson(JSONObject json, String userGuid) {
        if (json != null) {
            Right right = new Right();
            try {
                right.setGuid(JsonHelper.getString(json, "Guid"));
                right.setName(JsonHelper.getString(json, "Name"));
                right.setShortcut(JsonHelper.getString(json, "Shortcut"));
                right.setUserAccountGuid(userGuid);
                right.setCreatedByGuid(userGuid);
                right.setUpdatedByGuid(userGuid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return right;
        }
        return null;
    }

    /**
     * Ends the attempt, which re-enables the button and closes the spinner, then inserts the
     * result's error string into the login error message dialog.
     */
    private void processError(Result result) {
        setLoginInProgress(false);
        Resources res = getResources();
        DialogHelper.showDialogOk(this,
                res.getString(R.string.login_err_header),
                String.format(res.getString(R.string.login_err_message),
                        result.getErrString()));
    }

    /**
     * Ends the attempt and finishes this activity with RESULT_OK; the user argument is not read.
     */
    private void processAuthSuccess(UserAccount user) {
        setLoginInProgress(false);
        ActivityHelper.doFinishActivityWithResultOk(this);
    }

}
