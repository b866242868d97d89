/*
 * Moves event category records between the server's JSON and the local SQLite store in both
 * directions. saveDownloadedChanges turns one downloaded JSON object into an EventCategory and
 * then deletes, updates or inserts it through EventCategoryDAO. getChanges reads the locally
 * modified categories and writes each one out using the companion object's keys.
 * updateSynchronizedObjects then clears the local modification flag. Reading and writing share the
 * same key constants, so renaming a key changes both directions. Each method creates its own DAO,
 * and no state is kept between calls.
 */
package pl.selvalor.ksnaviconcommon.sync.`object`

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.dao.EventCategoryDAO
import pl.selvalor.ksnaviconcommon.model.EventCategory
import pl.selvalor.ksnaviconcommon.sync.SyncObject
import pl.selvalor.ksnaviconcommon.sync.SyncObjectType
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper

/**
 * isDeleted and getPreparedJsonObject used below come from the SyncObject base class.
 */
class EventCategorySyncObject : SyncObject<EventCategory>() {

    override fun saveDownloadedChanges(database: SQLiteDatabase, json: JSONObject) {
        // A new object is built on every call, so no values carry over from an earlier record.
        var eventCategory = EventCategory()
        try {
            // The dates are parsed before any field is set. If a JSONException is thrown from here
            // on, the remaining fields are not copied, and the catch logs it. The partly
            // filled object does not reach the DAO below.
            var createdAt  = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "CreatedAt"))
            var updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, "UpdatedAt"))
            var accessibleFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, ACCESSIBLE_FROM))
            var accessibleTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(json, ACCESSIBLE_TO))
            with(eventCategory) {
                // optBoolean returns false when "IsActive" is missing or is not a boolean, so a
                // missing flag makes the category inactive instead of failing the record.
                isActive = json.optBoolean("IsActive")
                guid  = JsonHelper.getString(json, "Guid")
                this.createdAt = createdAt
                this.updatedAt = updatedAt
                this.accessibleFrom = accessibleFrom
                this.accessibleTo = accessibleTo
                allowanceForAddingActivities = JsonHelper.getBoolean(json, ALLOWANCE_FOR_ADDING_ACTIVITIES)
                appointmentPrecisionGuid  = JsonHelper.getString(json, APPOINTMENT_PRECISION_GUID)
                boundTime  = JsonHelper.getInt(json, BOUND_TIME)
                canBePeriodic  = JsonHelper.getBoolean(json, CAN_BE_PERIODIC)
                canBePrivate  = JsonHelper.getBoolean(json, CAN_BE_PRIVATE)
                defaultTimeIntervalBeforeEvent  = JsonHelper.getInt(json, DEFAULT_TIME_INTERVAL_BEFORE_EVENT)
                description  = JsonHelper.getString(json, DESCRIPTION)
                eventTypeGuid  = JsonHelper.getString(json, EVENT_TYPE_GUID)
                hasVariant = JsonHelper.getBoolean(json, HAS_VARIANT)
                isRealizationDateTimeEditable = JsonHelper.getBoolean(json, IS_REALIZATION_DATE_TIME_EDITABLE)
                isTimeBounded = JsonHelper.getBoolean(json, IS_TIME_BOUNDED)
                kindOfEventGuid  = JsonHelper.getString(json, KIND_OF_EVENT_GUID)
                name  = JsonHelper.getString(json, NAME)
                // The JSON key is "Order" while the model field is orderPosition; getChanges
                // writes the value back under the same key.
                orderPosition  = JsonHelper.getInt(json, ORDER)
                shortcut  = JsonHelper.getString(json, SHORTCUT)
                // keep the object marked as locally modified when the server reported a retryable sync error
                val syncError = json.optJSONObject("__syncError")
                // Without a "__syncError" object, isLocalUpdate keeps the value a new
                // EventCategory starts with.
                if(syncError != null) {
                    // getString throws when "errorCode" is missing. The catch then skips the
                    // record. Codes other than the two
                    // listed leave localUpdate unchanged.
                    val errorCode = syncError.getString("errorCode")
                    if(errorCode == "UNKNOWN_ERROR" || errorCode == "INVALID_DATA_AGAIN"){
                        this.isLocalUpdate = true
                    }
                }
            }
        } catch (e: JSONException) {
            // Only JSONException is caught here; any other exception from the parsing helpers goes
            // up to the caller.
            e.printStackTrace()
            return
        }
        var dao = EventCategoryDAO()
        // Deletion comes first, so a record marked as deleted is removed without any update
        // attempt.
        if (isDeleted(json)) {
            dao.deleteSyncObject(database, eventCategory)
        } else if (dao.updateSyncObject(database, eventCategory) == 0L) {
            dao.insertSyncObject(database, eventCategory)
        }
    }

    /**
     * A JSONException raised while building any object leaves this method, so the caller never
     * gets a partial array.
     */
    @Throws(JSONException::class)
    override fun getChanges(): JSONArray {
        var array = JSONArray()
        val modifiedObjects = EventCategoryDAO().getModifiedObjectList()
        // A null list from the DAO and an empty list both produce an empty array; the else branch
        // handles only null.
        if(modifiedObjects != null){
            for(eventCategory in modifiedObjects){
                // getPreparedJsonObject supplies the shared part of the object for EVENT_CATEGORY,
                // and each put returns the same JSONObject, so the chain adds every category field
                // to it.
                val jo = getPreparedJsonObject(SyncObjectType.EVENT_CATEGORY, eventCategory)
                        .put(ACCESSIBLE_FROM, eventCategory.accessibleFrom)
                        .put(ACCESSIBLE_TO, eventCategory.accessibleTo)
                        .put(ALLOWANCE_FOR_ADDING_ACTIVITIES, eventCategory.allowanceForAddingActivities)
                        .put(APPOINTMENT_PRECISION_GUID, eventCategory.appointmentPrecisionGuid)
                        .put(BOUND_TIME, eventCategory.boundTime)
                        .put(CAN_BE_PERIODIC, eventCategory.canBePeriodic)
                        .put(CAN_BE_PRIVATE, eventCategory.canBePrivate)
                        .put(DEFAULT_TIME_INTERVAL_BEFORE_EVENT, eventCategory.defaultTimeIntervalBeforeEvent)
                        .put(DESCRIPTION, eventCategory.description)
                        .put(EVENT_TYPE_GUID, eventCategory.eventTypeGuid)
                        .put(HAS_VARIANT, eventCategory.hasVariant)
                        .put(IS_REALIZATION_DATE_TIME_EDITABLE, eventCategory.isRealizationDateTimeEditable)
                        .put(IS_TIME_BOUNDED, eventCategory.isTimeBounded)
                        .put(KIND_OF_EVENT_GUID, eventCategory.kindOfEventGuid)
                        .put(NAME, eventCategory.name)
                        .put(ORDER, eventCategory.orderPosition)
                        .put(SHORTCUT, eventCategory.shortcut)
                array.put(jo)
            }
        } else {
            return JSONArray()
        }
        return array
    }

    /**
     * The filter selects rows by flag, not by the objects getChanges returned, so every row
     * flagged at the moment of this call is reset to 0.
     */
    override fun updateSynchronizedObjects(database: SQLiteDatabase) {
        val values = ContentValues()
        values.put("localUpdate", 0)
        // The current time is read once, so all reset rows get the same synchronizedAt value.
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()))
        EventCategoryDAO().updateSyncObjects(database, values, "localUpdate = 1")
    }

    /**
     * Keys for the category-specific fields, used by both parsing and serialising; common keys
     * such as "Guid" and "CreatedAt" are written as literals.
     */
    companion object {
        const val ACCESSIBLE_FROM = "AccessibleFrom"
        const val ACCESSIBLE_TO = "AccessibleTo"
        const val ALLOWANCE_FOR_ADDING_ACTIVITIES = "AllowanceForAddingActivities"
        const val APPOINTMENT_PRECISION_GUID = "AppointmentPrecisionGuid"
        const val BOUND_TIME = "BoundTime"
        const val CAN_BE_PERIODIC = "CanBePeriodic"
        const val CAN_BE_PRIVATE = "CanBePrivate"
        const val DEFAULT_TIME_INTERVAL_BEFORE_EVENT = "DefaultTimeIntervalBeforeEvent"
        const val DESCRIPTION = "Description"
        const val EVENT_TYPE_GUID = "EventTypeGuid"
        const val HAS_VARIANT = "HasVariant"
        const val IS_REALIZATION_DATE_TIME_EDITABLE = "IsRealizationDateTimeEditable"
        const val IS_TIME_BOUNDED = "IsTimeBounded"
        const val KIND_OF_EVENT_GUID = "KindOfEventGuid"
        const val NAME = "Name"
        const val ORDER = "Order"
        const val SHORTCUT = "Shortcut"
    }

}
