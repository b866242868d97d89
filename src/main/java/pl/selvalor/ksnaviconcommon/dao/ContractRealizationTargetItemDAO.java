/*
 * Reads and writes the rows of NVCContractRealizationTargetItem. objectFromCursor turns one row
 * into a ContractRealizationTargetItem column by column, and getObjectContentValues turns one back
 * into a row. The sync methods use that conversion to insert, or to update and delete by guid, on
 * a database the caller passes in. The list queries map each cursor row, and the realization
 * target query also reads the joined item's columns under the item_ prefix. Each read method
 * closes its cursor in finally, and when mapping fails it returns null rather than a partial list.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ContractRealizationTargetItem;

public class ContractRealizationTargetItemDAO extends BaseDAO<ContractRealizationTargetItem> {

	public ContractRealizationTargetItemDAO() {
		super("NVCContractRealizationTargetItem");
	}

	/**
	 * Gets realization target items of a realization target, each with its item.
	 *
	 * @param contractRealizationTargetGuid realization target guid
	 * @param whereClause additional filter (alias Item for the item), may be null
	 */
	public ArrayList<ContractRealizationTargetItem> getContractRealizationTargetItems(
			String contractRealizationTargetGuid, String whereClause) {
		String sql = getSQLWhere(R.string.sql_dao_contract_realization_target_items_with_item_by_contract_realization_target_guid,
				whereClause);
		// The item columns get the prefix item_ here, and ItemDAO.objectFromCursor below reads
		// them with that same prefix, so the two strings have to stay equal.
		sql = replaceColumnList(sql, "NVCItem", "Item", "item_");
		// String.valueOf(Object) binds a null guid as the text null. The query runs before the
		// try, so an exception from rawQuery reaches the caller and no cursor is left to close.
		Cursor cursor = getReadableDatabase().rawQuery(sql,
				new String[] { String.valueOf(contractRealizationTargetGuid) });
		ArrayList<ContractRealizationTargetItem> list = null;

		try {
			list = new ArrayList<ContractRealizationTargetItem>();
			while (cursor.moveToNext()) {
				// Both objects come from the same row: this one from the unprefixed columns and
				// the item from the item_ columns.
				ContractRealizationTargetItem contractRealizationTargetItem = objectFromCursor(cursor);
				contractRealizationTargetItem.setItem(new ItemDAO().objectFromCursor(cursor,
						"item_"));
				list.add(contractRealizationTargetItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rows already read are dropped, so callers must tell null (the read failed) apart
			// from an empty list (no matching rows).
			list = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return list;
	}

	protected ContractRealizationTargetItem objectFromCursor(Cursor cursor)
			throws ParseException {
		return objectFromCursor(cursor, "");
	}

	/**
	 * Every column name is colPrefix plus the field's column, so with the prefix realization_ the
	 * item guid is read from realization_itemGuid. An empty prefix reads this table's own columns.
	 */
	protected ContractRealizationTargetItem objectFromCursor(Cursor cursor,
			String colPrefix) throws ParseException {
		ContractRealizationTargetItem item = new ContractRealizationTargetItem();

		super.fillFromCursorCommonObject(item, cursor, colPrefix);

		item.setItemGuid(DbHelper.getString(cursor, colPrefix + "itemGuid"));
		item.setContractRealizationTargetGuid(DbHelper.getString(cursor,
				colPrefix + "contractRealizationTargetGuid"));
		// BigDecimal.valueOf goes through Double.toString, so a stored 0.1 becomes the BigDecimal
		// 0.1, not the long binary expansion that new BigDecimal(0.1) would give.
		item.setAcceptedValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, colPrefix + "acceptedValue")));
		item.setRealizedPercentValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, colPrefix + "realizedPercentValue")));
		item.setRealizedValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, colPrefix + "realizedValue")));
		item.setMinimalState(DbHelper.getInt(cursor, colPrefix + "minimalState"));
		item.setStateAmount(DbHelper.getInt(cursor, colPrefix + "stateAmount"));
		item.setSuggestedValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, colPrefix + "suggestedValue")));
		item.setItemFileExists(DbHelper.getBoolean(cursor, colPrefix + "isItemFileExists"));
		item.setVmiEnabled(DbHelper.getBoolean(cursor, colPrefix + "isVmiEnabled"));

		return item;
	}

	@Override
	public ArrayList<ContractRealizationTargetItem> getModifiedObjectList() {
		// The list is created before the loop, so a query with no rows returns an empty list, not
		// null.
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_realization_target_item_modified_objects));
		ArrayList<ContractRealizationTargetItem> list = new ArrayList<ContractRealizationTargetItem>();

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
			ContractRealizationTargetItem item) {
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, item);

		values.put("itemGuid", item.getItemGuid());
		values.put("contractRealizationTargetGuid", item.getContractRealizationTargetGuid());
		// The four BigDecimal fields are written as doubles, the same form objectFromCursor reads
		// back with getDouble.
		values.put("acceptedValue", doubleFromBigDecimal(item.getAcceptedValue()));
		values.put("realizedPercentValue", doubleFromBigDecimal(item.getRealizedPercentValue()));
		values.put("realizedValue", doubleFromBigDecimal(item.getRealizedValue()));
		values.put("minimalState", item.getMinimalState());
		values.put("stateAmount", item.getStateAmount());
		values.put("suggestedValue", doubleFromBigDecimal(item.getSuggestedValue()));
		values.put("isItemFileExists", item.isItemFileExists());
		values.put("isVmiEnabled", item.isVmiEnabled());

		return values;
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db,
			ContractRealizationTargetItem item) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert(mTableName, null, getObjectContentValues(item));
	}

	public long updateSyncObject(SQLiteDatabase db,
			ContractRealizationTargetItem item) {
		// Returns how many rows had this guid and were updated, so 0 means no row matched.
		return db.update(mTableName, getObjectContentValues(item),
				"guid = ?", new String[] { String.valueOf(item.getGuid()) });
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db,
			ContractRealizationTargetItem item) {
		// True only when at least one row with this guid was deleted.
		return db.delete(mTableName,
				"guid = ?", new String[] { String.valueOf(item.getGuid()) }) > 0;
	}
}
