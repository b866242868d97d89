/*
 * Synchronises contract target records between the sync service's JSON and SQLite through
 * ContractTargetDAO. saveDownloadedChanges reads every field with a reader suited to its type, and
 * each reader has its own default for a missing key; it then deletes or upserts the row.
 * getChanges writes the same fields back under the same keys, formatting the two period dates
 * through the base class. updateSynchronizedObjects clears the localUpdate flag on every flagged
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
import pl.selvalor.ksnaviconcommon.dao.ContractTargetDAO;
import pl.selvalor.ksnaviconcommon.model.ContractTarget;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractTargetSyncObject extends SyncObject<ContractTarget> {

    /**
     * Keys shared by download and upload, so a value goes back under the name it arrived with;
     * VERIFIVATION_LEVEL holds the key VerificationLevel.
     */
    public static final String CONDITIONAL_TARGET_GUID = "ConditionalTargetGuid";
    public static final String CONTRACT_HEADER_GUID = "ContractHeaderGuid";
    public static final String DATE_FROM = "DateFrom";
    public static final String DATE_TO = "DateTo";
    public static final String DISCOUNT_CONDITIONAL_TARGET_GUID = "DiscountConditionalTargetGuid";
    public static final String DISPLAY_GROUP_NAME = "DisplayGroupName";
    public static final String DISCOUNT_VALUE = "DiscountValue";
    public static final String DISCOUNT_OF_TARGET_REALIZATION_VALUE = "DiscountOfTargetRealizationValue";
    public static final String DISCOUNT_OF_TARGET_VALUE = "DiscountOfTargetValue";
    public static final String EXTERNAL_NUMBER = "ExternalNumber";
    public static final String IS_MINIMAL_STATE_DISABLED = "IsMinimalStateDisabled";
    public static final String IS_OBLIGATORY = "IsObligatory";
    public static final String IS_ROTATION_DISABLED = "IsRotationDisabled";
    public static final String IS_TARGET_DISABLED = "IsTargetDisabled";
    public static final String IS_VALUE_DEFINED_BY_ITEMS = "IsValueDefinedByItems";
    public static final String MAIN_TARGET_PERCENT = "MainTargetPercent";
    public static final String MONTHS_COUNT = "MonthsCount";
    public static final String OPERATION_TYPE = "OperationType";
    public static final String PARENT_GUID = "ParentGuid";
    public static final String PERCENT_VALUE = "PercentValue";
    public static final String REALIZATION_PERCENT_VALUE = "RealizationPercentValue";
    public static final String SALE_AMOUNT = "SaleAmount";
    public static final String SALE_MONEY_VALUE = "SaleMoneyValue";
    public static final String TARGET_DESCRIPTION = "TargetDescription";
    public static final String TARGET_NAME = "TargetName";
    public static final String TARGET_TYPE = "TargetType";
    public static final String TARGET_VALIDATION_TYPE = "TargetValidationType";
    public static final String VALUE = "Value";
    public static final String VALUE_FORMAT_TYPE = "ValueFormatType";
    public static final String VARIANT_TYPE = "VariantType";
    public static final String VERIFIVATION_LEVEL = "VerificationLevel";

    /**
     * Builds a new model from one record, so missing keys get each reader's default rather than
     * the stored value. optInt fields become 0, optDouble fields are passed on as NaN, and
     * IsActive becomes false through optBoolean. The Is* flags and most strings go through
     * JsonHelper, whose handling decides their defaults.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase database, JSONObject jsonObject) {
        ContractTarget contractTarget = new ContractTarget();
        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));
            // DateFrom and DateTo are parsed with the same server date parser as the audit
            // timestamps; on upload they go out through getFormattedUnixDate instead.
            Date dateFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, DATE_FROM));
            Date dateTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, DATE_TO));

            contractTarget.setActive(jsonObject.optBoolean("IsActive"));
            contractTarget.setConditionalTargetGuid(JsonHelper.getString(jsonObject, CONDITIONAL_TARGET_GUID));
            contractTarget.setContractHeaderGuid(JsonHelper.getString(jsonObject, CONTRACT_HEADER_GUID));
            contractTarget.setCreatedAt(createdAt);
            contractTarget.setDateFrom(dateFrom);
            contractTarget.setDateTo(dateTo);
            // Unlike the fields read through JsonHelper, this uses optString: an absent key gives
            // "", and an explicit JSON null is stored as null.
            contractTarget.setDiscountConditionalTargetGuid(JSONObject.NULL.equals(jsonObject.opt(DISCOUNT_CONDITIONAL_TARGET_GUID))
                    ? null : jsonObject.optString(DISCOUNT_CONDITIONAL_TARGET_GUID));
            // These doubles are stored as optDouble returns them, with no BigDecimal conversion,
            // so a missing DiscountValue reaches the model as NaN rather than null or 0.
            contractTarget.setDiscountValue(jsonObject.optDouble(DISCOUNT_VALUE));
            contractTarget.setDiscountOfTargetRealizationValue(jsonObject.optDouble(DISCOUNT_OF_TARGET_REALIZATION_VALUE));
            contractTarget.setDiscountOfTargetValue(jsonObject.optDouble(DISCOUNT_OF_TARGET_VALUE));
            contractTarget.setDisplayGroupName(JsonHelper.getString(jsonObject, DISPLAY_GROUP_NAME));
            contractTarget.setExternalNumber(JsonHelper.getString(jsonObject, EXTERNAL_NUMBER));
            contractTarget.setGuid(JsonHelper.getString(jsonObject, "Guid"));
            // The Is* flags use JsonHelper.getBoolean, a different reader from the optBoolean used
            // for IsActive.
            contractTarget.setMinimalStateDisabled(JsonHelper.getBoolean(jsonObject, IS_MINIMAL_STATE_DISABLED));
            contractTarget.setObligatory(JsonHelper.getBoolean(jsonObject, IS_OBLIGATORY));
            contractTarget.setRotationDisabled(JsonHelper.getBoolean(jsonObject, IS_ROTATION_DISABLED));
            contractTarget.setTargetDisabled(JsonHelper.getBoolean(jsonObject, IS_TARGET_DISABLED));
            contractTarget.setValueDefinedByItems(JsonHelper.getBoolean(jsonObject, IS_VALUE_DEFINED_BY_ITEMS));
            // Integer codes such as MonthsCount, OperationType and TargetType fall back to 0 when
            // missing, so a stored 0 cannot be told apart from an absent value.
            contractTarget.setMonthsCount(jsonObject.optInt(MONTHS_COUNT));
            contractTarget.setMainTargetPercent(jsonObject.optDouble(MAIN_TARGET_PERCENT));
            contractTarget.setOperationType(jsonObject.optInt(OPERATION_TYPE));
            contractTarget.setParentGuid(JsonHelper.getString(jsonObject, PARENT_GUID));
            contractTarget.setPercentValue(jsonObject.optDouble(PERCENT_VALUE));
            contractTarget.setRealizationPercentValue(jsonObject.optDouble(REALIZATION_PERCENT_VALUE));
            contractTarget.setSaleAmount(jsonObject.optDouble(SALE_AMOUNT));
            contractTarget.setSaleMoneyValue(jsonObject.optDouble(SALE_MONEY_VALUE));
            // synchronizedAt is the device's current time at parse, not a value from the server.
            contractTarget.setSynchronizedAt(DateTimeHelper.getCurrentDate());
            contractTarget.setTargetDescription(JsonHelper.getString(jsonObject, TARGET_DESCRIPTION));
            contractTarget.setTargetName(JsonHelper.getString(jsonObject, TARGET_NAME));
            contractTarget.setTargetType(jsonObject.optInt(TARGET_TYPE));
            contractTarget.setTargetValidationType(jsonObject.optInt(TARGET_VALIDATION_TYPE));
            contractTarget.setUpdatedAt(updatedAt);
            contractTarget.setValue(jsonObject.optDouble(VALUE));
            contractTarget.setValueFormatType(jsonObject.optInt(VALUE_FORMAT_TYPE));
            contractTarget.setVariantType(jsonObject.optInt(VARIANT_TYPE));
            contractTarget.setVerificationLevel(jsonObject.optInt(VERIFIVATION_LEVEL));

            // Only UNKNOWN_ERROR and INVALID_DATA_AGAIN keep localUpdate set, which keeps the row
            // among those that updateSynchronizedObjects clears by flag. A __syncError without
            // errorCode throws, and the record is skipped.
            JSONObject synchronizationError = jsonObject.optJSONObject("__syncError");
            if (synchronizationError != null) {
                String errorCode = synchronizationError.getString("errorCode");
                if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN")) {
                    contractTarget.setLocalUpdate(true);
                }
            }
        } catch (JSONException e ) {
            // A skipped record leaves the table untouched and is only logged; the caller is not
            // told.
            e.printStackTrace();
            return;
        }

        ContractTargetDAO dao = new ContractTargetDAO();
        // Deletion is decided from the raw JSON after parsing. Otherwise, if the update changes 0
        // rows, the record is new and is inserted.
        if (isDeleted(jsonObject)) {
            dao.deleteSyncObject(database, contractTarget);
        } else {
            if (dao.updateSyncObject(database, contractTarget) == 0) {
                dao.insertSyncObject(database, contractTarget);
            }
        }
    }

    /**
     * Turns every modified row into an entry typed DefaultScope.ContractTarget. A null list gives
     * an empty array, and a JSONException from any put propagates and discards the whole batch.
     */
    @Override
    public JSONArray getChanges() throws JSONException {
        JSONArray modified = new JSONArray();

        ArrayList<ContractTarget> upload = new ContractTargetDAO().getModifiedObjectList();

        if (upload == null) {
            return new JSONArray();
        }

        for (ContractTarget syncObject: upload) {
            JSONObject jsonSyncObject = getPreparedJsonObject("DefaultScope.ContractTarget", syncObject);

            jsonSyncObject.put(CONDITIONAL_TARGET_GUID, syncObject.getConditionalTargetGuid());
            jsonSyncObject.put(CONTRACT_HEADER_GUID, syncObject.getContractHeaderGuid());
            // Both period dates go through the base class's getFormattedUnixDate; the other fields
            // are put as their getters return them.
            jsonSyncObject.put(DATE_FROM, getFormattedUnixDate(syncObject.getDateFrom()));
            jsonSyncObject.put(DATE_TO, getFormattedUnixDate(syncObject.getDateTo()));
            // A null here, which is stored when the download held an explicit JSON null, removes
            // the key, since put with a null value drops it. The empty string stored for a missing
            // key is sent as it is.
            jsonSyncObject.put(DISCOUNT_CONDITIONAL_TARGET_GUID, syncObject.getDiscountConditionalTargetGuid());
            jsonSyncObject.put(DISCOUNT_VALUE, syncObject.getDiscountValue());
            jsonSyncObject.put(DISCOUNT_OF_TARGET_REALIZATION_VALUE, syncObject.getDiscountOfTargetRealizationValue());
            jsonSyncObject.put(DISCOUNT_OF_TARGET_VALUE, syncObject.getDiscountOfTargetValue());
            jsonSyncObject.put(DISPLAY_GROUP_NAME, syncObject.getDisplayGroupName());
            jsonSyncObject.put(EXTERNAL_NUMBER, syncObject.getExternalNumber());
            jsonSyncObject.put(IS_MINIMAL_STATE_DISABLED, syncObject.isMinimalStateDisabled());
            jsonSyncObject.put(IS_OBLIGATORY, syncObject.isObligatory());
            jsonSyncObject.put(IS_ROTATION_DISABLED, syncObject.isRotationDisabled());
            jsonSyncObject.put(IS_TARGET_DISABLED, syncObject.isTargetDisabled());
            jsonSyncObject.put(IS_VALUE_DEFINED_BY_ITEMS, syncObject.isValueDefinedByItems());
            jsonSyncObject.put(MAIN_TARGET_PERCENT, syncObject.getMainTargetPercent());
            jsonSyncObject.put(MONTHS_COUNT, syncObject.getMonthsCount());
            jsonSyncObject.put(OPERATION_TYPE, syncObject.getOperationType());
            jsonSyncObject.put(PARENT_GUID, syncObject.getParentGuid());
            jsonSyncObject.put(PERCENT_VALUE, syncObject.getPercentValue());
            jsonSyncObject.put(REALIZATION_PERCENT_VALUE, syncObject.getRealizationPercentValue());
            jsonSyncObject.put(SALE_AMOUNT, syncObject.getSaleAmount());
            jsonSyncObject.put(SALE_MONEY_VALUE, syncObject.getSaleMoneyValue());
            jsonSyncObject.put(TARGET_DESCRIPTION, syncObject.getTargetDescription());
            jsonSyncObject.put(TARGET_NAME, syncObject.getTargetName());
            jsonSyncObject.put(TARGET_TYPE, syncObject.getTargetType());
            jsonSyncObject.put(TARGET_VALIDATION_TYPE, syncObject.getTargetValidationType());
            jsonSyncObject.put(VALUE, syncObject.getValue());
            jsonSyncObject.put(VALUE_FORMAT_TYPE, syncObject.getValueFormatType());
            jsonSyncObject.put(VARIANT_TYPE, syncObject.getVariantType());
            jsonSyncObject.put(VERIFIVATION_LEVEL, syncObject.getVerificationLevel());

            modified.put(jsonSyncObject);
        }

        return modified;
    }

    /**
     * Sets localUpdate to 0 and synchronizedAt to the current time string on all rows with
     * localUpdate = 1. It selects by the flag, not by what getChanges sent, so a row flagged in
     * between is cleared as well.
     */
    @Override
    public void updateSynchronizedObjects(SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("localUpdate", 0);
        contentValues.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));
        new ContractTargetDAO().updateSyncObjects(database, contentValues, "localUpdate = 1");
    }
}
