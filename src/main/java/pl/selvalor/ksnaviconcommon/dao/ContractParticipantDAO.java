/*
 * Reads and writes contract participant rows in the NVCContractParticipant table and, when a
 * customer or group joins a contract action, creates the participant together with one item row
 * per customer. Reads go through SQL text obtained with getSQL from string resources, opened as a
 * raw cursor and mapped row by row by objectFromCursor, which also builds the nested contract
 * realization from prefixed columns. Writes flatten the model with getObjectContentValues and
 * match rows by guid. Each write comes in two forms: one opens the writable database itself, and a
 * Sync variant takes a caller's handle so several inserts can share one transaction, as
 * joinChainContractParticipant does.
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

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem;
import pl.selvalor.ksnaviconcommon.model.Customer;

public class ContractParticipantDAO extends BaseDAO<ContractParticipant> {

    public ContractParticipantDAO() {
        super("NVCContractParticipant");
    }

    public ArrayList<ContractParticipant> getContractParticipantsWithItemList(String contractActionGuid) {
        return getContractParticipantsWithItemList(contractActionGuid, null);
    }

    /**
     * Maps every row of the filtered list query; if mapping throws, the exception is printed and
     * null is returned instead of a partial list, so callers must tell null (failure) from an
     * empty list (no rows). The cursor is closed in finally on both paths.
     */
    public ArrayList<ContractParticipant> getContractParticipantsWithItemList(String contractActionGuid, String filter) {
        Cursor cursor = getContractParticipantsWithItemCursorList(contractActionGuid, filter);
        try {
            ArrayList<ContractParticipant> list = new ArrayList<ContractParticipant>();
            while (cursor.moveToNext()) {
                list.add(objectFromCursor(cursor));
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Same mapping and null-on-failure rule as the two-argument form, with sortOrder passed on to
     * the SQL as an extra argument.
     */
    public ArrayList<ContractParticipant> getContractParticipantsWithItemList(String contractActionGuid, String filter, String sortOrder) {
        Cursor cursor = getContractParticipantsWithItemCursorList(contractActionGuid, filter, sortOrder);
        try {
            ArrayList<ContractParticipant> list = new ArrayList<ContractParticipant>();
            while (cursor.moveToNext()) {
                list.add(objectFromCursor(cursor));
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Same mapping as the other list overloads, limited to participants whose realization target
     * matches one of targetsGuids.
     */
    public ArrayList<ContractParticipant> getContractParticipantsWithItemList(String contractActionGuid, String[] targetsGuids, String filter, String sortOrder) {
        Cursor cursor = getContractParticipantsWithItemCursorList(contractActionGuid, targetsGuids, filter, sortOrder);
        try {
            ArrayList<ContractParticipant> list = new ArrayList<ContractParticipant>();
            while (cursor.moveToNext()) {
                list.add(objectFromCursor(cursor));
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Returns only the first row for the guid, or null when the query yields none or mapping
     * fails.
     */
    public ContractParticipant getContractParticipantByGuid(String guid) {
        Cursor cursor = getContracParticipantByGuidCursor(guid);
        try {
            if (cursor.moveToFirst()) {
                return objectFromCursor(cursor);
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    private Cursor getContracParticipantByGuidCursor(String guid) {
        String sql = getSQL(R.string.sql_dao_contract_participant_by_guid, guid);
        return openRawQueryCursor(sql);
    }

    public Cursor getContractParticipantsWithItemCursorList(String contractActionGuid, String filter) {
        // An empty or null filter adds nothing; otherwise it is wrapped as an extra condition,
        // e.g. filter "status = 1" becomes " AND (status = 1)" and is passed with the action guid
        // to getSQL.
        String strWhere = TextUtils.isEmpty(filter) ? "" : String.format(" AND (%s)", filter);
        String sql = getSQL(R.string.sql_dao_contract_participant_list, contractActionGuid, strWhere);
        return openRawQueryCursor(sql);
    }

    public Cursor getContractParticipantsWithItemCursorList(String contractActionGuid, String filter, String sortOrder) {
        String strWhere = TextUtils.isEmpty(filter) ? "" : String.format(" AND (%s)", filter);
        String sql = getSQL(R.string.sql_dao_contract_participant_list, contractActionGuid, strWhere, sortOrder);
        return openRawQueryCursor(sql);
    }

    public Cursor getContractParticipantsWithItemCursorList(String contractActionGuid, String[] targetGuids, String filter, String sortOrder) {
        // The filter becomes "AND (...)" here, fed to the list2 query with the target condition.
        String strWhere = TextUtils.isEmpty(filter) ? "" : String.format("AND (%s)", filter);
        // OR condition matching any of the given contract target guids
        String targetCondition = "(";
        for (String item : targetGuids) {
            // The condition starts as "(" of length 1, so " or " is added only once an item has
            // been appended; guids "a" and "b" give
            // "(ContractRealizationTargetMain.contractTargetGuid == 'a' or
            // ContractRealizationTargetMain.contractTargetGuid == 'b')".
            if (targetCondition.length() > 2)
                targetCondition += " or ";
            // sqlEscapeString wraps each guid in single quotes and doubles any quote inside it, so
            // each guid is read as a string literal.
            targetCondition += "ContractRealizationTargetMain.contractTargetGuid == " + DatabaseUtils.sqlEscapeString(item);
        }
        targetCondition += ")";
        String sql = getSQL(R.string.sql_dao_contract_participant_list2, contractActionGuid, targetCondition, strWhere, sortOrder);
        return openRawQueryCursor(sql);
    }

    protected ContractParticipant objectFromCursor(Cursor cursor) throws ParseException {
        return objectFromCursor(cursor, "");
    }

    protected ContractParticipant objectFromCursor(Cursor cursor, String prefix) throws ParseException {
        // A null prefix is treated as empty, so unprefixed columns such as "name" are read; with
        // "contract_participant_" the same field comes from "contract_participant_name".
        String tempPrefix = prefix == null ? "" : prefix;
        ContractParticipant obj = new ContractParticipant();
        // Common columns shared by all models are filled first with the same prefix, then the
        // participant's own columns.
        fillFromCursorCommonObject(obj, cursor, tempPrefix);

        obj.setAcceptanceDateTime(DbHelper.getDatetime(cursor, tempPrefix + "acceptanceDateTime"));
        obj.setContactPhoneNumber(DbHelper.getString(cursor, tempPrefix + "contactPhoneNumber"));
        obj.setContractActionGuid(DbHelper.getString(cursor, tempPrefix + "contractActionGuid"));
        obj.setContractGuid(DbHelper.getString(cursor, tempPrefix + "contractGuid"));
        obj.setEditMode((DbHelper.getInt(cursor, tempPrefix + "editMode")));
        obj.setContactNeed(DbHelper.getBoolean(cursor, tempPrefix + "isContactNeed"));
        obj.setSendNeed(DbHelper.getBoolean(cursor, tempPrefix + "isSendNeed"));
        obj.setMainCustomerGuid(DbHelper.getString(cursor, tempPrefix + "mainCustomerGuid"));
        obj.setName(DbHelper.getString(cursor, tempPrefix + "name"));
        obj.setNip(DbHelper.getString(cursor, tempPrefix + "nip"));
        obj.setParticipantType(DbHelper.getInt(cursor, tempPrefix + "participantType"));
        obj.setResignationDateTime(DbHelper.getDatetime(cursor, tempPrefix + "resignationDateTime"));
        obj.setStatus((DbHelper.getInt(cursor, tempPrefix + "status")));

        ContractRealizationDAO dao = new ContractRealizationDAO();
        // The realization is read from the same row, with "realization_" appended to the current
        // prefix, so a participant joined under "contract_participant_" reads its realization from
        // "contract_participant_realization_" columns.
        obj.setContractRealization(dao.objectFromCursor(cursor, tempPrefix + "realization_"));

        return obj;
    }

    @Override
    public ArrayList<ContractParticipant> getModifiedObjectList() {
        ArrayList<ContractParticipant> list = new ArrayList<ContractParticipant>();
        Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_participant_modified_objects));
        try {
            while (cursor.moveToNext()) {
                list.add(objectFromCursor(cursor));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return list;
    }

    @Override
    protected ContentValues getObjectContentValues(ContractParticipant obj) {
        ContentValues values = new ContentValues();
        putContentValuesCommonFields(values, obj);

        // Dates are stored as strings via DateTimeHelper and read back with DbHelper.getDatetime,
        // which is why objectFromCursor declares ParseException.
        values.put("acceptanceDateTime", DateTimeHelper.parseDateTimeToString(obj.getAcceptanceDateTime()));
        values.put("contactPhoneNumber", obj.getContactPhoneNumber());
        values.put("contractActionGuid", obj.getContractActionGuid());
        values.put("contractGuid", obj.getContractGuid());
        values.put("editMode", obj.getEditMode());
        values.put("isContactNeed", obj.isContactNeed());
        values.put("isSendNeed", obj.isSendNeed());
        values.put("mainCustomerGuid", obj.getMainCustomerGuid());
        values.put("name", obj.getName());
        values.put("nip", obj.getNip());
        values.put("participantType", obj.getParticipantType());
        values.put("resignationDateTime", DateTimeHelper.parseDateTimeToString(obj.getResignationDateTime()));
        values.put("status", obj.getStatus());

        return values;
    }

    @Override
    public long insertObject(ContractParticipant obj) {
        SQLiteDatabase db = getWritableDatabase();
        return insertSyncObject(db, obj);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase myDb, ContractParticipant obj) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return myDb.insert("NVCContractParticipant", null, getObjectContentValues(obj));
    }

    @Override
    public boolean updateObject(ContractParticipant obj) {
        SQLiteDatabase db = getWritableDatabase();
        // True when the update matched at least one row with the object's guid.
        return updateSyncObject(db, obj) > 0;
    }

    public long updateSyncObject(SQLiteDatabase myDb, ContractParticipant obj) {
        // Rows are matched only by guid, so the object must already carry the guid of a stored row
        // or nothing is changed.
        return myDb.update("NVCContractParticipant", getObjectContentValues(obj), "guid = ?", new String[]{obj.getGuid()});
    }

    @Override
    public boolean deleteObject(ContractParticipant obj) {
        SQLiteDatabase db = getWritableDatabase();
        return deleteSyncObject(db, obj);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase myDb, ContractParticipant obj) {
        return myDb.delete("NVCContractParticipant", "guid = ?", new String[]{obj.getGuid()}) > 0;
    }

    /**
     * Joins a single customer: no group, the customer is both the main customer and the only item,
     * so the participant's name comes from the customer's full name.
     */
    public ContractParticipant joinIndividualContractParticipant(String contractActionGuid, String customerGuid) {
        List<String> customerGuidList = new ArrayList<String>();
        customerGuidList.add(customerGuid);
        return joinChainContractParticipant(contractActionGuid, null, customerGuid, customerGuidList);
    }


    public ContractParticipant joinChainContractParticipant(String contractActionGuid, String groupGuid, String mainCustomerGuid, List<String> customerGuidList) {
        // Every insert below uses the handle returned by transactionBegin, so the participant and
        // its items are committed together; the commit is reached only if every lookup and insert
        // succeeds. Any exception is printed and the method returns null, and transactionRollback
        // is called in finally on both paths.
        SQLiteDatabase db = DbHelper.transactionBegin(getWritableDatabase());
        try {
            ContractParticipant contractParticipant = new ContractParticipant();
            contractParticipant.setNewGuid();
            contractParticipant.setMainCustomerGuid(mainCustomerGuid);
            contractParticipant.setContractActionGuid(contractActionGuid);

            // The contract guid is the parent guid of the contract header found by the action
            // guid; if that lookup throws, the catch ends the method with null.
            contractParticipant.setContractGuid(new ContractHeaderDAO().getContractHeaderByGuid(contractActionGuid).getParentGuid());
            Customer mainCustomer = new CustomerDAO().getCustomerByGuid(mainCustomerGuid);
            contractParticipant.setNip(mainCustomer.getNip());
            // A group join takes its display name from the group; otherwise the main customer's
            // full name is used. The NIP always comes from the main customer.
            if (groupGuid != null) {
                contractParticipant.setName(new GroupDAO().getGroupByGuid(groupGuid).getName());
            } else {
                contractParticipant.setName(mainCustomer.getFullName());
            }
            // Status is stored as the enum's ordinal, so reordering the ContractParticipantStatus
            // constants would change the meaning of stored values.
            contractParticipant.setStatus(ContractParticipant.ContractParticipantStatus.Invited.ordinal());
            contractParticipant.setParticipantType(0);
            contractParticipant.setSendNeed(false);
            contractParticipant.setContactNeed(false);
            Contact contactPhone = new ContactDAO().getMainContactByTypeCode(mainCustomerGuid, "phone");
            // The phone number is set only when the main customer has a main contact of type
            // "phone"; otherwise it stays unset.
            if (contactPhone != null) {
                contractParticipant.setContactPhoneNumber(contactPhone.getContact());
            }

            ContractParticipantDAO contractParticipantDAO = new ContractParticipantDAO();
            contractParticipantDAO.insertSyncObject(db, contractParticipant);

            // Each entry of the list, duplicates included, produces its own item row linked to the
            // new participant's guid and also marked Invited.
            for (String customerGuid : customerGuidList) {
                ContractParticipantItem contractParticipantItem = new ContractParticipantItem();
                contractParticipantItem.setNewGuid();
                contractParticipantItem.setContractParticipantGuid(contractParticipant.getGuid());
                contractParticipantItem.setCustomerGuid(customerGuid);
                contractParticipantItem.setStatus(ContractParticipant.ContractParticipantStatus.Invited.ordinal());
                ContractParticipantItemDAO contractParticipantItemDAO = new ContractParticipantItemDAO();
                contractParticipantItemDAO.insertSyncObject(db, contractParticipantItem);

            }
            DbHelper.transactionCommit(db);
            return contractParticipant;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DbHelper.transactionRollback(db);
        }
        return null;
    }
}
