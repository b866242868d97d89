/*
 * Synchronizes contract realization rows between the JSON sync payload and SQLite through
 * ContractRealizationDAO. Downloaded objects are parsed into a new model and then deleted, updated
 * or inserted. The two decimal discounts keep an absent value as null, while the supplier purchase
 * sum falls back to zero. updateLastRequestDateTime is a separate entry point that writes only one
 * date for one Guid. getChanges serializes the DAO's modified list under the
 * DefaultScope.ContractRealization type, and updateSynchronizedObjects resets the localUpdate flag
 * on flagged rows.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationDAO;
import pl.selvalor.ksnaviconcommon.model.ContractRealization;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractRealizationSyncObject extends SyncObject<ContractRealization> {
    /**
     * JSON key names of a realization row. The six keys that saveDownloadedChanges reads are
     * written back by getChanges under the same names.
     */
    public static final String CONTRACT_HEADER_GUID = "ContractHeaderGuid";
    public static final String CONTRACT_PARTICIPANT_GUID = "ContractParticipantGuid";
    public static final String CONTRACT_PARTICIPANT_ITEM_GUID = "ContractParticipantItemGuid";
    public static final String DISCOUNT_FACTOR = "DiscountFactor";
    public static final String EXPECTED_PERCENT_VALUE = "ExpectedPercentValue";
    public static final String FORECAST_PERCENT_VALUE = "ForecastPercentValue";
    public static final String GRANTED_TOTAL_DISCOUNT_PERCENT = "GrantedTotalDiscountPercent";
    public static final String GRANTED_TOTAL_DISCOUNT_VALUE = "GrantedTotalDiscountValue";
    public static final String IS_PROSPECT = "IsProspect";
    public static final String IS_SEND_NEED = "IsSendNeed";
    public static final String MODIFICATION_REASON = "ModificationReason";
    public static final String PARENT_GUID = "ParentGuid";
    public static final String PHARMACIES_FROM_NIP_COUNT = "PharmaciesFromNipCount";
    public static final String PHARMACIES_IN_CONTRACT_COUNT = "PharmaciesInContractCount";
    public static final String PHARMACIES_MONTHS_OF_PARTICIPATION_IN_CONTRACT_COUNT = "PharmaciesMonthsOfParticipationInContractCount";
    public static final String PHARMACIES_WITH_PROGAM_ACTION_COUNT = "PharmaciesWithProgramActionCount";
    public static final String PURCHASE_FROM_SUPPLIERS_SUN_VALUE = "PurchaseFromSuppliersSumValue";
    public static final String REALIZED_PERCENT_VALUE = "RealizedPercentValue";
    public static final String REPORT_DATE_TIME = "ReportDateTime";
    public static final String LAST_REQUEST_DATE_TIME = "LastRequestDateTime";
    public static final String STATUS = "Status";


    /**
     * Builds a fresh model from one downloaded row, then deletes, updates or inserts it. A
     * JSONException stops the field reads where it occurs, and the object is then not saved.
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject object) {
        ContractRealization obj = new ContractRealization();

        try {
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, "UpdatedAt"));
            Date reportDateTime = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, REPORT_DATE_TIME));

            // A missing IsActive reads as false through optBoolean rather than raising a
            // JSONException.
            obj.setActive(object.optBoolean("IsActive"));
            obj.setCreatedAt(createdAt);

            obj.setContractHeaderGuid(JsonHelper.getString(object, CONTRACT_HEADER_GUID));
            obj.setContractParticipantGuid(JsonHelper.getString(object, CONTRACT_PARTICIPANT_GUID));
            obj.setContractParticipantGuid(JsonHelper.getString(object , CONTRACT_PARTICIPANT_GUID));


            // optDouble returns NaN for a missing or non-numeric value. NaN is stored as null, so
            // an absent discount stays distinct from 0.
            if(Double.valueOf(object.optDouble(GRANTED_TOTAL_DISCOUNT_PERCENT)).isNaN()){
                obj.setGrantedTotalDiscountPercent(null);
            }else{
                // BigDecimal.valueOf goes through Double.toString, so a downloaded 0.1 becomes
                // exactly 0.1 and 12.5 stays 12.5, not the long binary expansion that new
                // BigDecimal(0.1) would give.
                obj.setGrantedTotalDiscountPercent(BigDecimal.valueOf(object.optDouble(GRANTED_TOTAL_DISCOUNT_PERCENT)));
            }

            if(Double.valueOf(object.optDouble(GRANTED_TOTAL_DISCOUNT_VALUE)).isNaN()){
                obj.setGrantedTotalDiscountValue(null);
            }else{
                obj.setGrantedTotalDiscountValue(BigDecimal.valueOf(object.optDouble(GRANTED_TOTAL_DISCOUNT_VALUE)));
            }

            obj.setGuid(JsonHelper.getString(object, "Guid"));

            // Unlike the two discounts, a missing or non-numeric purchase sum is stored as zero:
            // NaN is swapped for 0D, and BigDecimal.valueOf(0D) gives 0.0.
            Double purchaseValue = object.optDouble(PURCHASE_FROM_SUPPLIERS_SUN_VALUE);
            if(purchaseValue == null || purchaseValue.isNaN()) purchaseValue = 0D;
            obj.setPurchaseFromSuppliersValue(BigDecimal.valueOf(purchaseValue));

            obj.setReportDateTime(reportDateTime);
            // synchronizedAt is the device clock at download time.
            obj.setSynchronizedAt(DateTimeHelper.getCurrentDate());
            obj.setUpdatedAt(updatedAt);




            /* Local update flag */
            JSONObject syncError = object.optJSONObject("__syncError");

            // Only UNKNOWN_ERROR and INVALID_DATA_AGAIN flag the row as a local update, which puts
            // it in the localUpdate = 1 set that updateSynchronizedObjects clears. A __syncError
            // without errorCode throws, and the row is dropped.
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

        ContractRealizationDAO dao = new ContractRealizationDAO();

        // A deleted row goes only to deleteSyncObject, and the return skips the update and insert.
        if (isDeleted(object)) {
            dao.deleteSyncObject(db, obj);
            return;
        }

        // An update returning 0L triggers an insert; otherwise the update is the only write.
        if (dao.updateSyncObject(db, obj) == 0L) {
            dao.insertSyncObject(db, obj);
        }
    }

    /**
     * Reads the row's Guid and its ReportDateTime value, then hands that date to the DAO as the
     * realization's last request time, formatted back to a string by DateTimeHelper. A
     * JSONException is only printed. The DAO call still runs, with null for any value not yet
     * read.
     */
    public void updateLastRequestDateTime(SQLiteDatabase db, JSONObject object) {

        String contractRealizationGuid = null;
        Date contractRealizationLastRequestDateTime = null;

        try {
            contractRealizationGuid = JsonHelper.getString(object, "Guid");
            contractRealizationLastRequestDateTime = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(object, REPORT_DATE_TIME));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ContractRealizationDAO contractRealizationDAO = new ContractRealizationDAO();
        contractRealizationDAO.updateLastRequestDateTimeForContractRealization(db, contractRealizationGuid,
                DateTimeHelper.parseDateTimeToString(contractRealizationLastRequestDateTime));
    }

    /**
     * Both a null and an empty modified list give an empty array. For each object, only the six
     * realization fields are added on top of what getPreparedJsonObject prepares.
     */
    @Override
    public JSONArray getChanges() throws JSONException {
        JSONArray array = new JSONArray();
        ContractRealizationDAO dao = new ContractRealizationDAO();

        ArrayList<ContractRealization> modifiedObjects = dao.getModifiedObjectList();

        if (modifiedObjects == null) {
            return new JSONArray();
        }

        for (ContractRealization obj : modifiedObjects) {
            JSONObject jsonObj = getPreparedJsonObject("DefaultScope.ContractRealization", obj);
            jsonObj.put(CONTRACT_HEADER_GUID, obj.getContractHeaderGuid());
            jsonObj.put(CONTRACT_PARTICIPANT_GUID, obj.getContractParticipantGuid());
            // A discount held as null, such as one downloaded as NaN, leaves no key in the upload
            // object, because put with null removes the mapping.
            jsonObj.put(GRANTED_TOTAL_DISCOUNT_PERCENT, obj.getGrantedTotalDiscountPercent());
            jsonObj.put(GRANTED_TOTAL_DISCOUNT_VALUE, obj.getGrantedTotalDiscountValue());
            jsonObj.put(REPORT_DATE_TIME, getFormattedUnixDate(obj.getReportDateTime()));
            jsonObj.put(PURCHASE_FROM_SUPPLIERS_SUN_VALUE, obj.getPurchaseFromSuppliersSumValue());
            array.put(jsonObj);
        }

        return array;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // Every row with localUpdate = 1 gets the flag set to 0 and synchronizedAt set to now, in
        // a single DAO update.
        ContentValues values = new ContentValues();
        values.put("localUpdate", 0);
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));

        ContractRealizationDAO dao = new ContractRealizationDAO();
        dao.updateSyncObjects(db, values, "localUpdate = 1");
    }
}
