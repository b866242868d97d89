/*
 * Maps rows of the NVCEvent table to and from Event model objects and runs the event queries the
 * app needs. Writes go through getObjectContentValues and reads through getEventFromCursor. Most
 * list readers share one joined query from getEventsWithItemCursorList, whose Status dictionary
 * columns are given a stat_ prefix and read back by DictionaryDataDAO under that prefix. Each
 * reader closes its cursor in a finally block and turns any exception into null, or 0 for counts.
 * realizeEvent and createProspectAddress open a transaction on the writable database and pass that
 * one handle to every insert and update they make.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ActivityDefinition;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Event;
import pl.selvalor.ksnaviconcommon.model.EventActivity;
import pl.selvalor.ksnaviconcommon.model.EventCategory;
import pl.selvalor.ksnaviconcommon.model.EventCategoryActivity;
import pl.selvalor.ksnaviconcommon.model.Proposal;

/**
 * Obsluga akcji bazodanowych na obiektach klasy Event
 */
public class EventDAO extends BaseDAO<Event> {

    /**
     * Table name passed to the base DAO and used to qualify columns in the AQL conditions built
     * below, for example NVCEvent.customerGuid.
     */
    public static final String TABLE_NAME = "NVCEvent";

    /**
     * Each column name is both the ContentValues key when writing and the cursor column name when
     * reading. A rename must therefore match the table and the SQL resources the queries use.
     */
    public static final String ADDRESS_GUID = "addressGuid";
    public static final String IS_TIME_SET = "isTimeSet";
    public static final String ALLOWANCE_FOR_ADDING_ACTIVITIES = "allowanceForAddingActivities";
    public static final String ATTENDANT_POSITION_TYPE_GUID = "attendantPositionTypeGuid";
    public static final String CUSTOMER_CATEGORY_GUID = "customerCategoryGuid";
    public static final String CUSTOMER_GUID = "customerGuid";
    public static final String COMMENT = "comment";
    public static final String DATE_TIME_FROM = "dateTimeFrom";
    public static final String DATE_TIME_TO = "dateTimeTo";
    public static final String EVALUATION_OF_VISIT = "evaluationOfVisit";
    public static final String EVENT_CATEGORY_GUID = "eventCategoryGuid";
    public static final String EVENT_CATEGORY_VARIANT_GUID = "eventCategoryVariantGuid";
    public static final String EVENT_SUBCATEGORY_GUID = "eventSubcategoryGuid";
    public static final String GPS_ACCURACY = "gpsAccuracy";
    public static final String IS_COMPLETED = "isCompleted";
    public static final String IS_NOTIFICATION_ENABLED = "isNotificationEnabled";
    public static final String IS_PERIODIC = "isPeriodic";
    public static final String IS_PRIVATE = "isPrivate";
    public static final String IS_VISIT_WITH_ATTENDANT = "isVisitWithAttendant";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String NOTIFICATION_DATE_TIME = "notificationDateTime";
    public static final String NOTIFICATION_FREQUENCY_GUID = "notificationFrequencyGuid";
    public static final String OVERALL_TIME = "overallTime";
    public static final String PERSON_GUID = "personGuid";
    public static final String POSITION_GUID = "positionGuid";
    public static final String REALIZATION_DATE_TIME_FROM = "realizationDateTimeFrom";
    public static final String REALIZATION_DATE_TIME_TO = "realizationDateTimeTo";
    public static final String REALIZATION_GUID = "realizationGuid";
    public static final String STATUS_GUID = "statusGuid";
    public static final String SUBJECT = "subject";
    public static final String SORT_DATE = "sortDate";

    /**
     * Runs the query stored in the sql_dao_event_modified_objects string resource and maps every
     * row by its plain column names. It returns an empty list when there are no rows, and null if
     * any row fails to map, so partial results are dropped.
     */
    @Override
    public ArrayList<Event> getModifiedObjectList() {
        Cursor cur = openRawQueryCursor(getSQL(R.string.sql_dao_event_modified_objects));
        ArrayList<Event> result = new ArrayList<Event>();
        try {
            while (cur.moveToNext()) {
                result.add(getEventFromCursor(cur));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cur);
        }
        return result;
    }

    @Override
    protected ContentValues getObjectContentValues(Event object) {
        ContentValues values = new ContentValues();

        super.putContentValuesCommonFields(values, object);
        values.put(ADDRESS_GUID, object.getAddressGuid());
        values.put(ALLOWANCE_FOR_ADDING_ACTIVITIES, object.getAllowanceForAddingActivities());
        values.put(ATTENDANT_POSITION_TYPE_GUID, object.getAttendantPositionTypeGuid());
        values.put(CUSTOMER_CATEGORY_GUID, object.getCustomerCategoryGuid());
        values.put(CUSTOMER_GUID, object.getCustomerGuid());
        values.put(COMMENT, object.getComment());
        values.put(DATE_TIME_FROM, DateTimeHelper.parseDateTimeToString(object.getDateTimeFrom()));
        values.put(DATE_TIME_TO, DateTimeHelper.parseDateTimeToString(object.getDateTimeTo()));
        values.put(EVALUATION_OF_VISIT, object.getEvaluationOfVisit());
        values.put(EVENT_CATEGORY_GUID, object.getEventCategoryGuid());
        values.put(EVENT_CATEGORY_VARIANT_GUID, object.getEventCategoryVariantGuid());
        values.put(EVENT_SUBCATEGORY_GUID, object.getEventSubcategoryGuid());
        values.put(GPS_ACCURACY, object.getGpsAccuracy());
        values.put(NOTIFICATION_FREQUENCY_GUID, object.getNotificationFrequencyGuid());
        values.put(IS_COMPLETED, object.isCompleted());
        values.put(IS_NOTIFICATION_ENABLED, object.isNotificationEnabled());
        values.put(IS_PERIODIC, object.isPeriodic());
        values.put(IS_PRIVATE, object.isPrivate());
        values.put(IS_TIME_SET, object.isTimeSet());
        values.put(IS_VISIT_WITH_ATTENDANT, Boolean.valueOf(object.isVisitWithAttendant()));
        values.put(LATITUDE, object.getLatitude());
        values.put(LONGITUDE, object.getLongitude());
        values.put(OVERALL_TIME, object.getOverallTime());
        values.put(PERSON_GUID, object.getPersonGuid());
        values.put(POSITION_GUID, object.getPositionGuid());
        values.put(REALIZATION_DATE_TIME_FROM, DateTimeHelper.parseDateTimeToString(object.getRealizationDateTimeFrom()));
        values.put(REALIZATION_DATE_TIME_TO, DateTimeHelper.parseDateTimeToString(object.getRealizationDateTimeTo()));
        values.put(REALIZATION_GUID, object.getRealizationGuid());
        values.put(STATUS_GUID, object.getStatusGuid());
        values.put(SORT_DATE, DateTimeHelper.parseDateTimeToString(object.getSortDate()));
        values.put(SUBJECT, object.getSubject());

        return values;
    }

    /**
     * Shorthand for the prefixed reader for queries that select the event columns under their own
     * names.
     */
    private Event getEventFromCursor(Cursor cur) throws ParseException {
        return getEventFromCursor(cur, "");
    }

    /**
     * Builds an Event from the current cursor row, starting with the common base fields. The
     * prefix is prepended to the column names so the same mapping can read event columns that a
     * query has aliased. ParseException from the date columns propagates to the callers, which
     * catch it.
     */
    private Event getEventFromCursor(Cursor cur, String prefix) throws ParseException {
        Event event = new Event();
        super.fillFromCursorCommonObject(event, cur);

        event.setAddressGuid(DbHelper.getString(cur, prefix + ADDRESS_GUID));
        event.setAllowanceForAddingActivities(DbHelper.getString(cur, prefix + ALLOWANCE_FOR_ADDING_ACTIVITIES));
        event.setAttendantPositionTypeGuid(DbHelper.getString(cur, prefix + ATTENDANT_POSITION_TYPE_GUID));
        event.setCustomerCategoryGuid(DbHelper.getString(cur, prefix + CUSTOMER_CATEGORY_GUID));
        event.setCustomerGuid(DbHelper.getString(cur, prefix + CUSTOMER_GUID));
        event.setComment(DbHelper.getString(cur, prefix + COMMENT));
        event.setDateTimeFrom(DbHelper.getDatetime(cur, DATE_TIME_FROM));
        event.setDateTimeTo(DbHelper.getDatetime(cur, DATE_TIME_TO));
        event.setEvaluationOfVisit(DbHelper.getInt(cur, prefix + EVALUATION_OF_VISIT));
        event.setEventCategoryGuid(DbHelper.getString(cur, prefix + EVENT_CATEGORY_GUID));
        event.setEventCategoryVariantGuid(DbHelper.getString(cur, prefix + EVENT_CATEGORY_VARIANT_GUID));
        event.setEventSubcategoryGuid(DbHelper.getString(cur, prefix + EVENT_SUBCATEGORY_GUID));
        event.setGpsAccuracy(DbHelper.getDouble(cur, prefix + GPS_ACCURACY));
        event.setNotificationFrequencyGuid(DbHelper.getString(cur, prefix + NOTIFICATION_FREQUENCY_GUID));
        event.setCompleted(DbHelper.getBoolean(cur, prefix + IS_COMPLETED));
        event.setNotificationEnabled(DbHelper.getBoolean(cur, prefix + IS_NOTIFICATION_ENABLED));
        event.setPeriodic(DbHelper.getBoolean(cur, prefix + IS_PERIODIC));
        event.setPrivate(DbHelper.getBoolean(cur, prefix + IS_PRIVATE));
        event.setTimeSet(DbHelper.getBoolean(cur, prefix + IS_TIME_SET));
        event.setVisitWithAttendant(DbHelper.getBoolean(cur, prefix + IS_VISIT_WITH_ATTENDANT));
        event.setLatitude(DbHelper.getLong(cur, prefix + LATITUDE));
        event.setLongitude(DbHelper.getLong(cur, prefix + LONGITUDE));
        event.setNotificationDateTime(DbHelper.getString(cur, prefix + NOTIFICATION_DATE_TIME));
        event.setOverallTime(DbHelper.getInt(cur, prefix + OVERALL_TIME));
        event.setPersonGuid(DbHelper.getString(cur, prefix + PERSON_GUID));
        event.setPositionGuid(DbHelper.getString(cur, prefix + POSITION_GUID));
        event.setRealizationDateTimeFrom(DbHelper.getDatetime(cur, REALIZATION_DATE_TIME_FROM));
        event.setRealizationDateTimeTo(DbHelper.getDatetime(cur, REALIZATION_DATE_TIME_TO));
        event.setRealizationGuid(DbHelper.getString(cur, prefix + REALIZATION_GUID));
        event.setStatusGuid(DbHelper.getString(cur, prefix + STATUS_GUID));
        event.setSubject(DbHelper.getString(cur, prefix + SUBJECT));
        event.setSortDate(DbHelper.getDatetime(cur, SORT_DATE));
        // eventMembership is not one of the table columns above; the query has to supply it, and
        // it fills the event's eventProperty.
        event.setEventProperty(DbHelper.getInt(cur, "eventMembership"));
        return event;
    }


    /**
     * Funkcja pobiera liste zdarzen na podstawie kondycji AQL
     */
    public ArrayList<Event> getEventsWithItemList(String aqlFilter) {

        // Passes the caller's AQL condition unchanged to the shared joined query, which also
        // accepts null.
        Cursor cur = getEventsWithItemCursorList(aqlFilter);


        ArrayList<Event> result = null;
        // The list is created inside the try, so a failure on any row returns null rather than a
        // partial list; no matching rows gives an empty list.
        try {
            result = new ArrayList<Event>();
            Event event;
            while (cur.moveToNext()) {
                event = getEventFromCursor(cur);
                // The joined query exposes the status dictionary entry under stat_ column names,
                // matching the prefix given to replaceColumnList in getEventsWithItemCursorList;
                // the two must change together.
                event.setStatus(new DictionaryDataDAO().objectFromCursor(cur, "stat_"));
                // Only guid, name and nameExt are filled. The Customer is a light view built from
                // the joined client_ columns, not a full load.
                Customer customer = new Customer();
                customer.setGuid(DbHelper.getString(cur, "client_guid"));
                customer.setName(DbHelper.getString(cur, "client_name"));
                customer.setNameExt(DbHelper.getString(cur, "client_nameExt"));
                event.setClient(customer);

                // Unlike the other list readers, this one stores freezeEntry as the dictionary
                // entry rather than its abbreviation, and fills no proposal category.
                DictionaryData freeze = new DictionaryData();
                freeze.setDictionaryEntry(DbHelper.getString(cur, "freezeEntry"));
                customer.setFreezeCategory(freeze);

                // One Address instance is attached to both the customer and the event, so a later
                // change through either reference is seen through the other.
                Address address = new Address();
                address.setZipCode(DbHelper.getString(cur, "client_zipcode"));
                address.setBuildingNumber(DbHelper.getString(cur, "client_buildingNumber"));
                address.setStreet(DbHelper.getString(cur, "client_street"));
                address.setCity(DbHelper.getString(cur, "client_city"));
                address.setLatitude(DbHelper.getDouble(cur, "client_latitude"));
                address.setLongitude(DbHelper.getDouble(cur, "client_longitude"));
                customer.setAddress(address);
                event.setClientAddress(address);
                // position_code comes from the joined query and is stored on the event as its
                // position code.
                event.setPositionCode(DbHelper.getString(cur, "position_code"));
                result.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cur);
        }
        return result;
    }

    /**
     * Returns events that are still planned and start before tomorrow's midnight, plus every event
     * already at realization, optionally narrowed by an AQL filter.
     */
    public ArrayList<Event> getEventsForToDoList(String aqlFilter) {

        // Tomorrow with its time part cleared marks the end of today. So dateTimeFrom < tomorrow
        // keeps planned events dated today or earlier, overdue ones included, while an event
        // planned for tomorrow morning is left out.
        Date tomorowDate = DateTimeHelper.clearTimePartFromDate(DateTimeHelper.tommorow());
        Date todayDate = DateTimeHelper.clearTimePartFromDate(DateTimeHelper.today());

        // The outer parentheses keep the planned-or-at-realization choice as one unit, so a filter
        // prepended with AND applies to both branches. The #date# and #status2# placeholders are
        // filled by the replace calls that follow.
        String condition = " ([Status].dictionaryEntryCode == \"planned\" and dateTimeFrom < '#date#' " +
                "or [Status].dictionaryEntryCode == '#status2#')";
        condition = condition.replace("#date#", DateTimeHelper.parseDateTimeToString(tomorowDate));
        condition = condition.replace("#status2#", "atrealization");

        // A caller filter is prepended with AND; TextUtils.isEmpty is true for both null and empty
        // input, so either leaves the condition alone.
        if(!TextUtils.isEmpty(aqlFilter)) {
            condition = " " + aqlFilter + " AND "+condition;
        }

        Cursor cur = getEventsWithItemCursorList(condition);

        ArrayList<Event> result = null;
        try {
            result = new ArrayList<Event>();
            Event event;
            while (cur.moveToNext()) {
                // From here on, the row mapping matches getEventsWithItemList, apart from how the
                // freeze and proposal entries are stored.
                event = getEventFromCursor(cur);
                event.setStatus(new DictionaryDataDAO().objectFromCursor(cur, "stat_"));
                Customer customer = new Customer();
                customer.setGuid(DbHelper.getString(cur, "client_guid"));
                customer.setName(DbHelper.getString(cur, "client_name"));
                customer.setNameExt(DbHelper.getString(cur, "client_nameExt"));
                event.setClient(customer);

                DictionaryData freeze = new DictionaryData();
                // In this reader and the ones below, freezeEntry and proposalEntry are stored as
                // dictionary entry abbreviations.
                freeze.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "freezeEntry"));
                customer.setFreezeCategory(freeze);

                DictionaryData proposal = new DictionaryData();
                proposal.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "proposalEntry"));
                customer.setProposalCategory(proposal);

                Address address = new Address();
                address.setZipCode(DbHelper.getString(cur, "client_zipcode"));
                address.setBuildingNumber(DbHelper.getString(cur, "client_buildingNumber"));
                address.setStreet(DbHelper.getString(cur, "client_street"));
                address.setCity(DbHelper.getString(cur, "client_city"));
                address.setLatitude(DbHelper.getDouble(cur, "client_latitude"));
                address.setLongitude(DbHelper.getDouble(cur, "client_longitude"));
                customer.setAddress(address);
                event.setClientAddress(address);
                event.setPositionCode(DbHelper.getString(cur, "position_code"));
                result.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cur);
        }
        return result;
    }

    /**
     * Returns events whose customerGuid equals clientGuid, with client, address and status filled
     * as in the to-do list.
     */
    public ArrayList<Event> getEventsForClient(String clientGuid, String aqlFilter) {

        // The guid is placed in double quotes as an AQL string literal. For a guid g the condition
        // reads NVCEvent.customerGuid == "g".
        String condition = " "+TABLE_NAME+"."+EventDAO.CUSTOMER_GUID+" == \"" +clientGuid+"\"";

        if(!TextUtils.isEmpty(aqlFilter)) {
            condition = " " + aqlFilter + " AND " + condition;
        }
        // The row mapping below follows the to-do list reader: null on any failure, an empty list
        // when nothing matches.
        Cursor cur = getEventsWithItemCursorList(condition);

        ArrayList<Event> result = null;
        try {
            result = new ArrayList<Event>();
            Event event;
            while (cur.moveToNext()) {
                event = getEventFromCursor(cur);
                event.setStatus(new DictionaryDataDAO().objectFromCursor(cur, "stat_"));
                Customer customer = new Customer();
                customer.setGuid(DbHelper.getString(cur, "client_guid"));
                customer.setName(DbHelper.getString(cur, "client_name"));
                customer.setNameExt(DbHelper.getString(cur, "client_nameExt"));
                event.setClient(customer);

                DictionaryData freeze = new DictionaryData();
                freeze.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "freezeEntry"));
                customer.setFreezeCategory(freeze);

                DictionaryData proposal = new DictionaryData();
                proposal.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "proposalEntry"));
                customer.setProposalCategory(proposal);

                Address address = new Address();
                address.setZipCode(DbHelper.getString(cur, "client_zipcode"));
                address.setBuildingNumber(DbHelper.getString(cur, "client_buildingNumber"));
                address.setStreet(DbHelper.getString(cur, "client_street"));
                address.setCity(DbHelper.getString(cur, "client_city"));
                address.setLatitude(DbHelper.getDouble(cur, "client_latitude"));
                address.setLongitude(DbHelper.getDouble(cur, "client_longitude"));
                customer.setAddress(address);
                event.setClientAddress(address);
                event.setPositionCode(DbHelper.getString(cur, "position_code"));
                result.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cur);
        }
        return result;
    }

    /**
     * Counts events from the sql_dao_compatibile_events_count query for the given guid over whole
     * days. Returns 0 when the query gives no row or fails.
     */
    public int getCompatibileEventsCount(String guid, Date dateTimeFrom, Date dateTimeTo) {

        // The range is widened to whole days. A from time in the afternoon of one day and a to
        // time in the morning of the next become the start of the first day through the end of the
        // second.
        String dateFrom = DateTimeHelper.parseDateTimeToString(DateTimeHelper.startOfDay(dateTimeFrom));
        String dateStopString = DateTimeHelper.parseDateTimeToString(DateTimeHelper.endOfDay(dateTimeTo));


        // The SQL template takes the guid followed by the from/to pair twice, in that order.
        // Changing the placeholders in the resource requires changing this argument list.
        Cursor cur = openRawQueryCursor(getSQL(R.string.sql_dao_compatibile_events_count, guid, dateFrom, dateStopString, dateFrom, dateStopString));
        int count = 0;
        try {
            if (cur.moveToFirst()) {
                count = DbHelper.getInt(cur, "cnt", 0);
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            DbHelper.closeCursor(cur);
        }
    }


    /**
     * Same pattern as getEventsForClient, but matching on the event's category guid.
     */
    public ArrayList<Event> getEventsForEventCategory(String eventCategoryGuid, String aqlFilter) {

        // The category guid is quoted as an AQL string literal and compared with the
        // table-qualified eventCategoryGuid column.
        String condition = " "+TABLE_NAME+"."+EventDAO.EVENT_CATEGORY_GUID+" == \"" +eventCategoryGuid+"\"";

        if(!TextUtils.isEmpty(aqlFilter)) {
            condition = " " + aqlFilter + " AND " + condition;
        }
        Cursor cur = getEventsWithItemCursorList(condition);

        ArrayList<Event> result = null;
        try {
            result = new ArrayList<Event>();
            Event event;
            while (cur.moveToNext()) {
                event = getEventFromCursor(cur);
                event.setStatus(new DictionaryDataDAO().objectFromCursor(cur, "stat_"));
                Customer customer = new Customer();
                customer.setGuid(DbHelper.getString(cur, "client_guid"));
                customer.setName(DbHelper.getString(cur, "client_name"));
                customer.setNameExt(DbHelper.getString(cur, "client_nameExt"));
                event.setClient(customer);

                DictionaryData freeze = new DictionaryData();
                freeze.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "freezeEntry"));
                customer.setFreezeCategory(freeze);

                DictionaryData proposal = new DictionaryData();
                proposal.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "proposalEntry"));
                customer.setProposalCategory(proposal);

                Address address = new Address();
                address.setZipCode(DbHelper.getString(cur, "client_zipcode"));
                address.setBuildingNumber(DbHelper.getString(cur, "client_buildingNumber"));
                address.setStreet(DbHelper.getString(cur, "client_street"));
                address.setCity(DbHelper.getString(cur, "client_city"));
                address.setLatitude(DbHelper.getDouble(cur, "client_latitude"));
                address.setLongitude(DbHelper.getDouble(cur, "client_longitude"));
                customer.setAddress(address);
                event.setClientAddress(address);
                event.setPositionCode(DbHelper.getString(cur, "position_code"));
                result.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cur);
        }
        return result;
    }

    /**
     * Returns events that lie wholly inside the window: dateTimeFrom must be at or after dateStart
     * and dateTimeTo at or before dateEnd. An event that starts before the window or ends after it
     * is not returned.
     */
    public ArrayList<Event> getEventsForDates(Date dateStart, Date dateEnd, String aqlFilter) {

        String dateStartStr = DateTimeHelper.parseDateTimeToString(dateStart);
        String dateEndStr = DateTimeHelper.parseDateTimeToString(dateEnd);

        // Both columns are qualified with the table name, and the two placeholders are replaced
        // with the formatted bounds on the next lines.
        String condition = " "+TABLE_NAME+"."+EventDAO.DATE_TIME_FROM+" >= '#dateFrom#' AND " +TABLE_NAME+"."+EventDAO.DATE_TIME_TO+" <= '#dateTo#'";
        condition = condition.replace("#dateFrom#", DateTimeHelper.parseDateTimeToString(dateStart));
        condition = condition.replace("#dateTo#", DateTimeHelper.parseDateTimeToString(dateEnd));

        // An extra caller filter is joined in front with AND, as in the other readers.
        if(!TextUtils.isEmpty(aqlFilter)) {
            condition = " " + aqlFilter + " AND " + condition;
        }

        Cursor cur = getEventsWithItemCursorList(condition);

        ArrayList<Event> result = null;
        try {
            result = new ArrayList<Event>();
            Event event;
            while (cur.moveToNext()) {
                event = getEventFromCursor(cur);
                event.setStatus(new DictionaryDataDAO().objectFromCursor(cur, "stat_"));
                Customer customer = new Customer();
                customer.setGuid(DbHelper.getString(cur, "client_guid"));
                customer.setName(DbHelper.getString(cur, "client_name"));
                customer.setNameExt(DbHelper.getString(cur, "client_nameExt"));
                event.setClient(customer);

                DictionaryData freeze = new DictionaryData();
                freeze.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "freezeEntry"));
                customer.setFreezeCategory(freeze);

                DictionaryData proposal = new DictionaryData();
                proposal.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "proposalEntry"));
                customer.setProposalCategory(proposal);

                Address address = new Address();
                address.setZipCode(DbHelper.getString(cur, "client_zipcode"));
                address.setBuildingNumber(DbHelper.getString(cur, "client_buildingNumber"));
                address.setStreet(DbHelper.getString(cur, "client_street"));
                address.setCity(DbHelper.getString(cur, "client_city"));
                address.setLatitude(DbHelper.getDouble(cur, "client_latitude"));
                address.setLongitude(DbHelper.getDouble(cur, "client_longitude"));
                customer.setAddress(address);
                event.setClientAddress(address);
                event.setPositionCode(DbHelper.getString(cur, "position_code"));
                result.add(event);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cur);
        }
        return result;
    }

    /**
     * Builds the shared event list query. getSQLWhere puts the condition into the
     * sql_dao_events_list template, and replaceColumnList receives the NVCDictionaryData join
     * named Status, the stat_ prefix and the base dictionary columns. The caller owns the returned
     * cursor and must close it.
     */
    public Cursor getEventsWithItemCursorList(String condition) {
        String currentDate = DateTimeHelper.dateTimeToString(new Date());

        String recordTypeName = "";
        // A null condition is replaced so that getSQLWhere never receives null.
        if(condition == null) {
            condition = "";

        }
        return openRawQueryCursor(replaceColumnList(getSQLWhere(R.string.sql_dao_events_list, condition, recordTypeName), "NVCDictionaryData", "Status", "stat_", DictionaryDataDAO.getDictionaryDataBaseColumns()));
    }

    /**
     * Loads one event by guid through the sql_dao_event_by_guid query, with the same stat_ status
     * columns and client fields as the list readers. Only the first row is used. It returns null
     * when no row matches or reading fails.
     */
    public Event getFullEventByGuid(String guid) {

        Cursor cur = openRawQueryCursor(replaceColumnList(getSQL(R.string.sql_dao_event_by_guid, guid), "NVCDictionaryData", "Status", "stat_", DictionaryDataDAO.getDictionaryDataBaseColumns()));

        try {
            if(cur.moveToFirst()) {
                Event event = getEventFromCursor(cur);
                event.setStatus(new DictionaryDataDAO().objectFromCursor(cur, "stat_"));
                Customer customer = new Customer();
                customer.setGuid(DbHelper.getString(cur, "client_guid"));
                customer.setName(DbHelper.getString(cur, "client_name"));
                customer.setNameExt(DbHelper.getString(cur, "client_nameExt"));
                event.setClient(customer);

                DictionaryData freeze = new DictionaryData();
                freeze.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "freezeEntry"));
                customer.setFreezeCategory(freeze);

                DictionaryData proposal = new DictionaryData();
                proposal.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "proposalEntry"));
                customer.setProposalCategory(proposal);

                Address address = new Address();
                address.setZipCode(DbHelper.getString(cur, "client_zipcode"));
                address.setBuildingNumber(DbHelper.getString(cur, "client_buildingNumber"));
                address.setStreet(DbHelper.getString(cur, "client_street"));
                address.setCity(DbHelper.getString(cur, "client_city"));
                address.setLatitude(DbHelper.getDouble(cur, "client_latitude"));
                address.setLongitude(DbHelper.getDouble(cur, "client_longitude"));
                customer.setAddress(address);
                event.setClientAddress(address);
                event.setPositionCode(DbHelper.getString(cur, "position_code"));
                // Returning inside the try still runs the finally block, so the cursor is closed
                // on this path too.
                return event;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cur);
        }
        return null;
    }


    /**
     * funkcja pobiera liczbe zdarzen klienta
     */
    public int getCustomerEventsCount(String clientGuid) {
        // Reads the cnt column of the first row, with 0 given to getInt as its default; no row or
        // an exception also yields 0.
        Cursor cur = openRawQueryCursor(getSQL(R.string.sql_dao_events_of_customer_counts, clientGuid));
        int counts = 0;
        try {
            if(cur.moveToFirst()) {
                counts =  DbHelper.getInt(cur, "cnt", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            DbHelper.closeCursor(cur);
        }

        return counts;
    }

    /**
     * funkcja pobiera liczbe zdarzen kategorii zdarzenia
     */
    public int getEventsForEventCategoryCount(String eventCategoryGuid) {
        // Same pattern as the customer count, using the query for an event category.
        Cursor cur = openRawQueryCursor(getSQL(R.string.sql_dao_events_of_event_category_counts, eventCategoryGuid));
        int counts = 0;
        try {
            if(cur.moveToFirst()) {
                counts =  DbHelper.getInt(cur, "cnt", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            DbHelper.closeCursor(cur);
        }

        return counts;
    }


    /**
     * Moves an event into realization. It sets the status to the atrealization entry, fills the
     * realization times and creates one unrealized EventActivity per category activity that has no
     * variant. It then updates the event row, all on one transaction handle. Exceptions are
     * printed and not rethrown, and nothing is returned.
     */
    public void realizeEvent(Event event) {
        SQLiteDatabase db = DbHelper.transactionBegin(getWritableDatabase());
        try {
            // Both the status object and statusGuid are set, so the in-memory event and the stored
            // column agree.
            event.setStatus(getAtRealizationEventStatusDictionary());
            event.setStatusGuid(event.getStatus().getGuid());

            EventCategoryDAO ecDao = new EventCategoryDAO();

            EventCategory ec = ecDao.getEventCategoryByGuid(event.getEventCategoryGuid());

            // When the category is missing or does not allow editing the realization time,
            // realization starts now and realizationDateTimeTo keeps its old value. Otherwise the
            // planned from and to times are copied as the realization span.
            if (ec == null || !ec.isRealizationDateTimeEditable()) {
                event.setRealizationDateTimeFrom(new Date());
            } else {
                event.setRealizationDateTimeFrom(event.getDateTimeFrom());
                event.setRealizationDateTimeTo(event.getDateTimeTo());
            }
            // Marks the event as changed locally; updateSyncObject itself does not set this flag.
            event.setLocalUpdate(true);
            ActivityDefinitionDAO activityDefinitionDAO = new ActivityDefinitionDAO();
            EventDAO eventDao = new EventDAO();
            EventActivityDAO eventActivityDao = new EventActivityDAO();
            EventCategoryActivityDAO eventCategoryActivityDao = new EventCategoryActivityDAO();

            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            EventActivity ea;

            // Without a category no activities are created, and only the event row is updated.
            if (event.getEventCategoryGuid() != null) {

                // Each category activity becomes a new EventActivity. It copies the shortcut,
                // description, questionnaire and training guids from the activity definition, and
                // the obligatory flag from the category activity.
                for (EventCategoryActivity eca : eventCategoryActivityDao.getEventCategoryActivitiesWithoutEventCategoryVariantForEvent(event.getEventCategoryGuid())) {
                    ActivityDefinition ad = activityDefinitionDAO.getActivityDefinitionByGuid(eca.getActivityDefinitionGuid());
                    ea = new EventActivity();
                    ea.setNewGuid();
                    ea.setEventGuid(event.getGuid());
                    ea.setActivityDefinitionGuid(eca.getActivityDefinitionGuid());
                    ea.setShortcut(ad.getShortcut());
                    ea.setDescription(ad.getDescription());
                    ea.setQuestionareGuid(ad.getQuestionnaireGuid());
                    ea.setTrainingDefinitionGuid(ad.getTrainingDefinitionGuid());
                    ea.setEventCategoryActivityGuid(eca.getGuid());
                    ea.setObligatory(eca.isObligatory());
                    // The unrealized status is looked up in the activitystatus dictionary by entry
                    // code, once for each activity.
                    ea.setStatusGuid(dictionaryDataDAO.getDictionaryDataByEntryCode("activitystatus", "unrealized").getGuid());
                    ea.setLocalUpdate(true);
                    // Inserting through db keeps each activity in the same transaction as the
                    // event update.
                    eventActivityDao.insertSyncObject(db, ea);
                }
            }
            // The event is updated after its activities are inserted, on the same handle.
            eventDao.updateSyncObject(db, event);

            DbHelper.transactionCommit(db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // transactionRollback in the finally block runs on every path: after the commit on
            // success, and after the printed exception on failure.
            DbHelper.transactionRollback(db);
        }
    }

    /**
     * Metoda tworzy obiekty adresu i propozycji aktualizacji adresu dla klienta prospect
     * @return false when nothing was created, e.g. for an event without an address
     */
    public boolean createProspectAddress(Event event) {
        // Both new rows are written on this one transaction handle. The method returns true after
        // the commit, and any exception leads to false.
        SQLiteDatabase db = DbHelper.transactionBegin(getWritableDatabase());
        try {
            DictionaryDataDAO ddd = new DictionaryDataDAO();

            // The current user id stamps the proposal's creation info and the address's
            // created-by, updated-by and update-info fields.
            String userGuid = NaviconApplication.getInstance().getCurrentUserId();

            ObjectTypeDAO otd = new ObjectTypeDAO();

            // Guids are resolved before any object is built. The customer object type is found by
            // type; the dictionary entries are found by code within their dictionary:
            // recordtype/prospect, propstatus/readyforsend and operattype/01.
            String customerObjectTypeGuid = otd.getObjectTypeGuidByType("customer");

            String prospectTypeOfRecordGuid = ddd.getDictionaryDataGuidByEntryCode(
                    "recordtype",
                    "prospect");

            String proposalStatusGuid = ddd.getDictionaryDataGuidByEntryCode(
                    "propstatus",
                    "readyforsend");

            String proposalTypeOfOperatiovn = ddd.getDictionaryDataGuidByEntryCode(
                    "operattype",
                    "01");

            AddressDAO addressDAO = new AddressDAO();
            ProposalDAO proposalDAO = new ProposalDAO();
            // The new address gets its guid first because the proposal built below stores that
            // guid as the object it refers to.
            Address toSet = new Address();

            //Address
            toSet.setNewGuid();
            toSet.setLocalUpdate(true);

            //Proposal
            Proposal proposal = new Proposal();
            // The proposal has customer object type, readyforsend status and the resolved
            // operation type, and it points at the new address by guid.
            proposal.setNewGuid();
            proposal.setCreateObjectInformation(userGuid);
            proposal.setStatusGuid(proposalStatusGuid);
            proposal.setLocalUpdate(true);
            proposal.setTypeOfOperationGuid(proposalTypeOfOperatiovn);
            //set object proposal is referring to
            proposal.setObjectGuid(toSet.getGuid());
            proposal.setObjectTypeGuid(customerObjectTypeGuid);
            proposal.setLocalUpdate(true);

            // The event's current address is the source; the fields below copy it into the new
            // row, which keeps its own fresh guid.
            Address addressToReadData = addressDAO.getAddress(
                    (event.getAddressGuid()));

            toSet.setBuildingNumber(addressToReadData.getBuildingNumber());
            toSet.setFlatNumber(addressToReadData.getFlatNumber());
            toSet.setCity(addressToReadData.getCity());
            toSet.setCountry(addressToReadData.getCountry());
            toSet.setCustomerGuid(addressToReadData.getCustomerGuid());
            toSet.setDistrict(addressToReadData.getDistrict());
            toSet.setMainAddress(addressToReadData.isMainAddress());
            toSet.setLongitude(addressToReadData.getLongitude());
            toSet.setLatitude(addressToReadData.getLatitude());
            toSet.setProvince(addressToReadData.getProvince());
            toSet.setStreet(addressToReadData.getStreet());
            toSet.setTypeGuid(addressToReadData.getTypeGuid());
            // The record type is set to the prospect entry, overriding whatever type of record the
            // source address had.
            toSet.setTypeOfRecordGuid(prospectTypeOfRecordGuid);
            toSet.setZipCode(addressToReadData.getZipCode());
            toSet.setTypeOfRecordGuid(ddd.getDictionaryDataGuidByEntryCode("recordtype", "prospect"));
            // parentGuid links the copy back to the source address and proposalGuid links it to
            // the proposal, so the proposal and the new address refer to each other.
            toSet.setParentGuid(addressToReadData.getGuid());
            toSet.setProposalGuid(proposal.getGuid());
            toSet.setUpdateObjectInformation(userGuid);
            toSet.setUpdatedByGuid(userGuid);
            toSet.setCreatedByGuid(userGuid);

            // The proposal is inserted before the address, both through db.
            proposalDAO.insertObject(db, proposal);
            addressDAO.insertObject(db, toSet);

            DbHelper.transactionCommit(db);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.transactionRollback(db);
        }
        return false;
    }


    /**
     * Binds the base DAO to the NVCEvent table.
     */
    public EventDAO() {
        super(TABLE_NAME);
    }

    /**
     * Returns the first eventstat dictionary entry whose code is atrealization. The nested format
     * calls build the filter NVCDictionaryData.dictionaryEntryCode == 'atrealization', quoting the
     * code as a string literal. The entry must exist: an empty result makes get(0) throw, and
     * realizeEvent catches that.
     */
    private DictionaryData getAtRealizationEventStatusDictionary() {
        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
        ArrayList<DictionaryData> statuses = dictionaryDataDAO.
                getDictionaryDataByDictShortcut("eventstat",
                        String.format(" NVCDictionaryData.dictionaryEntryCode == %s ",
                                String.format("'%s'", "atrealization")));
        return statuses.get(0);
    }



    /**
     * Stamps updatedAt and updatedBy, then updates the row whose guid matches the object's guid on
     * the given handle. It returns the number of rows changed, which is 0 when no row has that
     * guid. Unlike updateObject, it leaves the local update flag alone.
     */
    public long updateSyncObject(SQLiteDatabase db, Event object) {
        object.setUpdatedAt(new Date());
        object.setUpdatedByGuid(getCurrentUserGuid());
        ContentValues values = getObjectContentValues(object);
        return db.update(TABLE_NAME, values, "guid = ?", new String[]{object.getGuid()});
    }

    @Override
    public long insertObject(Event object)
    {
        // Stamps the creator and updater, then inserts on the writable database. insertSyncObject
        // applies the same stamps again.
        object.setCreatedByGuid(NaviconApplication.getInstance().getCurrentUserId());
        object.setUpdatedByGuid(object.getCreatedByGuid());
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, Event object) {
        object.setCreatedByGuid(NaviconApplication.getInstance().getCurrentUserId());
        object.setUpdatedByGuid(object.getCreatedByGuid());
        ContentValues values = getObjectContentValues(object);

        return db.insert(TABLE_NAME, null, values);
    }

    @Override
    public boolean updateObject(Event object) {
        object.setUpdatedAt(new Date());
        object.setUpdatedByGuid(getCurrentUserGuid());
        object.setLocalUpdate(true);
        return updateSyncObject(getWritableDatabase(), object) > 0;
    }

    @Override
    public boolean deleteObject(Event object) {
        return deleteSyncObject(getWritableDatabase(), object);
    }
}
