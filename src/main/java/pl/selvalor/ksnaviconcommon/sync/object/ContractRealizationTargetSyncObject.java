/*
 * Maps contract realization target records between the sync service's JSON and the local SQLite
 * table through ContractRealizationTargetDAO. saveDownloadedChanges turns one downloaded JSON
 * object into a model, converting its eleven numeric values to BigDecimal, and then deletes,
 * updates or inserts the row. getChanges turns the locally modified rows back into JSON under the
 * same keys. updateSynchronizedObjects clears the localUpdate flag and stamps synchronizedAt on
 * every flagged row.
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
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationTargetDAO;
import pl.selvalor.ksnaviconcommon.model.ContractRealizationTarget;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractRealizationTargetSyncObject extends SyncObject<ContractRealizationTarget> {

    /**
     * Keys used both for reading downloads and for building uploads, so each value goes back under
     * the name it arrived with; keys such as Guid and CreatedAt are written as literals instead.
     */
    public static final String ACCEPTED_VALUE = "AcceptedValue";
    public static final String CONTRACT_REALIZATION_GUID = "ContractRealizationGuid";
    public static final String CONTRACT_TARGET_GUID = "ContractTargetGuid";
    public static final String EXPECTED_PERCENT_VALUE = "ExpectedPercentValue";
    public static final String EXPECTED_VALUE = "ExpectedValue";
    public static final String FORECAST_PERCENT_VALUE = "ForecastPercentValue";
    public static final String FORECAST_VALUE = "ForecastValue";
    public static final String GRANTED_DISCOUNT_PERCENT = "GrantedDiscountPercent";
    public static final String GRANTED_DISCOUNT_VALUE = "GrantedDiscountValue";
    public static final String REALIZED_PERCENT_VALUE = "RealizedPercentValue";
    public static final String REALIZED_VALUE = "RealizedValue";
    public static final String SUGGESTED_VALUE = "SuggestedValue";
    public static final String UNCONFIRMED_REALIZED_VALUE = "UnconfirmedRealizedValue";

    /**
     * Builds a new model from one downloaded record rather than merging into the stored row, so a
     * key missing from the JSON gets the reader's default: false for IsActive through optBoolean,
     * and null for each numeric value. synchronizedAt is the device's current time, not a server
     * value.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase database, JSONObject jsonObject) {
        ContractRealizationTarget contractRealizationTarget = new ContractRealizationTarget();
        // Created before the try block because bigDecimalFromDouble is needed while the model is
        // filled, not only for the final write.
        ContractRealizationTargetDAO dao = new ContractRealizationTargetDAO();
        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));

            contractRealizationTarget.setActive(jsonObject.optBoolean("IsActive"));
            contractRealizationTarget.setCreatedAt(createdAt);
            contractRealizationTarget.setContractRealizationGuid(JsonHelper.getString(jsonObject, CONTRACT_REALIZATION_GUID));
            contractRealizationTarget.setContractTargetGuid(JsonHelper.getString(jsonObject, CONTRACT_TARGET_GUID));
            contractRealizationTarget.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            contractRealizationTarget.setSynchronizedAt(DateTimeHelper.getCurrentDate());
            contractRealizationTarget.setUpdatedAt(updatedAt);
            // optDouble gives NaN for a missing value, which bigDecimalFromDouble turns into null.
            contractRealizationTarget.setAcceptedValue(dao.bigDecimalFromDouble(jsonObject.optDouble(ACCEPTED_VALUE)));
            contractRealizationTarget.setExpectedPercentValue(dao.bigDecimalFromDouble(jsonObject.optDouble(EXPECTED_PERCENT_VALUE)));
            contractRealizationTarget.setExpectedValue(dao.bigDecimalFromDouble(jsonObject.optDouble(EXPECTED_VALUE)));
            contractRealizationTarget.setForecastPercentValue(dao.bigDecimalFromDouble(jsonObject.optDouble(FORECAST_PERCENT_VALUE)));
            contractRealizationTarget.setForecastValue(dao.bigDecimalFromDouble(jsonObject.optDouble(FORECAST_VALUE)));
            contractRealizationTarget.setGrantedDiscountPercent(dao.bigDecimalFromDouble(jsonObject.optDouble(GRANTED_DISCOUNT_PERCENT)));
            contractRealizationTarget.setGrantedDiscountValue(dao.bigDecimalFromDouble(jsonObject.optDouble(GRANTED_DISCOUNT_VALUE)));
            contractRealizationTarget.setRealizedPercentValue(dao.bigDecimalFromDouble(jsonObject.optDouble(REALIZED_PERCENT_VALUE)));
            contractRealizationTarget.setRealizedValue(dao.bigDecimalFromDouble(jsonObject.optDouble(REALIZED_VALUE)));
            contractRealizationTarget.setSuggestedValue(dao.bigDecimalFromDouble(jsonObject.optDouble(SUGGESTED_VALUE)));
            contractRealizationTarget.setUnconfirmedRealizedValue(dao.bigDecimalFromDouble(jsonObject.optDouble(UNCONFIRMED_REALIZED_VALUE)));

            // A __syncError of UNKNOWN_ERROR or INVALID_DATA_AGAIN sets localUpdate, the flag
            // updateSynchronizedObjects selects on, so the row stays marked as a local change; any
            // other code, or no error object, leaves the model's default.
            JSONObject synchronizationError = jsonObject.optJSONObject("__syncError");
            if (synchronizationError != null) {
                // getString throws JSONException when errorCode is absent, so such an error object
                // makes the whole record be skipped.
                String errorCode = synchronizationError.getString("errorCode");
                if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN")) {
                    contractRealizationTarget.setLocalUpdate(true);
                }
            }
        } catch (JSONException e ) {
            // A failed record is only logged: nothing is deleted, updated or inserted for it, and
            // the caller is not told.
            e.printStackTrace();
            return;
        }

        // isDeleted is checked only after parsing succeeded, so a deletion whose fields cannot be
        // read is dropped like any other failed record.
        if (isDeleted(jsonObject)) {
            dao.deleteSyncObject(database, contractRealizationTarget);
        } else {
            // Update first; a result of 0 rows means the record is not stored yet, so it is
            // inserted instead.
            if (dao.updateSyncObject(database, contractRealizationTarget) == 0) {
                dao.insertSyncObject(database, contractRealizationTarget);
            }
        }
    }

    /**
     * Collects every row the DAO reports as modified into one array, each entry started by
     * getPreparedJsonObject with the type name DefaultScope.ContractRealizationTarget. A null list
     * gives an empty array, and a JSONException from any put aborts the whole batch.
     */
    @Override
    public JSONArray getChanges() throws JSONException {
        JSONArray modified = new JSONArray();

        ArrayList<ContractRealizationTarget> upload = new ContractRealizationTargetDAO().getModifiedObjectList();

        if (upload == null) {
            return new JSONArray();
        }

        for (ContractRealizationTarget syncObject: upload) {
            JSONObject jsonSyncObject = getPreparedJsonObject("DefaultScope.ContractRealizationTarget", syncObject);

            // JSONObject.put with a null value removes the key, so a numeric value held as null,
            // such as one that arrived missing, is left out of the entry rather than sent as JSON
            // null.
            jsonSyncObject.put(ACCEPTED_VALUE, syncObject.getAcceptedValue());
            jsonSyncObject.put(CONTRACT_REALIZATION_GUID, syncObject.getContractRealizationGuid());
            jsonSyncObject.put(CONTRACT_TARGET_GUID, syncObject.getContractTargetGuid());
            jsonSyncObject.put(EXPECTED_PERCENT_VALUE, syncObject.getExpectedPercentValue());
            jsonSyncObject.put(EXPECTED_VALUE, syncObject.getExpectedValue());
            jsonSyncObject.put(FORECAST_PERCENT_VALUE, syncObject.getForecastPercentValue());
            jsonSyncObject.put(FORECAST_VALUE, syncObject.getForecastValue());
            jsonSyncObject.put(GRANTED_DISCOUNT_PERCENT, syncObject.getGrantedDiscountPercent());
            jsonSyncObject.put(GRANTED_DISCOUNT_VALUE, syncObject.getGrantedDiscountValue());
            jsonSyncObject.put(REALIZED_PERCENT_VALUE, syncObject.getRealizedPercentValue());
            jsonSyncObject.put(REALIZED_VALUE, syncObject.getRealizedValue());
            jsonSyncObject.put(SUGGESTED_VALUE, syncObject.getSuggestedValue());
            jsonSyncObject.put(UNCONFIRMED_REALIZED_VALUE, syncObject.getUnconfirmedRealizedValue());

            modified.put(jsonSyncObject);
        }

        return modified;
    }

    /**
     * Sets localUpdate to 0 and synchronizedAt to the current time, as a string, on all rows with
     * localUpdate = 1 in one update. It selects by the flag, not by what getChanges returned, so a
     * row flagged after that array was built is cleared as well.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("localUpdate", 0);
        contentValues.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));
        new ContractRealizationTargetDAO().updateSyncObjects(database, contentValues, "localUpdate = 1");
    }
}
