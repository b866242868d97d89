/*
 * Downloads per-user position and region records into the local database through
 * UserInformationDAO. saveDownloadedChanges parses four dates plus the position, region and
 * reporting fields of one change. It then deletes the row or updates it, falling back to insert.
 * The upload methods return null or do nothing.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO;
import pl.selvalor.ksnaviconcommon.model.UserInformation;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class UserInformationSyncObject extends SyncObject<UserInformation> {

    /**
     * Key names for the downloaded change. Most of them are looked up in saveDownloadedChanges.
     */
    public static final String DICTIONARY_CATEGORY_GUID        = "DictionaryCategoryGuid";
    public static final String FIRST_NAME        = "FirstName";
    public static final String IS_MAIN_POSITION         = "IsMainPosition";
    public static final String LOGIN         = "Login";
    public static final String ON_POSITION_FROM                = "OnPositionFrom";
    public static final String ON_POSITION_TO            = "OnPositionTo";
    public static final String POSITION_GUID    = "PositionGuid";
    public static final String POSITION_NAME     = "PositionName";
    public static final String POSITION_SHORTCUT = "PositionShortcut";
    public static final String REGION_GUID    = "RegionGuid";
    public static final String REGION_NAME     = "RegionName";
    public static final String REPRESENTATION_FOR_USER_GUID = "RepresentationForUserGuid";
    public static final String REPORTING_TO_GUID  = "ReportingToGuid";
    public static final String REPORTING_TO_POSITION   = "ReportingToPosition";
    public static final String SECOND_NAME = "SecondName";
    public static final String USER_GUID = "UserGuid";

    /**
     * A missing IsActive reads as false through optBoolean. The order of the setters does not
     * matter, since nothing is written until the whole object is built and the try block has
     * finished.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject changeObject) {
        UserInformation userInformation = new UserInformation();
        try {
            // The four dates are parsed before any setter runs. A JSONException while reading them
            // leaves the object empty, and it is then not passed to the DAO.
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    "UpdatedAt"));
            Date onPositionFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    ON_POSITION_FROM));
            Date onPositionTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    ON_POSITION_TO));

            userInformation.setActive(changeObject.optBoolean("IsActive"));
            userInformation.setGuid((JsonHelper.getString(changeObject, "Guid")));
            // OnPositionFrom and OnPositionTo are stored as the parsed Dates. This class does not
            // compare them with each other.
            userInformation.setOnPositionFrom(onPositionFrom);
            userInformation.setOnPositionTo(onPositionTo);
            userInformation.setPositionGuid((JsonHelper.getString(changeObject, POSITION_GUID)));
            userInformation.setPositionName((JsonHelper.getString(changeObject, POSITION_NAME)));
            userInformation.setPositionShortcut((JsonHelper.getString(changeObject, POSITION_SHORTCUT)));
            userInformation.setRegionGuid(JsonHelper.getString(changeObject, REGION_GUID));
            userInformation.setRegionName(JsonHelper.getString(changeObject, REGION_NAME));
            // IsMainPosition uses optBoolean, so an absent key stores false.
            userInformation.setMainPosition(changeObject.optBoolean(IS_MAIN_POSITION));
            userInformation.setReportingToGuid((JsonHelper.getString(changeObject, REPORTING_TO_GUID)));
            userInformation.setRepresentationForUserGuid(JsonHelper.getString(changeObject, REPRESENTATION_FOR_USER_GUID));
            userInformation.setUserGuid(JsonHelper.getString(changeObject, USER_GUID));
            userInformation.setCreatedAt(createdAt);
            userInformation.setUpdatedAt(updatedAt);
            userInformation.setDictionaryCategoryGuid(JsonHelper.getString(changeObject, DICTIONARY_CATEGORY_GUID));
            // A parse-time stamp from DateTimeHelper, independent of the server's CreatedAt and
            // UpdatedAt.
            userInformation.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            // Logs the failure and skips this change, so no incomplete object is written.
            e.printStackTrace();
            return;
        }
        UserInformationDAO userInformationDAO = new UserInformationDAO();
        // The delete path also depends on the parse succeeding, because the catch above returns
        // before this branch.
        if (isDeleted(changeObject)) {
            userInformationDAO.deleteSyncObject(db, userInformation);
        } else {
            // Update runs first, and a false result sends the object to insertSyncObject, so one
            // change yields at most one insert.
            boolean isUpdate = userInformationDAO.updateSyncObject(db, userInformation);
            if (isUpdate == false) {
                userInformationDAO.insertSyncObject(db, userInformation);
            }
        }

    }

    /**
     * Returns null: this type is only downloaded.
     */
    @Override
    public JSONArray getChanges() {
        return null;
    }

    /**
     * Does nothing, since no upload of this type takes place.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
    }

}
