/*
 * Reads supplier records, which are stored in the NVCCustomer table, and writes them back. Read
 * methods get SQL from string resources and open a cursor through the base class. Rows are mapped
 * in one of two ways: an inline mapping that fills only names, guid, a short address and the
 * territorial division, or objectFromCursor followed by the fromCursor helpers, which attach a
 * full Address and DictionaryData objects taken from joined columns. Writes build ContentValues in
 * getObjectContentValues. Each write method without a database argument opens the writable
 * database and hands off to its Sync variant.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Supplier;

/**
 * Dostęp do danych dla tabeli Dostawców.
 */
public class SupplierDAO extends BaseDAO<Supplier> {
    /**
     * Lists active, cooperating customers whose cooperation dictionary code is supplier or
     * client-supplier, joined to their active main address. Each row gives name, a desc such as
     * 00-001 City Street, and the customer guid as value. In SQLite, || yields NULL if any part is
     * NULL, so a missing zip code, city or street makes the whole desc NULL.
     */
    public static final String SQL_WAREHOUSES = "SELECT name, zipCode || ' ' || city || ' ' || street AS desc, NVCCustomer.guid AS value "
            + "FROM NVCCustomer "
            + "JOIN NVCDictionaryData cooperationDict ON NVCCustomer.cooperationTypeGuid = cooperationDict.guid "
            + "JOIN NVCAddress ON NVCCustomer.guid = NVCAddress.customerGuid "
            + "AND NVCAddress.isActive = 1 AND NVCAddress.isMainAddress "
            + "WHERE NVCCustomer.isActive = 1 AND isCooperating = 1 AND (cooperationDict.dictionaryEntryCode = 'supplier' OR cooperationDict.dictionaryEntryCode = 'client-supplier') "
            + "ORDER BY name";

    public SupplierDAO() {
        // Suppliers share the customer table; the write methods below repeat this literal.
        super("NVCCustomer");
    }

    public ArrayList<Supplier> getAllSuppliers() {
        // A null filter makes getSuppliersCursor add only the ORDER BY, so all rows of the base
        // query come back sorted by name.
        return getSuppliers(null);
    }

    public ArrayList<Supplier> getSuppliers(String where) {
        Cursor c = getSuppliersCursor(where);
        try {
            // This inline mapping leaves every other Supplier field unset, including the common
            // fields filled elsewhere by fillFromCursorCommonObject.
            ArrayList<Supplier> suppliers = new ArrayList<>();
            while (c.moveToNext()) {
                Supplier s = new Supplier();
                s.setName(DbHelper.getString(c, "name"));
                s.setNameExt(DbHelper.getString(c, "nameExt"));
                s.setShortName(DbHelper.getString(c, "shortName"));

                s.setGuid(DbHelper.getString(c, "guid"));

                Address a = new Address();
                a.setBuildingNumber(DbHelper.getString(c, "buildingNumber"));
                a.setCity(DbHelper.getString(c, "city"));
                a.setStreet(DbHelper.getString(c, "street"));
                a.setZipCode(DbHelper.getString(c, "zipCode"));
                s.setAddress(a);

                DictionaryData t = new DictionaryData();
                t.setDictionaryEntry(DbHelper.getString(c, "territorialDictionaryEntry"));
                t.setDictionaryEntryAbbreviation(DbHelper.getString(c, "territorialDictionaryEntryAbbreviation"));
                t.setDictionaryEntryCode(DbHelper.getString(c, "territorialDictionaryEntryCode"));
                s.setTerritorialDivisionDictionary(t);
                suppliers.add(s);
            }
            return suppliers;
        } catch (Exception e) {
            e.printStackTrace();
            // On error this returns an empty list, so a failure looks the same as no rows.
            // getSuppliersByContractHeaderGuid returns null instead.
            return new ArrayList<>();
        } finally {
            DbHelper.closeCursor(c);
        }
    }

    /**
     * Uses the same partial mapping as getSuppliers, but over the contract-header query.
     */
    public ArrayList<Supplier> getSuppliersByContractHeaderGuid(String contractHeaderGuid) {
        Cursor c = getSuppliersByContractHeaderGuidCursor(contractHeaderGuid);
        try {
            ArrayList<Supplier> suppliers = new ArrayList<>();
            while (c.moveToNext()) {
                Supplier s = new Supplier();
                s.setName(DbHelper.getString(c, "name"));
                s.setNameExt(DbHelper.getString(c, "nameExt"));
                s.setShortName(DbHelper.getString(c, "shortName"));

                s.setGuid(DbHelper.getString(c, "guid"));

                Address a = new Address();
                a.setBuildingNumber(DbHelper.getString(c, "buildingNumber"));
                a.setCity(DbHelper.getString(c, "city"));
                a.setStreet(DbHelper.getString(c, "street"));
                a.setZipCode(DbHelper.getString(c, "zipCode"));
                s.setAddress(a);

                DictionaryData t = new DictionaryData();
                t.setDictionaryEntry(DbHelper.getString(c, "territorialDictionaryEntry"));
                t.setDictionaryEntryAbbreviation(DbHelper.getString(c, "territorialDictionaryEntryAbbreviation"));
                t.setDictionaryEntryCode(DbHelper.getString(c, "territorialDictionaryEntryCode"));
                s.setTerritorialDivisionDictionary(t);
                suppliers.add(s);
            }
            return suppliers;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on error, unlike getSuppliers; callers must check for it.
            return null;
        } finally {
            DbHelper.closeCursor(c);
        }
    }

    public Cursor getSuppliersCursor(String where) {
        String sql = getSQL(R.string.sql_dao_supplier_all);
        // The base query must already end inside a WHERE clause, because the filter is added with
        // AND. For example, where isOffice = 1 OR isSalesLocked = 1 becomes "<base> AND (isOffice
        // = 1 OR isSalesLocked = 1) ORDER BY NVCCustomer.name". The parentheses keep the OR from
        // widening the base conditions.
        if (!TextUtils.isEmpty(where)) {
            sql = String.format("%s AND (%s) ORDER BY NVCCustomer.name", sql, where);
        } else {
            sql = String.format("%s ORDER BY NVCCustomer.name", sql);
        }

        return openRawQueryCursor(sql);
    }

    public Cursor getSuppliersByContractHeaderGuidCursor(String contractHeaderGuid) {
        return openRawQueryCursor(getSQL(R.string.sql_dao_supplier_by_contract_header_guid, contractHeaderGuid));
    }

    public Supplier getSupplierByGuid(String guid) {
        Cursor c = getSupplierByGuidCursor(guid);
        try {
            if (c.moveToFirst()) {
                return itemFromCursorSupplierDetails(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        // Never returns null: a missing row or a mapping error both yield an empty Supplier, which
        // callers cannot tell apart from a real one by this result alone.
        return new Supplier();
    }

    public Supplier getSupplierForOrderByGuid(String guid) {
        // The mapping matches objectFromCursorFull but stops before the four dictionaries that
        // itemFromCursorSupplierDetails adds.
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_supplier_for_order_by_guid, guid));
        try {
            if (c.moveToFirst()) {
                Supplier s = objectFromCursor(c);
                fromCursorAddress(s, c);
                fromCursorTerritorialDivision(s, c);
                return s;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return new Supplier();
    }

    public Cursor getSupplierByGuidCursor(String guid) {
        return openRawQueryCursor(getSQL(R.string.sql_dao_supplier_by_guid, guid));
    }

    public Supplier objectFromCursor(Cursor c) throws ParseException {
        // An empty alias reads the plain column names.
        return objectFromCursor(c, "");
    }

    /**
     * The alias is prepended to every column name, so alias s_ reads s_name, s_nip and so on. The
     * same alias goes to fillFromCursorCommonObject for the common fields.
     */
    public Supplier objectFromCursor(Cursor c, String alias) throws ParseException {
        Supplier customer = new Supplier();
        super.fillFromCursorCommonObject(customer, c, alias);
        customer.setName(DbHelper.getString(c, alias + "name"));
        customer.setNameExt(DbHelper.getString(c, alias + "nameExt"));

        customer.setCentralId(DbHelper.getString(c, alias + "centralId"));
        customer.setConcessionNumber(DbHelper.getString(c, alias + "concessionNumber"));
        customer.setCooperationTypeGuid(DbHelper.getString(c, alias + "cooperationTypeGuid"));
        customer.setCustomerTypeGuid(DbHelper.getString(c, alias + "customerTypeGuid"));
        customer.setEventVariantSymbol(DbHelper.getString(c, alias + "eventVariantSymbol"));
        // Boolean flags are read with getBoolean, matching the way getObjectContentValues stores
        // them.
        customer.setCooperating(DbHelper.getBoolean(c, alias + "isCooperating"));
        customer.setOffice(DbHelper.getBoolean(c, alias + "isOffice"));
        customer.setSalesLocked(DbHelper.getBoolean(c, alias + "isSalesLocked"));
        customer.setVisitLocked(DbHelper.getBoolean(c, alias + "isVisitLocked"));
        customer.setNip(DbHelper.getString(c, alias + "nip"));
        customer.setPesel(DbHelper.getString(c, alias + "pesel"));
        customer.setRegon(DbHelper.getString(c, alias + "regon"));

        customer.setParentGuid(DbHelper.getString(c, alias + "parentGuid"));
        customer.setPositionGuid(DbHelper.getString(c, alias + "positionGuid"));
        customer.setProfileTypeGuid(DbHelper.getString(c, alias + "profileTypeGuid"));
        customer.setProposalGuid(DbHelper.getString(c, alias + "proposalGuid"));
        customer.setShortName(DbHelper.getString(c, alias + "shortName"));
        customer.setStatusGuid(DbHelper.getString(c, alias + "statusGuid"));
        customer.setTerritorialDivisionDictionaryGuid(DbHelper.getString(c, alias + "territorialDivisionDictionaryGuid"));
        customer.setTypeOfRecordGuid(DbHelper.getString(c, alias + "typeOfRecordGuid"));
        customer.setUpdatedAt(DbHelper.getDate(c, alias + "updatedAt"));
        return customer;
    }

    /**
     * Combines the base supplier with its address and territorial division, all taken from the
     * same cursor row.
     */
    protected Supplier objectFromCursorFull(Cursor cursor) throws ParseException {
        Supplier supplier = objectFromCursor(cursor);
        fromCursorAddress(supplier, cursor);
        fromCursorTerritorialDivision(supplier, cursor);
        return supplier;
    }

    /**
     * Reads unprefixed columns, so it ignores the alias used by objectFromCursor. The address id
     * comes from an addressGuid column, which the query must supply under that name.
     */
    protected Supplier fromCursorAddress(Supplier supplier, Cursor cursor) {
        Address a = new Address();
        a.setBuildingNumber(DbHelper.getString(cursor, "buildingNumber"));
        a.setCity(DbHelper.getString(cursor, "city"));
        a.setCountry(DbHelper.getString(cursor, "country"));
        a.setCustomerGuid(DbHelper.getString(cursor, "customerGuid"));
        a.setDistrict(DbHelper.getString(cursor, "district"));
        a.setFlatNumber(DbHelper.getString(cursor, "flatNumber"));
        a.setGuid(DbHelper.getString(cursor, "addressGuid"));
        a.setMainAddress(DbHelper.getBoolean(cursor, "isMainAddress"));
        // Coordinates are read as doubles.
        a.setLatitude(DbHelper.getDouble(cursor, "latitude"));
        a.setLongitude(DbHelper.getDouble(cursor, "longitude"));
        a.setProvince(DbHelper.getString(cursor, "province"));

        a.setStreet(DbHelper.getString(cursor, "street"));
        a.setZipCode(DbHelper.getString(cursor, "zipCode"));
        supplier.setAddress(a);
        return supplier;
    }

    /**
     * The territorial division is read from three columns with the territorialDictionaryEntry
     * prefix; getSuppliers fills the same object inline.
     */
    protected Supplier fromCursorTerritorialDivision(Supplier supplier, Cursor cursor) {
        DictionaryData terr = new DictionaryData();
        terr.setDictionaryEntry(DbHelper.getString(cursor, "territorialDictionaryEntry"));
        terr.setDictionaryEntryAbbreviation(DbHelper.getString(cursor, "territorialDictionaryEntryAbbreviation"));
        terr.setDictionaryEntryCode(DbHelper.getString(cursor, "territorialDictionaryEntryCode"));
        supplier.setTerritorialDivisionDictionary(terr);
        return supplier;
    }

    /**
     * Needs the query behind getSupplierByGuidCursor to supply the address columns plus the
     * profile, type, status and cooperation-type dictionary columns, each as an Entry,
     * EntryAbbreviation and EntryCode triple.
     */
    protected Supplier itemFromCursorSupplierDetails(Cursor c) throws ParseException {
        Supplier customer = objectFromCursor(c);
        fromCursorAddress(customer, c);
        fromCursorTerritorialDivision(customer, c);
        DictionaryData profileDict = new DictionaryData();
        profileDict.setDictionaryEntry(DbHelper.getString(c, "profileEntry"));
        profileDict.setDictionaryEntryAbbreviation(DbHelper.getString(c, "profileEntryAbbreviation"));
        profileDict.setDictionaryEntryCode(DbHelper.getString(c, "profileEntryCode"));
        customer.setProfileDictionary(profileDict);

        DictionaryData typeDict = new DictionaryData();
        typeDict.setDictionaryEntry(DbHelper.getString(c, "typeEntry"));
        typeDict.setDictionaryEntryAbbreviation(DbHelper.getString(c, "typeEntryAbbreviation"));
        typeDict.setDictionaryEntryCode(DbHelper.getString(c, "typeEntryCode"));
        customer.setTypeDictionary(typeDict);

        DictionaryData statusDict = new DictionaryData();
        statusDict.setDictionaryEntry(DbHelper.getString(c, "statusEntry"));
        statusDict.setDictionaryEntryAbbreviation(DbHelper.getString(c, "statusEntryAbbreviation"));
        statusDict.setDictionaryEntryCode(DbHelper.getString(c, "statusEntryCode"));
        customer.setStatusDictionary(statusDict);

        DictionaryData cooperationTypeDict = new DictionaryData();
        cooperationTypeDict.setDictionaryEntry(DbHelper.getString(c, "cooperationTypeEntry"));
        cooperationTypeDict.setDictionaryEntryAbbreviation(DbHelper.getString(c, "cooperationTypeEntryAbbreviation"));
        cooperationTypeDict.setDictionaryEntryCode(DbHelper.getString(c, "cooperationTypeEntryCode"));
        customer.setCooperationType(cooperationTypeDict);

        return customer;
    }

    @Override
    public long insertObject(Supplier object) {
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, Supplier object) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert("NVCCustomer", null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(Supplier object) {
        return updateSyncObject(getWritableDatabase(), object);
    }

    public boolean updateSyncObject(SQLiteDatabase db, Supplier object) {
        // True when at least one row with this guid was changed; an unknown guid gives false.
        return db.update("NVCCustomer", getObjectContentValues(object), "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    public boolean deleteObject(Supplier object) {
        return deleteSyncObject(getWritableDatabase(), object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, Supplier object) {
        // Removes the customer row physically, matched only by guid.
        return db.delete("NVCCustomer", "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(Supplier object) {
        ContentValues values = new ContentValues();
        // The columns written here mirror those read in objectFromCursor. updatedAt is not put
        // here, but objectFromCursor reads it.
        super.putContentValuesCommonFields(values, object);

        values.put("name", object.getName());
        values.put("nameExt", object.getNameExt());
        values.put("centralId", object.getCentralId());
        values.put("concessionNumber", (object.getConcessionNumber()));
        values.put("cooperationTypeGuid", object.getCooperationTypeGuid());
        values.put("customerTypeGuid", object.getCustomerTypeGuid());
        values.put("eventVariantSymbol", object.getEventVariantSymbol());
        // ContentValues.put with a Boolean is stored by SQLite as 1 or 0. This matches getBoolean
        // on read and the isCooperating = 1 test in SQL_WAREHOUSES.
        values.put("isCooperating", object.isCooperating());
        values.put("isOffice", object.isOffice());
        values.put("isSalesLocked", object.isSalesLocked());
        values.put("isVisitLocked", object.isVisitLocked());
        values.put("nip", object.getNip());
        values.put("parentGuid", object.getParentGuid());
        values.put("pesel", object.getPesel());
        values.put("positionGuid", object.getPositionGuid());
        values.put("profileTypeGuid", object.getProfileTypeGuid());
        values.put("proposalGuid", object.getProposalGuid());
        values.put("regon", object.getRegon());
        values.put("shortName", (object.getShortName()));
        values.put("statusGuid", object.getStatusGuid());
        values.put("territorialDivisionDictionaryGuid", object.getTerritorialDivisionDictionaryGuid());
        values.put("typeOfRecordGuid", object.getTypeOfRecordGuid());
        return values;
    }

    @Override
    public ArrayList<Supplier> getModifiedObjectList() {
        return null;
    }
}
