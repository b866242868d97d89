/*
 * Syncs event standard frequency records, which tie an event category and event type to a period
 * definition and to required, planned and maximum counts. saveDownloadedChanges parses one JSON
 * object into an EventStandardFrequency and deletes, updates or inserts it through
 * EventStandardFrequencyDAO. getChanges serialises locally modified records with the companion
 * object's keys. updateSynchronizedObjects then clears the flag on all flagged rows.
 */
package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.EventStandardFrequencyDAO
import pl.selvalor.ksnaviconcommon.model.EventStandardFrequency
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

class EventStandardFrequencySyncObject : SyncObject<EventStandardFrequency>() {

    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        var eventStandardFrequency = EventStandardFrequency()
        try {
            // A parse failure in this block is printed, and the entity does not go to the DAO.
            var createdAt  = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "CreatedAt"))
            var updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "UpdatedAt"))
            with(eventStandardFrequency) {
                // "IsActive" is read with optBoolean, so a missing value becomes false instead of
                // raising an error.
                isActive = json.optBoolean("IsActive")
                guid  = JsonHelper.getString(json, "Guid")
                this.createdAt = createdAt
                this.updatedAt = updatedAt
                this.categoryStandardHeaderValueGuid = JsonHelper.getString(json, CATEGORY_STANDARD_HEADER_VALUE_GUID)
                this.eventCategoryGuid = JsonHelper.getString(json, EVENT_CATEGORY_GUID)
                this.eventTypeGuid = JsonHelper.getString(json, EVENT_TYPE_GUID)
                // IS_REQUIRED, MAX_FREQUENCY and PLANNED_FREQUENCY go through JsonHelper, while
                // "IsActive" above uses the JSON library directly.
                this.isRequired = JsonHelper.getBoolean(json, IS_REQUIRED)
                this.maxFrequency = JsonHelper.getInt(json, MAX_FREQUENCY)
                this.periodDefinitionGuid = JsonHelper.getString(json, PERIOD_DEFINITION_GUID)
                this.plannedFrequency  = JsonHelper.getInt(json, PLANNED_FREQUENCY)
                // keep the object marked as locally modified when the server reported a retryable sync error
                val syncError = json.optJSONObject("__syncError")
                if(syncError != null) {
                    // getString throws if "errorCode" is missing. The catch below then skips
                    // the record. Only "UNKNOWN_ERROR" and "INVALID_DATA_AGAIN" set it.
                    val errorCode = syncError.getString("errorCode")
                    if(errorCode == "UNKNOWN_ERROR" || errorCode == "INVALID_DATA_AGAIN"){
                        this.isLocalUpdate = true
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        // Deleted records are removed; for others, an update that affects 0 rows is followed by an
        // insert, so one call covers both new and existing records.
        var dao = EventStandardFrequencyDAO()
        if (isDeleted(json)) {
            dao.deleteSyncObject(database, eventStandardFrequency)
        } else if (dao.updateSyncObject(database, eventStandardFrequency) == 0L) {
            dao.insertSyncObject(database, eventStandardFrequency)
        }
    }

    @Throws(JSONException::class)
    override fun getChanges(): JSONArray {
        var array = JSONArray()
        val modifiedObjects = EventStandardFrequencyDAO().getModifiedObjectList()
        // A null list from the DAO gives an empty array.
        if(modifiedObjects != null){
            for(eventStandardFrequency in modifiedObjects){
                // The type is passed as a string literal rather than through SyncObjectType.
                val jo = getPreparedJsonObject("DefaultScope.EventStandardFrequency", eventStandardFrequency)
                // put returns the same JSONObject, so the chain adds all seven frequency fields to
                // jo before it goes into the array.
                jo.put(CATEGORY_STANDARD_HEADER_VALUE_GUID, eventStandardFrequency.categoryStandardHeaderValueGuid)
                .put(EVENT_CATEGORY_GUID, eventStandardFrequency.eventCategoryGuid)
                .put(EVENT_TYPE_GUID, eventStandardFrequency.eventTypeGuid)
                .put(IS_REQUIRED, eventStandardFrequency.isRequired)
                .put(MAX_FREQUENCY, eventStandardFrequency.maxFrequency)
                .put(PERIOD_DEFINITION_GUID, eventStandardFrequency.periodDefinitionGuid)
                .put(PLANNED_FREQUENCY, eventStandardFrequency.plannedFrequency)
                array.put(jo)
            }
        } else {
            return JSONArray()
        }
        return array
    }

    /**
     * Every row with localUpdate = 1 is reset to 0, and all of them get one synchronizedAt value
     * read once from the current date.
     */
    override fun updateSynchronizedObjects(database: SQLiteDatabase) {
        val values = ContentValues()
        values.put("localUpdate", 0)
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))
        EventStandardFrequencyDAO().updateSyncObjects(database, values, "localUpdate = 1")
    }

    /**
     * Keys for the frequency-specific fields, used both when parsing downloads and when building
     * uploads, so a key change affects both.
     */
    companion object {
        const val CATEGORY_STANDARD_HEADER_VALUE_GUID = "CategoryStandardHeaderValueGuid"
        const val EVENT_CATEGORY_GUID = "EventCategoryGuid"
        const val EVENT_TYPE_GUID = "EventTypeGuid"
        const val IS_REQUIRED = "IsRequired"
        const val MAX_FREQUENCY = "MaxFrequency"
        const val PERIOD_DEFINITION_GUID = "PeriodDefinitionGuid"
        const val PLANNED_FREQUENCY = "PlannedFrequency"
    }
}
