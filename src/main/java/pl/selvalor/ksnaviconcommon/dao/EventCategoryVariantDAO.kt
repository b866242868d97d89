/*
 * Maps EventCategoryVariant objects to rows of NVCEventCategoryVariant, each linked to its
 * category by eventCategoryGuid and carrying a symbol. getModifiedObjectList reads rows through
 * the base-class cursor helpers and converts them with getEventCategoryVariantFromCursor.
 * getObjectContentValues builds the column set that both insert and update write. Public write
 * methods obtain writableDatabase and pass it to Sync methods that take a database from their
 * caller.
 */
package pl.selvalor.ksnaviconcommon.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import java.text.ParseException

import pl.selvalor.ksandroidcommon.helper.DbHelper
import pl.selvalor.ksnaviconcommon.R
import pl.selvalor.ksnaviconcommon.model.EventCategoryVariant

class EventCategoryVariantDAO : BaseDAO<EventCategoryVariant>(TABLE_NAME) {

    /**
     * Returns each row of the modified-objects query as a variant. The list is empty when nothing
     * matches, and the method returns null when any row fails to convert.
     */
    override fun getModifiedObjectList(): ArrayList<EventCategoryVariant>? {
        val query = getSQL(R.string.sql_dao_event_category_variant_modified_objects)
        val cursor = openRawQueryCursor(query)
        val eventCategoryVariants = ArrayList<EventCategoryVariant>()
        try {
            while (cursor.moveToNext()) {
                eventCategoryVariants.add(getEventCategoryVariantFromCursor(cursor))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DbHelper.closeCursor(cursor)
            return null
        } finally {
            DbHelper.closeCursor(cursor)
        }
        return eventCategoryVariants
    }

    /**
     * Base-class common fields go in first; the two variant columns use the same companion keys
     * the cursor reader uses.
     */
    override fun getObjectContentValues(eventCategoryVariant: EventCategoryVariant): ContentValues {
        val values = ContentValues()
        super.putContentValuesCommonFields(values, eventCategoryVariant)

        values.put(EVENT_CATEGORY_GUID, eventCategoryVariant.eventCategoryGuid)
        values.put(SYMBOL, eventCategoryVariant.symbol)

        return values
    }

    /**
     * Declared to throw ParseException; getModifiedObjectList catches it along with any other
     * Exception and returns null.
     */
    @Throws(ParseException::class)
    private fun getEventCategoryVariantFromCursor(cursor: Cursor): EventCategoryVariant {
        val ecv = EventCategoryVariant()
        super.fillFromCursorCommonObject(ecv, cursor)

        ecv.eventCategoryGuid = DbHelper.getString(cursor, EVENT_CATEGORY_GUID)
        ecv.symbol = DbHelper.getString(cursor, SYMBOL)

        return ecv
    }

    /**
     * Matches by guid and overwrites all columns, returning the count of rows changed, so 0 means
     * no stored variant has this guid.
     */
    fun updateSyncObject(database: SQLiteDatabase, eventCategoryVariant: EventCategoryVariant): Long {
        val values = getObjectContentValues(eventCategoryVariant)
        val condition = "guid = ?"
        return database.update(TABLE_NAME, values, condition, arrayOf(eventCategoryVariant.guid.toString())).toLong()
    }

    override fun insertObject(eventCategoryVariant: EventCategoryVariant): Long {
        val database = writableDatabase
        return insertSyncObject(database, eventCategoryVariant)

    }

    /**
     * Yields the new row id, or -1 from SQLiteDatabase.insert when the row cannot be inserted.
     */
    override fun insertSyncObject(database: SQLiteDatabase, eventCategoryVariant: EventCategoryVariant): Long {
        val values = getObjectContentValues(eventCategoryVariant)
        return database.insert(TABLE_NAME, null, values)
    }


    /**
     * Succeeds only if the guid matched at least one row.
     */
    override fun updateObject(eventCategoryVariant: EventCategoryVariant): Boolean {
        val database = writableDatabase
        return updateSyncObject(database, eventCategoryVariant) > 0
    }

    override fun deleteObject(eventCategoryVariant: EventCategoryVariant): Boolean {
        val database = writableDatabase
        return deleteSyncObject(database, eventCategoryVariant)
    }

    companion object {

        /**
         * The column names below key both reads and writes, so they must match the table's
         * columns.
         */
        const val TABLE_NAME = "NVCEventCategoryVariant"

        const val EVENT_CATEGORY_GUID = "eventCategoryGuid"
        const val SYMBOL = "symbol"
    }
}
