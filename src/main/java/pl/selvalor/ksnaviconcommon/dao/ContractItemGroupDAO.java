/*
 * Maps contract item group rows, which hold a name and the owning contract header's guid on top of
 * the common fields, to ContractItemGroup objects and back. Reads go through objectFromCursor with
 * an optional column prefix. Writes build ContentValues from the same fields, and each public
 * write obtains the writable database before delegating to a sync method that matches rows by
 * guid.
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

public class ContractItemGroupDAO extends BaseDAO<ContractItemGroup> {

	public ContractItemGroupDAO() {
		super("NVCContractItemGroup");
	}

	protected ContractItemGroup objectFromCursor(Cursor cursor)
			throws ParseException {
		return objectFromCursor(cursor, "");
	}

	/**
	 * The prefix lets the group's columns be read from a joined row, with the common fields filled
	 * by the base class first.
	 */
	protected ContractItemGroup objectFromCursor(Cursor cursor,
			String colPrefix) throws ParseException {
		ContractItemGroup contractItemGroup = new ContractItemGroup();

		super.fillFromCursorCommonObject(contractItemGroup, cursor, colPrefix);

		contractItemGroup.setName(DbHelper.getString(cursor, colPrefix
				+ "name"));
		contractItemGroup.setContractHeaderGuid(DbHelper.getString(cursor,
				colPrefix + "contractHeaderGuid"));

		return contractItemGroup;
	}

	@Override
	public ArrayList<ContractItemGroup> getModifiedObjectList() {
		// Returns an empty list when nothing is modified, and null if any row fails to map.
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_item_group_modified_objects));
		ArrayList<ContractItemGroup> list = new ArrayList<ContractItemGroup>();

		try {
			while (cursor.moveToNext()) {
				ContractItemGroup contractItemGroup = objectFromCursor(cursor);

				list.add(contractItemGroup);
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
			ContractItemGroup contractItemGroup) {
		// The common fields come from the base class, followed by name and the owning header's
		// guid.
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, contractItemGroup);

		values.put("name", contractItemGroup.getName());
		values.put("contractHeaderGuid",
				contractItemGroup.getContractHeaderGuid());

		return values;
	}

	@Override
	public long insertObject(ContractItemGroup contractItemGroup) {
		SQLiteDatabase db = getWritableDatabase();
		return insertSyncObject(db, contractItemGroup);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db,
			ContractItemGroup contractItemGroup) {
		// Returns the new row id, or -1 when the insert fails.
		return db.insert("NVCContractItemGroup", null,
				getObjectContentValues(contractItemGroup));
	}

	@Override
	public boolean updateObject(ContractItemGroup contractItemGroup) {
		SQLiteDatabase db = getWritableDatabase();
		// True when at least one row with the group's guid was updated.
		return updateSyncObject(db, contractItemGroup) > 0;
	}

	public long updateSyncObject(SQLiteDatabase db,
			ContractItemGroup contractItemGroup) {

		return db.update("NVCContractItemGroup",
				getObjectContentValues(contractItemGroup),
				"guid = ?", new String[] { String.valueOf(contractItemGroup.getGuid()) });
	}

	@Override
	public boolean deleteObject(ContractItemGroup contractItemGroup) {
		SQLiteDatabase db = getWritableDatabase();

		return deleteSyncObject(db, contractItemGroup);
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db,
			ContractItemGroup contractItemGroup) {
		// Deletes by guid and reports whether any row was removed.
		return db.delete("NVCContractItemGroup",
				"guid = ?", new String[] { String.valueOf(contractItemGroup.getGuid()) }) > 0;
	}

}
