/*
 * Maps customer records between the webservice's JSON and the local database, in both directions.
 * saveDownloadedChanges turns one downloaded JSON object into a Customer and deletes, updates or
 * inserts it through CustomerDAO. getChanges turns the DAO's modified customers into a JSON array
 * for upload. updateSynchronizedObjects finds the rows that still have localUpdate set, clears the
 * flag and stamps their synchronizedAt. The same key constants are used for reading and for
 * writing, so changing a key string changes both directions at once.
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
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class CustomerSyncObject extends SyncObject<Customer> {

    // kolumny z webservice
    public static final String CENTRAL_ID = "CentralId";
    /**
     * Key strings do not always match the constant names. The concession number travels as
     * "Concession", the profile type as "ProfileGuid" and the type of record as "TypeOfRecord", so
     * compare payloads against the string values.
     */
    public static final String CONCESSION_NUMBER = "Concession";
    public static final String COOPERATION_TYPE_GUID = "CooperationTypeGuid";
    public static final String CUSTOMER_TYPE_GUID = "CustomerTypeGuid";
    public static final String EVENT_VARIANT_SYMBOL = "EventVariantSymbol";
    public static final String FREEZE_CATEGORY_GUID = "FreezeCategoryGuid";
    public static final String IS_COOPERATING = "IsCooperating";
    public static final String IS_OFFICE = "IsOffice";
    public static final String IS_SALES_LOCKED = "IsSalesLocked";
    public static final String IS_VISIT_LOCKED = "IsVisitLocked";
    public static final String NAME = "Name";
    public static final String NAME_EXT = "NameExt";
    public static final String NIP = "Nip";
    public static final String PARENT_GUID = "ParentGuid";
    public static final String PESEL = "Pesel";
    public static final String POSITION_GUID = "PositionGuid";
    public static final String PROFILE_TYPE_GUID = "ProfileGuid";
    public static final String PROPOSAL_CATEGORY_GUID = "ProposalCategoryGuid";
    public static final String PROPOSAL_GUID = "ProposalGuid";
    public static final String REGON = "Regon";
    public static final String SHORT_NAME = "ShortName";
    public static final String STATUS_GUID = "StatusGuid";
    public static final String TERRITORIAL_DIVISION_DICTIONARY_GUID = "TerritorialDivisionDictionaryGuid";
    public static final String TYPE_OF_RECORD_GUID = "TypeOfRecord";

    /**
     * zapisuje obiekt utworzony z danych w formacie JSON
     *
     * @param db
     * @param content
     */
    @Override
    public void saveDownloadedChanges(SQLiteDatabase db, JSONObject content) {

        // utworz obiekt klienta
        Customer customer = new Customer();

        // Both dates are parsed first, inside the same try block. A JSONException from either
        // timestamp therefore abandons the record before any setter runs.
        Date createdAt;
        Date updatedAt;
        try {

            createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(content, "CreatedAt"));
            updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(content, "UpdatedAt"));

            // optBoolean and optInt never throw. A missing or mismatched value becomes false or 0,
            // so a record without IsActive is stored as inactive and one without Id gets id 0.
            customer.setActive(content.optBoolean("IsActive"));
            customer.setCentralId(JsonHelper.getString(content, CENTRAL_ID));
            customer.setConcessionNumber(JsonHelper.getString(content, CONCESSION_NUMBER));
            customer.setCooperating(content.optBoolean(IS_COOPERATING));
            customer.setCooperationTypeGuid(JsonHelper.getString(content, COOPERATION_TYPE_GUID));
            customer.setCreatedAt(createdAt);
            customer.setCustomerTypeGuid(JsonHelper.getString(content, CUSTOMER_TYPE_GUID));
            customer.setEventVariantSymbol(JsonHelper.getString(content, EVENT_VARIANT_SYMBOL));
            customer.setFreezeCategoryGuid(JsonHelper.getString(content, FREEZE_CATEGORY_GUID));
            customer.setGuid(JsonHelper.getString(content, "Guid"));
            customer.setId(content.optInt("Id"));
            customer.setName(JsonHelper.getString(content, NAME));
            customer.setNameExt(JsonHelper.getString(content, NAME_EXT));
            customer.setNip(JsonHelper.getString(content, NIP));
            customer.setOffice(content.optBoolean(IS_OFFICE));
            customer.setParentGuid(JsonHelper.getString(content, PARENT_GUID));
            customer.setPesel(JsonHelper.getString(content, PESEL));
            customer.setPositionGuid(JsonHelper.getString(content, POSITION_GUID));
            customer.setProfileTypeGuid(JsonHelper.getString(content, PROFILE_TYPE_GUID));
            customer.setProposalCategoryGuid(JsonHelper.getString(content, PROPOSAL_CATEGORY_GUID));
            customer.setProposalGuid(JsonHelper.getString(content, PROPOSAL_GUID));
            customer.setRegon(JsonHelper.getString(content, REGON));
            customer.setSalesLocked(content.optBoolean(IS_SALES_LOCKED));
            customer.setShortName(JsonHelper.getString(content, SHORT_NAME));
            customer.setStatusGuid(JsonHelper.getString(content, STATUS_GUID));
            customer.setTerritorialDivisionDictionaryGuid(JsonHelper.getString(content, TERRITORIAL_DIVISION_DICTIONARY_GUID));
            customer.setTypeOfRecordGuid(JsonHelper.getString(content, TYPE_OF_RECORD_GUID));
            customer.setUpdatedAt(updatedAt);
            customer.setVisitLocked(content.optBoolean(IS_VISIT_LOCKED));
            // synchronizedAt is the device's current time at download, not a value taken from the
            // payload.
            customer.setSynchronizedAt(DateTimeHelper.getCurrentDate());

        } catch (JSONException e) {
            // On a JSONException the record is skipped. The stack trace is printed and the method
            // returns without touching the database, and no exception reaches the caller.
            e.printStackTrace();
            return;
        }

        // pdst klasa DAO
        CustomerDAO dao = new CustomerDAO();

        // Deletion is decided by the inherited isDeleted on the raw JSON. The fully built customer
        // is passed to the delete call as well.
        if (isDeleted(content)) {
            dao.deleteSyncObject(db, customer);
        } else {
            // This is an upsert. insertSyncObject runs only when updateSyncObject returns false,
            // so a record the update does not report as applied is added as a new row; a true
            // result skips the insert.
            if (!dao.updateSyncObject(db, customer)) {
                dao.insertSyncObject(db, customer);
            }
        }

    }

    /**
     * @return pobiera tablicę zmian w formacie JSON
     * @throws JSONException
     */
    @Override
    public JSONArray getChanges() throws JSONException {
        JSONArray jsonArray = new JSONArray();

        // pobierz dane z bazy
        ArrayList<Customer> customerList = new CustomerDAO().getModifiedObjectList();

        // A null list from the DAO yields an empty array, the same result as a list with no
        // elements. This method therefore never returns null.
        if (customerList == null) {
            return new JSONArray();
        }

        for (Customer customer : customerList) {

            // Each entry starts from the base class's prepared object for the
            // "DefaultScope.Customer" type, and the customer-specific fields are added to it
            // below.
            JSONObject jsonObject = getPreparedJsonObject("DefaultScope.Customer", customer);
            // In org.json, put with a null value removes the key. Null fields, for example an
            // empty PESEL held as null, are therefore left out of the entry rather than sent as
            // JSON null.
            jsonObject.put(CENTRAL_ID, customer.getCentralId());
            jsonObject.put(CONCESSION_NUMBER, customer.getConcessionNumber());
            jsonObject.put(COOPERATION_TYPE_GUID, customer.getCooperationTypeGuid());
            jsonObject.put(CUSTOMER_TYPE_GUID, customer.getCustomerTypeGuid());
            jsonObject.put(EVENT_VARIANT_SYMBOL, customer.getEventVariantSymbol());
            jsonObject.put(FREEZE_CATEGORY_GUID, customer.getFreezeCategoryGuid());
            jsonObject.put(NAME, customer.getName());
            jsonObject.put(NAME_EXT, customer.getNameExt());
            jsonObject.put(NIP, customer.getNip());
            jsonObject.put(IS_COOPERATING, customer.isCooperating());
            jsonObject.put(IS_OFFICE, customer.isOffice());
            jsonObject.put(IS_SALES_LOCKED, customer.isSalesLocked());
            jsonObject.put(IS_VISIT_LOCKED, customer.isVisitLocked());
            jsonObject.put(PARENT_GUID, customer.getParentGuid());
            jsonObject.put(PESEL, customer.getPesel());
            jsonObject.put(PROFILE_TYPE_GUID, customer.getProfileTypeGuid());
            jsonObject.put(POSITION_GUID, customer.getPositionGuid());
            jsonObject.put(PROPOSAL_CATEGORY_GUID, customer.getProposalCategoryGuid());
            jsonObject.put(PROPOSAL_GUID, customer.getProposalGuid());
            jsonObject.put(REGON, customer.getRegon());
            jsonObject.put(SHORT_NAME, customer.getShortName());
            jsonObject.put(STATUS_GUID, customer.getStatusGuid());
            jsonObject.put(TERRITORIAL_DIVISION_DICTIONARY_GUID, customer.getTerritorialDivisionDictionaryGuid());
            jsonObject.put(TYPE_OF_RECORD_GUID, customer.getTypeOfRecordGuid());

            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    @Override
    public void updateSynchronizedObjects(SQLiteDatabase db) {
        // Rows with localUpdate = 1 get the flag reset to 0 and synchronizedAt set to the current
        // time, formatted as a string by DateTimeHelper. Rows with any other flag value are left
        // unchanged.
        ContentValues contentValues = new ContentValues();
        contentValues.put("localUpdate", Integer.valueOf(0));
        contentValues.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));
        new CustomerDAO().updateSyncObjects(db, contentValues, "localUpdate = 1");
    }

}
