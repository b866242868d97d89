/*
 * Stores downloaded group-position records, which link a group GUID to a position GUID, through
 * GroupPositionDAO. Each record is rebuilt from JSON, stamped with the current time as its
 * synchronization time, and then deleted, or updated and inserted if the update reports failure.
 * Nothing is uploaded: getChanges returns null and updateSynchronizedObjects is empty.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.GroupPositionDAO;
import pl.selvalor.ksnaviconcommon.model.GroupPosition;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class GroupPositionSyncObject extends SyncObject<GroupPosition>
{
    public static final String GROUP_GUID = "GroupGuid";
    public static final String POSITION_GUID = "PositionGuid";

    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject)
    {
        GroupPosition groupPosition = new GroupPosition();
        try
        {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));
            // A missing IsActive or Id becomes false or 0 through the opt methods.
            groupPosition.setActive(jsonObject.optBoolean("IsActive"));
            groupPosition.setCreatedAt(createdAt);
            groupPosition.setGroupGuid(JsonHelper.getString(jsonObject, GROUP_GUID));
            groupPosition.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            groupPosition.setId(jsonObject.optInt("Id"));
            groupPosition.setPositionGuid(JsonHelper.getString(jsonObject, POSITION_GUID));
            groupPosition.setUpdatedAt(updatedAt);
            groupPosition.setSynchronizedAt(DateTimeHelper.getCurrentDate());
        } catch (JSONException e)
        {
            e.printStackTrace();
            return;
        }

        GroupPositionDAO groupPositionDAO = new GroupPositionDAO();

        // Deletion is decided from the raw JSON, after the object has been fully built.
        if (isDeleted(jsonObject))
        {
            groupPositionDAO.deleteSyncObject(db, groupPosition);
        } else
        {
            // A false result from the update sends the record to insert.
            if (!groupPositionDAO.updateSyncObject(db, groupPosition))
            {
                groupPositionDAO.insertSyncObject(db, groupPosition);
            }
        }
    }

    public JSONArray getChanges()
    {
        // Null, not an empty array, is returned because nothing is uploaded for this type.
        return null;
    }

    public void updateSynchronizedObjects(SQLiteDatabase db){}
}
