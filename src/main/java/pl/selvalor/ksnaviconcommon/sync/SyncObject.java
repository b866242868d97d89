/*
 * Base for sync handlers tied to a model type T. It holds the JSON key names used in sync
 * payloads, reads the deletion flag of a downloaded object and fills the common fields of an
 * outgoing object. Subclasses implement three abstract methods: one returns a JSONArray, and two
 * take an SQLiteDatabase, one of them also taking a downloaded JSONObject.
 */
package pl.selvalor.ksnaviconcommon.sync;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksnaviconcommon.model.NVCObjectBase;

public abstract class SyncObject<T extends NVCObjectBase> {

    public static final String ID = "Id";
    public static final String IS_TOMBSTONE = "IsTombstone";
    public static final String IS_ACTIVE = "IsActive";
    public static final String GUID = "Guid";
    public static final String CREATED_AT = "CreatedAt";
    public static final String UPDATED_AT = "UpdatedAt";
    public static final String CREATED_BY_GUID = "CreatedByGuid";
    public static final String UPDATED_BY_GUID = "UpdatedByGuid";
    public static final String IS_DELETED = "IsDeleted";
    public static final String ENTITY_TYPE = "EntityType";
    public static final String EDIT_URI = "EditUri";
    public static final String LOCAL_UPDATE = "LocalUpdate"; 

    // Błędy sync:

    public static final String SYNC_ERROR = "__syncError";
    public static final String SYNC_ERROR_CODE = "errorCode";
    public static final String SYNC_ERROR_CODE_INVALID_DATA_AGAIN = "INVALID_DATA_AGAIN";
    public static final String SYNC_ERROR_CODE_UNKNOWN_ERROR = "UNKNOWN_ERROR";

    public static final String METADATA = "_metadata";

    /**
     * Reads __metadata.isDeleted; a missing object or key, or a value getBoolean cannot read, is
     * printed and reported as false.
     */
    public boolean isDeleted(JSONObject jsonObject) {
        boolean isDeleted = false;
        try {
            isDeleted = jsonObject.getJSONObject("__metadata").getBoolean("isDeleted");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * IsActive is sent as 1 or 0, not as a boolean. JSONObject.put with a null value removes the
     * key, so a null Guid, CreatedByGuid or date leaves that key out.
     */
    public JSONObject getPreparedJsonObject(String entityType, NVCObjectBase object) throws JSONException {

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("$type", entityType);

        jsonObject.put(IS_ACTIVE, (object.isActive()) ? 1 : 0);

        jsonObject.put(GUID, object.getGuid());
        jsonObject.put(ID, object.getId());

        jsonObject.put(CREATED_AT, getFormattedUnixDate(object.getCreatedAt()));
        jsonObject.put(UPDATED_AT, getFormattedUnixDate(object.getUpdatedAt()));

        jsonObject.put(CREATED_BY_GUID, object.getCreatedByGuid());
        jsonObject.put(UPDATED_BY_GUID, object.getUpdatedByGuid());

        return jsonObject;
    }

    // todo: co z timezone w DateTime ??
    public String getFormattedUnixDate(Date object) {
        if (object != null) {
            // Example: a Date whose getTime() is 1000 gives "/Date(1000+0100)/"; the offset text
            // is always +0100, whatever zone the date came from.
            return String.format("/Date(%s+0100)/", object.getTime());
        } else {
            return null;
        }
    }

    public abstract JSONArray getChanges() throws JSONException;

    public abstract void saveDownloadedChanges(SQLiteDatabase database, JSONObject jsonObject);

    public abstract void updateSynchronizedObjects(SQLiteDatabase database);

}
