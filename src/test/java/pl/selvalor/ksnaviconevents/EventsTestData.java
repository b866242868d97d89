package pl.selvalor.ksnaviconevents;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;

/**
 * Reference data a synchronisation would bring (dictionaries, the user's position and rights, an
 * event category, a customer) put straight into the app's database, and visits stored as the app
 * stores them.
 */
final class EventsTestData {
    static final String USER = "user-1";
    static final String POSITION = "position-1";

    String planned, atRealization, completed, canceled;
    String activityUnrealized, activityAtRealization, activityRealized;
    String relationalKind, dateTimePrecision;
    String visitCategory;
    String customer, customerAddress, otherCustomer, customerCategory;
    String orderDefinition, gpsDefinition;

    static SQLiteDatabase db() {
        return NaviconApplication.getInstance().getDatabaseHelper().getWritableDatabase();
    }

    static String insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        String guid = UUID.randomUUID().toString();
        values.put("guid", guid);
        values.put("isActive", 1);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            Object value = columnsAndValues[i + 1];
            String column = (String) columnsAndValues[i];
            if (value instanceof Integer) values.put(column, (Integer) value);
            else if (value instanceof Double) values.put(column, (Double) value);
            else if (value instanceof Date) values.put(column, DateTimeHelper.parseDateTimeToString((Date) value));
            else values.put(column, (String) value);
        }
        db().insertOrThrow(table, null, values);
        return guid;
    }

    private static String dictionaryEntry(String dictionary, String code, String text) {
        return insert("NVCDictionaryData", "dictionaryGuid", dictionary, "dictionaryEntryCode", code,
                "dictionaryEntry", text, "dictionaryEntryAbbreviation", text);
    }

    /** The logged-in user with his position, rights, dictionaries, a visit category and customers. */
    static EventsTestData seed() {
        EventsTestData d = new EventsTestData();
        NaviconApplication.getInstance().doUserLogin(USER, "jan", "haslo");
        insert("NVCUserInformation", "userGuid", USER, "positionGuid", POSITION, "isMainPosition", 1,
                "positionShortcut", "PH1");
        for (String right : new String[]{"EVENTCRT", "EVENTUPD", "ORDSTDCRT"}) {
            insert("NVCRight", "shortcut", right, "name", right);
        }
        String eventStatus = insert("NVCDictionary", "shortcut", "eventstat");
        d.planned = dictionaryEntry(eventStatus, "planned", "Zaplanowane");
        d.atRealization = dictionaryEntry(eventStatus, "atrealization", "W realizacji");
        d.completed = dictionaryEntry(eventStatus, "completed", "Zakończone");
        d.canceled = dictionaryEntry(eventStatus, "canceled", "Anulowane");
        String activityStatus = insert("NVCDictionary", "shortcut", "activitystatus");
        d.activityUnrealized = dictionaryEntry(activityStatus, "unrealized", "Niezrealizowana");
        d.activityAtRealization = dictionaryEntry(activityStatus, "atrealization", "W realizacji");
        d.activityRealized = dictionaryEntry(activityStatus, "realized", "Zrealizowana");
        String kind = insert("NVCDictionary", "shortcut", "eventkind");
        d.relationalKind = dictionaryEntry(kind, "relational", "Relacyjne");
        String precision = insert("NVCDictionary", "shortcut", "eventprec");
        d.dateTimePrecision = dictionaryEntry(precision, "datetime", "Data i godzina");
        String activityType = insert("NVCDictionary", "shortcut", "activitytype");
        String orderType = dictionaryEntry(activityType, "order", "Zamówienie");
        String gpsType = dictionaryEntry(activityType, "gps", "GPS");

        d.visitCategory = insert("NVCEventCategory", "name", "Wizyta w aptece", "shortcut", "WIZ",
                "kindOfEventGuid", d.relationalKind, "appointmentPrecisionGuid", d.dateTimePrecision,
                "allowanceForAddingActivities", 1, "isRealizationDateTimeEditable", 0, "orderPosition", 1);
        // the activity definition model takes no null texts
        d.orderDefinition = insert("NVCActivityDefinition", "description", "Zamówienie", "shortcut", "ZAM",
                "typeGuid", orderType, "canBeAdditional", 1, "instruction", "", "questionnaireGuid", "",
                "trainingDefinitionGuid", "", "url", "");
        d.gpsDefinition = insert("NVCActivityDefinition", "description", "Weryfikacja GPS", "shortcut", "GPS",
                "typeGuid", gpsType, "instruction", "", "questionnaireGuid", "", "trainingDefinitionGuid", "", "url", "");

        insert("NVCOption", "shortcut", "OPC133", "name", "Mapa przy kliencie", "value", "Nie");
        String cooperation = dictionaryEntry(insert("NVCDictionary", "shortcut", "custcooper"), "client", "Klient");
        String active = dictionaryEntry(insert("NVCDictionary", "shortcut", "custstatus"), "active", "Aktywny");
        String customerCategory = insert("NVCDictionary", "shortcut", "propcat");
        d.customerCategory = dictionaryEntry(customerCategory, "A", "Kat. A");
        d.customer = insert("NVCCustomer", "name", "Apteka Pod Lipami", "nameExt", "s.c.", "shortName", "Lipy",
                "proposalCategoryGuid", d.customerCategory, "cooperationTypeGuid", cooperation, "statusGuid", active);
        d.customerAddress = insert("NVCAddress", "customerGuid", d.customer, "isMainAddress", 1,
                "street", "Lipowa", "buildingNumber", "5", "zipCode", "00-001", "city", "Warszawa",
                "latitude", 52229676.0, "longitude", 21012229.0);
        d.otherCustomer = insert("NVCCustomer", "name", "Apteka Centralna", "shortName", "Centralna",
                "proposalCategoryGuid", d.customerCategory, "cooperationTypeGuid", cooperation, "statusGuid", active);
        insert("NVCAddress", "customerGuid", d.otherCustomer, "isMainAddress", 1, "street", "Długa",
                "buildingNumber", "1", "zipCode", "00-002", "city", "Kraków");
        return d;
    }

    /** A visit to the customer at the given time, one hour long, stored with the given status. */
    String visit(String customerGuid, String subject, Date from, String status) {
        Calendar to = Calendar.getInstance();
        to.setTime(from);
        to.add(Calendar.HOUR_OF_DAY, 1);
        return insert("NVCEvent", "eventCategoryGuid", visitCategory, "customerGuid", customerGuid,
                "subject", subject, "dateTimeFrom", from, "dateTimeTo", to.getTime(), "sortDate", from,
                "statusGuid", status, "positionGuid", POSITION);
    }

    static Date at(int daysFromToday, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Runs the main looper until the screen's background work has delivered (at most ~5 s). */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.shadowMainLooper().idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.shadowMainLooper().idle();
    }
}
