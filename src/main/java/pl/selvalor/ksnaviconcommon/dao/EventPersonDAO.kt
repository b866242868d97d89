/*
 * Maps EventPerson link objects, each pairing an eventGuid with a personGuid, to rows of
 * NVCEventPerson. Reading goes through the modified-objects query and getEventPersonFromCursor,
 * which fills the common base fields before the two link columns. Writing goes through
 * getObjectContentValues. Each public write opens writableDatabase and delegates to a Sync method
 * that accepts a database from its caller.
 */
package pl.selvalor.ksnaviconcommon.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.text.ParseException

import pl.selvalor.ksandroidcommon.helper.DbHelper
import pl.selvalor.ksnaviconcommon.R
import pl.selvalor.ksnaviconcommon.model.EventPerson

class EventPersonDAO : BaseDAO<EventPerson>(TABLE_NAME) {

    /**
     * Null signals that a row failed to convert; an empty list means the query matched nothing.
     */
    override fun getModifiedObjectList(): ArrayList<EventPerson>? {
        val query = getSQL(R.string.sql_dao_event_person_modified_objects)
        val cursor = openRawQueryCursor(query)
        val eventPersons = ArrayList<EventPerson>()
        try {
            while (cursor.moveToNext()) {
                eventPersons.add(getEventPersonFromCursor(cursor))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DbHelper.closeCursor(cursor)
            return null
        } finally {
            DbHelper.closeCursor(cursor)
        }

        return eventPersons
    }

    override fun getObjectContentValues(eventPerson: EventPerson): ContentValues {
        val values = ContentValues()
        super.putContentValuesCommonFields(values, eventPerson)

        values.put(EVENT_GUID, eventPerson.eventGuid)
        values.put(PERSON_GUID, eventPerson.personGuid)

        return values
    }

    @Throws(ParseException::class)
    private fun getEventPersonFromCursor(cursor: Cursor): EventPerson {
        val ep = EventPerson()
        super.fillFromCursorCommonObject(ep, cursor)

        // Columns are read by the same names getObjectContentValues writes, so renaming one
        // constant changes both sides at once.
        ep.eventGuid = DbHelper.getString(cursor, EventPersonDAO.EVENT_GUID)
        ep.personGuid = DbHelper.getString(cursor, EventPersonDAO.PERSON_GUID)

        return ep
    }

    /**
     * Updates by guid and returns the number of affected rows; updateObject treats anything above
     * 0 as success.
     */
    fun updateSyncObject(database: SQLiteDatabase, eventPerson: EventPerson): Long {
        val values = getObjectContentValues(eventPerson)
        val condition = "guid = ?"
        return database.update(TABLE_NAME, values, condition, arrayOf(eventPerson.guid.toString())).toLong()
    }

    override fun insertObject(eventPerson: EventPerson): Long {
        val database = writableDatabase
        return insertSyncObject(database, eventPerson)

    }

    /**
     * Returns the inserted row id, or -1 on failure as SQLiteDatabase.insert reports it.
     */
    override fun insertSyncObject(database: SQLiteDatabase, eventPerson: EventPerson): Long {
        val values = getObjectContentValues(eventPerson)
        return database.insert(TABLE_NAME, null, values)
    }


    override fun updateObject(eventPerson: EventPerson): Boolean {
        val database = writableDatabase
        return updateSyncObject(database, eventPerson) > 0
    }

    override fun deleteObject(eventPerson: EventPerson): Boolean {
        val database = writableDatabase
        return deleteSyncObject(database, eventPerson)
    }

    companion object {

        /**
         * These names must match the table's columns, because they key both reads and writes.
         */
        const val TABLE_NAME = "NVCEventPerson"

        const val EVENT_GUID = "eventGuid"
        const val PERSON_GUID = "personGuid"
    }
}
