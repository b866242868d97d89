/*
 * Maps rows of NVCContractRealizationTarget to ContractRealizationTarget objects and back, with
 * lookups by realization guid, participant item guid, header guid, target type and parent contract
 * target guid. Each lookup pairs a public method that returns a raw Cursor, built by getSQL from a
 * string resource, with a wrapper that walks the cursor. The wrapper maps each row with
 * objectFromCursor and, in most cases, attaches the ContractTarget read from the same row under
 * the "target_" prefix. Wrappers close the cursor in finally and return null on any exception.
 * Writes build ContentValues and match rows on guid, and the Sync variants work on a database
 * passed in by the caller.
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
import pl.selvalor.ksnaviconcommon.model.ContractRealizationTarget;

public class ContractRealizationTargetDAO extends BaseDAO<ContractRealizationTarget> {

	public ContractRealizationTargetDAO() {
		super("NVCContractRealizationTarget");
	}
	/**
	 * Single-object lookup: only the first row is mapped. Null means either that no row matches
	 * the guid and target type, or that mapping failed.
	 */
	public ContractRealizationTarget getContractRealizationTarget(String contractRealizationGuid, Integer targetType) {
		Cursor contractRealizationTargetCursorList = getContractRealizationTargetCursorList(contractRealizationGuid, targetType);
		ArrayList<ContractRealizationTarget> contractRealizationTargetList = new ArrayList<ContractRealizationTarget>();
		ContractRealizationTarget contractRealizationTarget;
		
		try {
			if (!contractRealizationTargetCursorList.moveToFirst())
				return null;
			
			contractRealizationTarget = objectFromCursor(contractRealizationTargetCursorList);
			// The query must return the contract target's columns on the same row under the
			// "target_" prefix; ContractTargetDAO selects them by that prefix.
			contractRealizationTarget.setContractTarget(new ContractTargetDAO().objectFromCursor(contractRealizationTargetCursorList, "target_"));
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			DbHelper.closeCursor(contractRealizationTargetCursorList);
		}
		
		return contractRealizationTarget;
	}
	
	/**
	 * Same pattern as getContractRealizationTarget, but filtered by participant item guid and
	 * target type. Returns the first row with its ContractTarget, or null when nothing matches or
	 * mapping fails.
	 */
	public ContractRealizationTarget getContractRealizationTargetByContractParticipantItemGuidAndTargetType(String contractParticipantItemGuid, Integer targetType) {
		ContractRealizationTarget contractRealizationTarget;
		
		Cursor contractRealizationTargetByContractParticipantItemAndTargetTypeGuidCursorList = getContractRealizationTargetByContractParticipantItemAndTargetTypeGuidCursorList(contractParticipantItemGuid, targetType);
		ArrayList<ContractRealizationTarget> contractRealizationTargetList = new ArrayList<ContractRealizationTarget>();
		
		try {
			if (!contractRealizationTargetByContractParticipantItemAndTargetTypeGuidCursorList.moveToFirst())
				return null;
			
			contractRealizationTarget = objectFromCursor(contractRealizationTargetByContractParticipantItemAndTargetTypeGuidCursorList);
			contractRealizationTarget.setContractTarget(new ContractTargetDAO().objectFromCursor(contractRealizationTargetByContractParticipantItemAndTargetTypeGuidCursorList, "target_"));
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;			
		}
		finally {
			DbHelper.closeCursor(contractRealizationTargetByContractParticipantItemAndTargetTypeGuidCursorList);
		}
		
		return contractRealizationTarget;
	}
	
	/**
	 * Returns every target of the realization, each with its ContractTarget. The list is empty
	 * when none match. It is null when any row fails to map, and the rows already read are then
	 * dropped.
	 */
	public ArrayList<ContractRealizationTarget> getContractRealizationTargets(String contractRealizationGuid) {
		Cursor contractRealizationTargetsCursorList = getContractRealizationTargetsCursorList(contractRealizationGuid);
		ArrayList<ContractRealizationTarget> contractRealizationTargetList;
		ContractRealizationTarget contractRealizationTarget;
		
		try {
			contractRealizationTargetList = new ArrayList<ContractRealizationTarget>();
			
			while (contractRealizationTargetsCursorList.moveToNext()) {
				contractRealizationTarget = objectFromCursor(contractRealizationTargetsCursorList);
				contractRealizationTarget.setContractTarget(new ContractTargetDAO().objectFromCursor(contractRealizationTargetsCursorList, "target_"));
				
				contractRealizationTargetList.add(contractRealizationTarget);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			DbHelper.closeCursor(contractRealizationTargetsCursorList);
		}
		
		return contractRealizationTargetList;
	}
	
	/**
	 * Differs from getContractRealizationTargetsByContractHeaderGuidAndContractParticipantItemGuid
	 * only in the string resource the cursor query comes from; the mapping loop and the null/empty
	 * results are the same.
	 */
	public ArrayList<ContractRealizationTarget> getContractRealizationTargets(String contractHeaderGuid, String contractParticipantItemGuid) {
		Cursor contractRealizationTargetsCursorList = getContractRealizationTargetsCursorList(contractHeaderGuid, contractParticipantItemGuid);
		ArrayList<ContractRealizationTarget> contractRealizationTargetList;
		ContractRealizationTarget contractRealizationTarget;
		
		try {
			contractRealizationTargetList = new ArrayList<ContractRealizationTarget>();
			
			while (contractRealizationTargetsCursorList.moveToNext()) {
				contractRealizationTarget = objectFromCursor(contractRealizationTargetsCursorList);
				contractRealizationTarget.setContractTarget(new ContractTargetDAO().objectFromCursor(contractRealizationTargetsCursorList, "target_"));
				
				contractRealizationTargetList.add(contractRealizationTarget);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			DbHelper.closeCursor(contractRealizationTargetsCursorList);
		}
		
		return contractRealizationTargetList;
	}
	
	/**
	 * Walks every row the header and participant item query returns and attaches each
	 * ContractTarget from the "target_" columns. Returns an empty list on no rows and null on a
	 * mapping failure.
	 */
	public ArrayList<ContractRealizationTarget> getContractRealizationTargetsByContractHeaderGuidAndContractParticipantItemGuid(String contractHeaderGuid,
				String contractParticipantItemGuid) {
		Cursor contractRealizationTargetsByContractHeaderGuidAndContractParticipantItemGuidCursorList = getContractRealizationTargetsByContractHeaderGuidAndContractParticipantItemGuidCursorList(contractHeaderGuid, contractParticipantItemGuid);
		ArrayList<ContractRealizationTarget> contractRealizationTargetList = new ArrayList<ContractRealizationTarget>();
		ContractRealizationTarget contractRealizationTarget;
		
		try {
			while (contractRealizationTargetsByContractHeaderGuidAndContractParticipantItemGuidCursorList.moveToNext()) {
				contractRealizationTarget = objectFromCursor(contractRealizationTargetsByContractHeaderGuidAndContractParticipantItemGuidCursorList);
				contractRealizationTarget.setContractTarget(new ContractTargetDAO().objectFromCursor(contractRealizationTargetsByContractHeaderGuidAndContractParticipantItemGuidCursorList, "target_"));
				
				contractRealizationTargetList.add(contractRealizationTarget);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			DbHelper.closeCursor(contractRealizationTargetsByContractHeaderGuidAndContractParticipantItemGuidCursorList);
		}
		
		return contractRealizationTargetList;
	}
	
	/**
	 * Unlike the two-argument overload, this one maps only the target's own columns and leaves
	 * ContractTarget unset, so its query does not need "target_" columns.
	 */
	public ArrayList<ContractRealizationTarget> getChildContractRealizationTargets(String contractRealizationGuid) {
		Cursor childContractRealizationTargetsCursorList = getChildContractRealizationTargetsCursorList(contractRealizationGuid);
		ArrayList<ContractRealizationTarget> contractRealizationTargetList;
		
		try {
			contractRealizationTargetList = new ArrayList<ContractRealizationTarget>();
			
			// The loop has no braces, so the add is the only statement repeated per row.
			while (childContractRealizationTargetsCursorList.moveToNext())
				contractRealizationTargetList.add(objectFromCursor(childContractRealizationTargetsCursorList));
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			DbHelper.closeCursor(childContractRealizationTargetsCursorList);
		}
		
		return contractRealizationTargetList;
	}
	
	/**
	 * Child targets of the realization, narrowed to one parent contract target, each with its
	 * ContractTarget attached. Empty when there are no children, null on failure.
	 */
	public ArrayList<ContractRealizationTarget> getChildContractRealizationTargets(String contractRealizationGuid, String parentContractTargetGuid) {
		Cursor childContractRealizationTargetsCursorList = getChildContractRealizationTargetsCursorList(contractRealizationGuid, parentContractTargetGuid);
		ArrayList<ContractRealizationTarget> contractRealizationTargetList;
		ContractRealizationTarget contractRealizationTarget;
		
		try {
			contractRealizationTargetList = new ArrayList<ContractRealizationTarget>();
			
			while (childContractRealizationTargetsCursorList.moveToNext()) {
				contractRealizationTarget = objectFromCursor(childContractRealizationTargetsCursorList);
				contractRealizationTarget.setContractTarget(new ContractTargetDAO().objectFromCursor(childContractRealizationTargetsCursorList, "target_"));
				
				contractRealizationTargetList.add(contractRealizationTarget);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			DbHelper.closeCursor(childContractRealizationTargetsCursorList);
		}
		
		return contractRealizationTargetList;
	}
	
	/**
	 * Like the two-argument getChildContractRealizationTargets, but the rows are chosen by
	 * participant item guid instead of realization guid.
	 */
	public ArrayList<ContractRealizationTarget> getChildContractRealizationTargetsByContractParticipantItemGuidAndParentContractTargetGuid(String contractParticipantItemGuid, String parentContractTargetGuid) {
		Cursor childContractRealizationTargetsByContractParticipantItemGuidAndParentContractTargetGuidCursorList = getChildContractRealizationTargetsByContractParticipantItemGuidAndParentContractTargetGuidCursorList(contractParticipantItemGuid, parentContractTargetGuid);
		ArrayList<ContractRealizationTarget> contractRealizationTargetList;
		ContractRealizationTarget contractRealizationTarget;
		
		try {
			contractRealizationTargetList = new ArrayList<ContractRealizationTarget>();
			
			while (childContractRealizationTargetsByContractParticipantItemGuidAndParentContractTargetGuidCursorList.moveToNext()) {
				contractRealizationTarget = objectFromCursor(childContractRealizationTargetsByContractParticipantItemGuidAndParentContractTargetGuidCursorList);
				contractRealizationTarget.setContractTarget(new ContractTargetDAO().objectFromCursor(childContractRealizationTargetsByContractParticipantItemGuidAndParentContractTargetGuidCursorList, "target_"));
				
				contractRealizationTargetList.add(contractRealizationTarget);				
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;			
		}
		finally {
			DbHelper.closeCursor(childContractRealizationTargetsByContractParticipantItemGuidAndParentContractTargetGuidCursorList);
		}
		
		return contractRealizationTargetList;
	}
	
	/**
	 * The cursor methods are public and leave closing to the caller. The wrappers above close them
	 * in finally, and any other caller must do the same.
	 */
	public Cursor getContractRealizationTargetCursorList(String contractRealizationGuid, Integer targetType) {
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_realization_target_by_contract_realization_guid_and_target_type, contractRealizationGuid, targetType));
	}
	
	public Cursor getContractRealizationTargetByContractParticipantItemAndTargetTypeGuidCursorList(String contractParticipantItemGuid, Integer targetType){
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_realization_target_by_contract_participant_item_guid_and_target_type, contractParticipantItemGuid, targetType));
	}
	
	public Cursor getContractRealizationTargetsCursorList(String contractRealizationGuid) {
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_realization_targets_by_contract_realization_guid, contractRealizationGuid));
	}
	
	public Cursor getContractRealizationTargetsCursorList(String contractHeaderGuid, String contractParticipantItemGuid) {
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_realization_targets_by_contract_header_guid_contract_realization_guid, contractHeaderGuid, contractParticipantItemGuid));
	}
	
	public Cursor getContractRealizationTargetsByContractHeaderGuidAndContractParticipantItemGuidCursorList(String contractHeaderGuid,
				String contractParticipantItemGuid) {
		return openRawQueryCursor(getSQL(R.string.sql_dao_contract_realization_targets_by_contract_header_guid_and_contract_participant_item_guid, contractHeaderGuid, contractParticipantItemGuid));
	}
	
	public Cursor getChildContractRealizationTargetsCursorList(String contractRealizationGuid) {
		return openRawQueryCursor(getSQL(R.string.sql_dao_child_contract_realization_targets_by_contract_realization_guid, contractRealizationGuid));
	}
	
	public Cursor getChildContractRealizationTargetsCursorList(String contractRealizationGuid, String parentContractTargetGuid) {
		return openRawQueryCursor(getSQL(R.string.sql_dao_child_contract_realization_targets_by_contract_realization_guid_and_parent_contract_target_guid, contractRealizationGuid, parentContractTargetGuid));
	}
	
	public Cursor getChildContractRealizationTargetsByContractParticipantItemGuidAndParentContractTargetGuidCursorList(String contractParticipantItemGuid, String parentContractTargetGuid) {
		return openRawQueryCursor(getSQL(R.string.sql_dao_child_contract_realization_targets_by_contract_participant_item_guid_and_parent_contract_target_guid, contractParticipantItemGuid, parentContractTargetGuid));
	}
	
	@Override
	public ArrayList<ContractRealizationTarget> getModifiedObjectList() {
		ContractRealizationTarget oContractRealizationTarget;
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_realization_target_modified_objects));
		ArrayList<ContractRealizationTarget> modifiedObjectList = new ArrayList<ContractRealizationTarget>();
		
		try {
			while(cursor.moveToNext()) {
				oContractRealizationTarget = objectFromCursor(cursor);
				modifiedObjectList.add(oContractRealizationTarget);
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
	
	/**
	 * One-argument form for unprefixed rows: the empty prefix makes every name the plain column
	 * name.
	 */
	protected ContractRealizationTarget objectFromCursor(Cursor cursor) throws ParseException {
		return objectFromCursor(cursor, "");
	}
	
	/**
	 * This method is package-private so that ContractRealizationDAO can map a target from its
	 * joined row with the "realization_target_" prefix.
	 */
	ContractRealizationTarget objectFromCursor(Cursor cursor, String columnPrefix) throws ParseException {
		ContractRealizationTarget oContractRealizationTarget = new ContractRealizationTarget();
		
		// The common columns read by BaseDAO take the same prefix, so a joined row must prefix
		// those columns as well.
		super.fillFromCursorCommonObject(oContractRealizationTarget, cursor, columnPrefix);
		
		// Each amount is read as a double and converted with BigDecimal.valueOf, which goes
		// through Double.toString. A stored 0.1 therefore comes back as 0.1 with scale 1, not the
		// long binary expansion that new BigDecimal(0.1) would give.
		oContractRealizationTarget.setAcceptedValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "acceptedValue")));
		oContractRealizationTarget.setContractRealizationGuid(DbHelper.getString(cursor, columnPrefix + "contractRealizationGuid"));
		oContractRealizationTarget.setContractTargetGuid(DbHelper.getString(cursor, columnPrefix + "contractTargetGuid"));
		oContractRealizationTarget.setExpectedPercentValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "expectedPercentValue")));
		oContractRealizationTarget.setExpectedValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "expectedValue")));
		oContractRealizationTarget.setForecastPercentValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "forecastPercentValue")));
		oContractRealizationTarget.setForecastValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "forecastValue")));
		oContractRealizationTarget.setGrantedDiscountPercent(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "grantedDiscountPercent")));
		oContractRealizationTarget.setGrantedDiscountValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "grantedDiscountValue")));
		oContractRealizationTarget.setRealizedPercentValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "realizedPercentValue")));
		oContractRealizationTarget.setRealizedValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "realizedValue")));
		oContractRealizationTarget.setSuggestedValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "suggestedValue")));
		oContractRealizationTarget.setUnconfirmedRealizedValue(BigDecimal.valueOf(DbHelper.getDouble(cursor, columnPrefix + "unconfirmedRealizedValue")));
		
		return oContractRealizationTarget;
	}
	
	@Override
	protected ContentValues getObjectContentValues(ContractRealizationTarget contractRealizationTarget) {
		ContentValues contentValues = new ContentValues();
		
		// Every numeric key is always put here, each through doubleFromBigDecimal. An update
		// therefore rewrites all these columns, unlike ContractRealizationDAO, which skips null
		// discounts.
		super.putContentValuesCommonFields(contentValues, contractRealizationTarget);
		
		contentValues.put("acceptedValue", doubleFromBigDecimal(contractRealizationTarget.getAcceptedValue()));
		contentValues.put("contractRealizationGuid", contractRealizationTarget.getContractRealizationGuid());
		contentValues.put("contractTargetGuid", contractRealizationTarget.getContractTargetGuid());
		contentValues.put("expectedPercentValue", doubleFromBigDecimal(contractRealizationTarget.getExpectedPercentValue()));
		contentValues.put("expectedValue", doubleFromBigDecimal(contractRealizationTarget.getExpectedValue()));
		contentValues.put("forecastPercentValue", doubleFromBigDecimal(contractRealizationTarget.getForecastPercentValue()));
		contentValues.put("forecastValue", doubleFromBigDecimal(contractRealizationTarget.getForecastValue()));
		contentValues.put("grantedDiscountPercent", doubleFromBigDecimal(contractRealizationTarget.getGrantedDiscountPercent()));
		contentValues.put("grantedDiscountValue", doubleFromBigDecimal(contractRealizationTarget.getGrantedDiscountValue()));
		contentValues.put("realizedPercentValue", doubleFromBigDecimal(contractRealizationTarget.getRealizedPercentValue()));
		contentValues.put("realizedValue", doubleFromBigDecimal(contractRealizationTarget.getRealizedValue()));
		contentValues.put("suggestedValue", doubleFromBigDecimal(contractRealizationTarget.getSuggestedValue()));
		contentValues.put("unconfirmedRealizedValue", doubleFromBigDecimal(contractRealizationTarget.getUnconfirmedRealizedValue()));
		
		return contentValues;
	}
	
	@Override
	public long insertObject(ContractRealizationTarget contractRealizationTarget) {
		// Opens the writable database and hands off to insertSyncObject, so both paths write the
		// same values.
		SQLiteDatabase db = getWritableDatabase();
		return insertSyncObject(db,contractRealizationTarget);
		
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db,ContractRealizationTarget contractRealizationTarget) {
		ContentValues contentValues = getObjectContentValues(contractRealizationTarget);
		
		// Returns the new row id, or -1 when the insert fails.
		return db.insert("NVCContractRealizationTarget", null, contentValues);
	}
	
	@Override
	public boolean updateObject(ContractRealizationTarget contractRealizationTarget) {
		SQLiteDatabase db = getWritableDatabase();
		
		// True when at least one row with the guid was changed.
		return updateSyncObject(db, contractRealizationTarget)>0;
	}

	public long updateSyncObject(SQLiteDatabase db, ContractRealizationTarget contractRealizationTarget) {
		ContentValues contentValues = getObjectContentValues(contractRealizationTarget);
		
		// Rows are matched on guid only, so the other columns, including contractRealizationGuid
		// and contractTargetGuid, can change in the same update.
		return db.update("NVCContractRealizationTarget", contentValues, "guid = ?", new String[] { String.valueOf(contractRealizationTarget.getGuid()) });
	}
	
	@Override
	public boolean deleteObject(ContractRealizationTarget contractRealizationTarget) {
		SQLiteDatabase db;
		
		db = getWritableDatabase();
		
		return deleteSyncObject(db, contractRealizationTarget);
	}
	
	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, ContractRealizationTarget contractRealizationTarget) {
		int count;
		
		// Removes only the target row. Its NVCContractRealizationTargetItem rows are kept, unlike
		// in deleteSyncObjectWithContractRealizationTargetItems.
		count = db.delete("NVCContractRealizationTarget", "guid = ?", new String[] { String.valueOf(contractRealizationTarget.getGuid()) });
		
		return (count > 0);
	}
	
	/**
	 * Deletes the target's item rows first and then the target itself. It returns true when the
	 * target row was removed.
	 */
	public boolean deleteSyncObjectWithContractRealizationTargetItems(SQLiteDatabase db, ContractRealizationTarget contractRealizationTarget) {
		boolean result;
		
		// Item rows are matched on contractRealizationTargetGuid equal to the target's guid.
		// Removing them before the target leaves no item row pointing at a deleted target. The
		// number of items removed is not checked.
		db.delete("NVCContractRealizationTargetItem", "contractRealizationTargetGuid = ?", new String[] { String.valueOf(contractRealizationTarget.getGuid()) });
		
		// The target row is deleted whether or not it had item rows.
		result = db.delete("NVCContractRealizationTarget", "guid = ?", new String[] { String.valueOf(contractRealizationTarget.getGuid()) }) > 0;
			
		return result;
	}
}
