/*
 * Maps EventCategory objects to and from rows of the NVCEventCategory table. Reads fetch SQL text
 * by resource id through getSQL and open a raw cursor. getEventCategoryFromCursor then turns each
 * row into an object, filling the base-class common fields first and the category columns after
 * them. Writes go the other way through getObjectContentValues, and the companion column names are
 * the one key set both directions share. Each public write method opens writableDatabase and hands
 * it to a matching Sync method that does the insert or update.
 */
package pl.selvalor.ksnaviconcommon.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.text.ParseException

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.DbHelper
import pl.selvalor.ksnaviconcommon.R
import pl.selvalor.ksnaviconcommon.model.EventCategory

class EventCategoryDAO : BaseDAO<EventCategory>(TABLE_NAME) {

    /**
     * Returns the object built from the first row the guid query yields. It returns null both when
     * no row matches and when reading fails, so a null result does not tell the two apart, and any
     * further matching rows are ignored.
     */
    fun getEventCategoryByGuid(guid: String?): EventCategory? {
        var ec: EventCategory? = null
        val sqlQuery = getSQL(R.string.sql_dao_event_category_by_guid, guid)
        val cursor = openRawQueryCursor(sqlQuery)
        try {
            if (cursor.moveToFirst()) {
                ec = getEventCategoryFromCursor(cursor)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing in finally releases the cursor whether the row was read, missing or failed.
            DbHelper.closeCursor(cursor)
        }
        return ec
    }

    /**
     * Collects every row picked by the modified-objects query. It returns null instead of a
     * partial list if any row fails to convert, while an empty ArrayList means the query matched
     * nothing.
     */
    override fun getModifiedObjectList(): ArrayList<EventCategory>? {
        val sqlQuery = getSQL(R.string.sql_dao_event_category_modified_objects)
        val cursor = openRawQueryCursor(sqlQuery)
        val eventCategories = ArrayList<EventCategory>()
        try {
            // moveToNext from the cursor's starting position before the first row visits every row
            // including the first; with no rows the loop never runs.
            while (cursor.moveToNext()) {
                eventCategories.add(getEventCategoryFromCursor(cursor))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DbHelper.closeCursor(cursor)
            return null
        } finally {
            DbHelper.closeCursor(cursor)
        }
        return eventCategories
    }

    /**
     * Uses the same read loop as getModifiedObjectList but runs the active-categories query; null
     * again means a row failed, not that none exist.
     */
    fun getActiveEventCategories(): ArrayList<EventCategory>? {
        val sqlQuery = getSQL(R.string.sql_dao_event_category)
        val cursor = openRawQueryCursor(sqlQuery)
        val eventCategories = ArrayList<EventCategory>()
        try {
            while (cursor.moveToNext()) {
                eventCategories.add(getEventCategoryFromCursor(cursor))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DbHelper.closeCursor(cursor)
            return null
        } finally {
            DbHelper.closeCursor(cursor)
        }
        return eventCategories
    }

    /**
     * The base class puts the common fields first. The category keys that follow are the same
     * companion names getEventCategoryFromCursor reads, so a column added here must also be read
     * there.
     */
    override fun getObjectContentValues(eventCategory: EventCategory): ContentValues {
        val values = ContentValues()
        super.putContentValuesCommonFields(values, eventCategory)

        // Both date bounds are stored as strings made by DateTimeHelper and are read back as dates
        // through DbHelper.getDate.
        values.put(ACCESSIBLE_FROM, DateTimeHelper.parseDateTimeToString(eventCategory.accessibleFrom))
        values.put(ACCESSIBLE_TO, DateTimeHelper.parseDateTimeToString(eventCategory.accessibleTo))
        values.put(ALLOWANCE_FOR_ADDING_ACTIVITIES, eventCategory.allowanceForAddingActivities)
        values.put(APPOINTMENT_PRECISION_GUID, eventCategory.appointmentPrecisionGuid)
        values.put(BOUND_TIME, eventCategory.boundTime)
        values.put(CAN_BE_PERIODIC, eventCategory.canBePeriodic)
        values.put(CAN_BE_PRIVATE, eventCategory.canBePrivate)
        values.put(DEFAULT_TIME_INTERVAL_BEFORE_EVENT, eventCategory.defaultTimeIntervalBeforeEvent)
        values.put(DESCRIPTION, eventCategory.description)
        values.put(EVENT_TYPE_GUID, eventCategory.eventTypeGuid)
        values.put(HAS_VARIANT, eventCategory.hasVariant)
        values.put(IS_REALIZATION_DATE_TIME_EDITABLE, eventCategory.isRealizationDateTimeEditable)
        values.put(IS_TIME_BOUNDED, eventCategory.isTimeBounded)
        values.put(KIND_OF_EVENT_GUID, eventCategory.kindOfEventGuid)
        values.put(NAME, eventCategory.name)
        // The orderPosition column is keyed by the ORDER constant, not by a constant named after
        // the column.
        values.put(ORDER, eventCategory.orderPosition)
        values.put(SHORTCUT, eventCategory.shortcut)

        return values
    }

    /**
     * Declared to throw ParseException. Every caller catches any Exception, so a failure on one
     * row makes the list readers return null and the guid lookup return null.
     */
    @Throws(ParseException::class)
    private fun getEventCategoryFromCursor(cursor: Cursor): EventCategory {
        val ec = EventCategory()
        super.fillFromCursorCommonObject(ec, cursor)

        ec.accessibleFrom = DbHelper.getDate(cursor, ACCESSIBLE_FROM)
        ec.accessibleTo = DbHelper.getDate(cursor, ACCESSIBLE_TO)
        ec.allowanceForAddingActivities = DbHelper.getBoolean(cursor, ALLOWANCE_FOR_ADDING_ACTIVITIES)
        ec.appointmentPrecisionGuid = DbHelper.getString(cursor, APPOINTMENT_PRECISION_GUID)
        ec.boundTime = DbHelper.getInt(cursor, BOUND_TIME)
        ec.canBePeriodic = DbHelper.getBoolean(cursor, CAN_BE_PERIODIC)
        ec.canBePrivate = DbHelper.getBoolean(cursor, CAN_BE_PRIVATE)
        ec.defaultTimeIntervalBeforeEvent = DbHelper.getInt(cursor, DEFAULT_TIME_INTERVAL_BEFORE_EVENT)
        ec.description = DbHelper.getString(cursor, DESCRIPTION)
        ec.eventTypeGuid = DbHelper.getString(cursor, EVENT_TYPE_GUID)
        ec.hasVariant = DbHelper.getBoolean(cursor, HAS_VARIANT)
        ec.isRealizationDateTimeEditable = DbHelper.getBoolean(cursor, IS_REALIZATION_DATE_TIME_EDITABLE)
        ec.isTimeBounded = DbHelper.getBoolean(cursor, IS_TIME_BOUNDED)
        ec.kindOfEventGuid = DbHelper.getString(cursor, KIND_OF_EVENT_GUID)
        ec.name = DbHelper.getString(cursor, NAME)
        ec.orderPosition = DbHelper.getInt(cursor, ORDER)
        ec.shortcut = DbHelper.getString(cursor, SHORTCUT)

        return ec
    }

    /**
     * Overwrites all columns of the rows whose guid matches, using the database the caller passes
     * in. It returns the number of rows changed, so 0 means no row has that guid.
     */
    fun updateSyncObject(database: SQLiteDatabase, eventCategory: EventCategory): Long {
        val values = getObjectContentValues(eventCategory)

        val condition = "guid = ?"
        return database.update(TABLE_NAME, values, condition, arrayOf(eventCategory.guid.toString())).toLong()
    }

    /**
     * Opens writableDatabase and delegates, so single-object inserts and sync inserts write the
     * same values.
     */
    override fun insertObject(eventCategory: EventCategory): Long {
        val database = writableDatabase
        return insertSyncObject(database, eventCategory)

    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    override fun insertSyncObject(database: SQLiteDatabase, eventCategory: EventCategory): Long {
        val values = getObjectContentValues(eventCategory)
        return database.insert(TABLE_NAME, null, values)
    }

    /**
     * True only when at least one row with the object's guid was updated.
     */
    override fun updateObject(eventCategory: EventCategory): Boolean {
        val database = writableDatabase
        return updateSyncObject(database, eventCategory) > 0
    }

    /**
     * Delegates to the base class's deleteSyncObject with a writable database.
     */
    override fun deleteObject(eventCategory: EventCategory): Boolean {
        val database = writableDatabase
        return deleteSyncObject(database, eventCategory)
    }

    companion object {


        /**
         * These names must match the table's columns, because they key both the ContentValues
         * written and the cursor columns read.
         */
        const val TABLE_NAME = "NVCEventCategory"
        const val ACCESSIBLE_FROM = "accessibleFrom"
        const val ACCESSIBLE_TO = "accessibleTo"
        const val ALLOWANCE_FOR_ADDING_ACTIVITIES = "allowanceForAddingActivities"
        const val APPOINTMENT_PRECISION_GUID = "appointmentPrecisionGuid"
        const val BOUND_TIME = "boundTime"
        const val CAN_BE_PERIODIC = "canBePeriodic"
        const val CAN_BE_PRIVATE = "canBePrivate"
        const val DEFAULT_TIME_INTERVAL_BEFORE_EVENT = "defaultTimeIntervalBeforeEvent"
        const val DESCRIPTION = "description"
        const val EVENT_TYPE_GUID = "eventTypeGuid"
        const val HAS_VARIANT = "hasVariant"
        const val IS_REALIZATION_DATE_TIME_EDITABLE = "isRealizationDateTimeEditable"
        const val IS_TIME_BOUNDED = "isTimeBounded"
        const val KIND_OF_EVENT_GUID = "kindOfEventGuid"
        const val NAME = "name"
        const val ORDER = "orderPosition"
        const val SHORTCUT = "shortcut"
    }


}
