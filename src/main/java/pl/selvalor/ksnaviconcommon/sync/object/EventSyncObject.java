/*
 * Synchronizes Event records between the server's JSON and the local SQLite store through
 * EventDAO. On download, saveDownloadedChanges turns one JSON record into an Event, keeping the
 * stored copy when it has unsent local edits, and then deletes, updates or inserts it. On upload,
 * getChanges writes every event that EventDAO reports as modified into a JSON object keyed by the
 * same constants used for reading. updateSynchronizedObjects then clears the localUpdate flag on
 * every row where it is 1 and stamps synchronizedAt with the current time.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.EventDAO;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class EventSyncObject extends SyncObject<Event>
{
    /**
     * Each constant is a JSON key. It is used both when reading a download and when writing an
     * upload, so renaming one changes both directions at once.
     */
    public static final String ADDRESS_GUID = "AddressGuid";
    public static final String ALLOWANCE_FOR_ADDING_ACTIVITIES = "AllowanceForAddingActivities";
    public static final String ATTENDANT_POSITION_TYPE_GUID = "AttendantPositionTypeGuid";
    public static final String COMMENT = "Comment";
    public static final String CUSTOMER_CATEGORY_GUID = "CustomerCategoryGuid";
    public static final String CUSTOMER_GUID = "CustomerGuid";
    public static final String DATE_TIME_FROM = "DateTimeFrom";
    public static final String DATE_TIME_TO = "DateTimeTo";
    public static final String EVALUATION_OF_VISIT = "EvaluationOfVisit";
    public static final String EVENT_CATEGORY_GUID = "EventCategoryGuid";
    public static final String EVENT_CATEGORY_VARIANT_GUID = "EventCategoryVariantGuid";
    public static final String EVENT_SUBCATEGORY_GUID = "EventSubcategoryGuid";
    public static final String GPS_ACCURACY = "GpsAccuracy";
    public static final String IS_COMPLETED = "IsCompleted";
    public static final String IS_NOTIFICATION_ENABLED = "IsNotificationEnabled";
    public static final String IS_PERIODIC = "IsPeriodic";
    public static final String IS_PRIVATE = "IsPrivate";
    public static final String IS_TIME_SET = "IsTimeSet";
    public static final String IS_VISIT_WITH_ATTENDANT = "IsVisitWithAttendant";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String NOTIFICATION_DATE_TIME = "NotificationDateTime";
    public static final String NOTIFICATION_FREQUENCY_GUID = "NotificationFrequencyGuid";
    public static final String OVERALL_TIME = "OverallTime";
    public static final String PERSON_GUID = "PersonGuid";
    public static final String POSITION_GUID = "PositionGuid";
    public static final String REALIZATION_DATE_TIME_FROM = "RealizationDateTimeFrom";
    public static final String REALIZATION_DATE_TIME_TO = "RealizationDateTimeTo";
    public static final String REALIZATION_GUID = "RealizationGuid";
    public static final String STATUS_GUID = "StatusGuid";
    public static final String SUBJECT = "Subject";

    /**
     * Applies one downloaded event record. If the stored copy has unsent local edits, its
     * downloaded fields are not copied. The stored copy is saved below, with only the status and
     * sort date taken from the download. A JSONException stops the filling early, and the delete or save
     * step is then skipped.
     */
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject)
    {
        // Starts empty and is filled from the JSON. It is swapped for the stored event when that
        // copy has local edits.
        Event event = new Event();

        try
        {
            // The dates are parsed before the branch below because dateTimeFrom and
            // realizationDateTimeFrom are also needed for the sort date in both branches.
            Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
            Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));
            // The date keys here are written as literals, not through DATE_TIME_FROM and the
            // related constants, so renaming those constants alone would not change what is read.
            Date dateTimeFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "DateTimeFrom"));
            Date dateTimeTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "DateTimeTo"));
            Date realizationDateTimeFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "RealizationDateTimeFrom"));
            Date realizationDateTimeTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "RealizationDateTimeTo"));

            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            // The two statuses are looked up only so their positions can be compared further down.
            DictionaryData newerStatus = dictionaryDataDAO.getDictionaryDataByGuid(JsonHelper.getString(jsonObject, "StatusGuid"));
            Event oldEvent = new EventDAO().getFullEventByGuid(JsonHelper.getString(jsonObject, "Guid"));
            // When no stored event exists, the lookup is given a null GUID, and olderStatus is
            // treated as missing in the status comparison.
            DictionaryData olderStatus = dictionaryDataDAO.getDictionaryDataByGuid(oldEvent != null ? oldEvent.getStatusGuid() : null);

            // For a new event, or a stored one without unsent edits, every field is taken from the
            // download.
            if (oldEvent == null || !oldEvent.isLocalUpdate())
            {
                event.setCreatedByGuid(JsonHelper.getString(jsonObject, "CreatedByGuid"));
                event.setAddressGuid(JsonHelper.getString(jsonObject, ADDRESS_GUID));
                event.setAllowanceForAddingActivities(JsonHelper.getString(jsonObject, ALLOWANCE_FOR_ADDING_ACTIVITIES));
                event.setAttendantPositionTypeGuid(JsonHelper.getString(jsonObject, ATTENDANT_POSITION_TYPE_GUID));
                event.setCustomerCategoryGuid(JsonHelper.getString(jsonObject, CUSTOMER_CATEGORY_GUID));
                event.setCustomerGuid(JsonHelper.getString(jsonObject, CUSTOMER_GUID));
                event.setComment(JsonHelper.getString(jsonObject, COMMENT));
                event.setDateTimeFrom(dateTimeFrom);
                event.setDateTimeTo(dateTimeTo);
                event.setEvaluationOfVisit(JsonHelper.getInt(jsonObject, EVALUATION_OF_VISIT));
                event.setEventCategoryGuid(JsonHelper.getString(jsonObject, EVENT_CATEGORY_GUID));
                event.setEventCategoryVariantGuid(JsonHelper.getString(jsonObject, EVENT_CATEGORY_VARIANT_GUID));
                event.setEventSubcategoryGuid(JsonHelper.getString(jsonObject, EVENT_SUBCATEGORY_GUID));
                event.setGpsAccuracy(JsonHelper.getDouble(jsonObject, GPS_ACCURACY));
                event.setNotificationFrequencyGuid(JsonHelper.getString(jsonObject, NOTIFICATION_FREQUENCY_GUID));
                event.setCompleted(JsonHelper.getBoolean(jsonObject, IS_COMPLETED));
                event.setNotificationEnabled(JsonHelper.getBoolean(jsonObject, IS_NOTIFICATION_ENABLED));
                event.setPeriodic(JsonHelper.getBoolean(jsonObject, IS_PERIODIC));
                event.setPrivate(JsonHelper.getBoolean(jsonObject, IS_PRIVATE));
                event.setTimeSet(JsonHelper.getBoolean(jsonObject, IS_TIME_SET));
                event.setVisitWithAttendant(JsonHelper.getBoolean(jsonObject, IS_VISIT_WITH_ATTENDANT));
                event.setLatitude(JsonHelper.getLong(jsonObject, LATITUDE));
                event.setLongitude(JsonHelper.getLong(jsonObject, LONGITUDE));
                event.setNotificationDateTime(JsonHelper.getString(jsonObject, NOTIFICATION_DATE_TIME));
                event.setOverallTime(JsonHelper.getInt(jsonObject, OVERALL_TIME));
                event.setPersonGuid(JsonHelper.getString(jsonObject, PERSON_GUID));
                event.setPositionGuid(JsonHelper.getString(jsonObject, POSITION_GUID));
                event.setRealizationDateTimeFrom(realizationDateTimeFrom);
                event.setRealizationDateTimeTo(realizationDateTimeTo);
                event.setRealizationGuid(JsonHelper.getString(jsonObject, REALIZATION_GUID));
                event.setSubject(JsonHelper.getString(jsonObject, SUBJECT));
                event.setUpdatedByGuid(JsonHelper.getString(jsonObject, "UpdatedByGuid"));
                // optBoolean yields false when IsActive is absent, unlike the JsonHelper reads
                // used for the other fields.
                event.setActive(jsonObject.optBoolean("IsActive"));
                event.setGuid(JsonHelper.getString(jsonObject, "Guid"));
                event.setCreatedAt(createdAt);
                event.setUpdatedAt(updatedAt);
            } else
            {
                // The stored copy is kept with its local edits, but it still receives the status
                // and sort date set below.
                event = oldEvent;
            }

            // Take the downloaded status only if it is further along than the stored one
            if (newerStatus != null && (olderStatus == null || newerStatus.getPosition() > olderStatus.getPosition()))
            {
                // Example: a stored status at position 2 is replaced by a downloaded status at
                // position 3, but not by one at position 1. If the downloaded GUID has no
                // dictionary entry, the status is left as the branch above left it.
                event.setStatusGuid(JsonHelper.getString(jsonObject, STATUS_GUID));
            }

            // The sort date prefers the realization start. If RealizationDateTimeFrom is missing,
            // the planned DateTimeFrom is used instead.
            if (realizationDateTimeFrom != null)
            {
                event.setSortDate(realizationDateTimeFrom);
            } else
            {
                event.setSortDate(dateTimeFrom);
            }

            // getString throws a JSONException when errorCode is absent. That exception is caught
            // below, and the record is not saved.
            JSONObject syncError = jsonObject.optJSONObject("__syncError");

            if(syncError != null) {
                String errorCode = syncError.getString("errorCode");

                // Only these two error codes set the local-update flag on the event being saved.
                // Any other code leaves the flag as the branch above left it.
                if(errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN"))
                {
                    event.setLocalUpdate(true);
                }
            }
        } catch (JSONException e)
        {
            // On any JSON error nothing is written. The record is skipped, and only the stack
            // trace records it.
            e.printStackTrace();
            return;
        }

        EventDAO eventDAO = new EventDAO();

        // Deletion is decided from the raw JSON.
        // Otherwise the event is updated first, and an update count of 0 means no row matched, so
        // it is inserted.
        if (isDeleted(jsonObject))
        {
            eventDAO.deleteSyncObject(db, event);
        } else
        {
            // For events the DAO returns a row count rather than a boolean, so 0 is what sends the
            // event to insert.
            if (eventDAO.updateSyncObject(db, event) == 0)
            {
                eventDAO.insertSyncObject(db, event);
            }
        }
    }

    /**
     * Serializes the locally modified events for upload. A null list from the DAO becomes an empty
     * array, so callers never receive null here.
     */
    public JSONArray getChanges() throws JSONException
    {
        JSONArray eventJsonArray = new JSONArray();
        EventDAO eventDAO = new EventDAO();
        ArrayList<Event> events = eventDAO.getModifiedObjectList();

        if (events == null)
        {
            return new JSONArray();
        }

        for (Event event : events)
        {
            // Each object starts from getPreparedJsonObject with the entity name
            // "DefaultScope.Event". The event fields are then added to it under the shared key
            // constants.
            JSONObject eventJson = getPreparedJsonObject("DefaultScope.Event", event);
            eventJson.put(ADDRESS_GUID, event.getAddressGuid());
            eventJson.put(ALLOWANCE_FOR_ADDING_ACTIVITIES, event.getAllowanceForAddingActivities());
            eventJson.put(ATTENDANT_POSITION_TYPE_GUID, event.getAttendantPositionTypeGuid());
            eventJson.put(CUSTOMER_CATEGORY_GUID, event.getCustomerCategoryGuid());
            eventJson.put(CUSTOMER_GUID, event.getCustomerGuid());
            eventJson.put(COMMENT, event.getComment());

            // Outgoing dates are formatted with DateTimeHelper, while downloaded dates are parsed
            // with NaviconWebserviceHelper.
            eventJson.put(DATE_TIME_FROM, DateTimeHelper.parseDateTimeToString(event.getDateTimeFrom()));
            eventJson.put(DATE_TIME_TO, DateTimeHelper.parseDateTimeToString(event.getDateTimeTo()));

            eventJson.put(EVALUATION_OF_VISIT, event.getEvaluationOfVisit());
            eventJson.put(EVENT_CATEGORY_GUID, event.getEventCategoryGuid());
            eventJson.put(EVENT_CATEGORY_VARIANT_GUID, event.getEventCategoryVariantGuid());
            eventJson.put(EVENT_SUBCATEGORY_GUID, event.getEventSubcategoryGuid());
            eventJson.put(GPS_ACCURACY, event.getGpsAccuracy());
            eventJson.put(NOTIFICATION_FREQUENCY_GUID, event.getNotificationFrequencyGuid());
            eventJson.put(IS_COMPLETED, event.isCompleted());
            eventJson.put(IS_NOTIFICATION_ENABLED, event.isNotificationEnabled());
            eventJson.put(IS_PERIODIC, event.isPeriodic());
            eventJson.put(IS_PRIVATE, event.isPrivate());
            eventJson.put(IS_TIME_SET, event.isTimeSet());
            eventJson.put(IS_VISIT_WITH_ATTENDANT, event.isVisitWithAttendant());
            eventJson.put(LATITUDE, event.getLatitude());
            eventJson.put(LONGITUDE, event.getLongitude());
            eventJson.put(NOTIFICATION_DATE_TIME, event.getNotificationDateTime());
            eventJson.put(OVERALL_TIME, event.getOverallTime());
            eventJson.put(PERSON_GUID, event.getPersonGuid());
            eventJson.put(POSITION_GUID, event.getPositionGuid());

            eventJson.put(REALIZATION_DATE_TIME_FROM, DateTimeHelper.parseDateTimeToString(event.getRealizationDateTimeFrom()));
            eventJson.put(REALIZATION_DATE_TIME_TO, DateTimeHelper.parseDateTimeToString(event.getRealizationDateTimeTo()));

            eventJson.put(REALIZATION_GUID, event.getRealizationGuid());
            eventJson.put(STATUS_GUID, event.getStatusGuid());
            eventJson.put(SUBJECT, event.getSubject());

            eventJsonArray.put(eventJson);
        }

        return eventJsonArray;
    }

    /**
     * Marks all locally updated event rows as synchronized in one update. The rows are selected by
     * the condition localUpdate = 1 and are given localUpdate 0 plus the current time.
     */
    public void updateSynchronizedObjects(SQLiteDatabase db)
    {
        ContentValues values = new ContentValues();
        values.put("localUpdate", 0);
        // The timestamp is stored as a string formatted by the same helper used for uploaded
        // dates.
        values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));
        EventDAO eventDAO = new EventDAO();
        eventDAO.updateSyncObjects(db, values, "localUpdate = 1");
    }
}
