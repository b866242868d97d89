/*
 * Reads and writes participant item rows in NVCContractParticipantItem, one row per customer
 * within a contract participant. Lookups by guid and by participant return items together with
 * their address, customer and owning participant, all mapped from the same joined row through
 * column prefixes handled by the other DAOs' objectFromCursor. The modified-objects query maps
 * only the item's own columns. Writes flatten the item with getObjectContentValues and match rows
 * by guid, with Sync variants taking a caller's database handle so inserts can join an outer
 * transaction.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem;

public class ContractParticipantItemDAO extends BaseDAO<ContractParticipantItem> {

    public ContractParticipantItemDAO() {
        super("NVCContractParticipantItem");
    }

    /**
     * Builds the item from its unprefixed columns, then the joined address, customer and
     * participant from the "address_", "customer_" and "contract_participant_" columns of the same
     * row; any mapping error gives null.
     */
    public ContractParticipantItem getContractParticipantItemByGuid(String guid) {
        Cursor cursor = getContractParticipantItemByGuidCursor(guid);
        try {
            if (cursor.moveToFirst()) {
                ContractParticipantItem obj = objectFromCursor(cursor);
                obj.setAddress(new AddressDAO().objectFromCursor(cursor, "address_"));
                obj.setCustomer(new CustomerDAO().objectFromCursor(cursor, "customer_"));
                obj.setContractParticipant(new ContractParticipantDAO().objectFromCursor(cursor, "contract_participant_"));
                return obj;
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * A null filter adds no extra condition, so all items of the participant are returned.
     */
    public ArrayList<ContractParticipantItem> getContractParticipantItemsWithItemList( String contractParticipantGuid) {
        return getContractParticipantItemsWithItemList( contractParticipantGuid, null);
    }

    /**
     * Each row yields a fully joined item as in the guid lookup; a mapping error discards the
     * partial list and returns null, and the cursor is closed either way.
     */
    public ArrayList<ContractParticipantItem> getContractParticipantItemsWithItemList(String contractParticipantGuid, String filter) {
        Cursor cursor = getContractParticipantItemsWithItemCursorList(contractParticipantGuid, filter);
        try {
            ArrayList<ContractParticipantItem> list = new ArrayList<ContractParticipantItem>();
            while (cursor.moveToNext()) {
                ContractParticipantItem obj = objectFromCursor(cursor);
                obj.setAddress(new AddressDAO().objectFromCursor(cursor, "address_"));
                obj.setCustomer(new CustomerDAO().objectFromCursor(cursor, "customer_"));
                // The participant mapper also reads its nested realization, here from
                // "contract_participant_realization_" columns.
                obj.setContractParticipant(new ContractParticipantDAO().objectFromCursor(cursor, "contract_participant_"));
                list.add(obj);
            }
            return list;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    private Cursor getContractParticipantItemByGuidCursor(String guid) {
        // The WHERE clause is appended to the end of the details SQL, so that SQL must end where a
        // WHERE can follow; the guid is quoted and escaped by sqlEscapeString.
        String sql = String.format("%s WHERE ContractParticipantItem.guid = %s",
                getSQL(R.string.sql_dao_contract_participant_item_details),
                DatabaseUtils.sqlEscapeString(guid));
        return openRawQueryCursor(sql);
    }

    public Cursor getContractParticipantItemsWithItemCursorList(String contractParticipantGuid, String filter) {
        String strWhere = TextUtils.isEmpty(filter) ? "" : String.format(" AND (%s)", filter);
        // An empty or null filter adds nothing; otherwise it becomes " AND (filter)" alongside the
        // participant guid.
        String sql = getSQL(R.string.sql_dao_contract_participant_item_list, contractParticipantGuid, strWhere);
        return openRawQueryCursor(sql);
    }

    /**
     * Item columns are read without a prefix, so joined queries must expose them under their plain
     * names.
     */
    protected ContractParticipantItem objectFromCursor(Cursor cursor) throws ParseException {
        ContractParticipantItem obj = new ContractParticipantItem();
        fillFromCursorCommonObject(obj, cursor);

        obj.setAcceptanceDateTime(DbHelper.getDatetime(cursor, "acceptanceDateTime"));
        obj.setContractParticipantGuid(DbHelper.getString(cursor, "contractParticipantGuid"));
        obj.setCustomerGuid(DbHelper.getString(cursor, "customerGuid"));
        obj.setDisabled(DbHelper.getBoolean(cursor, "isDisabled"));
        obj.setMonthsOfParticipationInContractCount((DbHelper.getInt(cursor, "monthsOfParticipationInContractCount")));
        obj.setResignationDateTime(DbHelper.getDatetime(cursor, "resignationDateTime"));
        obj.setStatus((DbHelper.getInt(cursor, "status")));

        return obj;
    }

    @Override
    public ArrayList<ContractParticipantItem> getModifiedObjectList() {
        ArrayList<ContractParticipantItem> list = new ArrayList<ContractParticipantItem>();
        Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_participant_item_modified_objects));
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
    protected ContentValues getObjectContentValues(ContractParticipantItem obj) {
        ContentValues values = new ContentValues();
        putContentValuesCommonFields(values, obj);
        values.put("acceptanceDateTime", DateTimeHelper.parseDateTimeToString(obj.getAcceptanceDateTime()));
        values.put("contractParticipantGuid", obj.getContractParticipantGuid());
        values.put("customerGuid", obj.getCustomerGuid());
        values.put("isDisabled", obj.isDisabled());
        // The month count is put only when non-null; on update the column is then left unchanged,
        // and on insert it takes the table's default.
        if (obj.getMonthsOfParticipationInContractCount() != null)
            values.put("monthsOfParticipationInContractCount", obj.getMonthsOfParticipationInContractCount());
        values.put("resignationDateTime", DateTimeHelper.parseDateTimeToString(obj.getResignationDateTime()));
        values.put("status", obj.getStatus());

        return values;
    }

    @Override
    public long insertObject(ContractParticipantItem obj) {
        SQLiteDatabase db = getWritableDatabase();
        return insertSyncObject(db, obj);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase myDb, ContractParticipantItem obj) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return myDb.insert("NVCContractParticipantItem", null, getObjectContentValues(obj));
    }

    @Override
    public boolean updateObject(ContractParticipantItem obj) {
        SQLiteDatabase db = getWritableDatabase();
        // True when at least one row with the item's guid was updated.
        return updateSyncObject(db, obj) > 0;
    }

    public long updateSyncObject(SQLiteDatabase myDb, ContractParticipantItem obj) {
        return myDb.update("NVCContractParticipantItem", getObjectContentValues(obj), "guid = ?", new String[]{obj.getGuid()});
    }

    @Override
    public boolean deleteObject(ContractParticipantItem obj) {
        SQLiteDatabase db = getWritableDatabase();
        return deleteSyncObject(db, obj);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase myDb, ContractParticipantItem obj) {
        // True when at least one row with the item's guid was deleted; an unknown guid gives
        // false.
        return myDb.delete("NVCContractParticipantItem", "guid = ?", new String[]{obj.getGuid()}) > 0;
    }

}
