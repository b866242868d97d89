package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Alert;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;

/**
 * DAO klasa dla obiektu Alert
 */
public class AlertDAO extends BaseDAO<Alert> {

    /**
     * "NVCAlert" is the table this DAO works on. insertSyncObject and updateSyncObject repeat it
     * as a literal, so renaming the table means changing all three places.
     */
    public AlertDAO() {
        super("NVCAlert");
    }

    /**
     * Zwraca listę wszystkich alertów
     *
     * @return Lista alertów
     */
    public List<Alert> getAllAlerts() {
        // A null condition skips the extra AND clause, so every row the base alert query returns
        // is listed.
        return getAlerts(null);
    }

    /**
     * Zwraca listę alertów na podstawie przekazanej kwerendy
     *
     * @param sqlXmlWhere warunek kwerendy
     * @return Lista alertów
     */
    public List<Alert> getAlerts(String sqlXmlWhere) {
        Cursor cursor = getAlertsCursor(sqlXmlWhere);

        try {
            List<Alert> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(objectFromCursor(cursor));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        // This is reached only when reading a row threw. Callers then get null rather than an
        // empty list and must check for it.
        return null;
    }

    /**
     * The caller owns the returned cursor and must close it. The base query is followed by " AND
     * (...)", so it has to end inside a WHERE clause. The parentheses keep an OR in the condition
     * inside the filter: "x = 1 OR y = 2" becomes "<base> AND (x = 1 OR y = 2)".
     */
    public Cursor getAlertsCursor(String sqlXmlWhere) {
        String xmlSql = getSQL(R.string.sql_dao_alerts);

        if (!TextUtils.isEmpty(sqlXmlWhere))
            xmlSql = String.format("%s AND (%s)", xmlSql, sqlXmlWhere);

        return openRawQueryCursor(xmlSql);
    }

    /**
     * Zwraca alert na podstawie numeru guid
     *
     * @param guid numer identyfikacyjny alertu
     * @return obiekt Alert
     */
    public Alert getAlertByGuid(String guid) {
        // apostrofy są podwajane, aby guid nie zmienił treści zapytania
        String sqlXmlWhere = String.format(" NVCAlert.guid = '%s' ", TextHelper.notNull(guid).replace("'", "''"));
        // With a guid of ab'c, the condition becomes NVCAlert.guid = 'ab''c'. Only the first
        // matching row is used, and with no match the method returns null.
        Cursor cursor = getAlertsDetailsCursor(sqlXmlWhere);

        try {
            if (cursor.moveToFirst()) {

                Alert alert = objectFromCursor(cursor);
                // This reads type, priority and customer from the same row. It must run while the
                // cursor still points at that row, before the cursor is closed in finally.
                getAdditionalDataFromCursor(cursor, alert);

                return alert;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Pobiera listę alertów na podstawie warunku sql
     *
     * @param sqlWhere warunek sql
     * @return Lista alertów
     */
    public ArrayList<Alert> getAlertsForList(String sqlWhere) {
        Cursor cursor = getAlertsForListCursor(sqlWhere);

        try {
            ArrayList<Alert> list = new ArrayList<>();
            // One dictionary DAO is created once and shared by every row instead of being built
            // per row.
            DictionaryDataDAO dao = new DictionaryDataDAO();

            while (cursor.moveToNext()) {
                list.add(listObjectFromCursor(cursor, dao));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        // Reached only when reading failed. An empty result gives an empty list, not null.
        return null;
    }

    /**
     * Pobiera dodatkowe informacje z kursora
     *
     * @param cursor kursor zawierający dane o obiekcie dodatkowym
     * @param alert  obiekt który należy uzupełnić danymi typu, priorytetu i klienta
     */
    private void getAdditionalDataFromCursor(Cursor cursor, Alert alert) throws ParseException {
        // Each nested object reads the columns carrying its own prefix, so one row can hold alert,
        // dictionary and customer fields without name clashes.
        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
        DictionaryData type = dictionaryDataDAO.objectFromCursor(cursor, "alert_type_");
        DictionaryData priority = dictionaryDataDAO.objectFromCursor(cursor, "priority_");

        CustomerDAO customerDAO = new CustomerDAO();
        Customer customer = customerDAO.objectFromCursor(cursor, "customer_");
        // The customer address comes from plain columns named customerZipCode, customerStreet and
        // so on, not from the customer_ prefix.
        Address address = new Address();
        address.setZipCode(DbHelper.getString(cursor, "customerZipCode"));
        address.setBuildingNumber(DbHelper.getString(cursor, "customerBuildingNumber"));
        address.setStreet(DbHelper.getString(cursor, "customerStreet"));
        address.setCity(DbHelper.getString(cursor, "customerCity"));
        customer.setAddress(address);

        alert.setCustomer(customer);
        alert.setAlertPriority(priority);
        alert.setAlertType(type);
    }

    /**
     * Pobiera szczegóły alertów zgodnie z przekazaną kwerendą.
     *
     * @param sqlXmlWhere string zawierający warunek SQL
     * @return kursor zawierający pobrane dane
     */
    private Cursor getAlertsDetailsCursor(String sqlXmlWhere) {
        String xmlSql = getSQLWhere(R.string.sql_dao_alert_details, sqlXmlWhere);

        String[] dictionaryDataColumns = DictionaryDataDAO.getDictionaryDataBaseColumns();

        // Both dictionary joins use the same column list. They are told apart only by the alias
        // and prefix passed here.
        xmlSql = replaceColumnList(xmlSql, "NVCDictionaryData", "Priority", "priority_", dictionaryDataColumns);
        xmlSql = replaceColumnList(xmlSql, "NVCDictionaryData", "AlertType", "alert_type_", dictionaryDataColumns);

        xmlSql = replaceColumnList(xmlSql, "NVCCustomer", "Customer", "customer_");

        return openRawQueryCursor(xmlSql);
    }

    /**
     * Pobiera listę alertów zgodnie z przekazaną kwerendą.
     *
     * @param sqlXmlWhere string zawierający warunek SQL
     * @return kursor zawierający pobrane dane
     */
    private Cursor getAlertsForListCursor(String sqlXmlWhere) {
        String xmlSql = getSQLWhere(R.string.sql_dao_alert_list, sqlXmlWhere);
        return openRawQueryCursor(xmlSql);
    }

    /**
     * Wstawia do bazy danych obiekt modelu
     *
     * @param alert obiekt który należy wstawić do bazy
     * @return id obiektu w bazie
     */
    @Override
    public long insertObject(Alert alert) {
        // This goes through insertSyncObject with the application's writable database, so both
        // insert paths store the same columns.
        return insertSyncObject(getWritableDatabase(), alert);
    }

    /**
     * Wstawia do bazy danych obiekt.
     * Używane podczas synchronizacji.
     *
     * @param db    instancja bazy danych
     * @param alert obiekt który należy wstawić do bazy
     * @return id obiektu w bazie
     */
    @Override
    public long insertSyncObject(SQLiteDatabase db, Alert alert) {
        ContentValues values = getObjectContentValues(alert);
        return db.insert("NVCAlert", null, values);
    }

    /**
     * Zmienia dane obiektu w bazie
     *
     * @param alert obiekt który należy zaktualizować
     * @return true jeżeli dane zostały zmienione
     */
    @Override
    public boolean updateObject(Alert alert) {
        // The user stamp is set before the base update so it is part of the written row.
        // updateSyncObject does not set it.
        alert.setUpdateObjectInformation(NaviconApplication.getInstance().getCurrentUserId());
        return super.updateObject(alert);
    }

    /**
     * Zmienia dane obiektu w bazie.
     * Używane podczas synchronizacji.
     *
     * @param db    instancja bazy danych
     * @param alert obiekt który należy zaktualizować
     * @return true jeżeli dane zostały zmienione
     */
    public boolean updateSyncObject(SQLiteDatabase db, Alert alert) {
        ContentValues values = getObjectContentValues(alert);

        // Rows are matched by guid, not by local id. False means no row has that guid.
        int rowsAffected = db.update("NVCAlert", values, "guid = ?", new String[]{String.valueOf(alert.getGuid())});
        return rowsAffected > 0;
    }

    /**
     * Kasuje z bazy danych obiekt
     *
     * @param alert obiekt który należy usunąć z bazy
     * @return True gdy obiekt został usunięty
     */
    @Override
    public boolean deleteObject(Alert alert) {
        return deleteSyncObject(getWritableDatabase(), alert);
    }

    /**
     * Pobiera liczbę nie przeczytanych alertów
     *
     * @return Liczba nie przeczytanych alertów
     */
    public int getNumberOfUnreadAlert() {
        // Stays 0 when the query or the read fails.
        int result = 0;
        // The current user's id is passed along with the query, so the count is per user.
        String xmlSql = getSQL(R.string.sql_dao_alerts_count, NaviconApplication.getInstance().getCurrentUserId());
        Cursor cursor = openRawQueryCursor(xmlSql);

        try {
            // Only the first row of the count query is read.
            cursor.moveToNext();
            result = DbHelper.getInt(cursor, "UnreadAlertsCount");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Zwraca obiekt Alert z kursora
     *
     * @param cursor bieżąca pozycja lub wiersz
     * @return Obiekt typu Alert
     */
    protected Alert objectFromCursor(Cursor cursor) throws ParseException {
        Alert alert = new Alert();
        // Common fields are filled first by the base class; the lines below add the alert-specific
        // columns.
        super.fillFromCursorCommonObject(alert, cursor);

        alert.setMessage(DbHelper.getString(cursor, "message"));
        alert.setPriorityGuid(DbHelper.getString(cursor, "priorityGuid"));
        alert.setSenderName(DbHelper.getString(cursor, "senderName"));
        alert.setSubject(DbHelper.getString(cursor, "subject"));
        alert.setTypeGuid(DbHelper.getString(cursor, "typeGuid"));
        alert.setCustomerGuid(DbHelper.getString(cursor, "customerGuid"));
        alert.setPositionGuid(DbHelper.getString(cursor, "positionGuid"));
        alert.setAlertDefinitionGuid(DbHelper.getString(cursor, "alertDefinitionGuid"));
        alert.setPeriodDefinitionGuid(DbHelper.getString(cursor, "periodDefinitionGuid"));
        alert.setCompanyGuid(DbHelper.getString(cursor, "companyGuid"));
        alert.setUserInformationPositionShortcut(DbHelper.getString(cursor, "UserInfoPositionShortcut"));
        alert.setAlertDate(DbHelper.getDatetime(cursor, "alertDate"));
        alert.setAlertReadDate(DbHelper.getDatetime(cursor, "alertReadDate"));
        // alertMembership and UserInfoPositionShortcut are read here but are not written by
        // getObjectContentValues.
        alert.setAlertMembership(DbHelper.getInt(cursor, "alertMembership"));

        return alert;
    }

    /**
     * Zwraca obiekt Alert z kursora
     *
     * @param cursor            bieżąca pozycja lub wiersz
     * @param dictionaryDataDAO DAO danych słownikowych
     * @return Obiekt typu Alert
     */
    protected Alert listObjectFromCursor(Cursor cursor, DictionaryDataDAO dictionaryDataDAO) throws ParseException {
        // This builds a lighter alert for lists. Only the list columns are read, common fields
        // other than guid and isActive stay unset, and the priority holds only its abbreviation.
        Alert alert = new Alert();

        alert.setGuid(DbHelper.getString(cursor, "guid"));
        alert.setActive(DbHelper.getBoolean(cursor, "isActive"));

        alert.setMessage(DbHelper.getString(cursor, "message"));
        alert.setSubject(DbHelper.getString(cursor, "subject"));
        alert.setAlertDate(DbHelper.getDatetime(cursor, "alertDate"));
        alert.setAlertReadDate(DbHelper.getDatetime(cursor, "alertReadDate"));
        alert.setPriorityGuid(DbHelper.getString(cursor, "priorityGuid"));
        alert.setAlertMembership(DbHelper.getInt(cursor, "alertMembership"));
        alert.setUserInformationPositionShortcut(DbHelper.getString(cursor, "UserInfoPositionShortcut"));

        DictionaryData priority = new DictionaryData();
        priority.setDictionaryEntryAbbreviation(DbHelper.getString(cursor, "priorityDictionaryEntryAbbreviation"));
        alert.setAlertPriority(priority);
        return alert;
    }

    /**
     * Pobiera wszystkie dane z obiektu i ich wartości
     *
     * @param object obiekt Alert
     * @return wszystkie wartości obiektu
     */
    @Override
    protected ContentValues getObjectContentValues(Alert object) {
        ContentValues values = new ContentValues();
        super.putContentValuesCommonFields(values, object);
        // Dates are stored as text through DateTimeHelper and read back with DbHelper.getDatetime.
        values.put("alertDate", DateTimeHelper.parseDateTimeToString(object.getAlertDate()));
        values.put("alertReadDate", DateTimeHelper.parseDateTimeToString(object.getAlertReadDate()));
        values.put("message", object.getMessage());
        values.put("priorityGuid", object.getPriorityGuid());
        values.put("senderName", object.getSenderName());
        values.put("subject", object.getSubject());
        values.put("typeGuid", object.getTypeGuid());
        values.put("customerGuid", object.getCustomerGuid());
        values.put("positionGuid", object.getPositionGuid());
        values.put("alertDefinitionGuid", object.getAlertDefinitionGuid());
        values.put("periodDefinitionGuid", object.getPeriodDefinitionGuid());
        values.put("companyGuid", object.getCompanyGuid());
        return values;
    }

    @Override
    public ArrayList<Alert> getModifiedObjectList() {
        // Each row is copied field by field, including id, the tombstone flag and the
        // created/updated data. The method returns an empty list when no row matches and null when
        // reading fails.
        String xmlSql = getSQL(R.string.sql_dao_alert_modified_objects);
        Cursor cursor = openRawQueryCursor(xmlSql);
        ArrayList<Alert> list = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {

                Alert object = new Alert();
                object.setAlertDate(DbHelper.getDatetime(cursor, "alertDate"));
                object.setAlertReadDate(DbHelper.getDatetime(cursor, "alertReadDate"));
                object.setMessage(DbHelper.getString(cursor, "message"));
                object.setPriorityGuid(DbHelper.getString(cursor, "priorityGuid"));
                object.setSenderName(DbHelper.getString(cursor, "senderName"));
                object.setSubject(DbHelper.getString(cursor, "subject"));
                object.setTypeGuid(DbHelper.getString(cursor, "typeGuid"));
                object.setCustomerGuid(DbHelper.getString(cursor, "customerGuid"));
                object.setPositionGuid(DbHelper.getString(cursor, "positionGuid"));
                object.setAlertDefinitionGuid(DbHelper.getString(cursor, "alertDefinitionGuid"));
                object.setPeriodDefinitionGuid(DbHelper.getString(cursor, "periodDefinitionGuid"));
                object.setCompanyGuid(DbHelper.getString(cursor, "companyGuid"));
                object.setCreatedByGuid(DbHelper.getString(cursor, "createdByGuid"));
                object.setUpdatedByGuid(DbHelper.getString(cursor, "updatedByGuid"));
                object.setCreatedAt(DbHelper.getDatetime(cursor, "createdAt"));
                object.setUpdatedAt(DbHelper.getDatetime(cursor, "updatedAt"));
                object.setGuid(DbHelper.getString(cursor, "guid"));
                object.setActive(DbHelper.getBoolean(cursor, "isActive"));
                object.setId(DbHelper.getInt(cursor, "id"));
                object.setTombstone(DbHelper.getBoolean(cursor, "isTombstone"));
                list.add(object);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DbHelper.closeCursor(cursor);
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return list;
    }
}
