/*
 * Downloads user accounts into the local database through UserAccountDAO. saveDownloadedChanges
 * reads seven date fields and the rest of the account from one change. It then deletes the row or
 * updates it, falling back to insert. Nothing is uploaded: getChanges returns null and
 * updateSynchronizedObjects is empty.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.UserAccountDAO;
import pl.selvalor.ksnaviconcommon.model.UserAccount;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class UserAccountSyncObject extends SyncObject<UserAccount> {

    /**
     * Key names for account fields in the downloaded change. Each one is read in
     * saveDownloadedChanges, while the shared fields use literal keys.
     */
    public static final String COMPANY_GUID        = "CompanyGuid";
    public static final String COMPANY_NAME        = "CompanyName";
    public static final String DEFAULT_LANGUAGE    = "DefaultLanguage";
    public static final String LAST_SUCCESSFULL_LOGIN_AT    = "LastSuccessfullLoginAt";
    public static final String LAST_UNSUCCESSFULL_LOGIN_AT    = "LastUnsuccessfullLoginAt";
    public static final String IS_LOCKED            = "IsLocked";
    public static final String LOCKED_AT           = "LockedAt";
    public static final String LOGIN             = "Login";
    public static final String PASSWORD            = "Password";
    public static final String PERSON_GUID        = "PersonGuid";
    public static final String REASON_FOR_LOCK    = "ReasonForLock";
    public static final String VALID_FROM        = "ValidFrom";
    public static final String VALID_TO            = "ValidTo";

    /**
     * A missing IsActive reads as false and a missing Id as 0, through optBoolean and optInt. The
     * DAO is created only after the try block completes, so a change that raises JSONException
     * never reaches the database.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject changeObject) {
        UserAccount userAccount = new UserAccount();
        try {
            // All seven dates are read before any setter runs. A JSONException here leaves every
            // field unset, so the change is skipped and nothing is passed to the DAO.
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    "UpdatedAt"));
            Date lastSuccessfullLoginAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    LAST_SUCCESSFULL_LOGIN_AT));
            Date lastUnsuccessfullLoginAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    LAST_UNSUCCESSFULL_LOGIN_AT));
            Date validFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    VALID_FROM));
            Date validTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    VALID_TO));
            Date lockedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    LOCKED_AT));

            userAccount.setActive(changeObject.optBoolean("IsActive"));
            userAccount.setCompanyGuid((JsonHelper.getString(changeObject, COMPANY_GUID)));
            userAccount.setCompanyName((JsonHelper.getString(changeObject, COMPANY_NAME)));
            userAccount.setCreatedAt(createdAt);
            userAccount.setCreatedByGuid((JsonHelper.getString(changeObject, "CreatedByGuid")));
            userAccount.setDefaultLanguage((JsonHelper.getString(changeObject, DEFAULT_LANGUAGE)));
            userAccount.setGuid((JsonHelper.getString(changeObject, "Guid")));
            userAccount.setId(changeObject.optInt("Id"));
            userAccount.setLastSuccessfullLoginAt((lastSuccessfullLoginAt));
            userAccount.setLastUnsuccessfullLoginAt((lastUnsuccessfullLoginAt));
            // IsLocked uses optBoolean, so an absent key yields false rather than an error.
            // LockedAt and ReasonForLock are stored whatever this flag is.
            userAccount.setLocked(changeObject.optBoolean(IS_LOCKED));
            userAccount.setLockedAt((lockedAt));
            userAccount.setLogin((JsonHelper.getString(changeObject, LOGIN)));
            // The password is copied from the change exactly as JsonHelper returns it. No hashing
            // or checking happens in this class.
            userAccount.setPassword((JsonHelper.getString(changeObject, PASSWORD)));
            userAccount.setPersonGuid((JsonHelper.getString(changeObject, PERSON_GUID)));
            userAccount.setReasonForLock((JsonHelper.getString(changeObject, REASON_FOR_LOCK)));
            userAccount.setUpdatedAt(updatedAt);
            userAccount.setUpdatedByGuid((JsonHelper.getString(changeObject, "UpdatedByGuid")));
            userAccount.setValidFrom((validFrom));
            userAccount.setValidTo((validTo));
            // synchronizedAt is the parse time from DateTimeHelper, not a server timestamp.
            userAccount.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        UserAccountDAO userAccountDAO = new UserAccountDAO();
        // The delete decision comes from the raw change, but the account was parsed first, so a
        // delete whose payload raises JSONException is skipped.
        if (isDeleted(changeObject)) {
            userAccountDAO.deleteSyncObject(db, userAccount);
        } else {
            // Update runs first, and insertSyncObject runs only when updateSyncObject returns
            // false.
            boolean isUpdate = userAccountDAO.updateSyncObject(db, userAccount);
            if (isUpdate == false) {
                userAccountDAO.insertSyncObject(db, userAccount);
            }
        }

    }

    /**
     * Returns null, so no account data is sent.
     */
    @Override
    public JSONArray getChanges() {
        return null;
    }

    /**
     * Empty, in line with getChanges returning null.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
    }

}
