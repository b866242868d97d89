/*
 * Downloads Right records from the server into the local database through RightDAO.
 * saveDownloadedChanges parses one change, then deletes the row or updates it, falling back to
 * insert. On the upload side, getChanges returns null and updateSynchronizedObjects is empty.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.RightDAO;
import pl.selvalor.ksnaviconcommon.model.Right;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class RightSyncObject extends SyncObject<Right> {

    /**
     * Key names read from the downloaded change. The shared fields such as Guid and CreatedAt use
     * literal keys instead.
     */
    public static final String COMPANY_GUID     = "CompanyGuid";
    public static final String NAME             = "Name";
    public static final String SHORTCUT         = "Shortcut";
    public static final String USER_ACCOUNT_GUID = "UserAccountGuid";

    /**
     * Builds a Right from one change. A missing IsActive reads as false and a missing Id as 0. A
     * JSONException is logged, and the change is skipped.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject changeObject) {
        Right right = new Right();
        try {
            // Parse String do Date
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(changeObject,
                    "UpdatedAt"));
            right.setActive(changeObject.optBoolean("IsActive"));
            right.setCompanyGuid((JsonHelper.getString(changeObject, COMPANY_GUID)));
            right.setCreatedAt(createdAt);
            right.setCreatedByGuid((JsonHelper.getString(changeObject, "CreatedByGuid")));
            right.setGuid((JsonHelper.getString(changeObject, "Guid")));
            right.setId(changeObject.optInt("Id"));
            right.setName((JsonHelper.getString(changeObject, NAME)));
            right.setShortcut((JsonHelper.getString(changeObject, SHORTCUT)));
            right.setUpdatedAt(updatedAt);
            right.setUpdatedByGuid((JsonHelper.getString(changeObject, "UpdatedByGuid")));
            right.setUserAccountGuid((JsonHelper.getString(changeObject, USER_ACCOUNT_GUID)));
            // Stamped with DateTimeHelper.getCurrentDate() at parse time, independent of the
            // server's UpdatedAt.
            right.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        RightDAO rightDAO = new RightDAO();
        // A deleted change still goes through the full parse above, so a JSONException in a delete
        // payload also skips the delete.
        if (isDeleted(changeObject)) {
            rightDAO.deleteSyncObject(db, right);
        } else {
            // updateSyncObject runs first, and only a false result leads to insertSyncObject, so
            // each change triggers at most one insert.
            boolean isUpdate = rightDAO.updateSyncObject(db, right);
            if (isUpdate == false) {
                rightDAO.insertSyncObject(db, right);
            }
        }

    }

    /**
     * Returns null: Right changes are not uploaded.
     */
    @Override
    public JSONArray getChanges() {
        return null;
    }

    /**
     * Empty, consistent with getChanges returning null.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
    }

}
