/*
 * Maps CategoryStandardHeaderValue records between the sync web service's JSON and the local
 * SQLite table, in both directions. saveDownloadedChanges turns one downloaded object into a model
 * and deletes, updates or inserts it through CategoryStandardHeaderValueDAO. getChanges builds a
 * JSONArray of the locally modified rows for upload, and updateSynchronizedObjects then clears the
 * localUpdate flag and stamps synchronizedAt on every flagged row. The companion object holds the
 * JSON keys that both directions share, so a key changed there changes reading and writing
 * together.
 */
package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.CategoryStandardHeaderValueDAO
import pl.selvalor.ksnaviconcommon.model.CategoryStandardHeaderValue
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

class CategoryStandardHeaderValueSyncObject : SyncObject<CategoryStandardHeaderValue>() {

    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        // The model is declared outside the try so the deletion path below can still use it after
        // a parse failure, when it holds only the fields set before the call that threw.
        var model: CategoryStandardHeaderValue = CategoryStandardHeaderValue()
        // A JSONException is logged and the object is skipped, unless it is a deletion.
        try {
            // These four values are read before any setter runs. If one of these reads throws a
            // JSONException, the model reaches the delete step with no field set, not even Guid.
            val createdAt = NaviconWebserviceHelper.parseStringToDate(
                JsonHelper.getString(
                    json,
                    "CreatedAt"
                )
            )
            val updatedAt = NaviconWebserviceHelper.parseStringToDate(
                JsonHelper.getString(
                    json,
                    "UpdatedAt"
                )
            )
            val reportDateFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, REPORT_DATE_FROM))
            val reportDateTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, REPORT_DATE_TO))
            // optBoolean gives false when IsActive is absent or not readable as a boolean, so a
            // missing flag stores the record as inactive instead of throwing.
            model.setActive(json.optBoolean("IsActive"))
            model.setGuid(JsonHelper.getString(json, "Guid"))
            model.createdAt = createdAt
            model.updatedAt = updatedAt
            model.businessUnitGuid = JsonHelper.getString(json, BUSINESS_UNIT_GUID)
            model.customerCategoryTypeGuid = JsonHelper.getString(json, CUSTOMER_CATEGORY_TYPE_GUID)
            model.description = JsonHelper.getString(json, DESCRIPTION)
            model.firstGuid = JsonHelper.getString(json, FIRST_GUID)
            model.isPhotoTakingAvailable = JsonHelper.getBoolean(json, IS_PHOTO_TAKING_AVAILABLE)
            model.isPhotoTakingObligatory = JsonHelper.getBoolean(json, IS_PHOTO_TAKING_OBLIGATORY)
            model.isReportManualEditLocked = JsonHelper.getBoolean(json, IS_REPORT_MANUAL_EDIT_LOCKED)
            model.parentGuid = JsonHelper.getString(json, PARENT_GUID)
            model.periodDefinitionGuid = JsonHelper.getString(json, PERIOD_DEFINITION_GUID)
            model.reportDateFrom = reportDateFrom
            model.reportDateTo = reportDateTo
            model.standardDefinitionHeaderGuid = JsonHelper.getString(json, STANDARD_DEFINITION_HEADER_GUID)
            model.statusGuid = JsonHelper.getString(json, STATUS_GUID)
            model.version = JsonHelper.getInt(json, VERSION)

            // Objects rejected with a retryable error stay marked for another upload
            val syncError = json.optJSONObject("__syncError")
            if (syncError != null) {
                // getString requires the key, so a __syncError without errorCode throws into the
                // catch below.
                val errorCode = syncError.getString("errorCode")
                // Example: with errorCode INVALID_DATA_AGAIN the model is flagged; with a code
                // such as REJECTED the flag stays as the freshly built model has it.
                if (errorCode == "UNKNOWN_ERROR" || errorCode == "INVALID_DATA_AGAIN") {
                    model.setLocalUpdate(true)
                }
            }
        } catch (exception: JSONException) {
            exception.printStackTrace()
            if (!isDeleted(json)) {
                return
            }
        }

        val categoryStandardHeaderValueDAO = CategoryStandardHeaderValueDAO()
        // isDeleted reads the raw JSON, not the model, so it gives the same answer whether or not
        // parsing failed.
        if (isDeleted(json)) {
            categoryStandardHeaderValueDAO.deleteSyncObject(database, model)
        } else {
            val result = categoryStandardHeaderValueDAO.updateSyncObject(database, model)

            // Nothing updated means the object is not stored locally yet
            if (result == 0L) {
                categoryStandardHeaderValueDAO.insertSyncObject(database, model)
            }
        }
    }

    @Throws(JSONException::class)
    override fun getChanges(): JSONArray {
        // Starts empty, so a null list from the DAO yields an empty array rather than null.
        var data = JSONArray()
        val listOfModel = CategoryStandardHeaderValueDAO().getModifiedObjectList()
        if (listOfModel != null) {
            for(model in listOfModel){
                // getPreparedJsonObject is given the scoped type name, and the puts below add this
                // entity's own fields to the object it returns.
                val modelJson = getPreparedJsonObject("DefaultScope.CategoryStandardHeaderValue", model)
                modelJson.put(BUSINESS_UNIT_GUID, model.businessUnitGuid)
                modelJson.put(CUSTOMER_CATEGORY_TYPE_GUID, model.customerCategoryTypeGuid)
                modelJson.put(DESCRIPTION, model.description)
                modelJson.put(FIRST_GUID, model.firstGuid)
                modelJson.put(IS_PHOTO_TAKING_AVAILABLE, model.isPhotoTakingAvailable)
                modelJson.put(IS_PHOTO_TAKING_OBLIGATORY, model.isPhotoTakingObligatory)
                modelJson.put(IS_REPORT_MANUAL_EDIT_LOCKED, model.isReportManualEditLocked)
                modelJson.put(PARENT_GUID, model.parentGuid)
                modelJson.put(PERIOD_DEFINITION_GUID, model.periodDefinitionGuid)
                // Report dates go out through DateTimeHelper.parseDateTimeToString but are read on
                // download with NaviconWebserviceHelper.parseStringToDate, so the two formats have
                // to match for a value to survive a round trip.
                modelJson.put(REPORT_DATE_FROM, DateTimeHelper.parseDateTimeToString(model.reportDateFrom))
                modelJson.put(REPORT_DATE_TO, DateTimeHelper.parseDateTimeToString(model.reportDateTo))
                modelJson.put(STANDARD_DEFINITION_HEADER_GUID, model.standardDefinitionHeaderGuid)
                modelJson.put(STATUS_GUID, model.statusGuid)
                modelJson.put(VERSION, model.version)
                data.put(modelJson)
            }
        }
        return data;
    }

    /**
     * Every row with localUpdate = 1 gets localUpdate 0 and synchronizedAt set to now, whether or
     * not getChanges included it.
     */
    override fun updateSynchronizedObjects(database: SQLiteDatabase) {
        val values = ContentValues()

        values.put("localUpdate", 0)
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))

        CategoryStandardHeaderValueDAO().updateSyncObjects(database, values, "localUpdate = 1")
    }

    /**
     * JSON keys used both when reading downloads and when building uploads. CreatedAt, UpdatedAt,
     * IsActive and Guid are read with literal keys instead.
     */
    companion object {
        const val BUSINESS_UNIT_GUID = "BusinessUnitGuid"
        const val CUSTOMER_CATEGORY_TYPE_GUID = "CustomerCategoryTypeGuid"
        const val DESCRIPTION = "Description"
        const val FIRST_GUID = "FirstGuid"
        const val IS_PHOTO_TAKING_AVAILABLE = "IsPhotoTakingAvailable"
        const val IS_PHOTO_TAKING_OBLIGATORY = "IsPhotoTakingObligatory"
        const val IS_REPORT_MANUAL_EDIT_LOCKED = "IsReportManualEditLocked"
        const val PARENT_GUID = "ParentGuid"
        const val PERIOD_DEFINITION_GUID = "PeriodDefinitionGuid"
        const val REPORT_DATE_FROM = "ReportDateFrom"
        const val REPORT_DATE_TO = "ReportDateTo"
        const val STANDARD_DEFINITION_HEADER_GUID = "StandardDefinitionHeaderGuid"
        const val STATUS_GUID = "StatusGuid"
        const val VERSION = "Version"
    }
}
