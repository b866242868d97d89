/*
 * Moves EventActivity records between the sync web service's JSON and the local database.
 * saveDownloadedChanges builds a model from one downloaded object and, unless parsing failed,
 * either deletes it or upserts it by trying an update first and inserting when no row changed.
 * getChanges collects the locally modified rows through EventActivityDAO into a JSONArray for
 * upload, and updateSynchronizedObjects then clears the localUpdate flag on every flagged row.
 * Unlike CategoryStandardHeaderValueSyncObject, a parse failure here also skips deletions.
 */
package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.EventActivityDAO
import pl.selvalor.ksnaviconcommon.model.EventActivity
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

class EventActivitySyncObject : SyncObject<EventActivity>() {

    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        // Created before the try; after a parse failure nothing is deleted or upserted below.
        var eventActivity: EventActivity = EventActivity()

        try {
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
            // optBoolean and optInt give false and 0 when IsActive or Id is missing instead of
            // throwing, so a record without Id is stored with id 0.
            eventActivity.isActive = json.optBoolean("IsActive")
            eventActivity.guid = JsonHelper.getString(json, "Guid")
            eventActivity.createdAt = createdAt
            eventActivity.updatedAt = updatedAt
            eventActivity.createdByGuid = JsonHelper.getString(json, "CreatedByGuid")
            eventActivity.updatedByGuid = JsonHelper.getString(json, "UpdatedByGuid")
            eventActivity.id = json.optInt("Id")
            // synchronizedAt is the device's time of this save, not a value taken from the JSON.
            eventActivity.synchronizedAt = DateTimeHelper.getCurrentDate()
            eventActivity.activityDefinitionGuid = JsonHelper.getString(json, ACTIVITY_DEFINITION_GUID)
            // The Comment key feeds outOfOrderRealizationComment, and getChanges writes the same
            // field back under Comment.
            eventActivity.outOfOrderRealizationComment = JsonHelper.getString(json, COMMENT)
            eventActivity.description = JsonHelper.getString(json, DESCRIPTION)
            eventActivity.eventCategoryActivityGuid = JsonHelper.getString(json, EVENT_CATEGORY_ACTIVITY_GUID)
            eventActivity.eventGuid = JsonHelper.getString(json, EVENT_GUID)
            eventActivity.isObligatory = JsonHelper.getBoolean(json, IS_OBLIGATORY)
            eventActivity.overallTime = JsonHelper.getInt(json, OVERALL_TIME)
            eventActivity.shortcut = JsonHelper.getString(json, SHORTCUT)
            // The field is spelled questionareGuid while the key is QuestionnaireGuid. Both
            // directions go through the constant, so the key stays consistent.
            eventActivity.questionareGuid = JsonHelper.getString(json, QUESTIONNAIRE_GUID)
            eventActivity.statusGuid = JsonHelper.getString(json, STATUS_GUID)
            eventActivity.trainingDefinitionGuid = JsonHelper.getString(json, TRAINING_DEFINITION_GUID)

            // Objects rejected with a retryable error stay marked for another upload
            val syncError = json.optJSONObject("__syncError")
            if (syncError != null) {
                // A missing errorCode throws into the catch, which skips the record.
                val errorCode = syncError.getString("errorCode")
                // Example: with {"errorCode":"UNKNOWN_ERROR"} the model is flagged; with
                // {"errorCode":"REJECTED"} it keeps the flag it was constructed with.
                if (errorCode == "UNKNOWN_ERROR" || errorCode == "INVALID_DATA_AGAIN") {
                    eventActivity.setLocalUpdate(true)
                }
            }

        } catch (exception: JSONException) {
            // The exception is logged, and the partly filled object is not saved below.
            exception.printStackTrace()
            return
        }

        val eventActivityDAO = EventActivityDAO()
        // Deletion is decided from the raw JSON.
        if (isDeleted(json)) {
            eventActivityDAO.deleteSyncObject(database, eventActivity)
        } else {
            // The result is compared with 0L, so the update step reports a Long that is zero when
            // no stored row matched.
            val result = eventActivityDAO.updateSyncObject(database, eventActivity)

            // Nothing updated means the object is not stored locally yet
            if (result == 0L) {
                eventActivityDAO.insertSyncObject(database, eventActivity)
            }
        }
    }

    @Throws(JSONException::class)
    override fun getChanges(): JSONArray {
        // An empty array is returned when the DAO yields null or no modified rows.
        var data = JSONArray()
        val listOfModel = EventActivityDAO().getModifiedObjectList()
        if (listOfModel != null) {
            for(model in listOfModel){
                // The puts below add this entity's fields to the object prepared for
                // DefaultScope.EventActivity. Id, CreatedByGuid and UpdatedByGuid, which are read
                // on download, are not put by this method.
                val modelJson = getPreparedJsonObject(
                    "DefaultScope.EventActivity", model)
                modelJson.put(ACTIVITY_DEFINITION_GUID, model.activityDefinitionGuid)
                modelJson.put(COMMENT, model.outOfOrderRealizationComment)
                modelJson.put(DESCRIPTION, model.description)
                modelJson.put(EVENT_CATEGORY_ACTIVITY_GUID, model.eventCategoryActivityGuid)
                modelJson.put(EVENT_GUID, model.eventGuid)
                modelJson.put(IS_OBLIGATORY, model.isObligatory)
                modelJson.put(OVERALL_TIME, model.overallTime)
                modelJson.put(SHORTCUT, model.shortcut)
                modelJson.put(QUESTIONNAIRE_GUID, model.questionareGuid)
                modelJson.put(STATUS_GUID, model.statusGuid)
                modelJson.put(TRAINING_DEFINITION_GUID, model.trainingDefinitionGuid)

                data.put(modelJson)
            }
        }
        return data;
    }

    /**
     * Resets localUpdate and stamps synchronizedAt on every row where localUpdate = 1, whichever
     * rows getChanges returned.
     */
    override fun updateSynchronizedObjects(database: SQLiteDatabase) {
        val values = ContentValues()

        values.put("localUpdate", 0)
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))

        EventActivityDAO().updateSyncObjects(database, values, "localUpdate = 1")
    }

    /**
     * JSON keys shared by download and upload. The literal keys in saveDownloadedChanges, such as
     * CreatedAt, Id and CreatedByGuid, are only read.
     */
    companion object {
        const val ACTIVITY_DEFINITION_GUID = "ActivityDefinitionGuid"
        const val COMMENT = "Comment"
        const val DESCRIPTION = "Description"
        const val EVENT_CATEGORY_ACTIVITY_GUID = "EventCategoryActivityGuid"
        const val EVENT_GUID = "EventGuid"
        const val IS_OBLIGATORY = "IsObligatory"
        const val OVERALL_TIME = "OverallTime"
        const val QUESTIONNAIRE_GUID = "QuestionnaireGuid"
        const val SHORTCUT = "Shortcut"
        const val STATUS_GUID = "StatusGuid"
        const val TRAINING_DEFINITION_GUID = "TrainingDefinitionGuid"
    }
}
