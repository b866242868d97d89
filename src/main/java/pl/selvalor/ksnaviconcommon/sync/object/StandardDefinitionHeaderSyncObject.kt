package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.StandardDefinitionHeaderDAO
import pl.selvalor.ksnaviconcommon.model.StandardDefinitionHeader
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

/**
 * Class for StandardDefinitionHeaderSyncObjects synchronization.<br/><br/>
 */
class StandardDefinitionHeaderSyncObject : SyncObject<StandardDefinitionHeader>() {

    /**
     * Saves downloaded changes to database.
     * @param database [SQLiteDatabase] object.
     * @param json Json object downloaded from server.
     */
    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        // Built before parsing and filled in field by field. It is written only when parsing
        // completes.
        val header = StandardDefinitionHeader()

        try {
            val createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "CreatedAt"))
            val updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "UpdatedAt"))

            header.isActive = json.optBoolean("IsActive")
            header.guid = JsonHelper.getString(json, "Guid")
            header.createdAt = createdAt
            header.updatedAt = updatedAt
            header.description = JsonHelper.getString(json, DESCRIPTION)
            // These values go through JsonHelper. IsActive above uses optBoolean, which gives
            // false when the key is absent.
            header.isBusinessUnitRequired = JsonHelper.getBoolean(json, IS_BUSINESS_UNIT_REQUIRED)
            header.isCustomerCategoryRequired = JsonHelper.getBoolean(json, IS_CUSTOMER_CATEGORY_REQUIRED)
            header.shortcut = JsonHelper.getString(json, SHORTCUT)
            header.statusGuid = JsonHelper.getString(json, STATUS_GUID)
            header.version = JsonHelper.getInt(json, VERSION)
            header.parentGuid = JsonHelper.getString(json, PARENT_GUID)
            header.periodDefinitionTypeGuid = JsonHelper.getString(json, PERIOD_DEFINITION_TYPE_GUID)

            // optJSONObject gives null when "__syncError" is missing or not an object, so most
            // records skip this block.
            val syncError = json.optJSONObject("__syncError")
            if(syncError != null) {
                // gdy wystąpił błąd operacji na serwerze na tym obiekcie, wystawiamy localUpdate na true, by nie
                // pobrać go ponownie razem ze zmianami bo i tak prześlemy go w te zmiany
                val errorCode = syncError.getString("errorCode");
                // Only these two codes flag the record. Other codes leave isLocalUpdate unchanged.
                // A missing "errorCode" throws into the JSONException catch.
                if(errorCode == "UNKNOWN_ERROR" || errorCode == "INVALID_DATA_AGAIN") {
                    header.isLocalUpdate = true;
                }
            }

        } catch (e: JSONException) {
            // Logged, and the partly filled header is not written.
            e.printStackTrace()
            return
        }

        // Any exception from the DAO is logged here and then passed on to the caller.
        try {
            val headerDAO = StandardDefinitionHeaderDAO()

            if (isDeleted(json)) {
                headerDAO.deleteSyncObject(database, header)
            } else {
                val rowsUpdated = headerDAO.updateSyncObject(database, header)

                // Zero updated rows means no row matched this header, so it is inserted instead.
                if (rowsUpdated == 0L) {
                    headerDAO.insertSyncObject(database, header)
                }
            }
        } catch(e: Exception) {
            e.printStackTrace()
            throw e
        }

    }

    /**
     * Returns JSONArray of changes created on application.<br/><br/>
     * @return JSONArray of changes created on application.
     */
    override fun getChanges(): JSONArray {
        val array = JSONArray()
        // A null list returns an empty array, the same as an empty list.
        val headers: List<StandardDefinitionHeader>? = StandardDefinitionHeaderDAO().modifiedObjectList
        if(headers != null) {
            for(header in headers) {
                // The header-specific keys are added to the object from getPreparedJsonObject,
                // using the same constants that saveDownloadedChanges reads.
                val headerObject = getPreparedJsonObject("DefaultScope.StandardDefinitionHeader", header)
                headerObject.put(DESCRIPTION, header.description)
                headerObject.put(IS_BUSINESS_UNIT_REQUIRED, header.isBusinessUnitRequired)
                headerObject.put(IS_CUSTOMER_CATEGORY_REQUIRED, header.isCustomerCategoryRequired)
                headerObject.put(SHORTCUT, header.shortcut)
                headerObject.put(STATUS_GUID, header.statusGuid)
                headerObject.put(VERSION, header.version)
                headerObject.put(PARENT_GUID, header.parentGuid)
                headerObject.put(PERIOD_DEFINITION_TYPE_GUID, header.periodDefinitionTypeGuid)
                array.put(headerObject)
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
        // Clears localUpdate on every row still marked 1 and sets synchronizedAt to the current
        // time for all of them.
        StandardDefinitionHeaderDAO().updateSyncObjects(database, contentValues, "localUpdate = 1")

    }

    /**
     * Keys shared by saveDownloadedChanges and getChanges, so a rename changes both directions at
     * once.
     */
    companion object {
        const val DESCRIPTION = "Description"
        const val IS_BUSINESS_UNIT_REQUIRED = "IsBusinessUnitRequired"
        const val IS_CUSTOMER_CATEGORY_REQUIRED = "IsCustomerCategoryRequired"
        const val SHORTCUT = "Shortcut"
        const val STATUS_GUID = "StatusGuid"
        const val VERSION = "Version"
        const val PARENT_GUID = "ParentGuid"
        const val PERIOD_DEFINITION_TYPE_GUID = "PeriodDefinitionTypeGuid"
    }
}
