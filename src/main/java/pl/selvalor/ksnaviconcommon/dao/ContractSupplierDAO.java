/*
 * Reads and writes the rows of NVCContractSupplier, each of which pairs a contract header guid
 * with a supplier guid. objectFromCursor and getObjectContentValues convert between one row and a
 * ContractSupplier. The sync methods apply them to insert, or to update and delete by guid, on the
 * database the caller passes. getModifiedObjectList maps each row of its query and returns null if
 * mapping fails.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ContractSupplier;

public class ContractSupplierDAO extends BaseDAO<ContractSupplier> {

	public ContractSupplierDAO() {
		super("NVCContractSupplier");
	}

	protected ContractSupplier objectFromCursor(Cursor cursor)
			throws ParseException {
		return objectFromCursor(cursor, "");
	}

	/**
	 * colPrefix is put before every column name, so one joined row can hold several tables; an
	 * empty prefix reads this table's own columns.
	 */
	protected ContractSupplier objectFromCursor(Cursor cursor,
			String colPrefix) throws ParseException {
		ContractSupplier contractSupplier = new ContractSupplier();

		super.fillFromCursorCommonObject(contractSupplier, cursor, colPrefix);

		contractSupplier.setContractHeaderGuid(DbHelper.getString(cursor,
				colPrefix + "contractHeaderGuid"));
		contractSupplier.setSupplierGuid(DbHelper.getString(cursor,
				colPrefix + "supplierGuid"));

		return contractSupplier;
	}

	@Override
	public ArrayList<ContractSupplier> getModifiedObjectList() {
		// The cursor is closed in finally. No rows gives an empty list, and an exception while
		// mapping gives null.
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_supplier_modified_objects));
		ArrayList<ContractSupplier> list = new ArrayList<ContractSupplier>();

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
			ContractSupplier contractSupplier) {
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, contractSupplier);

		values.put("contractHeaderGuid",
				contractSupplier.getContractHeaderGuid());
		values.put("supplierGuid", contractSupplier.getSupplierGuid());

		return values;
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db, ContractSupplier contractSupplier) {
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return db.insert(mTableName, null, getObjectContentValues(contractSupplier));
	}

	public long updateSyncObject(SQLiteDatabase db,
			ContractSupplier contractSupplier) {
		// Returns the count of rows updated for this guid; 0 means none matched.
		return db.update(mTableName,
				getObjectContentValues(contractSupplier),
				"guid = ?", new String[] { String.valueOf(contractSupplier.getGuid()) });
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db,
			ContractSupplier contractSupplier) {
		// True only if a row with this guid was actually removed.
		return db.delete(mTableName,
				"guid = ?", new String[] { String.valueOf(contractSupplier.getGuid()) }) > 0;
	}
}
