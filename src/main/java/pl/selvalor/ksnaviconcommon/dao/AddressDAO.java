/*
 * Stores and loads customer addresses in the NVCAddress SQLite table, turning cursor rows into
 * Address objects and Address objects into ContentValues. Reads use stored SQL looked up by
 * resource id, with an optional where fragment appended after AND; guids are escaped with
 * sqlEscapeString before being formatted into that fragment. The write path,
 * insertAddressListForCustomer, walks a customer's address list and, based on the edit level read
 * from the customeraddress attributes, inserts, deletes, updates in place, or records the change
 * as a proposal plus a prospect address row. A proposal-mode edit keeps the stored row and inserts
 * a new row whose parentGuid points at it, which is why most customer reads filter on parentGuid
 * IS NULL. Read failures are printed and returned as null or 0 instead of being thrown.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Proposal;

public class AddressDAO extends BaseDAO<Address> {

    public AddressDAO() {
        // The same table name is written out again in the insert, update and delete methods, so a
        // rename has to change all four places.
        super("NVCAddress");
    }

    public List<Address> getAllAddresses() {
        // A null where skips the AND step in getAddressesCursor, so the stored query runs without
        // an extra filter.
        return getAddresses(null);
    }

    /**
     * Gets customer's main address.
     *
     * @param customerGuid the customer
     * @return customer's main address
     */
    public Address getCustomerMainAddresses(final String customerGuid) {
        // Only top-level rows count, so proposal version rows that carry a parentGuid are never
        // returned as the main address even if flagged as main.
        ArrayList<Address> addresses = getAddresses
                (String.format("a.customerGuid = %s and a.isMainAddress = 1 AND a.parentGuid IS NULL", quoteValue(customerGuid)));

        // Null means the read failed; an empty list means no match. Both give null here, and with
        // several matching rows the first one the query returns wins.
        if (addresses != null && addresses.size() > 0) {
            return addresses.get(0);
        }

        return null;
    }

    public ArrayList<Address> getCustomerAddresses(final String customerGuid) {
        // Excludes version rows created by proposal edits, unlike getAddressesForEdit, which
        // filters on the customer only.
        return getAddresses
                (String.format("a.customerGuid = %s AND a.parentGuid IS NULL", quoteValue(customerGuid)));
    }

    private static String quoteValue(final String value) {
        // String.valueOf turns a null guid into the text null, which is then quoted and compared
        // as a string rather than tested with IS NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public ArrayList<Address> getCustomerAddressesProposals(final String customerGuid) {

        // This query is filtered through the alias address, not a as in the other reads, so the
        // fragment must match the alias used by the proposals SQL.
        final String whereClause = String.format("address.customerGuid = %s", quoteValue(customerGuid));
        final Cursor db_cursor = getCustomerAddressesProposalsCursor(whereClause);
        try {
            final ArrayList<Address> list = new ArrayList<Address>();

            while (db_cursor.moveToNext()) {
                // The row is read as a full address first; the proposal columns then go into a
                // second Address that only carries city, street and zip code and hangs off the
                // first.
                final Address address = objectFromCursor(db_cursor);
                final Address addressProposal = new Address();
                addressProposal.setCity(DbHelper.getString(db_cursor, "proposalCity"));
                addressProposal.setStreet(DbHelper.getString(db_cursor, "proposalStreet"));
                addressProposal.setZipCode(DbHelper.getString(db_cursor, "proposalZipCode"));
                address.setAddressProposal(addressProposal);

                list.add(address);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null on any failure and an empty list when the customer has no rows, so
            // both cases need handling.
            return null;
        } finally {
            DbHelper.closeCursor(db_cursor);
        }
    }

    private Cursor getCustomerAddressesProposalsCursor(final String where) {
        final String sqlQuery = getSQL(R.string.sql_dao_addresses_with_proposals);

        // The fragment is joined with AND, so the result is valid SQL only when the stored query
        // already has a WHERE clause it can extend.
        final String sql = (!TextUtils.isEmpty(where)) ?
                String.format("%s AND (%s)", sqlQuery, where) : sqlQuery;

        return openRawQueryCursor(sql);
    }


    /**
     * Builds one Address per row with objectFromCursor; the cursor is closed in finally on every
     * path, including the exception path that returns null.
     */
    public ArrayList<Address> getAddresses(final String where) {
        final Cursor db_cursor = getAddressesCursor(where);
        try {
            final ArrayList<Address> list = new ArrayList<>();

            while (db_cursor.moveToNext()) {
                final Address address = objectFromCursor(db_cursor);

                list.add(address);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(db_cursor);
        }
    }


    /**
     * Gets addresses of the customer. Also gets proposal addresses of the customer.
     *
     * @param customerGuid the customer guid
     * @return the addresses for edit
     */
    public ArrayList<Address> getAddressesForEdit(final String customerGuid) {
        // Unlike getCustomerAddresses there is no parentGuid filter, so child version rows
        // inserted for edit proposals are returned along with their parents.
        return getAddresses(String.format("a.customerGuid = %s", quoteValue(customerGuid)));
    }

    /**
     * Gets address by the guid.
     *
     * @param guid the address guid
     * @return the address
     */
    public Address getAddress(String guid) {
        final Cursor db_cursor = getAddressesCursor(String.format("a.guid = %s", quoteValue(guid)));
        try {
            Address address = null;
            // Only the first row is read; with no row the method returns null, which
            // updateAddressWithAttributeInfo dereferences without a check.
            if (db_cursor.moveToFirst()) {
                address = objectFromCursor(db_cursor);
            }
            return address;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(db_cursor);
        }
    }

    public int getAddressesCount(final String customerGuid) {
        // The guid goes to getSQL as an argument rather than through quoteValue, so quoting is
        // left to the stored SQL text and to getSQL.
        final String rawQuery = getSQL(R.string.sql_dao_addresses_of_customer_counts, customerGuid);
        final Cursor db_cursor = openRawQueryCursor(rawQuery);

        try {
            if (db_cursor.moveToFirst()) {
                // Reads the cnt column with 0 as the default; no row, a missing value and a failed
                // query all come back as 0.
                return DbHelper.getInt(db_cursor, "cnt", 0);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            DbHelper.closeCursor(db_cursor);
        }
    }

    public Cursor getAddressesCursor(final String where) {
        final String sqlQuery = getSQL(R.string.sql_dao_addresses);

        final String sql = (!TextUtils.isEmpty(where)) ?
                String.format("%s AND (%s)", sqlQuery, where) : sqlQuery;

        return openRawQueryCursor(sql);
    }

    Address objectFromCursor(final Cursor cursor) throws ParseException {
        // An empty prefix means every column is read under its plain name.
        return objectFromCursor(cursor, "");
    }

    /**
     * Creates an address from cursor.
     *
     * @param cursor the cursor
     * @param prefix the column name prefix
     * @throws ParseException
     */
    Address objectFromCursor(final Cursor cursor, final String prefix)
            throws ParseException {
        final Address address = new Address();
        // Shared columns are filled by the base class first; the explicit setters below then
        // overwrite any field both set.
        super.fillFromCursorCommonObject(address, cursor, prefix);

        final DictionaryData dictionaryData = new DictionaryData();
        // This column is read without the prefix, unlike the rest, so it must exist under exactly
        // this name even when a prefix is passed.
        dictionaryData.setDictionaryEntryAbbreviation(DbHelper.getString(cursor, "addressType"));
        address.setTypeDictionaryData(dictionaryData);

        address.setBuildingNumber(DbHelper.getString(cursor, prefix + "buildingNumber"));
        address.setCity(DbHelper.getString(cursor, prefix + "city"));
        address.setCountry(DbHelper.getString(cursor, prefix + "country"));
        address.setCreatedAt(DbHelper.getDatetime(cursor, prefix + "createdAt"));
        address.setCreatedByGuid(DbHelper.getString(cursor, prefix + "createdByGuid"));
        address.setCustomerGuid(DbHelper.getString(cursor, prefix + "customerGuid"));
        address.setDistrict(DbHelper.getString(cursor, prefix + "district"));
        address.setFlatNumber(DbHelper.getString(cursor, prefix + "flatNumber"));
        address.setGuid(DbHelper.getString(cursor, prefix + "guid"));
        address.setActive(DbHelper.getBoolean(cursor, prefix + "isActive"));
        address.setMainAddress(DbHelper.getBoolean(cursor, prefix + "isMainAddress"));
        address.setTombstone(DbHelper.getBoolean(cursor, prefix + "isTombstone"));
        address.setLatitude(DbHelper.getDouble(cursor, prefix + "latitude"));
        address.setLocalUpdate(DbHelper.getBoolean(cursor, prefix + "localUpdate"));
        address.setLongitude(DbHelper.getDouble(cursor, prefix + "longitude"));
        address.setParentGuid(DbHelper.getString(cursor, prefix + "parentGuid"));
        address.setProposalGuid(DbHelper.getString(cursor, prefix + "proposalGuid"));
        address.setProvince(DbHelper.getString(cursor, prefix + "province"));
        address.setStreet(DbHelper.getString(cursor, prefix + "street"));
        address.setTypeGuid(DbHelper.getString(cursor, prefix + "typeGuid"));
        address.setTypeOfRecordGuid(DbHelper.getString(cursor, prefix + "typeOfRecordGuid"));
        address.setSynchronizedAt(DbHelper.getDatetime(cursor, prefix + "synchronizedAt"));
        address.setUpdatedAt(DbHelper.getDatetime(cursor, prefix + "updatedAt"));
        address.setUpdatedByGuid(DbHelper.getString(cursor, prefix + "updatedByGuid"));
        address.setZipCode(DbHelper.getString(cursor, prefix + "zipCode"));

        return address;
    }

    /**
     * Inserts new address list for a customer.
     *
     * @param sqlDB    the database
     * @param customer the customer with parameters
     */
    public void insertAddressListForCustomer(final SQLiteDatabase sqlDB, final Customer customer) {
        // Passing null makes each new address in proposal mode get its own proposal.
        insertAddressListForCustomer(sqlDB, customer, null);
    }

    /**
     * Inserts new address list for a customer.
     *
     * @param sqlDB    the database
     * @param customer the customer with parameters
     * @param proposal the proposal for new addresses, or null to create one per address
     */
    public void insertAddressListForCustomer(final SQLiteDatabase sqlDB, final Customer customer, Proposal proposal) {
        final ArrayList<Address> addressList = customer.getAddressList();

        // A null or empty list returns at once, before any dictionary, user or object-type lookup
        // runs.
        if (addressList != null && addressList.size() > 0) {
            String recordTypeMainGuid;
            String recordTypeProspectGuid;
            String operatTypeNew = null;
            String operatTypeEdit = null;
            String operatTypeDelete = null;

            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            // The record-type guids mark a row as applied (main) or awaiting approval (prospect);
            // the operation-type guids for edit, new and delete come from codes 01, 02 and 03.
            recordTypeMainGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("recordtype", "main");

            recordTypeProspectGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("recordtype", "prospect");

            operatTypeEdit = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("operattype", "01");
            operatTypeNew = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("operattype", "02");
            operatTypeDelete = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("operattype", "03");


            final String userGuid = NaviconApplication.getInstance().getCurrentUserId();
            String objectTypeGuid = new ObjectTypeDAO().getObjectTypeGuidByType("customeraddress");
            final ProposalDAO proposalDAO = new ProposalDAO();

            // Each address falls into one of three branches: no guid means new, a tombstone flag
            // means delete, anything else means an edit of a stored row.
            for (Address address : addressList) {

                // Evaluated again for every address, so each pass runs the attribute lookups anew;
                // a level at or below NO_UPDATE skips the address entirely.
                final int addressEditProperty = getAddressEditProperty();

                if (address.isContainsUnsavedChanges() && addressEditProperty > Attribute.EDIT_PROPERTY_NO_UPDATE) {
                    address.setCustomerGuid(customer.getGuid());

                    if (address.getGuid() == null) {
                        address.setCreateObjectInformation(userGuid);
                        address.setGuid(Contact.createNewGuid());

                        if (Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE == addressEditProperty) {
                            // With a caller-supplied proposal all new addresses share its guid and
                            // no proposal row is inserted here; otherwise one proposal per address
                            // is created and inserted before the address that points to it.
                            if (proposal == null) {
                                final Proposal addressProposal = ProposalDAO.getNewProposal(
                                        userGuid, address.getGuid(), objectTypeGuid, operatTypeNew);
                                proposalDAO.insertObject(sqlDB, addressProposal);

                                address.setProposalGuid(addressProposal.getGuid());
                            } else {
                                address.setProposalGuid(proposal.getGuid());
                            }

                            address.setTypeOfRecordGuid(recordTypeProspectGuid);
                        } else {
                            address.setTypeOfRecordGuid(recordTypeMainGuid);
                        }
                        insertObject(sqlDB, address);
                    } else if (address.isTombstone()) {
                        address.setUpdateObjectInformation(userGuid);
                        address.setActive(false);

                        // A null synchronizedAt means the row was never synced, so the address and
                        // its proposal, if found, are removed outright instead of being marked.
                        if (address.getSynchronizedAt() == null) {
                            // Not synchronized address. Delete Address and AddressProposal.
                            final Proposal addressProposal = proposalDAO.getProposal(address.getProposalGuid());
                            if (addressProposal != null) {
                                proposalDAO.deleteObject(sqlDB, addressProposal);
                            }
                            deleteObject(sqlDB, address);
                        } else {
                            // For a synced address in proposal mode, a delete proposal is created
                            // and the existing row is updated as a prospect; in direct mode the
                            // row is updated as main with isActive already set false above.
                            if (Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE == addressEditProperty) {
                                final Proposal addressProposal = ProposalDAO.getNewProposal(
                                        userGuid, address.getGuid(), objectTypeGuid, operatTypeDelete);

                                address.setProposalGuid(addressProposal.getGuid());
                                address.setTypeOfRecordGuid(recordTypeProspectGuid);

                                proposalDAO.insertObject(sqlDB, addressProposal);
                                updateObject(sqlDB, address);
                            } else {
                                address.setTypeOfRecordGuid(recordTypeMainGuid);
                                updateObject(sqlDB, address);
                            }
                        }
                    } else {
                        address.setUpdateObjectInformation(userGuid);
                        // The parent guid is kept so the direct-update branch can put it back;
                        // only the proposal branch keeps the row's own guid as the parent.
                        final String originalParentGuid = address.getParentGuid();
                        address.setParentGuid(address.getGuid());

                        // The returned object is the same instance as address, so a new guid set
                        // on addressVersion also shows up in the customer's list afterwards.
                        final Address addressVersion = updateAddressWithAttributeInfo(
                                address, addressEditProperty);

                        if (Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE == addressEditProperty) {
                            // A fresh guid turns the edited object into a new row; the stored row
                            // stays untouched and the new one points to it through parentGuid.
                            addressVersion.setGuid(Contact.createNewGuid());
                            addressVersion.setTypeOfRecordGuid(recordTypeProspectGuid);

                            final Proposal addressProposal = ProposalDAO.getNewProposal(userGuid,
                                    addressVersion.getGuid(), objectTypeGuid, operatTypeEdit);

                            proposalDAO.insertObject(sqlDB, addressProposal);
                            addressVersion.setProposalGuid(addressProposal.getGuid());
                            insertObject(sqlDB, addressVersion);
                        } else {
                            addressVersion.setTypeOfRecordGuid(recordTypeMainGuid);
                            addressVersion.setParentGuid(originalParentGuid);
                            // Direct edits overwrite the stored row in place, keeping its guid and
                            // its original parent guid.
                            updateObject(sqlDB, addressVersion, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks BuildingNumber, City, FlatNumber and Street in that order and returns PROPOSAL_UPDATE
     * as soon as one has it; if none does, the ZipCode level alone decides. For example, if Street
     * allows a direct update but ZipCode is NO_UPDATE, the result is NO_UPDATE and the address is
     * skipped. Country, Longitude and Latitude are not consulted.
     */
    private int getAddressEditProperty() {
        final AttributeDAO attributeDAO = new AttributeDAO();

        final String objectType = "customeraddress";
        int attributeEditValue = attributeDAO.getEditAttribute(objectType, "BuildingNumber");
        if (attributeEditValue == Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE) {
            return attributeEditValue;
        } else {
            attributeEditValue = attributeDAO.getEditAttribute(objectType, "City");
            if (attributeEditValue == Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE) {
                return attributeEditValue;
            } else {
                attributeEditValue = attributeDAO.getEditAttribute(objectType, "FlatNumber");
                if (attributeEditValue == Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE) {
                    return attributeEditValue;
                } else {
                    attributeEditValue = attributeDAO.getEditAttribute(objectType, "Street");
                    if (attributeEditValue == Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE) {
                        return attributeEditValue;
                    } else {
                        attributeEditValue = attributeDAO.getEditAttribute(objectType, "ZipCode");
                        return attributeEditValue;
                    }
                }
            }
        }
    }

    @Override
    public long insertObject(Address object) {
        // Runs on the writable database rather than a caller's transaction; the return value is
        // the row id from SQLiteDatabase.insert, or -1 on failure.
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase sqlDB, Address object) {
        final ContentValues values = getObjectContentValues(object);
        return sqlDB.insert("NVCAddress", null, values);
    }

    @Override
    public boolean updateObject(Address object) {
        // True only when at least one row with this guid was changed.
        return updateSyncObject(getWritableDatabase(), object) > 0;
    }

    public long updateSyncObject(SQLiteDatabase sqlDB, Address object) {
        final String whereClause = "guid = ?";

        final ContentValues values = getObjectContentValues(object);
        // Rows are matched by guid, not id; a null guid is bound as the text null.
        return sqlDB.update("NVCAddress", values, whereClause, new String[]{String.valueOf(object.getGuid())});
    }

    @Override
    public boolean deleteObject(Address object) {
        return deleteSyncObject(getWritableDatabase(), object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase sqlDB, Address object) {
        final String where = "guid = ?";
        // Returns false when no row had this guid, which is also the result for an address that
        // was never stored.
        return sqlDB.delete("NVCAddress", where, new String[]{String.valueOf(object.getGuid())}) > 0;
    }


    /**
     * Restores from the stored row every field whose own edit level is above the overall level, so
     * only fields the level allows keep the caller's edits. District, province, type and the
     * main-address flag are not checked and keep whatever the caller set. The address must already
     * exist, because a null stored row is used without a check.
     */
    private Address updateAddressWithAttributeInfo(final Address address, final int editProperty) {
        final Address storedAddress = getAddress(address.getGuid());

        if (editProperty < getAddressEditAttribute("Country")) {
            address.setCountry(storedAddress.getCountry());
        }

        if (editProperty < getAddressEditAttribute("ZipCode")) {
            address.setZipCode(storedAddress.getZipCode());
        }

        if (editProperty < getAddressEditAttribute("City")) {
            address.setCity(storedAddress.getCity());
        }

        if (editProperty < getAddressEditAttribute("Street")) {
            address.setStreet(storedAddress.getStreet());
        }

        if (editProperty < getAddressEditAttribute("BuildingNumber")) {
            address.setBuildingNumber(storedAddress.getBuildingNumber());
        }

        if (editProperty < getAddressEditAttribute("FlatNumber")) {
            address.setFlatNumber(storedAddress.getFlatNumber());
        }

        if (editProperty < getAddressEditAttribute("Longitude")) {
            address.setLongitude(storedAddress.getLongitude());
        }

        if (editProperty < getAddressEditAttribute("Latitude")) {
            address.setLatitude(storedAddress.getLatitude());
        }

        // Resets the guid to the stored one, so later code that reuses the object starts from the
        // guid of the row being edited.
        address.setGuid(storedAddress.getGuid());

        return address;
    }

    public int getAddressEditAttribute(String attributeCode) {
        final AttributeDAO attributeDAO = new AttributeDAO();
        // Builds a new AttributeDAO on each call, so each of the eight checks in
        // updateAddressWithAttributeInfo does its own lookup.
        return attributeDAO.getEditAttribute("customeraddress", attributeCode);
    }


    @Override
    protected ContentValues getObjectContentValues(Address object) {
        final ContentValues object_values = new ContentValues();

        // Key names below must match the column names objectFromCursor reads, or a written value
        // will not come back on the next load.
        super.putContentValuesCommonFields(object_values, object);
        object_values.put("buildingNumber", object.getBuildingNumber());
        object_values.put("city", object.getCity());
        object_values.put("country", object.getCountry());
        object_values.put("customerGuid", object.getCustomerGuid());
        object_values.put("district", object.getDistrict());
        object_values.put("flatNumber", object.getFlatNumber());
        // ContentValues keeps this as a Boolean, which the SQLite binding stores as 1 or 0; the
        // main-address filter compares against 1.
        object_values.put("isMainAddress", object.isMainAddress());
        object_values.put("latitude", object.getLatitude());
        object_values.put("longitude", object.getLongitude());
        object_values.put("parentGuid", object.getParentGuid());
        object_values.put("proposalGuid", object.getProposalGuid());
        object_values.put("province", object.getProvince());
        object_values.put("street", object.getStreet());
        object_values.put("typeGuid", object.getTypeGuid());
        object_values.put("typeOfRecordGuid", object.getTypeOfRecordGuid());
        object_values.put("zipCode", object.getZipCode());

        return object_values;
    }


    @Override
    public ArrayList<Address> getModifiedObjectList() {
        // Rows are mapped by hand here rather than through objectFromCursor, because this query
        // returns the type code and the id column instead of the type abbreviation.
        final String sqlQuery = getSQL(R.string.sql_dao_address_modified_objects);
        final Cursor db_cursor = openRawQueryCursor(sqlQuery);

        final ArrayList<Address> list = new ArrayList<Address>();
        try {
            while (db_cursor.moveToNext()) {
                final Address address = new Address();
                final DictionaryData dictionaryData = new DictionaryData();
                // The type goes into the entry code, whereas objectFromCursor fills the
                // abbreviation, so which DictionaryData field is set depends on the read path.
                dictionaryData.setDictionaryEntryCode(DbHelper.getString(db_cursor, "addressTypeCode"));
                address.setTypeDictionaryData(dictionaryData);
                address.setTypeGuid(DbHelper.getString(db_cursor, "addressTypeGuid"));
                address.setTypeOfRecordGuid(DbHelper.getString(db_cursor, "typeOfRecordGuid"));

                address.setStreet(DbHelper.getString(db_cursor, "street"));
                address.setMainAddress(DbHelper.getBoolean(db_cursor, "isMainAddress"));
                address.setProvince(DbHelper.getString(db_cursor, "province"));
                address.setCountry(DbHelper.getString(db_cursor, "country"));
                address.setZipCode(DbHelper.getString(db_cursor, "zipCode"));
                address.setCity(DbHelper.getString(db_cursor, "city"));
                address.setCustomerGuid(DbHelper.getString(db_cursor, "customerGuid"));
                address.setDistrict(DbHelper.getString(db_cursor, "district"));
                address.setLatitude(DbHelper.getDouble(db_cursor, "latitude"));
                address.setLongitude(DbHelper.getDouble(db_cursor, "longitude"));
                address.setParentGuid(DbHelper.getString(db_cursor, "parentGuid"));
                address.setProposalGuid(DbHelper.getString(db_cursor, "proposalGuid"));
                address.setBuildingNumber(DbHelper.getString(db_cursor, "buildingNumber"));
                address.setFlatNumber(DbHelper.getString(db_cursor, "flatNumber"));

                address.setCreatedByGuid(DbHelper.getString(db_cursor, "createdByGuid"));
                address.setUpdatedByGuid(DbHelper.getString(db_cursor, "updatedByGuid"));
                address.setCreatedAt(DbHelper.getDatetime(db_cursor, "createdAt"));
                address.setUpdatedAt(DbHelper.getDatetime(db_cursor, "updatedAt"));

                address.setGuid(DbHelper.getString(db_cursor, "guid"));
                address.setActive(DbHelper.getBoolean(db_cursor, "isActive"));
                // The local row id is read only on this path; addresses from the other reads leave
                // id unset.
                address.setId(DbHelper.getInt(db_cursor, "id"));
                address.setTombstone(DbHelper.getBoolean(db_cursor, "isTombstone"));

                list.add(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbHelper.closeCursor(db_cursor);
            // Null on failure lets callers tell a failed read apart from an empty list of changes;
            // the cursor is also closed in finally on this path.
            return null;
        } finally {
            DbHelper.closeCursor(db_cursor);
        }
        return list;
    }
}
