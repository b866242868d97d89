/*
 * Synchronizes EventCategoryActivity records between the web service's JSON and the local database
 * through EventCategoryActivityDAO. A downloaded object is parsed into a model, flagged for
 * re-upload when its __syncError code is retryable, and then deleted or upserted, while a
 * JSONException anywhere in parsing drops the record. getChanges turns the locally modified rows
 * into a JSONArray, and updateSynchronizedObjects afterwards resets localUpdate and records
 * synchronizedAt on every flagged row. The companion keys are shared by both directions, so
 * changing one alters both what is read and what is sent.
 */
package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.EventCategoryActivityDAO
import pl.selvalor.ksnaviconcommon.model.EventCategoryActivity
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

class EventCategoryActivitySyncObject : SyncObject<EventCategoryActivity>() {

    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        // Created before the try; if parsing stops part way, the DAO step is skipped.
        var eventCategoryActivity : EventCategoryActivity = EventCategoryActivity();

        try {
            // Both dates are read before any field is set, so a JSONException from either read
            // ends the method with the model untouched.
            val createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "CreatedAt"))
            val updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "UpdatedAt"))
            // optBoolean treats a missing or unreadable IsActive as false instead of failing.
            eventCategoryActivity.setActive(json.optBoolean("IsActive"))
            eventCategoryActivity.setGuid(JsonHelper.getString(json, "Guid"))
            eventCategoryActivity.createdAt = createdAt
            eventCategoryActivity.updatedAt = updatedAt

            eventCategoryActivity.activityDefinitionGuid = JsonHelper.getString(json, ACTIVITY_DEFINITION_GUID)
            eventCategoryActivity.dependentOnGuid = JsonHelper.getString(json, DEPENDENT_ON_GUID)
            eventCategoryActivity.description = JsonHelper.getString(json, DESCRIPTION)
            eventCategoryActivity.eventCategoryGuid = JsonHelper.getString(json, EVENT_CATEGORY_GUID)
            eventCategoryActivity.eventCategoryVariantGuid = JsonHelper.getString(json, EVENT_CATEGORY_VARIANT_GUID)
            eventCategoryActivity.firstCategoryStandardHeaderValueGuid = JsonHelper.getString(json, FIRST_CATEGORY_STANDARD_HEADER_VALUE_GUID)
            // The key read here is IsHardSequenceRequirementEnabled, the value of
            // IS_HEADER_DEPENDENCY_REQUIREMENT_ENABLED, so the constant name, the key and the
            // field name all differ. Go by the constant's value when matching the server.
            eventCategoryActivity.isHardDependencyRequirementEnabled = JsonHelper.getBoolean(json, IS_HEADER_DEPENDENCY_REQUIREMENT_ENABLED)
            eventCategoryActivity.isObligatory = JsonHelper.getBoolean(json, IS_OBLIGATORY)
            eventCategoryActivity.trainingDefinitionGuid = JsonHelper.getString(json, TRAINING_DEFINITION_GUID)
            // Sequence is read as an Int and sent back unchanged by getChanges under the same key.
            eventCategoryActivity.sequence = JsonHelper.getInt(json, SEQUENCE)
            eventCategoryActivity.shortcut = JsonHelper.getString(json, SHORTCUT)
            // questionaireGuid is filled from the QuestionnaireGuid key, so the field and key are
            // spelled differently.
            eventCategoryActivity.questionaireGuid = JsonHelper.getString(json, QUESTIONNAIRE_GUID)

            // Objects rejected with a retryable error stay marked for another upload
            val syncError = json.optJSONObject("__syncError")
            if(syncError != null){
                // Without errorCode this throws into the catch, so the record is skipped.
                val errorCode = syncError.getString("errorCode")
                // Example: errorCode INVALID_DATA_AGAIN flags the model; any other code, for
                // instance REJECTED, leaves the flag as the new model has it.
                if (errorCode == "UNKNOWN_ERROR" || errorCode == "INVALID_DATA_AGAIN") {
                    eventCategoryActivity.setLocalUpdate(true);
                }
            }
        } catch (exception:JSONException){
            // The exception is logged, and the partly filled object is not written below.
            exception.printStackTrace()
            return
        }

        val eventCategoryActivityDAO = EventCategoryActivityDAO()
        // The delete check reads the raw JSON.
        if(isDeleted(json)) {
            eventCategoryActivityDAO.deleteSyncObject(database, eventCategoryActivity);
        } else {
            // The result is compared with 0L, so a zero result from the update step means no
            // stored row matched.
            val result = eventCategoryActivityDAO.updateSyncObject(database, eventCategoryActivity);
            // Nothing updated means the object is not stored locally yet
            if (result == 0L) {
                eventCategoryActivityDAO.insertSyncObject(database, eventCategoryActivity);
            }
        }
    }

    @Throws(JSONException::class)
    override fun getChanges(): JSONArray {
        // Starts empty, so a null list from the DAO returns an empty array.
        var data = JSONArray()
        val listOfModel = EventCategoryActivityDAO().getModifiedObjectList()
        if (listOfModel != null) {
            for(model in listOfModel){
                // Only the entity fields are put below. CreatedAt, UpdatedAt, IsActive and Guid,
                // which saveDownloadedChanges reads, are not put by this method.
                val modelJson = getPreparedJsonObject(
                    "DefaultScope.EventCategoryActivity", model)
                modelJson.put(ACTIVITY_DEFINITION_GUID, model.activityDefinitionGuid)
                modelJson.put(DEPENDENT_ON_GUID, model.dependentOnGuid)
                modelJson.put(DESCRIPTION, model.description)
                modelJson.put(EVENT_CATEGORY_GUID, model.eventCategoryGuid)
                modelJson.put(EVENT_CATEGORY_VARIANT_GUID, model.eventCategoryVariantGuid)
                modelJson.put(FIRST_CATEGORY_STANDARD_HEADER_VALUE_GUID, model.firstCategoryStandardHeaderValueGuid)
                // The upload uses the same IsHardSequenceRequirementEnabled key as the download,
                // so the round trip stays consistent.
                modelJson.put(IS_HEADER_DEPENDENCY_REQUIREMENT_ENABLED, model.isHardDependencyRequirementEnabled)
                modelJson.put(IS_OBLIGATORY, model.isObligatory)
                modelJson.put(TRAINING_DEFINITION_GUID, model.trainingDefinitionGuid)
                modelJson.put(SEQUENCE, model.sequence)
                modelJson.put(SHORTCUT, model.shortcut)
                modelJson.put(QUESTIONNAIRE_GUID, model.questionaireGuid)

                data.put(modelJson)
            }
        }
        return data;
    }

    /**
     * Every row with localUpdate = 1 at the time of the call is reset to 0 and stamped with the
     * current time, including rows that getChanges did not return.
     */
    override fun updateSynchronizedObjects(database: SQLiteDatabase) {
        val values = ContentValues()

        values.put("localUpdate", 0)
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))

        EventCategoryActivityDAO().updateSyncObjects(database, values, "localUpdate = 1")
    }

    /**
     * JSON keys used by both saveDownloadedChanges and getChanges. The base keys CreatedAt,
     * UpdatedAt, IsActive and Guid are literals and are only read.
     */
    companion object {
        const val ACTIVITY_DEFINITION_GUID = "ActivityDefinitionGuid"
        const val DEPENDENT_ON_GUID = "DependentOnGuid"
        const val DESCRIPTION = "Description"
        const val EVENT_CATEGORY_GUID = "EventCategoryGuid"
        const val EVENT_CATEGORY_VARIANT_GUID = "EventCategoryVariantGuid"
        const val FIRST_CATEGORY_STANDARD_HEADER_VALUE_GUID = "FirstCategoryStandardHeaderValueGuid"
        const val IS_HEADER_DEPENDENCY_REQUIREMENT_ENABLED = "IsHardSequenceRequirementEnabled"
        const val IS_OBLIGATORY = "IsObligatory"
        const val QUESTIONNAIRE_GUID = "QuestionnaireGuid"
        const val SEQUENCE = "Sequence"
        const val SHORTCUT = "Shortcut"
        const val TRAINING_DEFINITION_GUID = "TrainingDefinitionGuid"
    }
}
