/*
 * Download-only synchronization for object dictionary data. saveDownloadedChanges maps a record's
 * attribute, dictionary data, object and object type guids, plus its flags and timestamps, onto an
 * ObjectDictionaryData. It then deletes the record, or updates it and inserts it when the update
 * returns false. getChanges returns null and updateSynchronizedObjects does nothing, so no local
 * changes are uploaded by this class.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.ObjectDictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.model.ObjectDictionaryData;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

/**
 * Class used to synchronize object dictionary data
 */
public class ObjectDictionaryDataSyncObject extends SyncObject<ObjectDictionaryData> {

    /**
     * JSON keys for the downloaded record, each read once in saveDownloadedChanges.
     */
    public final static String ATTRIBUTE_GUID = "AttributeGuid";
    public final static String DICTIONARY_DATA_GUID = "DictionaryDataGuid";
    /**
     * IS_MINE_LINE holds the key "IsMine", and its value feeds setMineLine.
     */
    public final static String IS_MINE_LINE = "IsMine";
    public final static String OBJECT_GUID = "ObjectGuid";
    public final static String OBJECT_TYPE_GUID = "ObjectTypeGuid";

    @Override
    public JSONArray getChanges() {
        // Nothing is uploaded, and the result is null rather than an empty array.
        return null;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // object dictionary data are never updated locally
    }

    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject objectDictionaryDataJSON) {

        // The object is created outside the try; if parsing throws partway, it is not written below.
        ObjectDictionaryData objectDictionaryData = new ObjectDictionaryData();
        try {
            Date createdAt =
                    NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(objectDictionaryDataJSON,
                            "CreatedAt"));
            Date updatedAt =
                    NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(objectDictionaryDataJSON,
                            "UpdatedAt"));

            // optBoolean gives false when "IsActive" is missing, so such records are stored
            // inactive.
            objectDictionaryData.setActive(objectDictionaryDataJSON.optBoolean("IsActive"));
            objectDictionaryData.setAttributeGuid(JsonHelper.getString(objectDictionaryDataJSON, ATTRIBUTE_GUID));
            objectDictionaryData.setCreatedAt(createdAt);
            objectDictionaryData.setDictionaryDataGuid(JsonHelper.getString(objectDictionaryDataJSON,
                    DICTIONARY_DATA_GUID));
            objectDictionaryData.setGuid(JsonHelper.getString(objectDictionaryDataJSON, "Guid"));
            // optInt sets Id to 0 when the key is absent or non-numeric.
            objectDictionaryData.setId(objectDictionaryDataJSON.optInt("Id"));
            // A missing IsMine flag is read as false.
            objectDictionaryData.setMineLine(objectDictionaryDataJSON.optBoolean(IS_MINE_LINE));
            objectDictionaryData.setObjectGuid(JsonHelper.getString(objectDictionaryDataJSON, OBJECT_GUID));
            objectDictionaryData.setObjectTypeGuid(JsonHelper.getString(objectDictionaryDataJSON, OBJECT_TYPE_GUID));
            objectDictionaryData.setUpdatedAt(updatedAt);

            // Stamped with the device's current time at mapping.
            objectDictionaryData.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            // The error is only printed and the method returns normally, so the record is skipped
            // without notice to the caller.
            e.printStackTrace();
            return;
        }

        ObjectDictionaryDataDAO objectDictionaryDataDAO = new ObjectDictionaryDataDAO();
        // Deletion is decided from the raw JSON.
        if (isDeleted(objectDictionaryDataJSON)) {
            objectDictionaryDataDAO.deleteSyncObject(db, objectDictionaryData);
        } else {
            // The insert runs only when the update returns false, so each record gets exactly one
            // write.
            if (!objectDictionaryDataDAO.updateSyncObject(db, objectDictionaryData)) {
                objectDictionaryDataDAO.insertSyncObject(db, objectDictionaryData);
            }
        }
    }
}
