/*
 * Synchronizes ActivityDefinition rows between the local SQLite database and the server through
 * the SyncObject hooks. Downloaded JSON is mapped onto a model, then deleted, updated or inserted
 * through ActivityDefinitionDAO. Locally modified rows are serialized into a JSON array for
 * upload. updateSynchronizedObjects then clears the localUpdate flag and stamps synchronizedAt on
 * every flagged row. The companion constants supply the JSON field keys in both directions, so
 * reading and writing use the same names.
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
import pl.selvalor.ksnaviconcommon.dao.ActivityDefinitionDAO
import pl.selvalor.ksnaviconcommon.model.ActivityDefinition
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

class ActivityDefinitionSyncObject : SyncObject<ActivityDefinition>() {
    /**
     * A JSONException while parsing is logged, and the object is then neither deleted nor
     * upserted below.
     */
    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        var createdAt: Date? = null
        var updatedAt: Date? = null
        val activityDefinition = ActivityDefinition()
        try {
            createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "CreatedAt"))
            updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "UpdatedAt"))
            // optBoolean returns false when IsActive is absent, so a record without the flag is
            // stored as inactive rather than failing.
            activityDefinition.isActive = json.optBoolean("IsActive")
            activityDefinition.guid = JsonHelper.getString(json, "Guid")
            activityDefinition.createdAt = createdAt
            activityDefinition.updatedAt = updatedAt
            activityDefinition.canBeAdditional = JsonHelper.getBoolean(json, CAN_BE_ADDITIONAL)
            activityDefinition.description = JsonHelper.getString(json, DESCRIPTION)
            activityDefinition.shortcut = JsonHelper.getString(json, SHORTCUT)
            activityDefinition.instruction = JsonHelper.getString(json, INSTRUCTION)
            activityDefinition.isSimple = JsonHelper.getBoolean(json, IS_SIMPLE)
            activityDefinition.url = JsonHelper.getString(json, URL)
            activityDefinition.questionnaireGuid = JsonHelper.getString(json, QUESTIONNAIRE_GUID)
            activityDefinition.trainingDefinitionGuid = JsonHelper.getString(json, TRAINING_DEFINITION_GUID)
            activityDefinition.typeGuid = JsonHelper.getString(json, TYPE_GUID)
            // Sprawdzenie czy wystapil blad podczas synchronizacji.
            val jsonError = json.optJSONObject("__syncError")
            if (jsonError != null) {
                // getString throws when errorCode is missing; that lands in the catch below and
                // skips saving the whole record.
                val error = jsonError.getString("errorCode")
                // Only these two codes set isLocalUpdate; any other code, such as INVALID_DATA,
                // keeps the model's default value.
                if (error == "UNKNOWN_ERROR" || error == "INVALID_DATA_AGAIN") {
                    activityDefinition.isLocalUpdate = true
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return
        }
        val dao = ActivityDefinitionDAO()
        if (isDeleted(json)) {
            // Jeśli obiekt należało usunac to usuń go z bazy danych.
            dao.deleteSyncObject(database, activityDefinition)
        } else {
            // Upsert: update first and insert only when no row was affected. For example, a
            // definition not yet stored locally makes updateSyncObject return 0, so it is
            // inserted.
            if (dao.updateSyncObject(database, activityDefinition) == 0.toLong()) {
                dao.insertSyncObject(database, activityDefinition)
            }
        }
    }

    /**
     * json.put can throw JSONException, which propagates to the caller instead of being caught
     * here.
     */
    @Throws(JSONException::class)
    override fun getChanges(): JSONArray {
        val jsonArray = JSONArray()
        val dao = ActivityDefinitionDAO()
        // The list may be null; that case returns an empty array below instead of throwing.
        val activityDefinitions = dao.modifiedObjectList
        if (activityDefinitions != null) {
            for (activityDefinition in activityDefinitions) {
                // Starts from the JSON the base class prepares for this type name and object, then
                // adds the definition-specific fields.
                val json = getPreparedJsonObject("DefaultScope.ActivityDefinition", activityDefinition)
                json.put(CAN_BE_ADDITIONAL, activityDefinition.canBeAdditional)
                // With a null string value, org.json's put removes the key, so the field is
                // omitted rather than sent as an explicit null.
                json.put(DESCRIPTION, activityDefinition.description)
                json.put(SHORTCUT, activityDefinition.shortcut)
                json.put(INSTRUCTION, activityDefinition.instruction)
                json.put(IS_SIMPLE, activityDefinition.isSimple)
                json.put(URL, activityDefinition.url)
                json.put(QUESTIONNAIRE_GUID, activityDefinition.questionnaireGuid)
                json.put(TRAINING_DEFINITION_GUID, activityDefinition.trainingDefinitionGuid)
                json.put(TYPE_GUID, activityDefinition.typeGuid)
                jsonArray.put(json)
            }
            return jsonArray
        } else {
            return JSONArray()
        }
    }

    /**
     * Resets localUpdate to 0 and writes the current time as synchronizedAt on every row matching
     * localUpdate = 1, whether or not getChanges included it.
     */
    override fun updateSynchronizedObjects(database: SQLiteDatabase) {
        val values = ContentValues()
        values.put("localUpdate", 0)
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))
        val dao = ActivityDefinitionDAO()
        dao.updateSyncObjects(database, values, "localUpdate = 1")
    }

    companion object {
        /**
         * Kody poszczególnych pól używane w komunikacji z serwerem.
         */
        const val CAN_BE_ADDITIONAL = "CanBeAdditional"
        const val DESCRIPTION = "Description"
        const val SHORTCUT = "Shortcut"
        const val INSTRUCTION = "Instruction"
        const val IS_SIMPLE = "IsSimple"
        const val URL = "Url"
        const val QUESTIONNAIRE_GUID = "QuestionnaireGuid"
        const val TRAINING_DEFINITION_GUID = "TrainingDefinitionGuid"
        const val TYPE_GUID = "TypeGuid"
    }
}
