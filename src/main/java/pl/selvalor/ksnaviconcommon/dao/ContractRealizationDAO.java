/*
 * Maps rows of the NVCContractRealization table to ContractRealization objects and back. Reads
 * build SQL text with getSQL from a string resource, open it with openRawQueryCursor, and turn
 * each row into an object with objectFromCursor. objectFromCursor takes an optional column prefix,
 * so other DAOs can reuse it on joined rows. Writes build ContentValues in getObjectContentValues
 * and match updates and deletes on the guid column. Each public write method opens the writable
 * database and hands off to its Sync twin, which works on whatever database it is given.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ContractRealization;

public class ContractRealizationDAO extends BaseDAO<ContractRealization> {

	public ContractRealizationDAO() {
		super("NVCContractRealization");
	}
	/**
	 * Reads one joined row and fills the realization plus its header, realization target and main
	 * target from it, each nested DAO picking its own columns by prefix. Only the first row is
	 * used. Returns null when no row matches or when any mapping step throws. The cursor is closed
	 * on every path, including the early return.
	 */
	public ContractRealization getContractRealizationWithAllDependenciesByContractParticipantGuid(String contractParticipantGuid) {
		Cursor contractRealizationnWithAllDependenciesByContractParticipantGuidCursor = getContractRealizationnWithAllDependenciesByContractParticipantGuidCursor(contractParticipantGuid);
		ContractRealization contractRealization;
		
		try {
			if (!contractRealizationnWithAllDependenciesByContractParticipantGuidCursor.moveToFirst())
				return null;
				
			contractRealization = objectFromCursor(contractRealizationnWithAllDependenciesByContractParticipantGuidCursor);
			// All three nested mappers read the row already selected by moveToFirst, so the cursor
			// must not move between them.
			contractRealization.setContractHeader(new ContractHeaderDAO().objectFromCursor(contractRealizationnWithAllDependenciesByContractParticipantGuidCursor, "header_"));
			contractRealization.setContractRealizationTarget(new ContractRealizationTargetDAO().objectFromCursor(contractRealizationnWithAllDependenciesByContractParticipantGuidCursor, "realization_target_"));
			contractRealization.setContractTarget(new ContractTargetDAO().objectFromCursor(contractRealizationnWithAllDependenciesByContractParticipantGuidCursor, "main_target_"));
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			DbHelper.closeCursor(contractRealizationnWithAllDependenciesByContractParticipantGuidCursor);
		}
		
		return contractRealization;
	}
	
	private Cursor getContractRealizationnWithAllDependenciesByContractParticipantGuidCursor(String contractParticipantGuid) {
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_realization_by_contract_participant_guid, contractParticipantGuid));
	}
	
	@Override
	public ArrayList<ContractRealization> getModifiedObjectList() {
		ContractRealization oContractRealization;
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_realization_modified_objects));
		ArrayList<ContractRealization> modifiedObjectList = new ArrayList<ContractRealization>();
		
		try {
			while(cursor.moveToNext()) {
				oContractRealization = objectFromCursor(cursor);
				modifiedObjectList.add(oContractRealization);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			DbHelper.closeCursor(cursor);
			return null;
		}
		finally {
			DbHelper.closeCursor(cursor);
		}
		
		return modifiedObjectList;
	}
	
	ContractRealization objectFromCursor(Cursor cursor) throws ParseException {
		return objectFromCursor(cursor, "");
	}
	
	/**
	 * Each column name is the prefix plus the plain name: prefix "" reads contractHeaderGuid,
	 * while prefix "x_" would read x_contractHeaderGuid. Amounts arrive as double and go through
	 * BigDecimal.valueOf, which uses the double's shortest decimal text, so a stored 12.5 becomes
	 * 12.5 with scale 1.
	 */
	ContractRealization objectFromCursor(Cursor cursor, String columnPrefix) throws ParseException {
		ContractRealization oContractRealization = new ContractRealization();
		
		super.fillFromCursorCommonObject(oContractRealization, cursor, columnPrefix);
		
		oContractRealization.setContractHeaderGuid(DbHelper.getString(cursor, columnPrefix + "contractHeaderGuid"));
		oContractRealization.setContractParticipantGuid(DbHelper.getString(cursor, columnPrefix + "contractParticipantGuid"));
		oContractRealization.setGrantedTotalDiscountValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "grantedTotalDiscountValue")));
		oContractRealization.setGrantedTotalDiscountPercent(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "grantedTotalDiscountPercent")));
		// The stored column is purchaseFromSuppliersSumValue even though the setter leaves out
		// "Sum"; getObjectContentValues writes to the same column name.
		oContractRealization.setPurchaseFromSuppliersValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "purchaseFromSuppliersSumValue")));
		oContractRealization.setReportDateTime(DbHelper.getDatetime(cursor, columnPrefix + "reportDateTime"));
		// lastRequestDateTime is checked for NULL first, so the object gets null instead of a
		// getDatetime call on an empty value. reportDateTime is read without this check.
		oContractRealization.setLastRequestDateTime(DbHelper.isNull(cursor, columnPrefix + "lastRequestDateTime") ? null : DbHelper.getDatetime(cursor, columnPrefix + "lastRequestDateTime"));
		
		return oContractRealization;
	}
	
	@Override
	protected ContentValues getObjectContentValues(ContractRealization contractRealization) {
		ContentValues contentValues = new ContentValues();
		
		super.putContentValuesCommonFields(contentValues, contractRealization);
		
		contentValues.put("contractHeaderGuid", contractRealization.getContractHeaderGuid());
		contentValues.put("contractParticipantGuid", contractRealization.getContractParticipantGuid());
		// reportDateTime is turned into text through DateTimeHelper. lastRequestDateTime is not
		// written here; only updateLastRequestDateTimeForContractRealization sets it.
		contentValues.put("reportDateTime", DateTimeHelper.parseDateTimeToString(contractRealization.getReportDateTime()));
		
		// A null discount amount is left out of the values. On update the stored column then keeps
		// its old value, and on insert it gets the column default.
		if (contractRealization.getGrantedTotalDiscountPercent() != null)
			contentValues.put("grantedTotalDiscountPercent", contractRealization.getGrantedTotalDiscountPercent().doubleValue());
		
		if (contractRealization.getGrantedTotalDiscountValue() != null)
			contentValues.put("grantedTotalDiscountValue", contractRealization.getGrantedTotalDiscountValue().doubleValue());
		
		contentValues.put("purchaseFromSuppliersSumValue", contractRealization.getPurchaseFromSuppliersSumValue().doubleValue());
		
		return contentValues;
	}

	@Override
	public long insertObject(ContractRealization contractRealization) {
		SQLiteDatabase db = getWritableDatabase();
		return insertSyncObject(db,contractRealization);
		
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db,ContractRealization contractRealization) {
		ContentValues contentValues = getObjectContentValues(contractRealization);
		
		// db.insert returns the new row id, or -1 if the insert failed.
		return db.insert("NVCContractRealization", null, contentValues);
	}

	@Override
	public boolean updateObject(ContractRealization contractRealization) {
		SQLiteDatabase db = getWritableDatabase();
				
		// True when at least one row with this guid was changed; a guid not yet in the table gives
		// false.
		return updateSyncObject(db, contractRealization)>0;
	}
	
	public long updateSyncObject(SQLiteDatabase db, ContractRealization contractRealization) {
		ContentValues contentValues = getObjectContentValues(contractRealization);
		
		return db.update("NVCContractRealization", contentValues, "guid = ?", new String[] { String.valueOf(contractRealization.getGuid()) });
	}	

	@Override
	public boolean deleteObject(ContractRealization contractRealization) {
		SQLiteDatabase db;
		
		db = getWritableDatabase();
		
		return deleteSyncObject(db, contractRealization);
	}
	
	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, ContractRealization contractRealization) {
		int count;
		
		count = db.delete("NVCContractRealization", "guid = ?", new String[] { String.valueOf(contractRealization.getGuid()) });
		
		return (count > 0);
	}
	
	/**
	 * Changes only lastRequestDateTime for the given guid and returns the number of rows changed.
	 * The string is stored as given, so it must be in the text form that objectFromCursor reads
	 * back with getDatetime.
	 */
	public long updateLastRequestDateTimeForContractRealization(SQLiteDatabase db, String contractRealizationGuid, String lastRequestDateTime) {
		ContentValues contentValues;
		
		contentValues = new ContentValues();
		contentValues.put("lastRequestDateTime", lastRequestDateTime);
		
		return db.update("NVCContractRealization", contentValues, "guid = ?", new String[] { String.valueOf(contractRealizationGuid) });
	}
}
