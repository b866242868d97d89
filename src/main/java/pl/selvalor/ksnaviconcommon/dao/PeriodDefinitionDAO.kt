/*
 * Maps PeriodDefinition objects, each a named range with from and to date-times and an entity type
 * guid, to rows of the NVCPeriodDefinition table. Date-times are stored as strings made by
 * DateTimeHelper.parseDateTimeToString and read back with DbHelper.getDatetime. Lookups fetch
 * either all modified objects or a single definition by guid, and getPeriodDefinitionFromCursor
 * turns the rows into models. Writes build ContentValues and go through the SyncObject methods,
 * which the plain object methods call with writableDatabase.
 */
package pl.selvalor.ksnaviconcommon.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.DbHelper
import pl.selvalor.ksnaviconcommon.R
import pl.selvalor.ksnaviconcommon.model.PeriodDefinition

class PeriodDefinitionDAO : BaseDAO<PeriodDefinition>(TABLE_NAME) {
    companion object {
        const val TABLE_NAME = "NVCPeriodDefinition"
        const val DATE_TIME_FROM = "dateTimeFrom"
        const val DATE_TIME_TO = "dateTimeTo"
        const val NAME = "name"
        /**
         * The constant is named ENTITY_TYPE_GUID but the column is entityTypeObjectGuid. The model
         * field it fills is entityTypeGuid.
         */
        const val ENTITY_TYPE_GUID = "entityTypeObjectGuid"
    }

    /**
     * Each row becomes one PeriodDefinition. An empty result gives an empty list, and an exception
     * gives null.
     */
    override fun getModifiedObjectList(): ArrayList<PeriodDefinition>? {
        var cursor = openRawQueryCursor(getSQL(R.string.sql_dao_period_definition_modified_objects))
        var periodDefinitions = ArrayList<PeriodDefinition>()

        try {
            while (cursor.moveToNext()) {
                periodDefinitions.add(getPeriodDefinitionFromCursor(cursor))
            }

            return periodDefinitions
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
     * Only the first row is used, so a guid that matches several rows still yields one object.
     * Returns null when nothing matches or reading fails.
     */
    fun getPeriodDefinition(guid: String?): PeriodDefinition? {
        var cursor = openRawQueryCursor(getSQL(R.string.sql_dao_period_definition_by_guid, guid))
        var periodDefinition: PeriodDefinition? = null

        try {
            if (cursor.moveToFirst()) {
                periodDefinition = getPeriodDefinitionFromCursor(cursor)
            }
        }
        catch (ex: Exception) {
            ex.printStackTrace()
            DbHelper.closeCursor(cursor)
            return null
        }
        finally {
            DbHelper.closeCursor(cursor)
        }

        // Returned only after the finally block has closed the cursor.
        return periodDefinition
    }

    override protected fun getObjectContentValues(periodDefinition: PeriodDefinition): ContentValues {
        val values = ContentValues()

        super.putContentValuesCommonFields(values, periodDefinition)

        // Both date-times use the date-time formatter, so the time part is kept.
        // getPeriodDefinitionFromCursor reads both columns back with getDatetime.
        values.put(DATE_TIME_FROM, DateTimeHelper.parseDateTimeToString(periodDefinition.dateTimeFrom))
        values.put(DATE_TIME_TO, DateTimeHelper.parseDateTimeToString(periodDefinition.dateTimeTo))
        values.put(NAME, periodDefinition.name)
        values.put(ENTITY_TYPE_GUID, periodDefinition.entityTypeGuid)

        return values
    }

    private fun getPeriodDefinitionFromCursor(cursor: Cursor): PeriodDefinition {
        val periodDefinition = PeriodDefinition()

        super.fillFromCursorCommonObject(periodDefinition, cursor)

        periodDefinition.dateTimeFrom = DbHelper.getDatetime(cursor, DATE_TIME_FROM)
        periodDefinition.dateTimeTo = DbHelper.getDatetime(cursor, DATE_TIME_TO)
        periodDefinition.name = DbHelper.getString(cursor, NAME)
        periodDefinition.entityTypeGuid = DbHelper.getString(cursor, ENTITY_TYPE_GUID)

        return periodDefinition
    }

    /**
     * Returns the row count from SQLiteDatabase.update as a Long. A count of 0 means no row had
     * this guid.
     */
    fun updateSyncObject(database: SQLiteDatabase, periodDefinition: PeriodDefinition): Long {
        val values = getObjectContentValues(periodDefinition)
        val whereClause = "guid = ?"

        return database.update(TABLE_NAME, values, whereClause, arrayOf(periodDefinition.guid.toString())).toLong()
    }

    override fun insertObject(periodDefinition: PeriodDefinition): Long {
        val database = writableDatabase
        return insertSyncObject(database, periodDefinition)
    }

    /**
     * Returns the new row ID, or -1 if the insert fails.
     */
    override fun insertSyncObject(database: SQLiteDatabase, periodDefinition: PeriodDefinition): Long {
        return database.insert(TABLE_NAME, null, getObjectContentValues(periodDefinition))
    }

    override fun updateObject(periodDefinition: PeriodDefinition): Boolean {
        val database = writableDatabase
        return updateSyncObject(database, periodDefinition) > 0
    }

    override fun deleteObject(periodDefinition: PeriodDefinition): Boolean {
        val database = writableDatabase
        return deleteSyncObject(database, periodDefinition)
    }
}
