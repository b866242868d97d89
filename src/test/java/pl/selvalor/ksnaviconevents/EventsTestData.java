package pl.selvalor.ksnaviconevents;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO;

/**
 * The reference data the first sync of the stand-in server's seed stored (event statuses, the visit
 * category with its activities, two pharmacies, the user's position), and visits stored as the app
 * stores them on the days a test needs (the seed's own visits lie on fixed dates).
 */
final class EventsTestData {
    static final String VISIT_CATEGORY = "D9030C22-0F0E-56C7-837F-359827973D24";

    String planned, atRealization, completed;
    final String customer = "18B94980-E6CA-543A-83F3-4B09F4555082";          // Apteka Pod Lipami
    final String customerAddress = "C9FF04F9-6C6D-54ED-86FE-E8F1E98D7F01";
    final String otherCustomer = "F2D1D054-5328-5DDA-97B5-462499596AA1";     // Apteka Słoneczna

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

    /** The synced event statuses. */
    static EventsTestData seed() {
        EventsTestData d = new EventsTestData();
        DictionaryDataDAO dictionary = new DictionaryDataDAO();
        d.planned = dictionary.getDictionaryDataGuidByEntryCode("eventstat", "planned");
        d.atRealization = dictionary.getDictionaryDataGuidByEntryCode("eventstat", "atrealization");
        d.completed = dictionary.getDictionaryDataGuidByEntryCode("eventstat", "completed");
        return d;
    }

    /** A visit to the customer at the given time, one hour long, stored with the given status. */
    String visit(String customerGuid, String subject, Date from, String status) {
        Calendar to = Calendar.getInstance();
        to.setTime(from);
        to.add(Calendar.HOUR_OF_DAY, 1);
        return insert("NVCEvent", "eventCategoryGuid", VISIT_CATEGORY, "customerGuid", customerGuid,
                "subject", subject, "dateTimeFrom", from, "dateTimeTo", to.getTime(), "sortDate", from,
                "statusGuid", status, "positionGuid", new UserInformationDAO().getPositionGuidForCurrentUser());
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
