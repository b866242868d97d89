/*
 * Reads and writes event category activity rows, whose fields EventActivityDAO copies into the
 * activities it creates for an event. Lookups run SQL string resources through openRawQueryCursor
 * and map rows with getEventCategoryActivityFromCursor. When mapping fails, list queries return
 * null and single lookups return null. Unlike EventActivityDAO, insert and update here write the
 * object as given, without stamping user, time or local-update fields.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.EventCategoryActivity;

public class EventCategoryActivityDAO extends BaseDAO<EventCategoryActivity>{

    public static final String TABLE_NAME = "NVCEventCategoryActivity";

    /**
     * Column names shared by the write mapping and the cursor mapping; both cover the same twelve
     * columns on top of the BaseDAO common fields.
     */
    public static final String ACTIVITY_DEFINITION_GUID = "activityDefinitionGuid";
    public static final String DEPENDENT_ON_GUID = "dependentOnGuid";
    public static final String DESCRIPTION = "description";
    public static final String EVENT_CATEGORY_GUID = "eventCategoryGuid";
    public static final String EVENT_CATEGORY_VARIANT_GUID = "eventCategoryVariantGuid";
    public static final String FIRST_CATEGORY_STANDARD_HEADER_VALUE_GUID = "firstCategoryStandardHeaderValueGuid";
    public static final String IS_HARD_DEPENDENCY_REQUIMENT_ENABLED = "isHardDependencyRequimentEnabled";
    public static final String IS_OBLIGATORY = "isObligatory";
    public static final String QUESTIONAIRE_GUID = "questionaireGuid";
    public static final String SEQUENCE = "sequence";
    public static final String SHORTCUT = "shortcut";
    public static final String TRAINING_DEFINITION_GUID= "trainingDefinitionGuid";




    public EventCategoryActivityDAO() {
        super(TABLE_NAME);
    }

    @Override
    public ArrayList<EventCategoryActivity> getModifiedObjectList() {
        // Same rules as the other readers: null on any mapping failure, an empty list when the
        // query returns no rows, and the cursor closed in finally.
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_event_category_activity_modified_objects));
        ArrayList<EventCategoryActivity> objectList = new ArrayList<EventCategoryActivity>();
        try {
            while (c.moveToNext()) {
                objectList.add(getEventCategoryActivityFromCursor(c));
            }
        } catch (Exception e) {
            objectList = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return objectList;
    }

    /**
     * The argument is an event category guid, not an event guid, and goes to the resource query.
     * The declared ParseException never escapes, because the catch below turns any failure into a
     * null result.
     */
    public ArrayList<EventCategoryActivity> getEventCategoryActivitiesWithoutEventCategoryVariantForEvent(String eventCategoryGuid) throws ParseException {
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_event_category_activities_without_event_variant, eventCategoryGuid));
        ArrayList<EventCategoryActivity> objectList = new ArrayList<EventCategoryActivity>();
        try {
            while (c.moveToNext()) {
                objectList.add(getEventCategoryActivityFromCursor(c));
            }
        } catch (Exception e) {
            objectList = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return objectList;
    }

    public EventCategoryActivity getEventCategoryActivity(String guid)
    {
        // Looks up by the row's own guid and maps only the first row; the result is null when no
        // row matches or mapping fails.
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_event_category_activity_by_guid, guid));
        EventCategoryActivity e=null;
        try {
            if (c.moveToFirst()) {
                e = getEventCategoryActivityFromCursor(c);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            e=null;
        } finally {
            DbHelper.closeCursor(c);
        }
            return e;




    }

    /**
     * Returns null both when the category has no GPS activity and on failure. EventActivityDAO
     * takes null as its cue to fall back to the GPS activity definition, so the two cases look the
     * same there.
     */
    public EventCategoryActivity getGPSEventCategoryActivityForEventCategory(String eventCategoryGuid) throws ParseException {
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_gps_event_category_activity_for_event_category, eventCategoryGuid));
        EventCategoryActivity event_category_activity = null;
        try {
            if (c.moveToFirst()) {
                event_category_activity = getEventCategoryActivityFromCursor(c);
            }
        } catch (Exception e) {
            event_category_activity = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return event_category_activity;
    }


    @Override
    protected ContentValues getObjectContentValues(EventCategoryActivity object) {
        ContentValues cv = new ContentValues();
        // Common fields go in first; keep this list in step with
        // getEventCategoryActivityFromCursor, which reads the same columns back.
        super.putContentValuesCommonFields(cv, object);
        cv.put(ACTIVITY_DEFINITION_GUID,object.getActivityDefinitionGuid());
        cv.put(DEPENDENT_ON_GUID,object.getDependentOnGuid());
        cv.put(DESCRIPTION, object.getDescription());
        cv.put(EVENT_CATEGORY_GUID, object.getEventCategoryGuid());
        cv.put(EVENT_CATEGORY_VARIANT_GUID, object.getEventCategoryVariantGuid());
        cv.put(FIRST_CATEGORY_STANDARD_HEADER_VALUE_GUID, object.getFirstCategoryStandardHeaderValueGuid());
        cv.put(IS_HARD_DEPENDENCY_REQUIMENT_ENABLED, object.isHardDependencyRequirementEnabled());
        cv.put(IS_OBLIGATORY, object.isObligatory());
        cv.put(SEQUENCE, object.getSequence());
        cv.put(SHORTCUT, object.getShortcut());
        cv.put(QUESTIONAIRE_GUID, object.getQuestionaireGuid());
        cv.put(TRAINING_DEFINITION_GUID, object.getTrainingDefinitionGuid());

        return cv;
    }

    /**
     * Reads by column name, so the selecting SQL must return these names; a ParseException reaches
     * the calling reader, which turns it into a null result.
     */
    private EventCategoryActivity getEventCategoryActivityFromCursor(Cursor cursor) throws ParseException {
        EventCategoryActivity object = new EventCategoryActivity();
        super.fillFromCursorCommonObject(object, cursor);
        object.setActivityDefinitionGuid(DbHelper.getString(cursor,ACTIVITY_DEFINITION_GUID));
        object.setDependentOnGuid(DbHelper.getString(cursor,DEPENDENT_ON_GUID));
        object.setDescription(DbHelper.getString(cursor,DESCRIPTION));
        object.setEventCategoryGuid(DbHelper.getString(cursor,EVENT_CATEGORY_GUID));
        object.setEventCategoryVariantGuid(DbHelper.getString(cursor,EVENT_CATEGORY_VARIANT_GUID));
        object.setFirstCategoryStandardHeaderValueGuid(DbHelper.getString(cursor,FIRST_CATEGORY_STANDARD_HEADER_VALUE_GUID));
        object.setHardDependencyRequirementEnabled(DbHelper.getBoolean(cursor,IS_HARD_DEPENDENCY_REQUIMENT_ENABLED));
        object.setObligatory(DbHelper.getBoolean(cursor,IS_OBLIGATORY));
        object.setSequence(DbHelper.getInt(cursor,SEQUENCE));
        object.setShortcut(DbHelper.getString(cursor,SHORTCUT));
        object.setQuestionaireGuid(DbHelper.getString(cursor,QUESTIONAIRE_GUID));
        object.setTrainingDefinitionGuid(DbHelper.getString(cursor,TRAINING_DEFINITION_GUID));
        return object;
    }

    public long updateSyncObject(SQLiteDatabase db, EventCategoryActivity object) {
        // Updates by guid without setting any time or user, unlike
        // EventActivityDAO.updateSyncObject; returns the number of rows changed.
        long number_of_updated_rows = db.update(TABLE_NAME,getObjectContentValues(object),
                "guid = ?", new String[]{String.valueOf(object.getGuid())});
        return number_of_updated_rows;
    }

    @Override
    public long insertObject(EventCategoryActivity object) {
        // Inserts the object as given: no guid, creator or updater is set here.
        return insertSyncObject(getWritableDatabase(), object);
    }
    @Override
    public long insertSyncObject(SQLiteDatabase db, EventCategoryActivity object) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return db.insert(TABLE_NAME, null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(EventCategoryActivity object) {
        // True when at least one row with the object's guid changed; no local-update flag is set
        // on this path.
        return updateSyncObject(getWritableDatabase(), object) > 0;
    }

    @Override
    public boolean deleteObject(EventCategoryActivity object) {
        // Delegates to BaseDAO's deleteSyncObject on the writable database.
        return deleteSyncObject(getWritableDatabase(), object);
    }


}
