/*
 * Synchronises contract target item links, each pairing a ContractTargetGuid with an ItemGuid,
 * between the sync service's JSON and SQLite through ContractTargetItemDAO. A downloaded record is
 * parsed into a new model and then deleted or upserted. getChanges sends locally modified rows
 * back under the same keys. updateSynchronizedObjects clears the localUpdate flag on every flagged
 * row.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.ContractTargetItemDAO;
import pl.selvalor.ksnaviconcommon.model.ContractTargetItem;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractTargetItemSyncObject extends SyncObject<ContractTargetItem> {

    public static final String CONTRACT_TARGET_GUID = "ContractTargetGuid";
    public static final String ITEM_GUID = "ItemGuid";

    /**
     * A key missing from the JSON gets the reader's default rather than the stored value: false
     * for IsActive, for example. synchronizedAt is the device's current time.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase database, JSONObject jsonObject) {
        ContractTargetItem contractTargetItem = new ContractTargetItem();
        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));

            contractTargetItem.setActive(jsonObject.optBoolean("IsActive"));
            contractTargetItem.setContractTargetGuid(JsonHelper.getString(jsonObject, CONTRACT_TARGET_GUID));
            contractTargetItem.setCreatedAt(createdAt);
            contractTargetItem.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            contractTargetItem.setItemGuid(JsonHelper.getString(jsonObject, ITEM_GUID));
            contractTargetItem.setSynchronizedAt(DateTimeHelper.getCurrentDate());
            contractTargetItem.setUpdatedAt(updatedAt);

            JSONObject synchronizationError = jsonObject.optJSONObject("__syncError");
            if (synchronizationError != null) {
                String errorCode = synchronizationError.getString("errorCode");
                // UNKNOWN_ERROR and INVALID_DATA_AGAIN leave the row flagged as a local change; a
                // __syncError without errorCode makes getString throw, and nothing is written.
                if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN")) {
                    contractTargetItem.setLocalUpdate(true);
                }
            }
        } catch (JSONException e ) {
            e.printStackTrace();
            return;
        }

        ContractTargetItemDAO dao = new ContractTargetItemDAO();
        // Parsing must succeed before a deletion is applied, since a JSONException returns early.
        if (isDeleted(jsonObject)) {
            dao.deleteSyncObject(database, contractTargetItem);
        } else {
            // A result of 0 updated rows means the link is not stored yet, so it is inserted.
            if (dao.updateSyncObject(database, contractTargetItem) == 0) {
                dao.insertSyncObject(database, contractTargetItem);
            }
        }
    }

    @Override
    public JSONArray getChanges() throws JSONException {
        JSONArray modified = new JSONArray();

        ArrayList<ContractTargetItem> upload = new ContractTargetItemDAO().getModifiedObjectList();

        if (upload == null) {
            return new JSONArray();
        }

        for (ContractTargetItem syncObject: upload) {
            // Each entry is started by getPreparedJsonObject with the type name
            // DefaultScope.ContractTargetItem; a JSONException from any put aborts the whole
            // array.
            JSONObject jsonSyncObject = getPreparedJsonObject("DefaultScope.ContractTargetItem", syncObject);

            // A null guid removes the key instead of sending JSON null.
            jsonSyncObject.put(CONTRACT_TARGET_GUID, syncObject.getContractTargetGuid());
            jsonSyncObject.put(ITEM_GUID, syncObject.getItemGuid());

            modified.put(jsonSyncObject);
        }

        return modified;
    }

    /**
     * Resets localUpdate to 0 and sets synchronizedAt on all rows with localUpdate = 1, including
     * any flagged after getChanges built its array.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("localUpdate", 0);
        contentValues.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));
        new ContractTargetItemDAO().updateSyncObjects(database, contentValues, "localUpdate = 1");
    }
}
