/*
 * Reads and writes contract item rows. Each of the list readers also builds the linked Item from
 * "item_"-prefixed columns of the same row, using a new ItemDAO for every row. Every reader closes
 * its cursor in a finally block and returns null when any exception occurs while reading. Writes
 * build ContentValues from the common fields plus the item and header guids, and match rows by
 * guid for update and delete.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ContractItem;

/**
 * DAO for the NVCContractItem table, built on the shared BaseDAO helpers.
 */
public class ContractItemDAO extends BaseDAO<ContractItem> {

	public ContractItemDAO() {
		super("NVCContractItem");
	}

	/**
	 * The where argument is passed unchanged to getSQL with the resource id. Each row yields a
	 * ContractItem from unprefixed columns and an Item from columns prefixed "item_", so the query
	 * must return both sets of columns.
	 */
	public ArrayList<ContractItem> getContractItemsWithItemAndRealizationList(
			String where) {

		Cursor cursor = getContractItemsWithItemAndRealizationCursorList(where);
		ArrayList<ContractItem> list = null;

		try {
			list = new ArrayList<ContractItem>();
			while (cursor.moveToNext()) {
				ContractItem contractItem = objectFromCursor(cursor);
				// A fresh ItemDAO is created for each row only to read the prefixed item columns
				// from the same cursor position.
				contractItem.setItem(new ItemDAO().objectFromCursor(cursor,
						"item_"));

				list.add(contractItem);

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a ParseException from either mapper, returns null instead of
			// a partial list.
			list = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return list;
	}

	/**
	 * Both guids go to getSQL in this order, header guid first and then realization target guid,
	 * so they must match the order the resource expects. The rows are mapped the same way as in
	 * the list above.
	 */
	public ArrayList<ContractItem> getContractItemsWithItemAndRealizationByContractHeaderGuidAndContractRealizationTargetGuidList(
			String contractHeaderGuid, String contractRealizationTargetGuid) {
		Cursor cursor = getContractItemsWithItemAndRealizationByContractHeaderGuidAndContractRealizationTargetGuidCursorList(
				contractHeaderGuid, contractRealizationTargetGuid);
		ArrayList<ContractItem> list = null;

		try {
			list = new ArrayList<ContractItem>();
			while (cursor.moveToNext()) {
				ContractItem contractItem = objectFromCursor(cursor);
				contractItem.setItem(new ItemDAO().objectFromCursor(cursor,
						"item_"));

				list.add(contractItem);

			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return list;
	}

	/**
	 * Lists the items of one contract header together with their Item objects. The result is empty
	 * when none match and null on failure.
	 */
	public ArrayList<ContractItem> getContractItemsWithItemList(
			String contractHeaderGuid) {
		Cursor cursor = getContractItemsWithItemCursorList(contractHeaderGuid);
		ArrayList<ContractItem> list = null;

		try {
			list = new ArrayList<ContractItem>();
			while (cursor.moveToNext()) {
				ContractItem contractItem = objectFromCursor(cursor);
				contractItem.setItem(new ItemDAO().objectFromCursor(cursor,
						"item_"));
				list.add(contractItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return list;
	}

	private Cursor getContractItemsWithItemAndRealizationCursorList(String where) {
		String sql = getSQL(R.string.sql_dao_contract_items_with_item_and_realization,
				where);
		return openRawQueryCursor(sql);
	}

	private Cursor getContractItemsWithItemAndRealizationByContractHeaderGuidAndContractRealizationTargetGuidCursorList(
			String contractHeaderGuid, String contractRealizationTargetGuid) {
		String sql = getSQL(R.string.sql_dao_contract_items_with_item_and_realization_by_contract_header_guid_and_contract_realization_target_guid,
				contractHeaderGuid, contractRealizationTargetGuid);
		return openRawQueryCursor(sql);
	}

	private Cursor getContractItemsWithItemCursorList(String contractHeaderGuid) {
		String sql = getSQL(R.string.sql_dao_contract_items_with_item_by_contract_header_guid,
				contractHeaderGuid);
		return openRawQueryCursor(sql);
	}

	/**
	 * Reads the common fields through the base class, then itemGuid and contractHeaderGuid, all
	 * with the given prefix.
	 */
	protected ContractItem objectFromCursor(Cursor cursor, String colPrefix)
			throws ParseException {
		ContractItem contractItem = new ContractItem();

		super.fillFromCursorCommonObject(contractItem, cursor, colPrefix);

		contractItem.setItemGuid(DbHelper.getString(cursor, colPrefix
				+ "itemGuid"));
		contractItem.setContractHeaderGuid(DbHelper.getString(cursor,
				colPrefix + "contractHeaderGuid"));

		return contractItem;
	}

	/**
	 * An empty prefix reads the plain column names.
	 */
	protected ContractItem objectFromCursor(Cursor cursor)
			throws ParseException {
		return objectFromCursor(cursor, "");
	}

	/**
	 * Uses the same mapper as the other readers, so no Item is attached to these objects. The
	 * result is an empty list when nothing is modified and null on failure.
	 */
	@Override
	public ArrayList<ContractItem> getModifiedObjectList() {
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_item_modified_objects));
		ArrayList<ContractItem> list = new ArrayList<ContractItem>();

		try {
			while (cursor.moveToNext()) {
				ContractItem contractItem = objectFromCursor(cursor);
				list.add(contractItem);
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
	protected ContentValues getObjectContentValues(ContractItem contractItem) {

		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, contractItem);

		values.put("itemGuid", contractItem.getItemGuid());
		values.put("contractHeaderGuid", contractItem.getContractHeaderGuid());

		return values;
	}

	@Override
	public long insertObject(ContractItem contractItem) {
		SQLiteDatabase db = getWritableDatabase();
		return insertSyncObject(db, contractItem);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db, ContractItem contractItem) {
		// SQLiteDatabase.insert returns the new row id, or -1 on failure.
		return db.insert("NVCContractItem", null,
				getObjectContentValues(contractItem));
	}

	@Override
	public boolean updateObject(ContractItem contractItem) {
		SQLiteDatabase db = getWritableDatabase();
		// True only when a row with the item's guid was changed.
		return updateSyncObject(db, contractItem) > 0;
	}

	public long updateSyncObject(SQLiteDatabase db, ContractItem contractItem) {
		return db.update("NVCContractItem",
				getObjectContentValues(contractItem),
				"guid = ?", new String[] { String.valueOf(contractItem.getGuid()) });
	}

	@Override
	public boolean deleteObject(ContractItem contractItem) {
		SQLiteDatabase db = getWritableDatabase();
		return deleteSyncObject(db, contractItem);
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, ContractItem contractItem) {
		// Deletes by guid. The result is true when at least one row was removed.
		return db.delete("NVCContractItem",
				"guid = ?", new String[] { String.valueOf(contractItem.getGuid()) }) > 0;
	}
}
