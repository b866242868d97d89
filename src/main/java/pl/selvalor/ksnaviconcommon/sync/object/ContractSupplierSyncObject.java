/*
 * Synchronises contract supplier links, each pairing a ContractHeaderGuid with a SupplierGuid,
 * between the sync service's JSON and SQLite through ContractSupplierDAO. A downloaded record is
 * parsed into a model and then deleted or upserted. getChanges turns locally modified rows into
 * JSON under the same two keys. updateSynchronizedObjects clears the localUpdate flag on every
 * flagged row.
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
import pl.selvalor.ksnaviconcommon.dao.ContractSupplierDAO;
import pl.selvalor.ksnaviconcommon.model.ContractSupplier;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractSupplierSyncObject extends SyncObject<ContractSupplier> {

    public static final String CONTRACT_HEADER_GUID = "ContractHeaderGuid";
    public static final String SUPPLIER_GUID = "SupplierGuid";

    /**
     * Parses into a new model, so fields absent from the JSON take defaults instead of stored
     * values. The DAO is created only once parsing has succeeded, because a failed record returns
     * before any write.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase database, JSONObject jsonObject) {
        ContractSupplier contractSupplier = new ContractSupplier();
        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));

            contractSupplier.setActive(jsonObject.optBoolean("IsActive"));
            contractSupplier.setContractHeaderGuid(JsonHelper.getString(jsonObject, CONTRACT_HEADER_GUID));
            contractSupplier.setCreatedAt(createdAt);
            contractSupplier.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            contractSupplier.setSupplierGuid(JsonHelper.getString(jsonObject, SUPPLIER_GUID));
            contractSupplier.setSynchronizedAt(DateTimeHelper.getCurrentDate());
            contractSupplier.setUpdatedAt(updatedAt);

            JSONObject synchronizationError = jsonObject.optJSONObject("__syncError");
            if (synchronizationError != null) {
                String errorCode = synchronizationError.getString("errorCode");
                // Only these two error codes keep the row flagged as a local change; a __syncError
                // lacking errorCode throws, and the record is skipped after logging.
                if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN")) {
                    contractSupplier.setLocalUpdate(true);
                }
            }
        } catch (JSONException e ) {
            e.printStackTrace();
            return;
        }

        ContractSupplierDAO dao = new ContractSupplierDAO();
        // Deletion is decided from the raw JSON; otherwise an update that changes 0 rows means the
        // link is new, so it is inserted.
        if (isDeleted(jsonObject)) {
            dao.deleteSyncObject(database, contractSupplier);
        } else {
            if (dao.updateSyncObject(database, contractSupplier) == 0) {
                dao.insertSyncObject(database, contractSupplier);
            }
        }
    }

    @Override
    public JSONArray getChanges() throws JSONException {
        JSONArray modified = new JSONArray();

        ArrayList<ContractSupplier> upload = new ContractSupplierDAO().getModifiedObjectList();

        // A null list from the DAO is treated like an empty one.
        if (upload == null) {
            return new JSONArray();
        }

        for (ContractSupplier syncObject: upload) {
            JSONObject jsonSyncObject = getPreparedJsonObject("DefaultScope.ContractSupplier", syncObject);

            // A null guid is left out of the entry, because put with a null value removes the key.
            jsonSyncObject.put(CONTRACT_HEADER_GUID, syncObject.getContractHeaderGuid());
            jsonSyncObject.put(SUPPLIER_GUID, syncObject.getSupplierGuid());

            modified.put(jsonSyncObject);
        }

        return modified;
    }

    /**
     * Clears localUpdate and stamps synchronizedAt with the current time string on every row with
     * localUpdate = 1. It selects by the flag alone, so rows flagged since getChanges ran are
     * cleared too.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("localUpdate", 0);
        contentValues.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));
        new ContractSupplierDAO().updateSyncObjects(database, contentValues, "localUpdate = 1");
    }
}
