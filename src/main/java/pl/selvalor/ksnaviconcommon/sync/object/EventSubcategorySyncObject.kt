package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.EventSubcategoryDAO
import pl.selvalor.ksnaviconcommon.model.EventSubcategory
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.sync.SyncObjectType
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

/**
 * Class for EventSubcategorySyncObjects synchronization.<br/><br/>
 */
class EventSubcategorySyncObject : SyncObject<EventSubcategory>() {
    /**
     * Saves downloaded changes to database.
     * @param database [SQLiteDatabase] object.
     * @param json Json object downloaded from server.
     */
    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        // Built before parsing; if parsing stops partway, nothing is deleted, updated or inserted.
        val eventSubcategory = EventSubcategory()

        try {
            val createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "CreatedAt"))
            val updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "UpdatedAt"))

            eventSubcategory.isActive = json.optBoolean("IsActive")
            eventSubcategory.guid = JsonHelper.getString(json, "Guid")
            eventSubcategory.createdAt = createdAt
            eventSubcategory.updatedAt = updatedAt
            eventSubcategory.eventCategoryGuid = JsonHelper.getString(json, EVENT_CATEGORY_GUID)
            eventSubcategory.name = JsonHelper.getString(json, NAME)

            // optJSONObject gives null when the key is missing or not an object, so most records
            // skip this block.
            val syncError = json.optJSONObject("__syncError")
            if(syncError != null) {
                // gdy wystąpił błąd operacji na serwerze na tym obiekcie, wystawiamy localUpdate na true, by nie
                // pobrać go ponownie razem ze zmianami bo i tak prześlemy go w te zmiany
                val errorCode = syncError.getString("errorCode");
                // Only these two codes flag the record. Any other code leaves isLocalUpdate as it
                // was. A missing "errorCode" throws and ends in the catch below.
                if(errorCode == "UNKNOWN_ERROR" || errorCode == "INVALID_DATA_AGAIN") {
                    eventSubcategory.isLocalUpdate = true;
                }
            }
        } catch (e: JSONException) {
            // The exception is logged, and the partly filled record is not written below.
            e.printStackTrace()
            return
        }

        val eventSubcategoryDAO = EventSubcategoryDAO()

        if (isDeleted(json)) {
            eventSubcategoryDAO.deleteSyncObject(database, eventSubcategory)
        } else {
            // Update first. Zero rows means no matching row exists yet, so the record is inserted
            // instead.
            val rowsUpdated = eventSubcategoryDAO.updateSyncObject(database, eventSubcategory)

            if (rowsUpdated == 0L) {
                eventSubcategoryDAO.insertSyncObject(database, eventSubcategory)
            }
        }

    }

    /**
     * Returns JSONArray of changes created on application.<br/><br/>
     * @return JSONArray of changes created on application.
     */
    override fun getChanges(): JSONArray {
        val array = JSONArray()
        // A null list gives an empty array, the same as an empty list.
        val eventSubcategories: List<EventSubcategory>? = EventSubcategoryDAO().modifiedObjectList
        if(eventSubcategories != null) {
            for(eventSubcategory in eventSubcategories) {
                val eventSubcategoryObject = getPreparedJsonObject(SyncObjectType.EVENT_SUBCATEGORY, eventSubcategory)
                eventSubcategoryObject.put(EVENT_CATEGORY_GUID, eventSubcategory.eventCategoryGuid)
                eventSubcategoryObject.put(NAME, eventSubcategory.name)
                array.put(eventSubcategoryObject)
            }
        } else {
            return JSONArray()
        }
        return array
    }

    override fun updateSynchronizedObjects(database: SQLiteDatabase) {

        val contentValues = ContentValues()
        contentValues.put("localUpdate", 0)
        contentValues.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))
        val eventSubcategoryDAO = EventSubcategoryDAO()
        // Every row still marked localUpdate = 1 is cleared and stamped with the current time in
        // one statement.
        eventSubcategoryDAO.updateSyncObjects(database, contentValues, "localUpdate = 1")

    }

    companion object {
        const val EVENT_CATEGORY_GUID = "EventCategoryGuid"
        const val NAME = "Name"
    }
}
