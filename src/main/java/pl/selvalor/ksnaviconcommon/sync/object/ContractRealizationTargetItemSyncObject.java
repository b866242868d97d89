/*
 * Synchronizes contract realization target item rows between the JSON sync payload and SQLite
 * through ContractRealizationTargetItemDAO. Downloaded objects are read into a new model, with
 * four decimal amounts converted from doubles by a DAO helper, and then deleted, updated or
 * inserted. getChanges sends each modified item under the
 * DefaultScope.ContractRealizationTargetItem type. updateSynchronizedObjects resets the
 * localUpdate flag and stamps synchronizedAt on flagged rows.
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
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationTargetItemDAO;
import pl.selvalor.ksnaviconcommon.model.ContractRealizationTargetItem;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractRealizationTargetItemSyncObject extends SyncObject {

    /**
     * Each of these ten keys is read on download and written under the same name on upload.
     */
    public static final String ACCEPTED_VALUE = "AcceptedValue";
    public static final String CONTRACT_REALIZATION_TARGET_GUID = "ContractRealizationTargetGuid";
    public static final String IS_ITEM_FILE_EXISTS = "IsItemFileExists";
    public static final String IS_VMI_ENABLED = "IsVmiEnabled";
    public static final String ITEM_GUID = "ItemGuid";
    public static final String MINIMAL_STATE = "MinimalState";
    public static final String REALIZED_PERCENT_VALUE = "RealizedPercentValue";
    public static final String REALIZED_VALUE = "RealizedValue";
    public static final String STATE_AMOUNT = "StateAmount";
    public static final String SUGGESTED_VALUE = "SuggestedValue";

    /**
     * Builds a fresh model from one downloaded row and saves it. A JSONException stops the field
     * reads where it occurs, and the save below is then skipped.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject object) {
        ContractRealizationTargetItem obj = new ContractRealizationTargetItem();

        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, "UpdatedAt"));
            // This DAO instance serves only bigDecimalFromDouble; a second one does the write
            // after the try.
            ContractRealizationTargetItemDAO helper = new ContractRealizationTargetItemDAO();

            // optDouble returns NaN for a missing or non-numeric value, so bigDecimalFromDouble
            // decides what an absent amount becomes. It does so the same way for all four decimal
            // fields.
            obj.setAcceptedValue(helper.bigDecimalFromDouble(object.optDouble(ACCEPTED_VALUE)));
            obj.setActive(object.optBoolean("IsActive"));
            obj.setContractRealizationTargetGuid(JsonHelper.getString(object, CONTRACT_REALIZATION_TARGET_GUID));
            obj.setCreatedAt(createdAt);
            obj.setGuid(JsonHelper.getString(object, "Guid"));
            // optBoolean turns an absent IsItemFileExists or IsVmiEnabled into false instead of
            // throwing.
            obj.setItemFileExists(object.optBoolean(IS_ITEM_FILE_EXISTS));
            obj.setVmiEnabled(object.optBoolean(IS_VMI_ENABLED));
            obj.setItemGuid(JsonHelper.getString(object, ITEM_GUID));
            obj.setMinimalState(JsonHelper.getInt(object, MINIMAL_STATE));
            obj.setRealizedPercentValue(helper.bigDecimalFromDouble(object.optDouble(REALIZED_PERCENT_VALUE)));
            obj.setRealizedValue(helper.bigDecimalFromDouble(object.optDouble(REALIZED_VALUE)));
            obj.setStateAmount(JsonHelper.getInt(object, STATE_AMOUNT));
            obj.setSuggestedValue(helper.bigDecimalFromDouble(object.optDouble(SUGGESTED_VALUE)));
            // synchronizedAt is the device clock at download time, not a value from the payload.
            obj.setSynchronizedAt(DateTimeHelper.getCurrentDate());
            obj.setUpdatedAt(updatedAt);

        /* Local update flag */
            JSONObject syncError = object.optJSONObject("__syncError");

            // UNKNOWN_ERROR and INVALID_DATA_AGAIN are the only codes that set localUpdate, which
            // places the row in the localUpdate = 1 set cleared by updateSynchronizedObjects. A
            // __syncError lacking errorCode throws, and the save is skipped.
            if (syncError != null) {
                String errorCode = syncError.getString("errorCode");
                if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN")) {
                    obj.setLocalUpdate(true);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        ContractRealizationTargetItemDAO dao = new ContractRealizationTargetItemDAO();

        // Deletion returns right away; otherwise an update returning 0L is followed by an insert.
        if (isDeleted(object)) {
            dao.deleteSyncObject(db, obj);
            return;
        }

        if (dao.updateSyncObject(db, obj) == 0L) {
            dao.insertSyncObject(db, obj);
        }
    }

    /**
     * A null and an empty modified list both give an empty array.
     */
    @Override
    public JSONArray getChanges() throws JSONException {
        JSONArray array = new JSONArray();
        ContractRealizationTargetItemDAO dao = new ContractRealizationTargetItemDAO();

        ArrayList<ContractRealizationTargetItem> objects = dao.getModifiedObjectList();

        if (objects == null) {
            return new JSONArray();
        }

        for (ContractRealizationTargetItem obj : objects) {
            JSONObject jsonObj = getPreparedJsonObject("DefaultScope.ContractRealizationTargetItem", obj);
            // The decimal and string fields are put as returned. A null value removes its key, so
            // such a field is absent from the upload object.
            jsonObj.put(ACCEPTED_VALUE, obj.getAcceptedValue());
            jsonObj.put(CONTRACT_REALIZATION_TARGET_GUID, obj.getContractRealizationTargetGuid());
            jsonObj.put(IS_ITEM_FILE_EXISTS, obj.isItemFileExists());
            jsonObj.put(IS_VMI_ENABLED, obj.isVmiEnabled());
            jsonObj.put(ITEM_GUID, obj.getItemGuid());
            jsonObj.put(MINIMAL_STATE, obj.getMinimalState());
            jsonObj.put(REALIZED_PERCENT_VALUE, obj.getRealizedPercentValue());
            jsonObj.put(REALIZED_VALUE, obj.getRealizedValue());
            jsonObj.put(STATE_AMOUNT, obj.getStateAmount());
            jsonObj.put(SUGGESTED_VALUE, obj.getSuggestedValue());

            array.put(jsonObj);
        }

        return array;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // One update sets localUpdate to 0 and synchronizedAt to the current formatted time on
        // every row with localUpdate = 1.
        ContentValues values = new ContentValues();
        values.put("localUpdate", 0);
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));

        ContractRealizationTargetItemDAO dao = new ContractRealizationTargetItemDAO();
        dao.updateSyncObjects(db, values, "localUpdate = 1");
    }
}
