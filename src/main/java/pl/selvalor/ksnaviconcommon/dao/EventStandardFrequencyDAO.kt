/*
 * Maps EventStandardFrequency objects to and from rows of the NVCEventStandardFrequency table,
 * building on BaseDAO. Reads take query text from getSQL, run it with openRawQueryCursor and turn
 * each row into a model with getEventStandardFrequencyFromCursor. Writes build ContentValues with
 * getObjectContentValues and pass them to SQLiteDatabase insert or update. The insertObject,
 * updateObject and deleteObject methods open writableDatabase and delegate to the SyncObject
 * methods, which take a database handle from the caller.
 */
package pl.selvalor.ksnaviconcommon.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.util.Date

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.DbHelper
import pl.selvalor.ksnaviconcommon.R
import pl.selvalor.ksnaviconcommon.model.EventStandardFrequency

class EventStandardFrequencyDAO : BaseDAO<EventStandardFrequency>(TABLE_NAME) {
    /**
     * Column names shared by getObjectContentValues and getEventStandardFrequencyFromCursor, so
     * writing and reading use the same keys. EVENT_TYPE_GUID names the column eventType, not
     * eventTypeGuid.
     */
    companion object {
        const val TABLE_NAME = "NVCEventStandardFrequency"
        const val CATEGORY_STANDARD_HEADER_VALUE_GUID = "categoryStandardHeaderValueGuid"
        const val EVENT_CATEGORY_GUID = "eventCategoryGuid"
        const val EVENT_TYPE_GUID = "eventType"
        const val IS_REQUIRED = "isRequired"
        const val MAX_FREQUENCY = "maxFrequency"
        const val PERIOD_DEFINITION_GUID = "periodDefinitionGuid"
        const val PLANNED_FREQUENCY = "plannedFrequency"
    }

    /**
     * Reads every row returned by the modified-objects query. An empty result gives an empty list,
     * but an exception while reading gives null, so callers have to handle both cases.
     */
    override fun getModifiedObjectList(): ArrayList<EventStandardFrequency>? {
        var cursor = openRawQueryCursor(getSQL(R.string.sql_dao_event_standard_frequency_modified_objects))
        var eventStandardFrequencies = ArrayList<EventStandardFrequency>()

        try {
            // A new cursor starts before the first row, so the first moveToNext lands on row one
            // and the loop stops after the last row.
            while (cursor.moveToNext()) {
                eventStandardFrequencies.add(getEventStandardFrequencyFromCursor(cursor))
            }

            return eventStandardFrequencies
        }
        catch (ex: Exception) {
            ex.printStackTrace()
            DbHelper.closeCursor(cursor)
            return null
        }
        finally {
            DbHelper.closeCursor(cursor)
        }
    }

	/**
	 * Uses only the first row the query returns. It returns null when no row matches or when
	 * reading fails.
	 */
	fun getEventStandardFrequency(eventCategoryGuid: String, customerCategoryGuid: String, date: Date) : EventStandardFrequency?{
		// Formatted as a date only, and this one string is bound four times below.
		var dateString = DateTimeHelper.parseDateToString(date)
		// The six arguments are positional: the category guid, two date strings, the customer
		// category guid, then two more date strings. Changing their order changes which value
		// fills each slot in the query resource.
		var cursor = openRawQueryCursor(getSQL(R.string.sql_dao_event_standard_frequency_for_customer_category_and_date, eventCategoryGuid, dateString, dateString, customerCategoryGuid, dateString, dateString))
		var eventStandardFrequency: EventStandardFrequency? = null

		try {
			if(cursor.moveToFirst()) {
				eventStandardFrequency = getEventStandardFrequencyFromCursor(cursor)
			}
			return eventStandardFrequency
		}
		catch(ex: Exception) {
			ex.printStackTrace()
			DbHelper.closeCursor(cursor)
			return null
		}
		finally {
			DbHelper.closeCursor(cursor)
		}
	}

    /**
     * The base-class common fields go in first, then the seven table-specific columns.
     * getEventStandardFrequencyFromCursor reads the same columns back, so any column added here
     * needs a matching read there.
     */
    override protected fun getObjectContentValues(eventStandardFrequency: EventStandardFrequency): ContentValues {
        val values = ContentValues()

        super.putContentValuesCommonFields(values, eventStandardFrequency)

		values.put(CATEGORY_STANDARD_HEADER_VALUE_GUID, eventStandardFrequency.categoryStandardHeaderValueGuid)
		values.put(EVENT_CATEGORY_GUID, eventStandardFrequency.eventCategoryGuid)
		values.put(EVENT_TYPE_GUID, eventStandardFrequency.eventTypeGuid)
		values.put(IS_REQUIRED, eventStandardFrequency.isRequired)
		values.put(MAX_FREQUENCY, eventStandardFrequency.maxFrequency)
		values.put(PERIOD_DEFINITION_GUID, eventStandardFrequency.periodDefinitionGuid)
		values.put(PLANNED_FREQUENCY, eventStandardFrequency.plannedFrequency)

        return values
    }

    private fun getEventStandardFrequencyFromCursor(cursor: Cursor): EventStandardFrequency {
        val eventStandardFrequency = EventStandardFrequency()

        super.fillFromCursorCommonObject(eventStandardFrequency, cursor)

		eventStandardFrequency.categoryStandardHeaderValueGuid = DbHelper.getString(cursor, CATEGORY_STANDARD_HEADER_VALUE_GUID)
		eventStandardFrequency.eventCategoryGuid = DbHelper.getString(cursor, EVENT_CATEGORY_GUID)
		eventStandardFrequency.eventTypeGuid = DbHelper.getString(cursor, EVENT_TYPE_GUID)
		eventStandardFrequency.isRequired = DbHelper.getBoolean(cursor, IS_REQUIRED)
		eventStandardFrequency.maxFrequency = DbHelper.getInt(cursor, MAX_FREQUENCY)
		eventStandardFrequency.periodDefinitionGuid = DbHelper.getString(cursor, PERIOD_DEFINITION_GUID)
		eventStandardFrequency.plannedFrequency = DbHelper.getInt(cursor, PLANNED_FREQUENCY)

        return eventStandardFrequency
    }

    /**
     * Matches rows on guid and returns the count of changed rows from SQLiteDatabase.update. A
     * count of 0 means no row had that guid.
     */
    fun updateSyncObject(database: SQLiteDatabase, eventStandardFrequency: EventStandardFrequency): Long {
        val values = getObjectContentValues(eventStandardFrequency)
        val whereClause = "guid = ?"

        return database.update(TABLE_NAME, values, whereClause, arrayOf(eventStandardFrequency.guid.toString())).toLong()
    }

    override fun insertObject(eventStandardFrequency: EventStandardFrequency): Long {
        val database = writableDatabase
        return insertSyncObject(database, eventStandardFrequency)
    }

    /**
     * SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
     */
    override fun insertSyncObject(database: SQLiteDatabase, eventStandardFrequency: EventStandardFrequency): Long {
        return database.insert(TABLE_NAME, null, getObjectContentValues(eventStandardFrequency))
    }

    /**
     * True only when at least one row with this guid was updated.
     */
    override fun updateObject(eventStandardFrequency: EventStandardFrequency): Boolean {
        val database = writableDatabase
        return updateSyncObject(database, eventStandardFrequency) > 0
    }

    override fun deleteObject(eventStandardFrequency: EventStandardFrequency): Boolean {
        val database = writableDatabase
        return deleteSyncObject(database, eventStandardFrequency)
    }
}
