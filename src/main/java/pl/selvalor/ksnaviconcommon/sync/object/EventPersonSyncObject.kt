/*
 * Syncs the links between events and persons, each holding an event guid and a person guid. A
 * downloaded JSON object becomes an EventPerson that is deleted, updated or inserted through
 * EventPersonDAO. getChanges serialises locally modified links. updateSynchronizedObjects then
 * clears their localUpdate flag and records the sync time.
 */
package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.EventPersonDAO
import pl.selvalor.ksnaviconcommon.model.EventPerson
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

class EventPersonSyncObject : SyncObject<EventPerson>() {

    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        var eventPerson = EventPerson()
        try {
            // A JSONException here or below is logged. The object built so far is then not
            // written by the DAO below.
            var createdAt  = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "CreatedAt"))
            var updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "UpdatedAt"))
            with(eventPerson) {
                // optBoolean gives false when "IsActive" is absent.
                isActive = json.optBoolean("IsActive")
                guid  = JsonHelper.getString(json, "Guid")
                this.createdAt = createdAt
                this.updatedAt = updatedAt
                this.eventGuid = JsonHelper.getString(json, EVENT_GUID)
                this.personGuid = JsonHelper.getString(json, PERSON_GUID)
                // keep the object marked as locally modified when the server reported a retryable sync error
                val syncError = json.optJSONObject("__syncError")
                if(syncError != null) {
                    // getString throws when "errorCode" is missing, so the catch skips the whole
                    // record; only the two codes below set isLocalUpdate.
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
        var dao = EventPersonDAO()
        // Deleted links are removed; otherwise an update result of 0 leads to an insert.
        if (isDeleted(json)) {
            dao.deleteSyncObject(database, eventPerson)
        } else if (dao.updateSyncObject(database, eventPerson) == 0L) {
            dao.insertSyncObject(database, eventPerson)
        }
    }

    @Throws(JSONException::class)
    override fun getChanges(): JSONArray {
        var array = JSONArray()
        val modifiedObjects = EventPersonDAO().getModifiedObjectList()
        // A null list from the DAO returns an empty array.
        if(modifiedObjects != null){
            for(eventPerson in modifiedObjects){
                // The type is passed as a string literal instead of through SyncObjectType, so a
                // change to those constants does not reach this object.
                val jo = getPreparedJsonObject("DefaultScope.EventPerson", eventPerson)
                jo.put(EVENT_GUID, eventPerson.eventGuid)
                jo.put(PERSON_GUID, eventPerson.personGuid)
                array.put(jo)
            }
        } else {
            return JSONArray()
        }
        return array
    }

    /**
     * Resets every row flagged with localUpdate = 1 and gives them all the same synchronizedAt
     * value.
     */
    override fun updateSynchronizedObjects(database: SQLiteDatabase) {
        val values = ContentValues()
        values.put("localUpdate", 0)
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))
        EventPersonDAO().updateSyncObjects(database, values, "localUpdate = 1")
    }

    companion object {
        const val EVENT_GUID = "EventGuid"
        const val PERSON_GUID = "PersonGuid"
    }
}
