/*
 * Maps EventSubcategory objects, each a name plus the guid of its event category, to and from rows
 * of the NVCEventSubcategory table. Reads go from the modified-objects query through
 * getEventSubcategoryFromCursor. Writes go through getObjectContentValues into SQLiteDatabase
 * insert or update. The plain object methods open writableDatabase and delegate to the methods
 * that take a database handle.
 */
package pl.selvalor.ksnaviconcommon.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import pl.selvalor.ksandroidcommon.helper.DbHelper
import pl.selvalor.ksnaviconcommon.R
import pl.selvalor.ksnaviconcommon.model.EventSubcategory

class EventSubcategoryDAO : BaseDAO<EventSubcategory>(TABLE_NAME) {
    companion object {
        const val TABLE_NAME = "NVCEventSubcategory"
        const val EVENT_CATEGORY_GUID = "eventCategoryGuid"
        const val NAME = "name"
    }

    /**
     * Returns an empty list when no rows match and null if reading throws.
     */
    override fun getModifiedObjectList(): ArrayList<EventSubcategory>? {
        var cursor = openRawQueryCursor(getSQL(R.string.sql_dao_event_subcategory_modified_objects))
		var eventSubcategoryList = ArrayList<EventSubcategory>()

        try {
            while (cursor.moveToNext()) {
				eventSubcategoryList.add(getEventSubcategoryFromCursor(cursor))
            }

            return eventSubcategoryList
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
     * The base-class common fields go in first, then the two columns that
     * getEventSubcategoryFromCursor reads back under the same keys.
     */
    override protected fun getObjectContentValues(eventSubcategory: EventSubcategory): ContentValues {
        val values = ContentValues()

        super.putContentValuesCommonFields(values, eventSubcategory)

		values.put(EVENT_CATEGORY_GUID, eventSubcategory.eventCategoryGuid)
		values.put(NAME, eventSubcategory.name)

        return values
    }

    private fun getEventSubcategoryFromCursor(cursor: Cursor): EventSubcategory {
        val eventSubcategory = EventSubcategory()

        super.fillFromCursorCommonObject(eventSubcategory, cursor)

		eventSubcategory.eventCategoryGuid = DbHelper.getString(cursor, EVENT_CATEGORY_GUID)
		eventSubcategory.name = DbHelper.getString(cursor, NAME)

        return eventSubcategory
    }

    /**
     * Returns how many rows with this guid were changed. updateObject treats any count above 0 as
     * success.
     */
    fun updateSyncObject(database: SQLiteDatabase, eventSubcategory: EventSubcategory): Long {
        val values = getObjectContentValues(eventSubcategory)
        val whereClause = "guid = ?"

        return database.update(TABLE_NAME, values, whereClause, arrayOf(eventSubcategory.guid.toString())).toLong()
    }

    override fun insertObject(eventSubcategory: EventSubcategory): Long {
        val database = writableDatabase
        return insertSyncObject(database, eventSubcategory)
    }

    /**
     * Returns the new row ID, or -1 if SQLiteDatabase.insert fails.
     */
    override fun insertSyncObject(database: SQLiteDatabase, eventSubcategory: EventSubcategory): Long {
        return database.insert(TABLE_NAME, null, getObjectContentValues(eventSubcategory))
    }

    override fun updateObject(eventSubcategory: EventSubcategory): Boolean {
        val database = writableDatabase
        return updateSyncObject(database, eventSubcategory) > 0
    }

    /**
     * Opens the writable database and leaves the removal to deleteSyncObject from the base class.
     */
    override fun deleteObject(eventSubcategory: EventSubcategory): Boolean {
        val database = writableDatabase
        return deleteSyncObject(database, eventSubcategory)
    }
}
