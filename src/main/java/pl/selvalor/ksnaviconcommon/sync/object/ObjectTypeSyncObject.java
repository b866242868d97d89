/*
 * Download-only synchronization of object types. Guid, Id, IsActive, Description and Type are
 * mapped from JSON onto an ObjectType, with the current time as its sync time, and the record is
 * then deleted or upserted through ObjectTypeDAO. Unlike the other download mappers here, it reads
 * no CreatedAt or UpdatedAt. getChanges returns null and updateSynchronizedObjects is empty.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.ObjectTypeDAO;
import pl.selvalor.ksnaviconcommon.model.ObjectType;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;

/**
 * Class used to synchronize object type
 */
public class ObjectTypeSyncObject extends SyncObject<ObjectType> {

    public final static String DESCRIPTION = "Description";
    public final static String TYPE = "Type";

    @Override
    public JSONArray getChanges() {
        return null;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // object types are never updated locally
    }

    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject objectTypeJSON) {

        ObjectType objectType = new ObjectType();
        try {

            // A missing "IsActive" gives false.
            objectType.setActive(objectTypeJSON.optBoolean("IsActive"));
            objectType.setDescription(JsonHelper.getString(objectTypeJSON, DESCRIPTION));
            objectType.setGuid(JsonHelper.getString(objectTypeJSON, "Guid"));
            // A missing or non-numeric "Id" gives 0.
            objectType.setId(objectTypeJSON.optInt("Id"));
            objectType.setType(JsonHelper.getString(objectTypeJSON, TYPE));

            objectType.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            // Only printed; the method returns normally and the record is not written.
            e.printStackTrace();
            return;
        }

        ObjectTypeDAO objectTypeDAO = new ObjectTypeDAO();
        // Deletion follows the raw JSON.
        if (isDeleted(objectTypeJSON)) {
            objectTypeDAO.deleteSyncObject(db, objectType);
        } else {
            // The update is tried first, and the insert runs only when it returns false.
            if (!objectTypeDAO.updateSyncObject(db, objectType)) {
                objectTypeDAO.insertSyncObject(db, objectType);
            }
        }
    }
}
