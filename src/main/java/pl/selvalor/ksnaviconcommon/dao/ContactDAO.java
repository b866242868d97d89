/*
 * Reads and writes contact rows of the NVCContact table for customers, turning cursor rows into
 * Contact objects and Contact objects into ContentValues. Read methods build SQL from string
 * resources, append an optional caller filter, run it through openRawQueryCursor and always close
 * the cursor in a finally block. Queries that join the type dictionary hand that join's columns to
 * DictionaryDataDAO under the "typeDict_" prefix. insertContactListForCustomer is the write path:
 * it walks a customer's edited contact list and chooses, per contact and its edit attribute,
 * whether to insert, update, delete, or record the change as a proposal row.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.Proposal;

/**
 * Data access object bound to the NVCContact table; the insert, update and delete overrides below
 * name that table directly rather than reading it from the base class.
 */
public class ContactDAO extends BaseDAO<Contact> {

    public ContactDAO() {
        // The table name handed to the base class must match the literal used in insertSyncObject,
        // updateSyncObject and deleteSyncObject.
        super("NVCContact");
    }

    public Cursor getAllContactsCursor() {
        // The caller owns the returned cursor and must close it; getAllContacts does so in its
        // finally block.
        return openRawQueryCursor(getSQL(R.string.sql_dao_contacts));
    }

    /**
     * Returns an empty list when no rows match, but null when reading any row throws, so callers
     * have to tell those two cases apart.
     */
    public List<Contact> getAllContacts() {
        Cursor cursor = getAllContactsCursor();
        try {
            List<Contact> contacts = new ArrayList<>();
            while (cursor.moveToNext()) {
                contacts.add(objectFromCursor(cursor));
            }
            return contacts;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    public Cursor getContactsCursor(String whereClause) {
        // Wraps the caller's condition as " AND (condition)" so it is appended to the resource
        // query's own conditions; the parentheses keep an OR inside the caller's clause from
        // escaping the AND.
        String where = TextHelper.notNullStringFormat(" AND (%s)", whereClause);
        // The prefix "typeDict_" given to replaceColumnList must match the prefix later passed to
        // DictionaryDataDAO.objectFromCursor, or the type dictionary fields will not be found on
        // the row.
        return openRawQueryCursor(
                replaceColumnList(
                        getSQL(R.string.sql_dao_contacts_with_type, where),
                        "NVCDictionaryData", "dictType", "typeDict_", DictionaryDataDAO.getDictionaryDataBaseColumns()
                )
        );
    }

    /**
     * Same filtering and dictionary column handling as getContactsCursor, but runs the query
     * resource that also joins proposal data, which adds the proposalContactValue column read in
     * getContactsWithProposal.
     */
    public Cursor getContactsWithProposalDataCursor(String whereClause) {
        String where = TextHelper.notNullStringFormat(" AND (%s)", whereClause);
        return openRawQueryCursor(
                replaceColumnList(
                        getSQL(R.string.sql_dao_contacts_with_type_and_proposal, where),
                        "NVCDictionaryData", "dictType", "typeDict_", DictionaryDataDAO.getDictionaryDataBaseColumns()
                )
        );
    }

    public ArrayList<Contact> getCustomerContacts(String customerGuid) {
        // The GUID is embedded as a quoted SQL literal, so it goes through escapeLiteral first.
        return getContacts(String.format("NVCContact.customerGuid = '%s'", escapeLiteral(customerGuid)));
    }

    public ArrayList<Contact> getCustomerContactsWithProposal(String customerGuid) {
        // Filters on the alias "parent" from the proposal query, not on NVCContact, so the clause
        // only works with getContactsWithProposal's SQL.
        return getContactsWithProposal(String.format("parent.customerGuid = '%s'", escapeLiteral(customerGuid)));
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
     * O'Neil becomes O''Neil. A null argument becomes the four-letter text "null" through
     * String.valueOf, not SQL NULL.
     */
    private static String escapeLiteral(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds light Contact objects for showing proposed changes: the stored value goes to contact
     * and the proposed value to newContact. GUIDs and audit fields are not filled. Returns null if
     * any row fails to read.
     */
    public ArrayList<Contact> getContactsWithProposal(String whereClause) {
        Cursor customerContactsCursor = getContactsWithProposalDataCursor(whereClause);
        try {
            // One DictionaryDataDAO is created per call and reused for every row, to parse the
            // prefixed type dictionary columns.
            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            ArrayList<Contact> contacts = new ArrayList<>();
            while (customerContactsCursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setContact(DbHelper.getString(customerContactsCursor, "contact"));
                contact.setNewContact(DbHelper.getString(customerContactsCursor, "proposalContactValue"));
                contact.setMainContact(DbHelper.getBoolean(customerContactsCursor, "isMainContact"));
                contact.setTypeGuid(DbHelper.getString(customerContactsCursor, "typeGuid"));
                contact.setTypeDictionary(dictionaryDataDAO.objectFromCursor(customerContactsCursor, "typeDict_"));
                contacts.add(contact);
            }
            return contacts;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(customerContactsCursor);
        }
    }

    /**
     * Returns 0 both when the query yields no row and when reading it throws, so a failure cannot
     * be told apart from a customer with no contacts.
     */
    public int getCustomerContactsCount(String customerGuid) {
        int result = 0;
        Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contacts_of_customer_counts, escapeLiteral(customerGuid)));
        try {
            if (cursor.moveToFirst()) {
                // Reads the "cnt" column, falling back to 0 when it is absent or null.
                result = DbHelper.getInt(cursor, "cnt", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Loads every field an edit screen needs. The for-edit query exposes the contact's own GUID,
     * parent, creator and timestamps under contact-prefixed aliases such as contactGuid and
     * contactCreatedAt, so these are read by alias rather than through objectFromCursor.
     */
    public ArrayList<Contact> getContactsForEditByCustomerGuid(String customerGuid) {
        Cursor cursor = getContactsForEditCursor(
                String.format("NVCContact.customerGuid = '%s'", escapeLiteral(customerGuid)));
        try {
            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            ArrayList<Contact> contacts = new ArrayList<>();
            while (cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setContact(DbHelper.getString(cursor, "contact"));
                contact.setCustomerGuid(DbHelper.getString(cursor, "customerGuid"));
                contact.setDescription(DbHelper.getString(cursor, "description"));
                contact.setTypeGuid(DbHelper.getString(cursor, "typeGuid"));
                contact.setParentGuid(DbHelper.getString(cursor, "contactParentGuid"));
                contact.setGuid(DbHelper.getString(cursor, "contactGuid"));
                contact.setCreatedByGuid(DbHelper.getString(cursor, "contactCreatedBy"));
                contact.setMainContact(DbHelper.getBoolean(cursor, "isMainContact"));
                contact.setCreatedAt(DbHelper.getDatetime(cursor, "contactCreatedAt"));
                contact.setSynchronizedAt(DbHelper.getDatetime(cursor, "contactSynchronizedAt"));
                contact.setTypeDictionary(dictionaryDataDAO.objectFromCursor(cursor, "typeDict_"));
                contacts.add(contact);
            }
            return contacts;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Private because callers outside this class would need to know the aliased column names of
     * the edit query; getContactsForEditByCustomerGuid and getContactByGuid both build on it.
     */
    private Cursor getContactsForEditCursor(String whereClause) {
        String where = TextHelper.notNullStringFormat(" AND (%s)", whereClause);
        return openRawQueryCursor(
                replaceColumnList(
                        getSQL(R.string.sql_dao_contacts_for_edit, where),
                        "NVCDictionaryData", "dictType", "typeDict_", DictionaryDataDAO.getDictionaryDataBaseColumns())
        );
    }

    /**
     * Reads display fields plus the type dictionary entry for each matching row. The result stays
     * empty when nothing matches and becomes null if reading throws, because the catch block
     * returns before the final return.
     */
    public ArrayList<Contact> getContacts(String whereClause) {
        Cursor customerContactsCursor = getContactsCursor(whereClause);
        ArrayList<Contact> contacts;
        try {
            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            contacts = new ArrayList<>();
            while (customerContactsCursor.moveToNext()) {
                Contact contact = new Contact();
                contact.setContact(DbHelper.getString(customerContactsCursor, "contact"));
                contact.setMainContact(DbHelper.getBoolean(customerContactsCursor, "isMainContact"));
                contact.setCustomerGuid(DbHelper.getString(customerContactsCursor, "customerGuid"));
                contact.setDescription(DbHelper.getString(customerContactsCursor, "description"));
                contact.setTypeGuid(DbHelper.getString(customerContactsCursor, "typeGuid"));
                contact.setTypeDictionary(dictionaryDataDAO.objectFromCursor(customerContactsCursor, "typeDict_"));
                contacts.add(contact);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(customerContactsCursor);
        }
        return contacts;
    }

    /**
     * Saves given contact list to data via CUD operations.
     *
     * @param db       Database for transaction execution
     * @param customer Given customer
     */
    public void insertContactListForCustomer(SQLiteDatabase db, Customer customer) {
        // Delegates with no shared proposal, so each contact that needs one gets its own new
        // proposal.
        insertContactListForCustomer(db, customer, null);
    }

    /**
     * Persists each changed contact of the customer inside the caller's database handle, mutating
     * the Contact objects in place (GUIDs, customer link, record type, proposal link). The caller
     * therefore sees any newly assigned GUIDs afterwards. When savedProposal is given, new
     * contacts that need a proposal are linked to it instead of creating their own.
     */
    public void insertContactListForCustomer(SQLiteDatabase db, Customer customer, Proposal savedProposal) {
        ArrayList<Contact> contacts = customer.getContactList();
        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
        // The dictionary lookups run before the empty-list check, so they are performed even when
        // there is nothing to save.
        String recordTypeMainGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("recordtype", "main");
        String recordTypeProspectGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("recordtype", "prospect");
        String operationTypeUpdateGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("operattype", "01");
        String operationTypeAddGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("operattype", "02");
        String operationTypeTombstoneGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("operattype", "03");

        // A null or empty contact list saves nothing and returns.
        if (contacts != null && contacts.size() > 0) {
            String userGuid = NaviconApplication.getInstance().getCurrentUserId();
            String objectTypeGuid = new ObjectTypeDAO().getObjectTypeGuidByType("contactpersoncontact");
            ProposalDAO proposalDAO = new ProposalDAO();

            Proposal proposal;
            int contactAttr;
            for (Contact contact : contacts) {
                // getEditAttributeByContactType returns -1 for any type code other than phone,
                // fax, mobile or email.
                contactAttr = getEditAttributeByContactType(contact.getTypeCode());
                // Contacts without unsaved changes are left alone, as are contacts whose edit
                // attribute is at or below EDIT_PROPERTY_NO_UPDATE.
                if (!contact.isContainsUnsavedChanges() || contactAttr <= Attribute.EDIT_PROPERTY_NO_UPDATE) {
                    continue;
                }

                // Every saved contact is re-linked to this customer, whatever customerGuid it
                // carried before.
                contact.setCustomerGuid(customer.getGuid());
                // A null GUID marks a contact that has never been stored; it gets creation info
                // and a fresh GUID before any proposal is built, because the proposal needs the
                // contact's GUID.
                if (contact.getGuid() == null) { //Inserting new contact
                    contact.setCreateObjectInformation(userGuid);
                    contact.setGuid(Contact.createNewGuid());

                    if (Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE == contactAttr) {

                        // Without a shared proposal, an "add" proposal is created for this contact
                        // and inserted before the contact row, and its GUID is stored on the
                        // contact so the inserted row carries the link.
                        if (savedProposal == null) {
                            proposal = ProposalDAO.getNewProposal(userGuid, contact.getGuid(), objectTypeGuid, operationTypeAddGuid);
                            proposalDAO.insertObject(db, proposal);
                            contact.setProposalGuid(proposal.getGuid());
                        } else {
                            contact.setProposalGuid(savedProposal.getGuid());
                        }

                        // Contacts saved through a proposal get the prospect record type; directly
                        // editable ones get the main record type.
                        contact.setTypeOfRecordGuid(recordTypeProspectGuid);

                    } else {
                        contact.setTypeOfRecordGuid(recordTypeMainGuid);

                    }
                    insertObject(db, contact);

                } else { //Updating existing contact. Updating proposal contact or tombstoning
                    // A tombstoned contact is marked inactive; how it is then removed depends on
                    // whether it has ever been synchronized.
                    if (contact.isTombstone()) { //Deleting unsynchronized proposal or contact object, tombstoning for other changes
                        contact.setUpdateObjectInformation(userGuid);
                        contact.setActive(false);

                        // A contact that was never synchronized is deleted outright, together with
                        // its proposal if one exists, since there is nothing on the other side to
                        // notify.
                        if (contact.getSynchronizedAt() == null) {
                            Proposal relatedProposal = proposalDAO.getProposal(contact.getProposalGuid());
                            if (relatedProposal != null) {
                                proposalDAO.deleteObject(db, relatedProposal);
                            }
                            deleteObject(db, contact);
                        } else {
                            // A synchronized contact that needs a proposal gets a "tombstone"
                            // proposal: the proposal is inserted and the row is updated to point
                            // at it as a prospect record. Otherwise the row is simply updated as a
                            // main record, keeping the inactive flag.
                            if (Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE == contactAttr) {
                                Proposal tombstoneProposal = ProposalDAO.getNewProposal(contact.getGuid(), objectTypeGuid, operationTypeTombstoneGuid);
                                contact.setProposalGuid(tombstoneProposal.getGuid());
                                contact.setTypeOfRecordGuid(recordTypeProspectGuid);
                                proposalDAO.insertObject(db, tombstoneProposal);
                                updateObject(db, contact);

                            } else {
                                contact.setTypeOfRecordGuid(recordTypeMainGuid);
                                updateObject(db, contact);
                            }
                        }
                    } else { //Updating contact content
                        contact.setUpdateObjectInformation(userGuid);
                        // A proposal-controlled edit does not overwrite the stored row. Instead
                        // the edited values become a new row whose parentGuid is the old GUID. The
                        // parent must be set before the GUID is replaced, or the link to the
                        // original would be lost.
                        if (Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE == contactAttr) {
                            contact.setParentGuid(contact.getGuid());
                            contact.setGuid(Contact.createNewGuid());
                            contact.setTypeOfRecordGuid(recordTypeProspectGuid);
                            // The "update" proposal is built with the new row's GUID and inserted
                            // before the row, so the row can store the proposal's GUID.
                            Proposal updateProposal = ProposalDAO.getNewProposal(contact.getGuid(), objectTypeGuid, operationTypeUpdateGuid);
                            proposalDAO.insertObject(db, updateProposal);
                            contact.setProposalGuid(updateProposal.getGuid());
                            insertObject(db, contact);

                        } else {
                            contact.setTypeOfRecordGuid(recordTypeMainGuid);
                            // Directly editable contacts overwrite their existing row in place as
                            // main records.
                            updateObject(db, contact, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when no row matches or when reading fails. Only the first row is used if the
     * filter matches more than one.
     */
    public Contact getContactByGuid(String contactGuid) {
        Contact contact = null;
        // The filter names the contactGuid alias exposed by the edit query.
        Cursor cursor = getContactsForEditCursor(String.format("contactGuid = '%s'", escapeLiteral(contactGuid)));
        try {
            if (cursor.moveToFirst()) {
                contact = objectFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return contact;
    }

    /**
     * Looks up the edit attribute for a named field of the "contactpersoncontact" object type.
     */
    public int getContactEditAttribute(String attributeName) {
        AttributeDAO attributeDAO = new AttributeDAO();
        return attributeDAO.getEditAttribute("contactpersoncontact", attributeName);
    }

    /**
     * Maps the four known contact type codes to their attribute names; any other code yields -1. A
     * null typeCode makes the String switch throw NullPointerException.
     */
    public int getEditAttributeByContactType(String typeCode) {
        AttributeDAO attributeDAO = new AttributeDAO();
        switch (typeCode) {
            case "phone":
                return attributeDAO.getEditAttribute("contactpersoncontact", "Phone");

            case "fax":
                return attributeDAO.getEditAttribute("contactpersoncontact", "Fax");

            case "mobile":
                return attributeDAO.getEditAttribute("contactpersoncontact", "Mobile");

            case "email":
                return attributeDAO.getEditAttribute("contactpersoncontact", "Email");

            default:
                return -1;
        }
    }

    /**
     * Returns the first active main contact of the customer, or null when there is none or reading
     * fails. Every column is read explicitly, because the query selects plain table columns with
     * no prefixes.
     */
    public Contact getMainContact(String customerGuid) {
        Contact contact = null;
        // Only rows with both isActive and isMainContact set to 1 qualify. If several qualify,
        // which one comes first is left to SQLite, since the query has no ORDER BY.
        Cursor cursor = openRawQueryCursor(String.format("SELECT * FROM NVCContact WHERE isActive = 1 AND isMainContact = 1 AND customerGuid = '%s'", escapeLiteral(customerGuid)));
        try {
            if (cursor.moveToFirst()) {
                contact = new Contact();
                contact.setContact(DbHelper.getString(cursor, "contact"));
                contact.setCreatedAt(DbHelper.getDatetime(cursor, "createdAt"));
                contact.setCreatedByGuid(DbHelper.getString(cursor, "createdByGuid"));
                contact.setCustomerGuid(DbHelper.getString(cursor, "customerGuid"));
                contact.setDescription(DbHelper.getString(cursor, "description"));
                contact.setGuid(DbHelper.getString(cursor, "guid"));
                contact.setActive(DbHelper.getBoolean(cursor, "isActive"));
                contact.setMainContact(DbHelper.getBoolean(cursor, "isMainContact"));
                contact.setTombstone(DbHelper.getBoolean(cursor, "isTombstone"));
                contact.setLocalUpdate(DbHelper.getBoolean(cursor, "localUpdate"));
                contact.setParentGuid(DbHelper.getString(cursor, "parentGuid"));
                contact.setPersonGuid(DbHelper.getString(cursor, "personGuid"));
                contact.setProposalGuid(DbHelper.getString(cursor, "proposalGuid"));
                contact.setSynchronizedAt(DbHelper.getDatetime(cursor, "synchronizedAt"));
                contact.setTypeGuid(DbHelper.getString(cursor, "typeGuid"));
                contact.setTypeOfRecordGuid(DbHelper.getString(cursor, "typeOfRecordGuid"));
                contact.setUpdatedAt(DbHelper.getDatetime(cursor, "updatedAt"));
                contact.setUpdatedByGuid(DbHelper.getString(cursor, "updatedByGuid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return contact;
    }

    /**
     * Same field mapping as getMainContact, but the resource query also filters by contact type
     * code. Both arguments are escaped because they are substituted into the SQL text.
     */
    public Contact getMainContactByTypeCode(String typeCode, String customerGuid) {
        Contact contact = null;
        Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_main_contact_by_type_for_customer, escapeLiteral(typeCode), escapeLiteral(customerGuid)));
        try {
            if (cursor.moveToFirst()) {
                contact = new Contact();
                contact.setContact(DbHelper.getString(cursor, "contact"));
                contact.setCreatedAt(DbHelper.getDatetime(cursor, "createdAt"));
                contact.setCreatedByGuid(DbHelper.getString(cursor, "createdByGuid"));
                contact.setCustomerGuid(DbHelper.getString(cursor, "customerGuid"));
                contact.setDescription(DbHelper.getString(cursor, "description"));
                contact.setGuid(DbHelper.getString(cursor, "guid"));
                contact.setActive(DbHelper.getBoolean(cursor, "isActive"));
                contact.setMainContact(DbHelper.getBoolean(cursor, "isMainContact"));
                contact.setTombstone(DbHelper.getBoolean(cursor, "isTombstone"));
                contact.setLocalUpdate(DbHelper.getBoolean(cursor, "localUpdate"));
                contact.setParentGuid(DbHelper.getString(cursor, "parentGuid"));
                contact.setPersonGuid(DbHelper.getString(cursor, "personGuid"));
                contact.setProposalGuid(DbHelper.getString(cursor, "proposalGuid"));
                contact.setSynchronizedAt(DbHelper.getDatetime(cursor, "synchronizedAt"));
                contact.setTypeGuid(DbHelper.getString(cursor, "typeGuid"));
                contact.setTypeOfRecordGuid(DbHelper.getString(cursor, "typeOfRecordGuid"));
                contact.setUpdatedAt(DbHelper.getDatetime(cursor, "updatedAt"));
                contact.setUpdatedByGuid(DbHelper.getString(cursor, "updatedByGuid"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return contact;
    }

    Contact objectFromCursor(Cursor cursor) throws ParseException {
        // An empty prefix reads the table's own column names, as in getAllContacts.
        return objectFromCursor(cursor, "");
    }

    /**
     * Reads every column name as colPrefix plus the field name, so the same mapping works on
     * joined queries whose columns were renamed. For example, with the prefix "c_" the contact
     * text is read from the column "c_contact". The base class fills the shared fields using the
     * same prefix.
     */
    Contact objectFromCursor(Cursor cursor, String colPrefix) throws ParseException {
        Contact object = new Contact();
        super.fillFromCursorCommonObject(object, cursor, colPrefix);
        object.setContact(DbHelper.getString(cursor, colPrefix + "contact"));
        object.setCustomerGuid(DbHelper.getString(cursor, colPrefix + "customerGuid"));
        object.setDescription(DbHelper.getString(cursor, colPrefix + "description"));
        object.setMainContact(DbHelper.getBoolean(cursor, colPrefix + "isMainContact"));
        object.setTypeGuid(DbHelper.getString(cursor, colPrefix + "typeGuid"));
        object.setTypeOfRecordGuid(DbHelper.getString(cursor, colPrefix + "typeOfRecordGuid"));
        object.setParentGuid(DbHelper.getString(cursor, colPrefix + "parentGuid"));
        object.setPersonGuid(DbHelper.getString(cursor, colPrefix + "personGuid"));
        object.setProposalGuid(DbHelper.getString(cursor, colPrefix + "proposalGuid"));
        return object;
    }

    @Override
    public long insertObject(Contact object) {
        // Uses the DAO's own writable database outside any caller transaction.
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, Contact object) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        return db.insert("NVCContact", null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(Contact object) {
        // Uses the DAO's own writable database rather than a caller's transaction handle.
        return updateSyncObject(getWritableDatabase(), object);
    }

    public boolean updateSyncObject(SQLiteDatabase db, Contact object) {
        // Matches by guid, returning true only if at least one row changed. A null GUID is bound
        // as the text "null" through String.valueOf.
        return db.update("NVCContact", getObjectContentValues(object),
                "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
    }

    @Override
    public boolean deleteObject(Contact object) {
        // Uses the DAO's own writable database rather than a caller's transaction handle.
        return deleteSyncObject(getWritableDatabase(), object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, Contact object) {
        // Removes rows physically by guid; marking a contact inactive is done through updates
        // elsewhere, not here.
        return db.delete("NVCContact",
                "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(Contact obj) {
        // Insert and update share this mapping, so a column added here is written by both. The
        // base class contributes the common fields first.
        ContentValues values = new ContentValues();
        super.putContentValuesCommonFields(values, obj);
        values.put("contact", obj.getContact());
        values.put("customerGuid", obj.getCustomerGuid());
        values.put("description", obj.getDescription());
        values.put("isMainContact", obj.isMainContact());
        values.put("parentGuid", obj.getParentGuid());
        values.put("personGuid", obj.getPersonGuid());
        values.put("proposalGuid", obj.getProposalGuid());
        values.put("typeGuid", obj.getTypeGuid());
        values.put("typeOfRecordGuid", obj.getTypeOfRecordGuid());
        return values;
    }

    @Override
    public ArrayList<Contact> getModifiedObjectList() {
        // Loads rows the resource query reports as modified, including id, tombstone and audit
        // fields, for handing off outside this DAO.
        Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contact_modified_objects));
        ArrayList<Contact> contacts = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Contact obj = new Contact();
                obj.setContact(DbHelper.getString(cursor, "contact"));
                obj.setCustomerGuid(DbHelper.getString(cursor, "customerGuid"));
                obj.setDescription(DbHelper.getString(cursor, "description"));
                obj.setMainContact(DbHelper.getBoolean(cursor, "isMainContact"));
                obj.setTypeGuid(DbHelper.getString(cursor, "typeGuid"));
                obj.setTypeOfRecordGuid(DbHelper.getString(cursor, "typeOfRecordGuid"));
                obj.setParentGuid(DbHelper.getString(cursor, "parentGuid"));
                obj.setPersonGuid(DbHelper.getString(cursor, "personGuid"));
                obj.setProposalGuid(DbHelper.getString(cursor, "proposalGuid"));
                obj.setCreatedByGuid(DbHelper.getString(cursor, "createdByGuid"));
                obj.setUpdatedByGuid(DbHelper.getString(cursor, "updatedByGuid"));
                obj.setCreatedAt(DbHelper.getDatetime(cursor, "createdAt"));
                obj.setUpdatedAt(DbHelper.getDatetime(cursor, "updatedAt"));
                obj.setGuid(DbHelper.getString(cursor, "guid"));
                obj.setActive(DbHelper.getBoolean(cursor, "isActive"));
                obj.setId(DbHelper.getInt(cursor, "id"));
                obj.setTombstone(DbHelper.getBoolean(cursor, "isTombstone"));

                contacts.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure on any row discards the rows already read and returns null, while an empty
            // result returns an empty list.
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return contacts;
    }
}
