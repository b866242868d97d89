/*
 * Synchronizes ActivityObject rows, which hold guid references to related records, between SQLite
 * and the server. Downloaded JSON is mapped onto an ActivityObject, then deleted, updated or
 * inserted through ActivityObjectDAO. Modified local rows are sent as a JSON array built from the
 * same companion keys. updateSynchronizedObjects afterwards clears localUpdate and stamps
 * synchronizedAt on all flagged rows. A parsing error drops only the one downloaded record and
 * leaves the database untouched.
 */
package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import java.util.Date

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.ActivityObjectDAO
import pl.selvalor.ksnaviconcommon.model.ActivityDefinition
import pl.selvalor.ksnaviconcommon.model.ActivityObject
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

class ActivityObjectSyncObject : SyncObject<ActivityDefinition>() {
    /**
     * A JSONException while parsing is logged, and the object is then neither deleted nor
     * upserted below.
     */
    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        var createdAt: Date? = null
        var updatedAt: Date? = null
        val activityObject = ActivityObject()
        try {
            createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "CreatedAt"))
            updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "UpdatedAt"))
            activityObject.isActive = json.optBoolean("IsActive")
            activityObject.guid = JsonHelper.getString(json, "Guid")
            activityObject.createdAt = createdAt
            activityObject.updatedAt = updatedAt
            activityObject.createdByGuid = JsonHelper.getString(json, "CreatedByGuid")
            activityObject.updatedByGuid = JsonHelper.getString(json, "UpdatedByGuid")
            // optInt returns 0 when Id is missing or cannot be parsed, so such a record is stored
            // with id 0.
            activityObject.id = json.optInt("Id")
            // A downloaded record matches the server's state at the moment it is saved, so it is
            // stamped as synchronized now.
            activityObject.synchronizedAt = DateTimeHelper.getCurrentDate()
            activityObject.activityDefinitionGuid = JsonHelper.getString(json, ACTIVITY_DEFINITION_GUID)
            activityObject.brandCapabilityGuid = JsonHelper.getString(json, BRAND_CAPABILITY_GUID)
            activityObject.customerMarketingCost = JsonHelper.getString(json, CUSTOMER_MARKETING_COST)
            activityObject.eventGuid = JsonHelper.getString(json, EVENT_GUID)
            activityObject.eventActivityGuid = JsonHelper.getString(json, EVENT_ACTIVITY_GUID)
            activityObject.notesGuid = JsonHelper.getString(json, NOTES_GUID)
            activityObject.orderGuid = JsonHelper.getString(json, ORDER_GUID)
            activityObject.reportGuid = JsonHelper.getString(json, REPORT_GUID)
            activityObject.surverItemGuid = JsonHelper.getString(json, SURVEY_ITEM_GUID)
            activityObject.trainingGuid = JsonHelper.getString(json, TRAINING_GUID)
            activityObject.warehouseDocumentGuid = JsonHelper.getString(json, WAREHOUSE_DOCUMENT_GUID)
            // Sprawdzenie czy wystapil blad podczas synchronizacji.
            val jsonError = json.optJSONObject("__syncError")
            if (jsonError != null) {
                // A missing errorCode throws here, and the catch below abandons the whole record.
                val error = jsonError.getString("errorCode")
                // Only UNKNOWN_ERROR and INVALID_DATA_AGAIN set isLocalUpdate; other codes leave
                // the model's default.
                if (error == "UNKNOWN_ERROR" || error == "INVALID_DATA_AGAIN") {
                    activityObject.isLocalUpdate = true
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        val dao = ActivityObjectDAO()
        // The base class decides deletion from the same JSON that was just parsed.
        if (isDeleted(json)) {
            // Jeśli obiekt należało usunac to usuń go z bazy danych.
            dao.deleteSyncObject(database, activityObject)
        } else {
            // Update first; a result of 0 affected rows means the object is not stored yet. For
            // example, a new guid makes it 0, so the object is inserted.
            if (dao.updateSyncObject(database, activityObject) == 0.toLong()) {
                dao.insertSyncObject(database, activityObject)
            }
        }
    }

    /**
     * Any JSONException from put escapes to the caller rather than being handled here.
     */
    @Throws(JSONException::class)
    override fun getChanges(): JSONArray {
        val jsonArray = JSONArray()
        val dao = ActivityObjectDAO()
        // modifiedObjectList may be null, which is handled by the else branch below.
        val activityObjects = dao.modifiedObjectList
        if (activityObjects != null) {
            for (activityObject in activityObjects) {
                // The base class builds the starting JSON for the DefaultScope.ActivityObject
                // type; the reference fields are added to it.
                val json = getPreparedJsonObject("DefaultScope.ActivityObject", activityObject)
                json.put(ACTIVITY_DEFINITION_GUID, activityObject.activityDefinitionGuid)
                json.put(BRAND_CAPABILITY_GUID, activityObject.brandCapabilityGuid)
                // With a null value, org.json's put removes the key, so an unset reference is
                // omitted from the upload.
                json.put(CUSTOMER_MARKETING_COST, activityObject.customerMarketingCost)
                json.put(EVENT_GUID, activityObject.eventGuid)
                json.put(EVENT_ACTIVITY_GUID, activityObject.eventActivityGuid)
                json.put(NOTES_GUID, activityObject.notesGuid)
                json.put(ORDER_GUID, activityObject.orderGuid)
                json.put(REPORT_GUID, activityObject.reportGuid)
                json.put(SURVEY_ITEM_GUID, activityObject.surverItemGuid)
                json.put(TRAINING_GUID, activityObject.trainingGuid)
                json.put(WAREHOUSE_DOCUMENT_GUID, activityObject.warehouseDocumentGuid)
                jsonArray.put(json)
            }
        } else {
            // A null list yields a fresh empty array; otherwise the filled array is returned after
            // the if.
            return JSONArray()
        }
        return jsonArray
    }

    /**
     * Touches every row with localUpdate = 1, setting it to 0 and synchronizedAt to the current
     * time.
     */
    override fun updateSynchronizedObjects(database: SQLiteDatabase) {
        val values = ContentValues()
        values.put("localUpdate", 0)
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))
        val dao = ActivityObjectDAO()
        dao.updateSyncObjects(database, values, "localUpdate = 1")
    }

    companion object {
        /**
         * Kody poszczególnych pól używane w komunikacji z serwerem.
         */
        const val ACTIVITY_DEFINITION_GUID = "ActivityDefinitionGuid"
        const val BRAND_CAPABILITY_GUID = "BrandCapabilityGuid"
        /**
         * The server key carries a Guid suffix that the constant and the property surverItem-style
         * names do not, so keep this string as it is.
         */
        const val CUSTOMER_MARKETING_COST = "CustomerMarketingCostGuid"
        const val EVENT_GUID = "EventGuid"
        const val EVENT_ACTIVITY_GUID = "EventActivityGuid"
        const val NOTES_GUID = "NotesGuid"
        const val ORDER_GUID = "OrderGuid"
        /**
         * The report reference travels under the MerchReportGuid key, not ReportGuid.
         */
        const val REPORT_GUID = "MerchReportGuid"
        const val SURVEY_ITEM_GUID = "SurveyItemGuid"
        const val TRAINING_GUID = "TrainingGuid"
        const val WAREHOUSE_DOCUMENT_GUID = "WarehouseDocumentGuid"
    }
}
