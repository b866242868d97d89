/*
 * Maps StandardDefinitionHeader objects to rows of the NVCStandardDefinitionHeader table and back,
 * on top of BaseDAO. Reading runs SQL taken from a string resource and turns each row into an
 * object: the shared base fields are filled first, then the header columns. Writing builds one
 * ContentValues set, and both insert and update use it. The plain insert and update methods open
 * the writable database themselves, while the Sync variants take a database handle from the
 * caller. Column names come from the companion constants, so reads and writes stay in step.
 */
package pl.selvalor.ksnaviconcommon.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import java.text.ParseException
import java.util.ArrayList

import pl.selvalor.ksandroidcommon.helper.DbHelper
import pl.selvalor.ksnaviconcommon.R
import pl.selvalor.ksnaviconcommon.model.StandardDefinitionHeader

class StandardDefinitionHeaderDAO : BaseDAO<StandardDefinitionHeader>(TABLE_NAME) {

    /**
     * Reads every row the modified-objects query returns. An empty result gives an empty list. Any
     * exception while reading gives null rather than a partial list, and the cursor is closed in
     * the finally block either way.
     */
    override fun getModifiedObjectList(): ArrayList<StandardDefinitionHeader>? {
        val cursor = openRawQueryCursor(getSQL(R.string.sql_dao_standard_definition_header_modified_objects))
        val list = ArrayList<StandardDefinitionHeader>()

        try {
            while (cursor.moveToNext()) {
                list.add(getStandardDefinitionHeaderFromCursor(cursor))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            DbHelper.closeCursor(cursor)
        }

        return list
    }

    /**
     * The keys here must be the same constants that getStandardDefinitionHeaderFromCursor reads;
     * otherwise a saved field would not come back when loaded.
     */
    override fun getObjectContentValues(standardDefinitionHeader: StandardDefinitionHeader): ContentValues {
        val values = ContentValues()
        super.putContentValuesCommonFields(values, standardDefinitionHeader)
        values.put(DESCRIPTION, standardDefinitionHeader.description)
        values.put(IS_BUSINESS_UNIT_REQUIRED, standardDefinitionHeader.isBusinessUnitRequired)
        values.put(IS_CUSTOMER_CATEGORY_REQUIRED, standardDefinitionHeader.isCustomerCategoryRequired)
        values.put(SHORTCUT, standardDefinitionHeader.shortcut)
        values.put(STATUS_GUID, standardDefinitionHeader.statusGuid)
        values.put(VERSION, standardDefinitionHeader.version)
        values.put(PARENT_GUID, standardDefinitionHeader.parentGuid)
        values.put(PERIOD_DEFINITION_TYPE_GUID, standardDefinitionHeader.periodDefinitionTypeGuid)
        return values
    }

    @Throws(ParseException::class)
    private fun getStandardDefinitionHeaderFromCursor(cursor: Cursor): StandardDefinitionHeader {
        val standardDefinitionHeader = StandardDefinitionHeader()
        // Common base-object fields are filled before the header-specific columns below.
        super.fillFromCursorCommonObject(standardDefinitionHeader, cursor)
        standardDefinitionHeader.description = DbHelper.getString(cursor, DESCRIPTION)
        standardDefinitionHeader.isBusinessUnitRequired = DbHelper.getBoolean(cursor, IS_BUSINESS_UNIT_REQUIRED)
        standardDefinitionHeader.isCustomerCategoryRequired = DbHelper.getBoolean(cursor, IS_CUSTOMER_CATEGORY_REQUIRED)
        standardDefinitionHeader.shortcut = DbHelper.getString(cursor, SHORTCUT)
        standardDefinitionHeader.statusGuid = DbHelper.getString(cursor, STATUS_GUID)
        standardDefinitionHeader.version = DbHelper.getInt(cursor, VERSION)
        standardDefinitionHeader.parentGuid = DbHelper.getString(cursor, PARENT_GUID)
        standardDefinitionHeader.periodDefinitionTypeGuid = DbHelper.getString(cursor, PERIOD_DEFINITION_TYPE_GUID)
        return standardDefinitionHeader
    }

    /**
     * Returns the number of rows whose guid matches, so 0 means no stored row had this guid.
     */
    fun updateSyncObject(database: SQLiteDatabase, standardDefinitionHeader: StandardDefinitionHeader): Long {
        val values = this.getObjectContentValues(standardDefinitionHeader)

        // guid is bound as an argument instead of being pasted into the SQL
        val whereClause = "guid = ?"
        val whereArgs = arrayOf(standardDefinitionHeader.guid.toString())

        return database.update(TABLE_NAME, values, whereClause, whereArgs).toLong()
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
     */
    override fun insertObject(standardDefinitionHeader: StandardDefinitionHeader): Long {
        val database = writableDatabase
        return insertSyncObject(database, standardDefinitionHeader)
    }

    override fun insertSyncObject(database: SQLiteDatabase, standardDefinitionHeader: StandardDefinitionHeader): Long {
        return database.insert(TABLE_NAME, null, this.getObjectContentValues(standardDefinitionHeader))
    }

    /**
     * True when at least one row with this guid was updated.
     */
    override fun updateObject(standardDefinitionHeader: StandardDefinitionHeader): Boolean {
        val database = writableDatabase
        return updateSyncObject(database, standardDefinitionHeader) > 0
    }

    /**
     * Deletion is delegated to the base class using the writable database.
     */
    override fun deleteObject(standardDefinitionHeader: StandardDefinitionHeader): Boolean {
        return deleteSyncObject(writableDatabase, standardDefinitionHeader)
    }

    companion object {

        const val TABLE_NAME = "NVCStandardDefinitionHeader"

        const val PARENT_GUID = "parentGuid"
        /**
         * The column name differs from the property name: periodDefinitionTypeGuid is stored under
         * "periodDefinition".
         */
        const val PERIOD_DEFINITION_TYPE_GUID = "periodDefinition"
        /**
         * The trailing underscore is part of the stored column name, so it must be kept exactly as
         * it is.
         */
        const val DESCRIPTION = "description_"
        const val SHORTCUT = "shortcut"
        const val IS_BUSINESS_UNIT_REQUIRED = "isBusinessUnitRequired"
        const val IS_CUSTOMER_CATEGORY_REQUIRED = "isCustomerCategoryRequired"

        const val STATUS_GUID = "statusGuid"
        const val VERSION = "version"

    }

}
