/*
 * Reads and writes event activity rows in the NVCEventActivity table, building on BaseDAO for SQL
 * lookup, cursors and the fields common to all models. Read queries come from string resources and
 * run through openRawQueryCursor. Each row becomes an EventActivity through
 * getEventActivityFromCursor, and a mapping failure returns null instead of a partial result. The
 * GPS create and update methods fill an activity from the event category's GPS category activity,
 * or from the GPS activity definition when the category has none, and set the status found under
 * the codes activitystatus and unrealized. Writes go through getObjectContentValues. The non-sync
 * insert and update stamp the current user, and update also stamps the time and the local-update
 * flag, before delegating to their sync variants.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ActivityDefinition;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconcommon.model.EventActivity;
import pl.selvalor.ksnaviconcommon.model.EventCategoryActivity;

public class EventActivityDAO extends BaseDAO<EventActivity> {

    /**
     * Passed to BaseDAO in the constructor and used directly by the insert and update calls below.
     */
    public static final String TABLE_NAME = "NVCEventActivity";

    /**
     * Column names: getObjectContentValues writes under these keys and getEventActivityFromCursor
     * reads by them, so the SQL resources must select columns with exactly these names.
     */
    public static final String ACTIVITY_DEFINITION_GUID = "activityDefinitionGuid";
    public static final String DESCRIPTION = "description";
    public static final String EVENT_CATEGORY_ACTIVITY_GUID = "eventCategoryActivityGuid";
    public static final String EVENT_GUID = "eventGuid";
    public static final String IS_OBLIGATORY = "isObligatory";
    public static final String OUT_OF_ORDER_REALIZATION_COMMENT = "outOfOrderRealizationComment";
    public static final String OVERALL_TIME = "overallTime";
    public static final String QUESTIONARE_GUID = "questionareGuid";
    public static final String SHORTCUT = "shortcut";
    public static final String STATUS_GUID = "statusGuid";
    public static final String TRAINING_DEFINITION_GUID= "trainingDefinitionGuid";

    public EventActivityDAO() {
        super(TABLE_NAME);
    }

    @Override
    public ArrayList<EventActivity> getModifiedObjectList() {
        // Any exception while mapping rows throws away the rows read so far and makes the method
        // return null, so callers must tell null (failure) apart from an empty list (query
        // returned no rows).
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_event_activity__modified_objects));
        ArrayList<EventActivity> objectList = new ArrayList<EventActivity>();
        try {
            while (c.moveToNext()) {
                objectList.add(getEventActivityFromCursor(c));
            }
        } catch (Exception e) {
            objectList = null;
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the normal path and the failure path.
            DbHelper.closeCursor(c);
        }
        return objectList;
    }

    public ArrayList<EventActivity> getEventActivityForEvent(String eventGuid) {
        // The event guid is handed to getSQL as the argument of the resource query; the
        // null-on-failure and empty-on-no-rows rules are the same as in getModifiedObjectList.
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_event_activities,eventGuid));
        ArrayList<EventActivity> objectList = new ArrayList<EventActivity>();
        try {
            while (c.moveToNext()) {
                objectList.add(getEventActivityFromCursor(c));
            }
        } catch (Exception e) {
            objectList = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return objectList;
    }

    public EventActivity getEventActivityForOrder(String orderGuid) {
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_event_activities_for_order,orderGuid));
        EventActivity event_activity = null;
        try {
            // Only the first row is mapped, so if several activities match the order the rest are
            // ignored; with no rows the result stays null.
            if (c.moveToFirst()) {
                event_activity = getEventActivityFromCursor(c);
            }
        } catch (Exception e) {
            event_activity = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return event_activity;
    }

    public ArrayList<EventActivity> getUnrealizedObligatoryEventActivityForEvent(String eventGuid) {
        // Which activities count as unrealized and obligatory is decided entirely by the SQL
        // resource; this method only maps the rows it returns.
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_unrealized_obligatory_event_activities, eventGuid));
        ArrayList<EventActivity> objectList = new ArrayList<EventActivity>();
        try {
            while (c.moveToNext()) {
                objectList.add(getEventActivityFromCursor(c));
            }
        } catch (Exception e) {
            objectList = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return objectList;
    }

    public EventActivity getGPSEventActivityForEvent(String eventGuid) {
        // The query text goes through replaceColumnList with the NVCDictionaryData table, the
        // EventType and type_ names and DictionaryDataDAO's base columns before it runs; only the
        // first row is mapped, and null means no row or a failure.
        Cursor c = openRawQueryCursor(replaceColumnList(getSQL(R.string.sql_dao_GPS_event_activity,eventGuid), "NVCDictionaryData", "EventType", "type_", DictionaryDataDAO.getDictionaryDataBaseColumns()));
        EventActivity event_activity = null;
        try {
            if (c.moveToFirst()) {
                event_activity = getEventActivityFromCursor(c);
            }
        } catch (Exception e) {
            event_activity = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return event_activity;
    }

    public void createGPSEventActivityForEvent(Event event) {
        EventCategoryActivityDAO eventCategoryActivityDao = new EventCategoryActivityDAO();
        EventCategoryDAO eventCategoryDao = new EventCategoryDAO();
        eventCategoryDao.getEventCategoryByGuid(event.getGuid());
        EventActivityDAO eventActivityDao = new EventActivityDAO();
        DictionaryDataDAO dictionaryDao = new DictionaryDataDAO();
        // Every GPS activity created here starts with the status found under the codes
        // activitystatus and unrealized.
        DictionaryData status_unrealized = dictionaryDao.getDictionaryDataByEntryCode("activitystatus", "unrealized");
        ActivityDefinition ad;
        try {
            EventActivity event_activity = new EventActivity();
            // A fresh guid is assigned here because insertObject only stamps the creator and
            // updater fields.
            event_activity.setNewGuid();

            // Keyed by the event's category guid. A non-null result supplies all fields, including
            // active and obligatory, and its guid links the new row to it; null selects the
            // fallback branch.
            EventCategoryActivity eventCategoryActivity = eventCategoryActivityDao.getGPSEventCategoryActivityForEventCategory(event.getEventCategoryGuid());
            if (eventCategoryActivity != null) {
                event_activity.setActivityDefinitionGuid(eventCategoryActivity.getActivityDefinitionGuid());
                event_activity.setDescription(eventCategoryActivity.getDescription());
                event_activity.setEventCategoryActivityGuid(eventCategoryActivity.getGuid());
                event_activity.setEventGuid(event.getGuid());
                event_activity.setActive(eventCategoryActivity.isActive());
                event_activity.setObligatory(eventCategoryActivity.isObligatory());
                event_activity.setStatusGuid(status_unrealized.getGuid());
                event_activity.setShortcut(eventCategoryActivity.getShortcut());
                event_activity.setTrainingDefinitionGuid(eventCategoryActivity.getTrainingDefinitionGuid());
                event_activity.setQuestionareGuid(eventCategoryActivity.getQuestionaireGuid());
            } else {
                // Fallback when the category has no GPS activity: the GPS activity definition
                // supplies the fields, the activity is forced active and not obligatory, and no
                // category activity guid is set.
                ActivityDefinitionDAO activityDefinitionDao = new ActivityDefinitionDAO();
                ad = activityDefinitionDao.getGPSActivityDefinition();
                event_activity.setActivityDefinitionGuid(ad.getGuid());
                event_activity.setDescription(ad.getDescription());
                event_activity.setEventGuid(event.getGuid());
                event_activity.setActive(true);
                event_activity.setObligatory(false);
                event_activity.setStatusGuid(status_unrealized.getGuid());
                event_activity.setShortcut(ad.getShortcut());
                event_activity.setTrainingDefinitionGuid(ad.getTrainingDefinitionGuid());
                event_activity.setQuestionareGuid(ad.getQuestionnaireGuid());
            }

            // Goes through insertObject, which stamps the current user as creator and updater. Any
            // exception inside this try is printed and swallowed, so callers get no signal when
            // nothing was inserted.
            eventActivityDao.insertObject(event_activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateGPSEventActivityForEvent(Event event) {
        EventCategoryActivityDAO eventCategoryActivityDao = new EventCategoryActivityDAO();
        EventCategoryDAO eventCategoryDao = new EventCategoryDAO();
        eventCategoryDao.getEventCategoryByGuid(event.getGuid());
        EventActivityDAO eventActivityDao = new EventActivityDAO();
        // The stored GPS activity is fetched first and then overwritten field by field; its guid
        // and eventGuid are kept, so updateObject targets the same row.
        EventActivity event_activity = eventActivityDao.getGPSEventActivityForEvent(event.getGuid());
        DictionaryDataDAO dictionaryDao = new DictionaryDataDAO();
        DictionaryData status_unrealized = dictionaryDao.getDictionaryDataByEntryCode("activitystatus", "unrealized");
        try {
            // Same source choice as in createGPSEventActivityForEvent; the status is reset to
            // unrealized on every call.
            EventCategoryActivity eventCategoryActivity = eventCategoryActivityDao.getGPSEventCategoryActivityForEventCategory(event.getEventCategoryGuid());
            if (eventCategoryActivity != null) {
                event_activity.setActivityDefinitionGuid(eventCategoryActivity.getActivityDefinitionGuid());
                event_activity.setDescription(eventCategoryActivity.getDescription());
                event_activity.setEventCategoryActivityGuid(eventCategoryActivity.getGuid());
                event_activity.setActive(eventCategoryActivity.isActive());
                event_activity.setObligatory(eventCategoryActivity.isObligatory());
                event_activity.setStatusGuid(status_unrealized.getGuid());
                event_activity.setShortcut(eventCategoryActivity.getShortcut());
                event_activity.setTrainingDefinitionGuid(eventCategoryActivity.getTrainingDefinitionGuid());
                event_activity.setQuestionareGuid(eventCategoryActivity.getQuestionaireGuid());
            } else {
                // The fallback branch does not touch eventCategoryActivityGuid, so a value from an
                // earlier category activity stays on the row.
                ActivityDefinitionDAO activityDefinitionDao = new ActivityDefinitionDAO();
                ActivityDefinition ad = activityDefinitionDao.getGPSActivityDefinition();
                event_activity.setActivityDefinitionGuid(ad.getGuid());
                event_activity.setDescription(ad.getDescription());
                event_activity.setActive(true);
                event_activity.setObligatory(false);
                event_activity.setStatusGuid(status_unrealized.getGuid());
                event_activity.setShortcut(ad.getShortcut());
                event_activity.setTrainingDefinitionGuid(ad.getTrainingDefinitionGuid());
                event_activity.setQuestionareGuid(ad.getQuestionnaireGuid());
            }
            // updateObject stamps the time and user, sets the local-update flag and writes by
            // guid; failures are printed and swallowed.
            eventActivityDao.updateObject(event_activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each category activity that has no category variant onto a new EventActivity with
     * "unrealized" status. The query is keyed by the event's category guid, not by eventGuid.
     * Exceptions are printed and swallowed.
     */
    public void createEventActivitiesForEvent(String eventGuid) {
        EventDAO eventDao = new EventDAO();
        Event event = eventDao.getFullEventByGuid(eventGuid);
        try {
            EventCategoryActivityDAO eventCategoryActivityDao = new EventCategoryActivityDAO();
            ArrayList<EventCategoryActivity> eca = eventCategoryActivityDao.getEventCategoryActivitiesWithoutEventCategoryVariantForEvent(event.getEventCategoryGuid());
            ArrayList<EventCategoryActivity> eventCategoryActivitiesForEvent = new ArrayList<>();
            for (EventCategoryActivity e : eca) {
                EventActivity event_activity = new EventActivity();
                event_activity.setActivityDefinitionGuid(e.getActivityDefinitionGuid());
                event_activity.setEventCategoryActivityGuid(e.getGuid());
                event_activity.setEventGuid(event.getGuid());
                event_activity.setDescription(e.getDescription());
                event_activity.setObligatory(e.isObligatory());
                DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
                // The status lookup runs once per category activity, each time through a new
                // DictionaryDataDAO.
                DictionaryData status_unrealized = dictionaryDataDAO.getDictionaryDataByEntryCode("activitystatus", "unrealized");
                event_activity.setStatusGuid(status_unrealized.getGuid());
                event_activity.setShortcut(e.getShortcut());
                event_activity.setTrainingDefinitionGuid(e.getTrainingDefinitionGuid());
                event_activity.setQuestionareGuid(e.getQuestionaireGuid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeEventActivitiesForEvent(String eventGuid) {
        // Loads the rows through a new DAO instance, then deletes them one at a time through
        // deleteObject, so an event with 5 activities costs one query plus 5 deletes.
        ArrayList<EventActivity> eventActivities = new EventActivityDAO().getEventActivityForEvent(eventGuid);
        for (EventActivity a : eventActivities)
            deleteObject(a);
    }

    @Override
    protected ContentValues getObjectContentValues(EventActivity object) {
        // BaseDAO's common fields go in first; every column constant then gets a value, and adding
        // a column also needs a matching read in getEventActivityFromCursor.
        ContentValues cv = new ContentValues();
        super.putContentValuesCommonFields(cv, object);
        cv.put(ACTIVITY_DEFINITION_GUID, object.getActivityDefinitionGuid());
        cv.put(DESCRIPTION, object.getDescription());
        cv.put(EVENT_CATEGORY_ACTIVITY_GUID, object.getEventCategoryActivityGuid());
        cv.put(EVENT_GUID, object.getEventGuid());
        cv.put(IS_OBLIGATORY, object.isObligatory());
        cv.put(OUT_OF_ORDER_REALIZATION_COMMENT, object.getOutOfOrderRealizationComment());
        cv.put(OVERALL_TIME, object.getOverallTime());
        cv.put(QUESTIONARE_GUID, object.getQuestionareGuid());
        cv.put(SHORTCUT, object.getShortcut());
        cv.put(STATUS_GUID, object.getStatusGuid());
        cv.put(TRAINING_DEFINITION_GUID, object.getTrainingDefinitionGuid());
        return cv;
    }

    /**
     * Reads each field by column name, so it works for any query that selects these columns, in
     * any order. Each reader in this class catches the declared ParseException and returns null.
     */
    private EventActivity getEventActivityFromCursor(Cursor cursor) throws ParseException {
        EventActivity object = new EventActivity();
        super.fillFromCursorCommonObject(object, cursor);
        object.setActivityDefinitionGuid(DbHelper.getString(cursor, ACTIVITY_DEFINITION_GUID));
        object.setDescription(DbHelper.getString(cursor, DESCRIPTION));
        object.setEventCategoryActivityGuid(DbHelper.getString(cursor, EVENT_CATEGORY_ACTIVITY_GUID));
        object.setEventGuid(DbHelper.getString(cursor, EVENT_GUID));
        object.setObligatory(DbHelper.getBoolean(cursor, IS_OBLIGATORY));
        object.setOutOfOrderRealizationComment(DbHelper.getString(cursor, OUT_OF_ORDER_REALIZATION_COMMENT));
        object.setOverallTime(DbHelper.getInt(cursor, OVERALL_TIME));
        object.setQuestionareGuid(DbHelper.getString(cursor, QUESTIONARE_GUID));
        object.setShortcut(DbHelper.getString(cursor, SHORTCUT));
        object.setStatusGuid(DbHelper.getString(cursor, STATUS_GUID));
        object.setTrainingDefinitionGuid(DbHelper.getString(cursor, TRAINING_DEFINITION_GUID));
        return object;
    }

    public long updateSyncObject(SQLiteDatabase db, EventActivity object) {
        // The sync update stamps the time and user but leaves the local-update flag unchanged;
        // only updateObject sets it.
        object.setUpdatedAt(new Date());
        object.setUpdatedByGuid(getCurrentUserGuid());
        // Matches on guid and returns the number of rows changed, which is 0 when no row has that
        // guid.
        long number_of_updated_rows = db.update(TABLE_NAME, getObjectContentValues(object),
                "guid = ?", new String[]{String.valueOf(object.getGuid())});
        return number_of_updated_rows;
    }

    @Override
    public long insertObject(EventActivity object) {
        // The creator comes from NaviconApplication's current user id, while updates use BaseDAO's
        // getCurrentUserGuid; the updater starts out equal to the creator.
        object.setCreatedByGuid(NaviconApplication.getInstance().getCurrentUserId());
        object.setUpdatedByGuid(object.getCreatedByGuid());
        // insertSyncObject sets the same two fields again, so both insert paths stamp the same
        // values.
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, EventActivity object) {
        object.setCreatedByGuid(NaviconApplication.getInstance().getCurrentUserId());
        object.setUpdatedByGuid(object.getCreatedByGuid());
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert(TABLE_NAME, null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(EventActivity object) {
        object.setUpdatedAt(new Date());
        object.setUpdatedByGuid(getCurrentUserGuid());
        // The local-update flag is set only on this path, so the row is marked as changed on the
        // device rather than by a sync write.
        object.setLocalUpdate(true);
        // True only when at least one row with the object's guid was updated.
        return updateSyncObject(getWritableDatabase(), object) > 0;
    }

    @Override
    public boolean deleteObject(EventActivity object) {
        // Delegates to BaseDAO's deleteSyncObject on the writable database.
        return deleteSyncObject(getWritableDatabase(), object);
    }

}
