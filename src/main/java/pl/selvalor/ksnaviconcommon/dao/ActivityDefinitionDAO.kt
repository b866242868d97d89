/*
 * Reads and writes activity definition rows in the NVCActivityDefinition table, building on
 * BaseDAO for query text by resource id, raw-query cursors and the common-field mapping. Each read
 * opens a cursor, maps rows through getActivityDefinitionFromCursor and closes the cursor in a
 * finally block. The two single-row lookups also pull dictionary data into the same row: they
 * expand the dictionary column list under the type_ prefix and then rebuild the event type object
 * from those prefixed columns. Writes go the other way through getObjectContentValues, whose keys
 * are the same column names the cursor mapping reads.
 */
package pl.selvalor.ksnaviconcommon.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import pl.selvalor.ksandroidcommon.helper.DbHelper
import pl.selvalor.ksnaviconcommon.R
import pl.selvalor.ksnaviconcommon.model.ActivityDefinition

/**
 * @file ActivityDefinitionDAO
 */
class ActivityDefinitionDAO : BaseDAO<ActivityDefinition> {

    /**
     * Binds the base DAO to this table; the same TABLE_NAME is also used directly by
     * updateSyncObject.
     */
    constructor() : super(TABLE_NAME)

    fun getActivityDefinitionByGuid(guid: String?): ActivityDefinition? {
        val sql = getSQL(R.string.sql_dao_activity_definition_by_guid, guid)
        val cols = DictionaryDataDAO.getDictionaryDataBaseColumns()

        // Expands the dictionary columns in the query under the type_ prefix so they sit beside
        // the definition's own columns in one row; objectFromCursor below must be given the same
        // prefix to find them.
        val cursor = openRawQueryCursor(
                replaceColumnList(sql, "NVCDictionaryData",
                        "EventType", "type_", *cols))

        val activityDefinition: ActivityDefinition
        try {
            // Only the first row is used, and an empty result gives null.
            if (!cursor.moveToFirst()) {
                return null
            }
            val type = DictionaryDataDAO().objectFromCursor(cursor, "type_")
            activityDefinition = getActivityDefinitionFromCursor(cursor)
            activityDefinition.type = type
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        } finally {
            // Runs on every path, including the early null returns, so the cursor is always
            // released.
            DbHelper.closeCursor(cursor)
        }
        return activityDefinition
    }

    /**
     * Follows the same steps as getActivityDefinitionByGuid, but its query takes no argument; it
     * returns the first matching row with its type, or null.
     */
    fun getGPSActivityDefinition(): ActivityDefinition? {
        val sql = getSQL(R.string.sql_dao_gps_activity_definition)
        val cols = DictionaryDataDAO.getDictionaryDataBaseColumns()

        val cursor = openRawQueryCursor(
                replaceColumnList(sql, "NVCDictionaryData",
                        "EventType", "type_", *cols))

        val activityDefinition: ActivityDefinition
        try {
            if (!cursor.moveToFirst()) {
                return null
            }
            val type = DictionaryDataDAO().objectFromCursor(cursor, "type_")
            activityDefinition = getActivityDefinitionFromCursor(cursor)
            activityDefinition.type = type
        } catch (ex: Exception) {
            ex.printStackTrace()
            return null
        } finally {
            DbHelper.closeCursor(cursor)
        }
        return activityDefinition
    }

    /**
     * Collects every row of the modified-objects query; if mapping fails partway, the rows read
     * before the failure are still returned.
     */
    override fun getModifiedObjectList(): ArrayList<ActivityDefinition> {
        val cursor = openRawQueryCursor(getSQL(R.string.sql_dao_activity_definition_modified_objects))
        val activityDefinitions = ArrayList<ActivityDefinition>()
        try {
            while (cursor.moveToNext()) {
                activityDefinitions.add(getActivityDefinitionFromCursor(cursor))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            DbHelper.closeCursor(cursor)
        }
        return activityDefinitions
    }

    /**
     * Lists rows from the plain definition query; unlike the single-row lookups, the type object
     * is not set here, only typeGuid.
     */
    fun getActiveActivityDefinitionList(): ArrayList<ActivityDefinition> {

        val cursor = openRawQueryCursor(getSQL(R.string.sql_dao_activity_definition))
        val activityDefinitions = ArrayList<ActivityDefinition>()
        try {
            while (cursor.moveToNext()) {
                activityDefinitions.add(getActivityDefinitionFromCursor(cursor))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            DbHelper.closeCursor(cursor)
        }
        return activityDefinitions
    }

    /**
     * Common fields come first from the base class, then one entry per activity-specific column,
     * using the same keys getActivityDefinitionFromCursor reads back.
     */
    override fun getObjectContentValues(activityDefinition: ActivityDefinition): ContentValues {
        val cv = ContentValues()
        super.putContentValuesCommonFields(cv, activityDefinition)
        cv.put(CAN_BE_ADDITIONAL, activityDefinition.canBeAdditional)
        cv.put(DESCRIPTION, activityDefinition.description)
        cv.put(INSTRUCTION, activityDefinition.instruction)
        cv.put(IS_SIMPLE, activityDefinition.isSimple)
        cv.put(QUESTIONNAIRE_GUID, activityDefinition.questionnaireGuid)
        cv.put(SHORTCUT, activityDefinition.shortcut)
        cv.put(TRAINING_DEFINITION_GUID, activityDefinition.trainingDefinitionGuid)
        cv.put(TYPE_GUID, activityDefinition.typeGuid)
        cv.put(URL, activityDefinition.url)
        return cv
    }

    /**
     * The cursor must already be positioned on a row; the flags are read with DbHelper.getBoolean
     * and the rest as strings.
     */
    private fun getActivityDefinitionFromCursor(cursor: Cursor): ActivityDefinition {
        val activityDefinition = ActivityDefinition()
        super.fillFromCursorCommonObject(activityDefinition, cursor)
        activityDefinition.canBeAdditional = DbHelper.getBoolean(cursor, CAN_BE_ADDITIONAL)
        activityDefinition.description = DbHelper.getString(cursor, DESCRIPTION)
        activityDefinition.instruction = DbHelper.getString(cursor, INSTRUCTION)
        activityDefinition.isSimple = DbHelper.getBoolean(cursor, IS_SIMPLE)
        activityDefinition.questionnaireGuid = DbHelper.getString(cursor, QUESTIONNAIRE_GUID)
        activityDefinition.shortcut = DbHelper.getString(cursor, SHORTCUT)
        activityDefinition.trainingDefinitionGuid = DbHelper.getString(cursor, TRAINING_DEFINITION_GUID)
        activityDefinition.typeGuid = DbHelper.getString(cursor, TYPE_GUID)
        activityDefinition.url = DbHelper.getString(cursor, URL)
        return activityDefinition
    }

    /**
     * Updates the row whose guid matches on the database passed in and returns the number of rows
     * changed, so 0 means no row had that guid.
     */
    fun updateSyncObject(database: SQLiteDatabase, activityDefinition: ActivityDefinition): Long {
        val cv = getObjectContentValues(activityDefinition)
        val clause = "guid = ?"
        return database.update(TABLE_NAME, cv, clause, arrayOf(activityDefinition.guid.toString())).toLong()
    }

    /**
     * Column names shared by the read and write mapping, so renaming one changes both directions.
     */
    companion object {
        var TABLE_NAME = "NVCActivityDefinition"
        var CAN_BE_ADDITIONAL = "canBeAdditional"
        var DESCRIPTION = "description"
        var INSTRUCTION = "instruction"
        var IS_SIMPLE = "isSimple"
        var QUESTIONNAIRE_GUID = "questionnaireGuid"
        var SHORTCUT = "shortcut"
        var TRAINING_DEFINITION_GUID = "trainingDefinitionGuid"
        var TYPE_GUID = "typeGuid"
        var URL = "url"
    }

}
