/*
 * Reads and writes client–supplier relations in the local SQLite table NVCClientSupplierRelation,
 * together with the supplier, customer, address and territorial-division data joined to them. Read
 * methods build SQL from string resources through getSQL, append optional preferable, filter and
 * ORDER BY clauses, then walk the cursor, map each row and close the cursor in finally. Write
 * methods read attribute edit settings to choose between writing a change straight to the relation
 * as a main record and recording it as a prospect row tied to a Proposal. The column prefixes
 * supp_, addr_ and terr_ passed to generateColumnList must match the prefixes the mapping methods
 * read back.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Proposal;
import pl.selvalor.ksnaviconcommon.model.Supplier;

/**
 * Data access for relations between a client and a supplier. It overrides the base insert, update
 * and delete so that each has a variant taking an explicit SQLiteDatabase, which lets callers run
 * several writes inside one transaction.
 */
public class ClientSupplierRelationDAO extends BaseDAO<ClientSupplierRelation> {

    public ClientSupplierRelationDAO() {
        // The table name given to the base class must stay the same as the literal used by
        // insertSyncObject, updateSyncObject and deleteSyncObject below.
        super("NVCClientSupplierRelation");
    }

    /**
     * Shortest overload: it keeps only preferable relations and applies no filter and no sort.
     */
    public ArrayList<ClientSupplierRelation> getCooperatingCustomers(String customerGuid) {
        return getCooperatingCustomers(customerGuid, true, null);
    }

    public ArrayList<ClientSupplierRelation> getCooperatingCustomers(String customerGuid, boolean preferable) {
        return getCooperatingCustomers(customerGuid, preferable, null);
    }

    public ArrayList<ClientSupplierRelation> getCooperatingCustomers(String customerGuid, boolean preferable, String sort) {
        return getCooperatingCustomers(customerGuid, preferable, null, sort);
    }

    /**
     * Each row becomes a full relation with its nested supplier, through objectFromCursor. If
     * mapping throws, the caller gets null rather than a partial list, so callers must handle null
     * as well as an empty list.
     */
    public ArrayList<ClientSupplierRelation> getCooperatingCustomers(String customerGuid, boolean preferable, String filter, String sort) {
        Cursor cusrsor = getCooperatingCustomersCursor(customerGuid, preferable, filter, sort);
        try {
            ArrayList<ClientSupplierRelation> cooperatingList = new ArrayList<>();
            while (cusrsor.moveToNext()) {
                cooperatingList.add(objectFromCursor(cusrsor));
            }
            return cooperatingList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cusrsor);
        }
    }

    public int getCooperatingCustomersCount(String customerGuid) {
        // customerGuid fills two placeholders in the count template. If the query yields no row,
        // or reading it throws, the result is 0, so a failure cannot be told apart from a genuine
        // count of zero.
        Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_client_supplier_relation_cooperating_count, customerGuid, customerGuid));
        try {
            if (cursor.moveToFirst()) {
                // The template has to expose the count as a column named cnt. Otherwise the
                // default 0 is returned.
                return DbHelper.getInt(cursor, "cnt", 0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    public int getSupplierRelatedCustomersCount(String customerGuid) {
        // Same pattern as the cooperating count, but customerGuid fills only one placeholder in
        // this template.
        Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_client_supplier_relation_related_customers_count, customerGuid));
        try {
            if (cursor.moveToFirst()) {
                return DbHelper.getInt(cursor, "cnt", 0);
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    public ArrayList<Supplier> getRelatedSuppliersForCustomer(String customerGuid) {
        return getRelatedSuppliersForCustomer(customerGuid, null);
    }

    public ArrayList<Supplier> getRelatedSuppliersForCustomer(String customerGuid, String filter) {
        // Reuses the cooperating-relations query with preferable set to false, so every related
        // supplier is included. It sorts on the s alias that getCooperatingCustomersCursor gives
        // to the supplier columns.
        Cursor cursor = getCooperatingCustomersCursor(customerGuid, false, filter, "s.name");
        try {
            ArrayList<Supplier> suppliers = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Only the supplier part of each joined row is mapped; the relation's own columns
                // are ignored.
                suppliers.add(supplierFromFullRelationCursor(cursor));
            }
            return suppliers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }

    }

    public ArrayList<Customer> getRelatedCustomersForSupplier(String supplierGuid) {
        return getRelatedCustomersForSupplier(supplierGuid, null);
    }

    public ArrayList<Customer> getRelatedCustomersForSupplier(String supplierGuid, String filter) {
        // The sort column is unqualified here, because this template's columns are read without
        // prefixes by customerFromRelationCursor.
        Cursor cursor = getSupplierRelatedCustomersCursor(supplierGuid, filter, "name");
        try {
            ArrayList<Customer> customers = new ArrayList<>();
            while (cursor.moveToNext()) {
                customers.add(customerFromRelationCursor(cursor));
            }
            return customers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Builds a Customer from plain column names such as street, city and territorialDivisionCode.
     * It therefore only fits the related-customers query, not the prefixed queries used elsewhere
     * in this class.
     */
    private Customer customerFromRelationCursor(Cursor cur) {
        Address address = new Address();
        address.setStreet(DbHelper.getString(cur, "street"));
        address.setCity(DbHelper.getString(cur, "city"));
        address.setZipCode(DbHelper.getString(cur, "zipCode"));
        address.setBuildingNumber(DbHelper.getString(cur, "buildingNumber"));

        DictionaryData territorialDivision = new DictionaryData();
        territorialDivision.setDictionaryEntry(DbHelper.getString(cur, "territorialDivision"));
        territorialDivision.setDictionaryEntryCode(DbHelper.getString(cur, "territorialDivisionCode"));
        territorialDivision.setDictionaryEntryAbbreviation(DbHelper.getString(cur, "territorialDivisionAbbreviation"));

        Customer customer = new Customer();
        customer.setGuid(DbHelper.getString(cur, "guid"));
        customer.setCentralId(DbHelper.getString(cur, "centralId"));
        customer.setName(DbHelper.getString(cur, "name"));
        customer.setNameExt(DbHelper.getString(cur, "nameExt"));
        customer.setShortName(DbHelper.getString(cur, "shortName"));
        customer.setAddress(address);
        customer.setTerritorialDivisionDictionary(territorialDivision);
        return customer;
    }

    public ArrayList<Supplier> getFullSuppliersForProspect(String customerGuid) {
        return getFullSuppliersForProspect(customerGuid, null);
    }

    public ArrayList<Supplier> getFullSuppliersForProspect(String customerGuid, String filter) {
        Cursor cursor = getAllSuppliersForProspectCursor(customerGuid, filter);
        try {
            ArrayList<Supplier> suppliers = new ArrayList<>();
            while (cursor.moveToNext()) {
                // The supplier columns are read without a prefix, while the address and dictionary
                // columns use the addr_ and terr_ prefixes that getAllSuppliersForProspectCursor
                // generates. The prefixes on both sides must be changed together.
                Supplier supplier = new SupplierDAO().objectFromCursor(cursor);
                supplier.setAddress(new AddressDAO().objectFromCursor(cursor, "addr_"));
                supplier.setTerritorialDivisionDictionary(new DictionaryDataDAO().objectFromCursor(cursor,
                        "terr_"));
                suppliers.add(supplier);
            }
            return suppliers;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }

    }

    private Cursor getCooperatingCustomersCursor(String customerGuid, boolean preferable, String filter, String sort) {
        // generateColumnList builds the select list for each joined table under its alias, with
        // each column renamed by a prefix. For example, the s columns become supp_ columns, which
        // supplierFromFullRelationCursor later reads. Supplier data comes from the NVCCustomer
        // table.
        String supplCols = generateColumnList("NVCCustomer", "s", "supp_");
        String addrCols = generateColumnList("NVCAddress", "a", "addr_");
        String dtCols = generateColumnList("NVCDictionaryData", "td", "terr_");
        String sql = getSQL(R.string.sql_client_supplier_relation_cooperating, supplCols, addrCols, dtCols, customerGuid, customerGuid);
        // The suffixes are appended in a fixed order: preferable condition, then filter, then
        // ORDER BY. ORDER BY must come last to be valid SQL, and the template must end inside a
        // WHERE clause so that the AND suffixes attach to it.
        if (preferable) {
            sql += " AND cs.isPreferable = 1";
        }
        if (!TextUtils.isEmpty(filter)) {
            // The filter is inserted verbatim as a SQL condition, wrapped in parentheses so that
            // any OR inside it cannot escape the preceding conditions. For example, preferable
            // true, filter "s.name LIKE 'A%'" and sort "s.name" give "... AND cs.isPreferable = 1
            // AND (s.name LIKE 'A%') ORDER BY s.name".
            sql = String.format("%s AND (%s)", sql, filter);
        }
        if (!TextUtils.isEmpty(sort)) {
            sql = String.format("%s ORDER BY %s", sql, sort);
        }
        return openRawQueryCursor(sql);
    }

    public ArrayList<Supplier> getSupplierRelatedCustomer(String customerGuid, boolean preferable) {
        return getSupplierRelatedCustomer(customerGuid, preferable, null);
    }

    public ArrayList<Supplier> getSupplierRelatedCustomer(String customerGuid, boolean preferable, String sort) {
        // This path never applies a filter. Only the preferable flag and the sort change the
        // query.
        Cursor cursor = getSupplierRelatedCustomerCursor(customerGuid, preferable, null, sort);
        try {
            SupplierDAO supplierDAO = new SupplierDAO();
            ArrayList<Supplier> supplierList = new ArrayList<>();
            while (cursor.moveToNext()) {
                // SupplierDAO.objectFromCursorFull decides which columns it reads, so the
                // related_suppliers template has to provide exactly those columns.
                supplierList.add(supplierDAO.objectFromCursorFull(cursor));
            }
            return supplierList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    private Cursor getSupplierRelatedCustomerCursor(String customerGuid, boolean preferable, String filter, String sort) {
        String sql = getSQL(R.string.sql_client_supplier_relation_related_suppliers,
                customerGuid, customerGuid);
        if (preferable) {
            // This template aliases the relation table as relation rather than cs, so the
            // preferable condition uses that alias.
            sql += " AND relation.isPreferable = 1";
        }
        if (!TextUtils.isEmpty(filter)) {
            sql = String.format("%s AND (%s)", sql, filter);
        }
        if (!TextUtils.isEmpty(sort)) {
            sql = String.format("%s ORDER BY %s", sql, sort);
        }
        return openRawQueryCursor(sql);
    }

    private Cursor getSupplierRelatedCustomersCursor(String supplierGuid, String filter, String sort) {
        // supplierGuid fills the single placeholder. Only the filter and sort suffixes apply;
        // there is no preferable condition.
        String sql = getSQL(R.string.sql_client_supplier_relation_related_customers, supplierGuid);
        if (!TextUtils.isEmpty(filter)) {
            sql = String.format("%s AND (%s)", sql, filter);
        }
        if (!TextUtils.isEmpty(sort)) {
            sql = String.format("%s ORDER BY %s", sql, sort);
        }
        return openRawQueryCursor(sql);
    }

    private Cursor getAllSuppliersForProspectCursor(String customerGuid, String filter) {
        String addrCols = generateColumnList("NVCAddress", "a", "addr_");
        String dtCols = generateColumnList("NVCDictionaryData", "td", "terr_");
        // Supplier columns are not generated here; only the address and dictionary lists are
        // prefixed, matching what getFullSuppliersForProspect reads.
        String sql = getSQL(R.string.sql_all_suppliers_for_prospect, addrCols, dtCols, customerGuid);
        if (!TextUtils.isEmpty(filter)) {
            sql = String.format("%s AND (%s)", sql, filter);
        }
        // The sort is fixed to s.name and is appended after the optional filter so that ORDER BY
        // stays last.
        sql += " ORDER BY s.name";
        // Unlike the other cursors, this query also binds customerGuid as a rawQuery argument, so
        // the template must contain a ? placeholder for it in addition to the formatted value.
        return getReadableDatabase().rawQuery(sql, new String[]{customerGuid});
    }

    /**
     * Maps a relation row and its nested supplier. The cursor must carry the supp_, addr_ and
     * terr_ columns produced by getCooperatingCustomersCursor, because
     * supplierFromFullRelationCursor reads them.
     */
    protected ClientSupplierRelation objectFromCursor(Cursor c) throws ParseException {
        ClientSupplierRelation csr = new ClientSupplierRelation();
        // The base class fills the shared columns; this DAO then reads its own columns, including
        // changeStatusId.
        super.fillFromCursorCommonObject(csr, c);
        csr.setChangeStatusId(DbHelper.getInt(c, "changeStatusId"));

        csr.setClientGuid(DbHelper.getString(c, "clientGuid"));
        csr.setCompanyGuid(DbHelper.getString(c, "companyGuid"));
        csr.setPreferable(DbHelper.getBoolean(c, "isPreferable"));
        csr.setParentGuid(DbHelper.getString(c, "parentGuid"));
        csr.setProposalGuid(DbHelper.getString(c, "proposalGuid"));
        csr.setSupplierGuid(DbHelper.getString(c, "supplierGuid"));
        csr.setTypeOfRecordGuid(DbHelper.getString(c, "typeOfRecordGuid"));
        csr.setChangeStatusGuid(DbHelper.getString(c, "changeStatusGuid"));

        csr.setSupplier(supplierFromFullRelationCursor(c));

        return csr;
    }

    protected Supplier supplierFromFullRelationCursor(Cursor cursor) throws ParseException {
        // Fixes the prefixes to those produced by getCooperatingCustomersCursor.
        return customerFromFullRelationCursor(cursor, "supp_", "addr_", "terr_");
    }

    private Supplier customerFromFullRelationCursor(Cursor cursor, String supplierAlias, String addressAlias,
                                                    String dictionaryAlias) throws ParseException {
        // Three DAOs read the same row, each one restricted to the columns that start with its own
        // prefix, and the results are assembled into one Supplier.
        Supplier supplier = new SupplierDAO().objectFromCursor(cursor, supplierAlias);
        supplier.setAddress(new AddressDAO().objectFromCursor(cursor, addressAlias));
        supplier.setTerritorialDivisionDictionary(new DictionaryDataDAO().objectFromCursor(cursor, dictionaryAlias));
        return supplier;
    }

    public long insertClientSupplierRelationProspect(String clientGuid, String supplierGuid, boolean preferable) {
        Attribute attrForProspect = null;
        // The loop does not stop at the first match, so if several attribute names contain
        // SupplierGuid, the last one wins.
        ArrayList<Attribute> attList = new AttributeDAO().getAttributesByObjectType("clientsupplierrelation");
        for (Attribute att : attList) {
            if (att.getAttributeName().contains("SupplierGuid"))
                attrForProspect = att;
        }
        DictionaryData recordType = null;
        // If no record type code contains prospect, recordType stays null. The dereference below
        // then throws inside the try, the transaction is not marked successful, and -1 is
        // returned.
        ArrayList<DictionaryData> recordTypeList = new DictionaryDataDAO().getDictionaryDataByDictShortcut("recordtype");
        for (DictionaryData dict : recordTypeList) {
            if (dict.getDictionaryEntryCode().contains("prospect"))
                recordType = dict;
        }
        // The optional proposal and the relation are written in one transaction, so either both
        // are kept or neither is.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        long rowId = -1;
        try {
            Proposal proposal = new Proposal();
            proposal.setNewGuid();
            proposal.setActive(true);
            proposal.setCreatedAt(DateTimeHelper.getCurrentDate());
            proposal.setCreatedByGuid(NaviconApplication.getInstance().getCurrentUserId());
            proposal.setLocalUpdate(true);

            ClientSupplierRelation relation = new ClientSupplierRelation();
            relation.setClientGuid(clientGuid);
            relation.setCreatedAt(DateTimeHelper.getCurrentDate());
            // The relation guid is created before the proposal block because the proposal stores
            // it as its object guid.
            relation.setNewGuid();
            relation.setActive(true);
            relation.setPreferable(preferable);
            relation.setProposalGuid(proposal.getGuid());
            relation.setTombstone(false);
            relation.setLocalUpdate(true);
            relation.setSupplierGuid(supplierGuid);
            relation.setTypeOfRecordGuid(recordType.getGuid());

            //sprawdź, czy atrybut wymaga propozycji
            if (attrForProspect != null &&
                    ((attrForProspect.isEditableMobile() && attrForProspect.isProposalNVCRequired()) || attrForProspect.isEditableMobileCBD())) {
                // A proposal is needed when the attribute is editable on mobile and requires a
                // proposal, or when it is editable through the CBD flag.
                String objTypeGuid = new ObjectTypeDAO().getObjectTypeGuidByType("clientsupplierrelation");
                DictionaryData operatType = null;
                ArrayList<DictionaryData> operat = new DictionaryDataDAO().getDictionaryDataByDictShortcut("operattype");
                for (DictionaryData dict : operat) {
                    // Picks the last operattype entry whose code contains 02, the same code that
                    // insertClientSupplierRelationListForCustomer uses for a new relation.
                    if (dict.getDictionaryEntryCode().contains("02"))
                        operatType = dict;
                }
                proposal.setObjectGuid(relation.getGuid());
                proposal.setObjectTypeGuid(objTypeGuid);
                proposal.setTypeOfOperationGuid(operatType.getGuid());
                ProposalDAO proposalDAO = new ProposalDAO();
                proposalDAO.insertSyncObject(db, proposal);

            }

            // db.insert returns -1 on failure. Only a non-negative row id commits the transaction.
            rowId = insertSyncObject(db, relation);

            if (rowId > -1) {
                db.setTransactionSuccessful();
                return rowId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    /**
     * Uses the same proposal rule as insertClientSupplierRelationProspect, but for the
     * IsPreferable attribute. In proposal mode the change becomes a new child row; otherwise a
     * direct update statement keyed on the supplier and client guids is run.
     */
    public void updatePreferedSupplier(ClientSupplierRelation relation) {
        Attribute attrForProspect = null;
        ArrayList<Attribute> attList = new AttributeDAO().getAttributesByObjectType("clientsupplierrelation");
        for (Attribute att : attList) {
            if (att.getAttributeName().contains("IsPreferable"))
                attrForProspect = att;
        }

        //sprawdź, czy atrybut wymaga propozycji
        if (attrForProspect != null &&
                ((attrForProspect.isEditableMobile() && attrForProspect.isProposalNVCRequired()) || attrForProspect.isEditableMobileCBD())) {
            insertNewProspectObject(relation);
        } else {
            getWritableDatabase().execSQL(getSQL(R.string.sql_update_prefered_client_supplier_relation, relation.getSupplierGuid(), relation.getClientGuid()));
        }

    }

    /**
     * Records a preferable change as a proposal against the customer, using the customer object
     * type and the operattype entry whose code contains 01. It also adds a new preferable relation
     * whose parentGuid points back to the existing relation, which is left unchanged.
     */
    private void insertNewProspectObject(ClientSupplierRelation relation) {
        String objTypeGuid = new ObjectTypeDAO().getObjectTypeByType("customer").getGuid();
        DictionaryData operatType = null;
        ArrayList<DictionaryData> operat = new DictionaryDataDAO().getDictionaryDataByDictShortcut("operattype");
        for (DictionaryData dict : operat) {
            if (dict.getDictionaryEntryCode().contains("01"))
                operatType = dict;
        }
        Proposal proposal = new Proposal();
        proposal.setNewGuid();
        proposal.setActive(true);
        proposal.setCreatedAt(DateTimeHelper.getCurrentDate());
        proposal.setCreatedByGuid(NaviconApplication.getInstance().getCurrentUserId());
        proposal.setLocalUpdate(true);
        proposal.setObjectGuid(relation.getClientGuid());
        proposal.setObjectTypeGuid(objTypeGuid);
        proposal.setTypeOfOperationGuid(operatType.getGuid());
        ProposalDAO proposalDAO = new ProposalDAO();
        // Both inserts use their own writable-database calls rather than a shared transaction, so
        // a failure in the second insert leaves the proposal row in place.
        proposalDAO.insertObject(proposal);

        ClientSupplierRelation relationNew = new ClientSupplierRelation();
        relationNew.setActive(true);
        relationNew.setClientGuid(relation.getClientGuid());
        relationNew.setCreatedAt(DateTimeHelper.getCurrentDate());
        relationNew.setCreatedByGuid(relation.getCreatedByGuid());
        relationNew.setLocalUpdate(true);
        relationNew.setNewGuid();
        relationNew.setParentGuid(relation.getGuid());
        relationNew.setPreferable(true);
        relationNew.setProposalGuid(proposal.getGuid());
        relationNew.setSupplierGuid(relation.getSupplierGuid());
        relationNew.setTypeOfRecordGuid(relation.getTypeOfRecordGuid());
        insertObject(relationNew);
    }

    /**
     * Overload without a shared customer proposal, so each new relation in proposal mode gets its
     * own add proposal.
     */
    public void insertClientSupplierRelationListForCustomer(SQLiteDatabase db, Customer customer) {
        insertClientSupplierRelationListForCustomer(db, customer, null);
    }

    /**
     * Writes all unsaved relations of a customer through the caller's database handle, so the
     * caller controls the transaction. New, removed and edited relations each take a different
     * path, and each path chooses between a main record and a prospect record with a proposal.
     */
    public void insertClientSupplierRelationListForCustomer(SQLiteDatabase db, Customer customer, Proposal customerProposal) {
        ArrayList<ClientSupplierRelation> relationList = customer.getClientSupplierRelationList();
        if (relationList != null && relationList.size() > 0) {
            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            // The dictionary guids, the current user and the object type are looked up once,
            // before the loop, and then shared by every relation.
            String mainRecordGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("recordtype", "main");
            String prospectRecordGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("recordtype", "prospect");

            String typeOfOperatUpdateGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("operattype", "01");
            String typeOfOperatAddGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("operattype", "02");
            String typeOfOperatRemoveGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("operattype", "03");

            String createdByGuid = NaviconApplication.getInstance().getCurrentUserId();
            String objectTypeGuid = new ObjectTypeDAO().getObjectTypeGuidByType("clientsupplierrelation");
            ProposalDAO proposalDAO = new ProposalDAO();

            for (ClientSupplierRelation relation : relationList) {
                // The SupplierGuid edit mode decides how new and removed relations are handled,
                // while edits use the IsPreferable mode read inside the edit branch. This value is
                // read again for each relation.
                int clientSupplierRelationEdit = getClientSupplierRelationEditAttribute();
                if (relation.isContainsUnsavedChanges()) {
                    // The relation is tied to the customer even if it came in without a client
                    // guid.
                    relation.setClientGuid(customer.getGuid());
                    //brak guid - nowa relacja, tylko insert
                    if (relation.getGuid() == null) {
                        relation.setCreateObjectInformation(createdByGuid);
                        relation.setGuid(Contact.createNewGuid());
                        //propozycja
                        if (Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE == clientSupplierRelationEdit) {
                            if (customerProposal == null) {
                                // With no shared customer proposal, each new relation gets its own
                                // add proposal, which is written before the relation that
                                // references it.
                                Proposal proposal = ProposalDAO.getNewProposal(createdByGuid, relation.getGuid(), objectTypeGuid, typeOfOperatAddGuid);
                                proposalDAO.insertObject(db, proposal);
                                relation.setProposalGuid(proposal.getGuid());
                            } else {
                                relation.setProposalGuid(customerProposal.getGuid());
                            }
                            relation.setTypeOfRecordGuid(prospectRecordGuid);
                        } else
                            relation.setTypeOfRecordGuid(mainRecordGuid);
                        insertObject(db, relation);

                    } else {
                        if (relation.isTombstone()) {
                            relation.setUpdateObjectInformation(createdByGuid);
                            relation.setActive(false);
                            // A removed relation that was never synchronized is deleted locally
                            // together with its proposal, so nothing about it is sent. A
                            // synchronized relation is kept, marked inactive, and updated instead.
                            if (relation.getSynchronizedAt() == null) {
                                //usuń lokalnie wraz z propozycją
                                Proposal proposal = proposalDAO.getProposal(relation.getProposalGuid());
                                if (proposal != null) {
                                    proposalDAO.deleteObject(db, proposal);
                                }
                                deleteObject(db, relation);
                            } else {
                                if (Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE == clientSupplierRelationEdit) {
                                    // This overload takes no creator guid, unlike the ones used
                                    // for adding and editing relations.
                                    Proposal proposal = ProposalDAO.getNewProposal(relation.getGuid(), objectTypeGuid, typeOfOperatRemoveGuid);
                                    relation.setProposalGuid(proposal.getGuid());
                                    //recordtype = prospect
                                    relation.setTypeOfRecordGuid(prospectRecordGuid);
                                    proposalDAO.insertObject(db, proposal);
                                    updateObject(db, relation);
                                } else {
                                    relation.setTypeOfRecordGuid(mainRecordGuid);
                                    updateObject(db, relation);
                                }
                            }
                        } else {
                            // An edited relation is marked ready to send, and its synchronization
                            // time is cleared so that it counts as changed again.
                            relation.setChangeStatusGuid(new DictionaryDataDAO().getDictionaryDataGuidByEntryCode("propstatus", "readyforsend"));

                            relation.setUpdateObjectInformation(createdByGuid);
                            relation.setSynchronizedAt(null);

                            if (Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE == getClientSupplierRelationForUpdateEditAttribute()) {
                                //nowy rekord z odwołaniem do poprzedniego
                                relation.setParentGuid(relation.getGuid());
                                relation.setGuid(Contact.createNewGuid());
                                //recordtype = prospect
                                relation.setTypeOfRecordGuid(prospectRecordGuid);
                                Proposal proposal = ProposalDAO.getNewProposal(createdByGuid, relation.getGuid(), objectTypeGuid, typeOfOperatUpdateGuid);
                                proposalDAO.insertObject(db, proposal);
                                relation.setProposalGuid(proposal.getGuid());
                                insertObject(db, relation);
                            } else {
                                relation.setTypeOfRecordGuid(mainRecordGuid);
                                // Outside proposal mode, the existing row is updated in place
                                // through the base-class overload that takes a boolean flag.
                                updateObject(db, relation, false);
                            }
                        }

                    }
                }
            }
        }
    }

    @Override
    public long insertObject(ClientSupplierRelation object) {
        // Insert without an explicit handle; it opens its own writable database.
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, ClientSupplierRelation object) {
        // ContentValues stores booleans as 1 or 0, which is what the isPreferable = 1 conditions
        // in the queries compare against.
        return db.insert("NVCClientSupplierRelation", null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(ClientSupplierRelation object) {
        return updateSyncObject(getWritableDatabase(), object);
    }

    public boolean updateSyncObject(SQLiteDatabase db, ClientSupplierRelation object) {
        // Rows are matched by guid. String.valueOf turns a null guid into the text null, so the
        // call does not throw, and the method returns true only when at least one row was changed.
        return db.update("NVCClientSupplierRelation", getObjectContentValues(object),
                "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
    }

    @Override
    public boolean deleteObject(ClientSupplierRelation object) {
        return deleteSyncObject(getWritableDatabase(), object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, ClientSupplierRelation object) {
        // Deletes by guid and returns true only if a row was removed.
        return db.delete("NVCClientSupplierRelation",
                "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(ClientSupplierRelation obj) {
        ContentValues cv = new ContentValues();
        // The base class writes the shared columns, and isActive is written explicitly here.
        super.putContentValuesCommonFields(cv, obj);
        cv.put("isActive", obj.isActive());

        cv.put("clientGuid", obj.getClientGuid());
        cv.put("companyGuid", obj.getCompanyGuid());
        cv.put("isPreferable", obj.isPreferable());
        cv.put("parentGuid", obj.getParentGuid());
        cv.put("proposalGuid", obj.getProposalGuid());
        cv.put("supplierGuid", obj.getSupplierGuid());
        cv.put("typeOfRecordGuid", obj.getTypeOfRecordGuid());
        cv.put("changeStatusGuid", obj.getChangeStatusGuid());
        return cv;
    }

    @Override
    public ArrayList<ClientSupplierRelation> getModifiedObjectList() {
        // Maps rows column by column, without fillFromCursorCommonObject and without a nested
        // supplier. It returns null if reading throws.
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_client_supplier_relation_modified_objects));
        ArrayList<ClientSupplierRelation> objList = new ArrayList<>();

        try {
            while (c.moveToNext()) {
                ClientSupplierRelation obj = new ClientSupplierRelation();
                obj.setClientGuid(DbHelper.getString(c, "clientGuid"));
                obj.setCompanyGuid(DbHelper.getString(c, "companyGuid"));
                obj.setPreferable(DbHelper.getBoolean(c, "isPreferable"));
                obj.setParentGuid(DbHelper.getString(c, "parentGuid"));
                obj.setProposalGuid(DbHelper.getString(c, "proposalGuid"));
                obj.setSupplierGuid(DbHelper.getString(c, "supplierGuid"));
                obj.setTypeOfRecordGuid(DbHelper.getString(c, "typeOfRecordGuid"));
                obj.setChangeStatusGuid(DbHelper.getString(c, "changeStatusGuid"));

                obj.setCreatedByGuid(DbHelper.getString(c, "createdByGuid"));
                obj.setUpdatedByGuid(DbHelper.getString(c, "updatedByGuid"));
                obj.setCreatedAt(DbHelper.getDatetime(c, "createdAt"));
                obj.setUpdatedAt(DbHelper.getDatetime(c, "updatedAt"));
                obj.setGuid(DbHelper.getString(c, "guid"));
                obj.setActive(DbHelper.getBoolean(c, "isActive"));
                obj.setId(DbHelper.getInt(c, "id"));
                obj.setTombstone(DbHelper.getBoolean(c, "isTombstone"));

                objList.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DbHelper.closeCursor(c);
            return null;
        } finally {
            DbHelper.closeCursor(c);
        }
        return objList;
    }

    public int getClientSupplierRelationForUpdateEditAttribute() {
        AttributeDAO attDAO = new AttributeDAO();
        // Returns the edit mode of the IsPreferable attribute, which is compared with
        // Attribute.EDIT_PROPERTY_PROPOSAL_UPDATE when an existing relation is edited.
        return attDAO.getEditAttribute("clientsupplierrelation", "IsPreferable");
    }

    public int getClientSupplierRelationEditAttribute() {
        AttributeDAO attDAO = new AttributeDAO();
        // Returns the edit mode of the SupplierGuid attribute, which governs new and removed
        // relations in insertClientSupplierRelationListForCustomer.
        return attDAO.getEditAttribute("clientsupplierrelation", "SupplierGuid");
    }
}
