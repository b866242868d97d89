/*
 * Reads and writes the rows of NVCContractTargetItem and loads a contract target's items for
 * display. The two list queries join each target item with its item, read under the item_ prefix.
 * The second also joins the item's realization row, read under realization_ through
 * ContractRealizationTargetItemDAO. objectWithItemFromCursor builds the target item and item from
 * one row, and the sync methods insert, or update and delete by guid, on a database the caller
 * passes. Each read closes its cursor, and when mapping fails it returns null in place of a
 * partial list.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ContractItemGroup;
import pl.selvalor.ksnaviconcommon.model.ContractTargetItem;

public class ContractTargetItemDAO extends BaseDAO<ContractTargetItem> {

	public ContractTargetItemDAO() {
		super("NVCContractTargetItem");
	}

	public ArrayList<ContractTargetItem> getContractTargetItemsWithItemList(
			String contractTargetGuid) {
		// A null filter leaves out the additional where clause.
		return getContractTargetItemsWithItemList(contractTargetGuid, null);
	}

	/**
	 * Gets items of a contract target, each with its item.
	 *
	 * @param contractTargetGuid contract target guid
	 * @param whereClause additional filter (alias Item for the item), may be null
	 */
	public ArrayList<ContractTargetItem> getContractTargetItemsWithItemList(
			String contractTargetGuid, String whereClause) {
		String sql = getSQLWhere(R.string.sql_dao_contract_target_items_with_item_by_contract_target_guid,
				whereClause);
		// ItemDAO.objectFromCursor is called with this same item_ prefix, so the two strings have
		// to stay equal.
		sql = replaceColumnList(sql, "NVCItem", "Item", "item_");
		// A null guid is bound as the text null. rawQuery runs before the try, so its own failure
		// propagates.
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(contractTargetGuid) });
		ArrayList<ContractTargetItem> list = null;

		try {
			list = new ArrayList<ContractTargetItem>();
			while (cursor.moveToNext()) {
				list.add(objectWithItemFromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rows read so far are dropped; null means the read failed, while an empty list means
			// the target has no items.
			list = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return list;
	}

	/**
	 * Gets items of a contract target, each with its item and its realization in the given
	 * realization target.
	 */
	public ArrayList<ContractTargetItem> getContractTargetItemsWithItemAndRealizationByContractTargetGuidAndContractRealizationTargetGuidList(
			String contractTargetGuid, String contractRealizationTargetGuid) {
		String sql = getSQL(R.string.sql_dao_contract_target_items_with_item_and_realization_by_contract_target_guid_and_contract_realization_target_guid);
		// The two joined tables get different prefixes, item_ and realization_, so their columns
		// can sit side by side in one row and each DAO reads only its own.
		sql = replaceColumnList(sql, "NVCItem", "Item", "item_");
		sql = replaceColumnList(sql, "NVCContractRealizationTargetItem", "RealizationItem", "realization_");
		// The realization target guid is bound first and the contract target guid second, and this
		// order has to match the order of the ? placeholders in that SQL.
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(contractRealizationTargetGuid), String.valueOf(contractTargetGuid) });
		ArrayList<ContractTargetItem> list = null;

		try {
			list = new ArrayList<ContractTargetItem>();
			// One DAO instance serves every row; it is used only to map the realization_ columns.
			ContractRealizationTargetItemDAO realizationDAO = new ContractRealizationTargetItemDAO();
			while (cursor.moveToNext()) {
				ContractTargetItem contractTargetItem = objectWithItemFromCursor(cursor);
				// The realization item comes from the realization_ columns of the same row as the
				// target item.
				contractTargetItem.setContractRealizationTargetItem(realizationDAO.objectFromCursor(cursor,
						"realization_"));
				list.add(contractTargetItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return list;
	}

	private ContractTargetItem objectWithItemFromCursor(Cursor cursor) throws ParseException {
		ContractTargetItem contractTargetItem = objectFromCursor(cursor);
		// The same row gives the item, read from its item_ columns.
		contractTargetItem.setItem(new ItemDAO().objectFromCursor(cursor, "item_"));
		// No table links a target item to an item group, so every item goes to the unnamed group.
		contractTargetItem.setContractItemGroup(new ContractItemGroup());
		return contractTargetItem;
	}

	protected ContractTargetItem objectFromCursor(Cursor cursor)
			throws ParseException {
		return objectFromCursor(cursor, "");
	}

	/**
	 * An empty colPrefix reads this table's own columns; a prefix such as target_ would read
	 * target_itemGuid.
	 */
	protected ContractTargetItem objectFromCursor(Cursor cursor,
			String colPrefix) throws ParseException {
		ContractTargetItem contractTargetItem = new ContractTargetItem();

		super.fillFromCursorCommonObject(contractTargetItem, cursor, colPrefix);

		contractTargetItem.setContractTargetGuid(DbHelper.getString(cursor,
				colPrefix + "contractTargetGuid"));
		contractTargetItem.setItemGuid(DbHelper.getString(cursor,
				colPrefix + "itemGuid"));

		return contractTargetItem;
	}

	@Override
	public ArrayList<ContractTargetItem> getModifiedObjectList() {
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_target_item_modified_objects));
		// No modified rows gives an empty list; an exception while mapping gives null.
		ArrayList<ContractTargetItem> list = new ArrayList<ContractTargetItem>();

		try {
			while (cursor.moveToNext()) {
				list.add(objectFromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return list;
	}

	@Override
	protected ContentValues getObjectContentValues(
			ContractTargetItem contractTargetItem) {
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, contractTargetItem);

		values.put("contractTargetGuid", contractTargetItem.getContractTargetGuid());
		values.put("itemGuid", contractTargetItem.getItemGuid());

		return values;
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db,
			ContractTargetItem contractTargetItem) {
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return db.insert(mTableName, null, getObjectContentValues(contractTargetItem));
	}

	public long updateSyncObject(SQLiteDatabase db,
			ContractTargetItem contractTargetItem) {
		// Returns the number of rows with this guid that were updated.
		return db.update(mTableName, getObjectContentValues(contractTargetItem),
				"guid = ?", new String[] { String.valueOf(contractTargetItem.getGuid()) });
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db,
			ContractTargetItem contractTargetItem) {
		// True only when at least one row with this guid was deleted.
		return db.delete(mTableName,
				"guid = ?", new String[] { String.valueOf(contractTargetItem.getGuid()) }) > 0;
	}
}
