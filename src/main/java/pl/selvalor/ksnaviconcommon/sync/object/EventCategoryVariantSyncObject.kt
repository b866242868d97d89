/*
 * Syncs event category variants, each holding an event category guid and a symbol, between server
 * JSON and the local database. A downloaded object is parsed into an EventCategoryVariant, then
 * deleted, updated or inserted through EventCategoryVariantDAO. Locally modified variants are
 * serialised by getChanges. updateSynchronizedObjects afterwards resets their localUpdate flag and
 * stamps the sync time.
 */
package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.EventCategoryVariantDAO
import pl.selvalor.ksnaviconcommon.model.EventCategoryVariant
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.sync.SyncObjectType
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

class EventCategoryVariantSyncObject : SyncObject<EventCategoryVariant>() {

    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        var eventCategoryVariant = EventCategoryVariant()
        try {
            // If parsing throws, the catch logs it and the variant, possibly with fields still
            // unset, is not saved.
            var createdAt  = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "CreatedAt"))
            var updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "UpdatedAt"))
            with(eventCategoryVariant) {
                // A missing or non-boolean "IsActive" gives false.
                isActive = json.optBoolean("IsActive")
                guid  = JsonHelper.getString(json, "Guid")
                this.createdAt = createdAt
                this.updatedAt = updatedAt
                // EVENT_CATEGORY_GUID links the variant to a parent category, and getChanges sends
                // it back under the same key.
                this.eventCategoryGuid = JsonHelper.getString(json, EVENT_CATEGORY_GUID)
                this.symbol = JsonHelper.getString(json, SYMBOL)
                // keep the object marked as locally modified when the server reported a retryable sync error
                val syncError = json.optJSONObject("__syncError")
                if(syncError != null) {
                    // A missing "errorCode" gives an empty string, so localUpdate stays unset.
                    // Only the two listed codes set it.
                    val errorCode = syncError.optString("errorCode")
                    if (errorCode == "UNKNOWN_ERROR" || errorCode == "INVALID_DATA_AGAIN") {
                        isLocalUpdate = true
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        // Same flow as for categories: a deleted record is removed; otherwise an update that
        // changes 0 rows is followed by an insert.
        var dao = EventCategoryVariantDAO()
        if (isDeleted(json)) {
            dao.deleteSyncObject(database, eventCategoryVariant)
        } else if (dao.updateSyncObject(database, eventCategoryVariant) == 0L) {
            dao.insertSyncObject(database, eventCategoryVariant)
        }
    }

    @Throws(JSONException::class)
    override fun getChanges(): JSONArray {
        val array = JSONArray()
        val modifiedObjects = EventCategoryVariantDAO().getModifiedObjectList()
        // A null result from the DAO gives an empty array, the same result as an empty list.
        if(modifiedObjects != null){
            for(eventCategoryVariant in modifiedObjects){
                // The shared fields come from getPreparedJsonObject for EVENT_CATEGORY_VARIANT;
                // only the two variant fields are added here.
                val jo = getPreparedJsonObject(SyncObjectType.EVENT_CATEGORY_VARIANT, eventCategoryVariant)
                jo.put(EVENT_CATEGORY_GUID, eventCategoryVariant.eventCategoryGuid)
                jo.put(SYMBOL, eventCategoryVariant.symbol)
                array.put(jo)
            }
        } else {
            return JSONArray()
        }
        return array
    }

    /**
     * Every row with localUpdate = 1 is reset and stamped with one shared timestamp, whether or
     * not getChanges returned it.
     */
    override fun updateSynchronizedObjects(database: SQLiteDatabase) {
        val values = ContentValues()
        values.put("localUpdate", 0)
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))
        EventCategoryVariantDAO().updateSyncObjects(database, values, "localUpdate = 1")
    }

    /**
     * Used for both reading and writing, so changing a value here changes the key in both
     * directions.
     */
    companion object {
        const val EVENT_CATEGORY_GUID = "EventCategoryGuid"
        const val SYMBOL = "Symbol"
    }
}
