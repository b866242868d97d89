/*
 * Maps period definition records between server JSON and the local database in both directions.
 * saveDownloadedChanges parses one downloaded object into a PeriodDefinition, then deletes it, or
 * updates it and inserts it when no row was updated. getChanges serializes locally modified
 * records: the shared fields come from getPreparedJsonObject, then the date range, name and entity
 * type are added. updateSynchronizedObjects clears localUpdate and stamps synchronizedAt on every
 * row still flagged.
 */
package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.PeriodDefinitionDAO
import pl.selvalor.ksnaviconcommon.model.PeriodDefinition
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

/**
 * Class for PeriodDefinitionSyncObjects synchronization.<br/><br/>
 */
class PeriodDefinitionSyncObject : SyncObject<PeriodDefinition>() {

    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        // Built before parsing; if parsing stops partway, the DAO block below is skipped.
        val periodDefinition = PeriodDefinition()

        try {
            // The date range arrives under DATE_FROM and DATE_TO and is parsed with the same web
            // service helper as the timestamps.
            val createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "CreatedAt"))
            val updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "UpdatedAt"))
            val dateFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, DATE_FROM))
            val dateTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, DATE_TO))

            periodDefinition.isActive = json.optBoolean("IsActive")
            periodDefinition.guid = JsonHelper.getString(json, "Guid")
            periodDefinition.createdAt = createdAt
            periodDefinition.updatedAt = updatedAt
            periodDefinition.dateTimeFrom = dateFrom
            periodDefinition.dateTimeTo = dateTo
            periodDefinition.name = JsonHelper.getString(json, NAME)
            periodDefinition.entityTypeGuid = JsonHelper.getString(json, ENTITY_TYPE_GUID)

            val syncError = json.optJSONObject("__syncError")
            if(syncError != null) {
                // gdy wystąpił błąd operacji na serwerze na tym obiekcie, wystawiamy localUpdate na true, by nie
                // pobrać go ponownie razem ze zmianami bo i tak prześlemy go w te zmiany
                val errorCode = syncError.getString("errorCode");
                // Only these two codes set isLocalUpdate; any other code leaves it unset. A
                // syncError without errorCode makes getString throw JSONException, so the record
                // is not saved at all.
                if(errorCode == "UNKNOWN_ERROR" || errorCode == "INVALID_DATA_AGAIN") {
                    periodDefinition.isLocalUpdate = true;
                }
            }
        } catch (e: JSONException) {
            // Logged, and the partly filled record is not saved below.
            e.printStackTrace()
            return
        }

        val periodDefinitionDAO = PeriodDefinitionDAO()

        // Any exception from the DAO is logged here and passed on to the caller.
        try {

            // A deletion takes precedence, so no update or insert is tried for a deleted object.
            if (isDeleted(json)) {
                periodDefinitionDAO.deleteSyncObject(database, periodDefinition)
            } else {
                val rowsUpdated = periodDefinitionDAO.updateSyncObject(database, periodDefinition)

                // Update-then-insert works as an upsert: a record not yet stored updates 0 rows
                // and is then inserted.
                if (rowsUpdated == 0L) {
                    periodDefinitionDAO.insertSyncObject(database, periodDefinition)
                }
            }

        } catch(e: Exception) {
            e.printStackTrace()
            throw e
        }

    }

    override fun getChanges(): JSONArray {
        val array = JSONArray()
        val periodDefinitions: List<PeriodDefinition>? = PeriodDefinitionDAO().modifiedObjectList
        if(periodDefinitions != null) {
            for(periodDefinition in periodDefinitions) {
                val periodDefinitionObject = getPreparedJsonObject("DefaultScope.PeriodDefinition", periodDefinition)
                // Dates are written with DateTimeHelper, while downloaded ones are read with
                // NaviconWebserviceHelper, so both formats must stay compatible for a round trip.
                periodDefinitionObject.put(DATE_FROM, DateTimeHelper.parseDateTimeToString(periodDefinition.dateTimeFrom))
                periodDefinitionObject.put(DATE_TO, DateTimeHelper.parseDateTimeToString(periodDefinition.dateTimeTo))
                periodDefinitionObject.put(ENTITY_TYPE_GUID, periodDefinition.entityTypeGuid)
                periodDefinitionObject.put(NAME, periodDefinition.name)
                array.put(periodDefinitionObject)
            }
        } else {
            // A null list from the DAO yields an empty array, so callers never receive null.
            return JSONArray()
        }
        return array
    }

    override fun updateSynchronizedObjects(database: SQLiteDatabase) {

        val contentValues = ContentValues()
        contentValues.put("localUpdate", 0)
        contentValues.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))
        // Resets every row flagged localUpdate = 1, including rows flagged by a server sync error
        // in saveDownloadedChanges, and gives all of them the same timestamp.
        PeriodDefinitionDAO().updateSyncObjects(database, contentValues, "localUpdate = 1")

    }

    /**
     * These keys are used for both download and upload, so renaming one changes both directions.
     */
    companion object {
        const val DATE_FROM = "DateFrom"
        const val DATE_TO = "DateTo"
        const val ENTITY_TYPE_GUID = "EntityTypeGuid"
        const val NAME = "Name"
    }
}
