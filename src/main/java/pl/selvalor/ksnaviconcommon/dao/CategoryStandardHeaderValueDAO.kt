/*
 * Maps category standard header value rows in NVCCategoryStandardHeaderValue to and from the
 * model, building on BaseDAO's query and common-field helpers. Reads go from cursor to
 * getCategoryStandardHeaderValueFromCursor, and writes go from model to getObjectContentValues,
 * which the insert and update paths share, so both store the same columns. The single-object
 * insert, update and delete methods each take the writable database and hand off to the matching
 * Sync variant that works on a given database. Report dates are written as strings made by
 * DateTimeHelper and read back with DbHelper.getDatetime.
 */
package pl.selvalor.ksnaviconcommon.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksandroidcommon.helper.DbHelper
import pl.selvalor.ksnaviconcommon.R
import pl.selvalor.ksnaviconcommon.model.CategoryStandardHeaderValue

/**
 * @file CategoryStandardHeaderValueDAO
 */
class CategoryStandardHeaderValueDAO : BaseDAO<CategoryStandardHeaderValue> {

    constructor() : super(TABLE_NAME)

    /**
     * If reading fails, this returns null instead of a partial list, so callers must handle null
     * as well as an empty list.
     */
    override fun getModifiedObjectList(): ArrayList<CategoryStandardHeaderValue>? {
        val cursor = openRawQueryCursor(getSQL(R.string.sql_dao_category_standard_header_value_modified_objects))
        val categoryStandardHeaderValues = ArrayList<CategoryStandardHeaderValue>()
        try {
            while (cursor.moveToNext()) {
                categoryStandardHeaderValues.add(getCategoryStandardHeaderValueFromCursor(cursor))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            DbHelper.closeCursor(cursor)
            return null
        } finally {
            DbHelper.closeCursor(cursor)
        }
        return categoryStandardHeaderValues
    }

    /**
     * Common fields are written first by the base class, then the header-specific columns, under
     * the same keys the cursor mapping reads.
     */
    override fun getObjectContentValues(categoryStandardHeaderValue: CategoryStandardHeaderValue): ContentValues {
        val cv = ContentValues()
        super.putContentValuesCommonFields(cv, categoryStandardHeaderValue)
        cv.put(BUSINESS_UNIT_GUID, categoryStandardHeaderValue.businessUnitGuid)
        cv.put(CUSTOMER_CATEGORY_TYPE_GUID, categoryStandardHeaderValue.customerCategoryTypeGuid)
        cv.put(DESCRIPTION, categoryStandardHeaderValue.description)
        cv.put(FIRST_GUID, categoryStandardHeaderValue.firstGuid)
        cv.put(IS_PHOTO_TAKING_AVAILABLE, categoryStandardHeaderValue.isPhotoTakingAvailable)
        cv.put(IS_PHOTO_TAKING_OBLIGATORY, categoryStandardHeaderValue.isPhotoTakingObligatory)
        cv.put(IS_REPORT_MANUAL_EDIT_LOCKED, categoryStandardHeaderValue.isReportManualEditLocked)
        cv.put(PARENT_GUID, categoryStandardHeaderValue.parentGuid)
        cv.put(PERIOD_DEFINITION_GUID, categoryStandardHeaderValue.periodDefinitionGuid)
        // Both report dates are turned into strings by DateTimeHelper; the string format must
        // match what DbHelper.getDatetime parses when the row is read back.
        cv.put(REPORT_DATE_FROM, DateTimeHelper.parseDateTimeToString(categoryStandardHeaderValue.reportDateFrom))
        cv.put(REPORT_DATE_TO, DateTimeHelper.parseDateTimeToString(categoryStandardHeaderValue.reportDateTo))
        cv.put(STANDARD_DEFINITION_HEADER_GUID, categoryStandardHeaderValue.standardDefinitionHeaderGuid)
        cv.put(STATUS_GUID, categoryStandardHeaderValue.statusGuid)
        // The version is stored as an integer and read back with DbHelper.getInt.
        cv.put(VERSION, categoryStandardHeaderValue.version)
        return cv
    }

    /**
     * The cursor must already be positioned on a row; each field is read under the same companion
     * constant that getObjectContentValues writes.
     */
    private fun getCategoryStandardHeaderValueFromCursor(cursor: Cursor): CategoryStandardHeaderValue {
        val categoryStandardHeaderValue = CategoryStandardHeaderValue()
        super.fillFromCursorCommonObject(categoryStandardHeaderValue, cursor)
        categoryStandardHeaderValue.businessUnitGuid = DbHelper.getString(cursor, CategoryStandardHeaderValueDAO.BUSINESS_UNIT_GUID)
        categoryStandardHeaderValue.customerCategoryTypeGuid = DbHelper.getString(cursor, CategoryStandardHeaderValueDAO.CUSTOMER_CATEGORY_TYPE_GUID)
        categoryStandardHeaderValue.description = DbHelper.getString(cursor, CategoryStandardHeaderValueDAO.DESCRIPTION)
        categoryStandardHeaderValue.firstGuid = DbHelper.getString(cursor, CategoryStandardHeaderValueDAO.FIRST_GUID)
        categoryStandardHeaderValue.isPhotoTakingAvailable = DbHelper.getBoolean(cursor, CategoryStandardHeaderValueDAO.IS_PHOTO_TAKING_AVAILABLE)
        categoryStandardHeaderValue.isPhotoTakingObligatory = DbHelper.getBoolean(cursor, CategoryStandardHeaderValueDAO.IS_PHOTO_TAKING_OBLIGATORY)
        categoryStandardHeaderValue.isReportManualEditLocked = DbHelper.getBoolean(cursor, CategoryStandardHeaderValueDAO.IS_REPORT_MANUAL_EDIT_LOCKED)
        categoryStandardHeaderValue.parentGuid = DbHelper.getString(cursor, CategoryStandardHeaderValueDAO.PARENT_GUID)
        categoryStandardHeaderValue.periodDefinitionGuid = DbHelper.getString(cursor, CategoryStandardHeaderValueDAO.PERIOD_DEFINITION_GUID)
        categoryStandardHeaderValue.reportDateFrom = DbHelper.getDatetime(cursor, CategoryStandardHeaderValueDAO.REPORT_DATE_FROM)
        categoryStandardHeaderValue.reportDateTo = DbHelper.getDatetime(cursor, CategoryStandardHeaderValueDAO.REPORT_DATE_TO)
        categoryStandardHeaderValue.standardDefinitionHeaderGuid = DbHelper.getString(cursor, CategoryStandardHeaderValueDAO.STANDARD_DEFINITION_HEADER_GUID)
        categoryStandardHeaderValue.statusGuid = DbHelper.getString(cursor, CategoryStandardHeaderValueDAO.STATUS_GUID)
        categoryStandardHeaderValue.version = DbHelper.getInt(cursor, CategoryStandardHeaderValueDAO.VERSION)
        return categoryStandardHeaderValue
    }

    /**
     * Updates the row matched by guid on the given database and returns the number of rows
     * changed; 0 means the guid was not in the table.
     */
    fun updateSyncObject(database: SQLiteDatabase, categoryStandardHeaderValue: CategoryStandardHeaderValue): Long {
        val cv = getObjectContentValues(categoryStandardHeaderValue)
        val clause = "guid = ?"
        return database.update(TABLE_NAME, cv, clause, arrayOf(categoryStandardHeaderValue.guid.toString())).toLong()
    }

    /**
     * Opens the writable database and delegates, so the single-object and sync paths insert
     * exactly the same columns.
     */
    override fun insertObject(categoryStandardHeaderValue: CategoryStandardHeaderValue): Long {
        val database = writableDatabase
        return insertSyncObject(database, categoryStandardHeaderValue)
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and that value is
     * passed straight back to the caller.
     */
    override fun insertSyncObject(database: SQLiteDatabase, categoryStandardHeaderValue: CategoryStandardHeaderValue): Long {
        val contentValues = getObjectContentValues(categoryStandardHeaderValue)
        return database.insert(TABLE_NAME, null, contentValues)
    }

    /**
     * A guid that matches one row gives a count of 1 and true; a guid not in the table gives 0 and
     * false.
     */
    override fun updateObject(categoryStandardHeaderValue: CategoryStandardHeaderValue): Boolean {
        val database = writableDatabase
        return updateSyncObject(database, categoryStandardHeaderValue) > 0
    }

    /**
     * Uses the base class's deleteSyncObject on the writable database and returns its result
     * unchanged.
     */
    override fun deleteObject(categoryStandardHeaderValue: CategoryStandardHeaderValue): Boolean {
        val database = writableDatabase
        return deleteSyncObject(database, categoryStandardHeaderValue)
    }

    /**
     * Compile-time column names shared by the read and write mapping; the DESCRIPTION key is
     * description_, not the description column used by ActivityDefinitionDAO.
     */
    companion object {
        const val TABLE_NAME = "NVCCategoryStandardHeaderValue"
        const val BUSINESS_UNIT_GUID = "businessUnitGuid"
        const val CUSTOMER_CATEGORY_TYPE_GUID = "customerCategoryTypeGuid"
        const val DESCRIPTION = "description_"
        const val FIRST_GUID = "firstGuid"
        const val IS_PHOTO_TAKING_AVAILABLE = "isPhotoTakingAvailable"
        const val IS_PHOTO_TAKING_OBLIGATORY = "isPhotoTakingObligatory"
        const val IS_REPORT_MANUAL_EDIT_LOCKED = "isReportManualEditLocked"
        const val PARENT_GUID = "parentGuid"
        const val PERIOD_DEFINITION_GUID = "periodDefinition"
        const val REPORT_DATE_FROM = "reportDateFrom"
        const val REPORT_DATE_TO = "reportDateTo"
        const val STANDARD_DEFINITION_HEADER_GUID = "standardDefinitionHeaderGuid"
        const val STATUS_GUID = "statusGuid"
        const val VERSION = "version"
    }
}
