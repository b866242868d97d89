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
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, contractItemGroup);

		values.put("name", contractItemGroup.getName());
		values.put("contractHeaderGuid",
				contractItemGroup.getContractHeaderGuid());

		return values;
	}

	@Override
	public long insertObject(ContractItemGroup contractItemGroup) {
		long result = -1;

		SQLiteDatabase db = getWritableDatabase();
		result = insertSyncObject(db, contractItemGroup);

		return result;
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db,
			ContractItemGroup contractItemGroup) {
		long result = -1;
		result = db.insert("NVCContractItemGroup", null,
				getObjectContentValues(contractItemGroup));
		return result;
	}

	@Override
	public boolean updateObject(ContractItemGroup contractItemGroup) {
		boolean result = false;

		SQLiteDatabase db = getWritableDatabase();
		result = updateSyncObject(db, contractItemGroup) > 0;

		return result;
	}

	public long updateSyncObject(SQLiteDatabase db,
			ContractItemGroup contractItemGroup) {

		long result = -1;

		result = db.update("NVCContractItemGroup",
				getObjectContentValues(contractItemGroup),
				"guid = ?", new String[] { String.valueOf(contractItemGroup.getGuid()) });

		return result;
	}

	@Override
	public boolean deleteObject(ContractItemGroup contractItemGroup) {
		boolean result = false;

		SQLiteDatabase db = getWritableDatabase();

		result = deleteSyncObject(db, contractItemGroup);

		return result;
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db,
			ContractItemGroup contractItemGroup) {
		boolean result = false;

		result = db.delete("NVCContractItemGroup",
				"guid = ?", new String[] { String.valueOf(contractItemGroup.getGuid()) }) > 0;

		return result;
	}

}
