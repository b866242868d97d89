/*
 * Maps contract header rows to ContractHeader objects and back. Read methods get SQL text from
 * string resources through getSQL, open a raw cursor, turn each row into an object with
 * objectFromCursor, and close the cursor in a finally block. The list readers return an empty list
 * when there are no rows and null when any exception occurs while reading. Writes convert an
 * object to ContentValues with getObjectContentValues. Each public write opens the writable
 * database and hands it to a matching sync method, and those methods match rows by guid.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;

/**
 * Table-specific DAO for NVCContractHeader. Shared behaviour such as getSQL, cursor opening and
 * the common-field helpers lives in BaseDAO.
 */
public class ContractHeaderDAO extends BaseDAO<ContractHeader> {

	public ContractHeaderDAO() {
		// The table name given to BaseDAO is also written out literally in the insert, update and
		// delete calls below, so the two must change together.
		super("NVCContractHeader");
	}

	public ArrayList<ContractHeader> getContractActionsWithItemList() {
		// A null parameter adds no extra condition to the query.
		return getContractActionsWithItemList(null);
	}

	public ArrayList<ContractHeader> getContractActionsWithItemList(
			String parameter) {

		// The cursor is opened before the try block, so it is not covered by the catch below.
		Cursor cursor = getContractActionssWithItemCursorList(parameter);
		ArrayList<ContractHeader> list;

		// Any exception while reading rows, including a ParseException from objectFromCursor,
		// discards the partly built list and returns null. Callers must therefore tell null (a
		// failure) apart from an empty list (no rows).
		try {
			list = new ArrayList<ContractHeader>();
			while (cursor.moveToNext()) {
				ContractHeader contractHeader = objectFromCursor(cursor);
				list.add(contractHeader);

			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			// The cursor is closed on both the success path and the failure path.
			DbHelper.closeCursor(cursor);
		}

		return list;
	}

	public ArrayList<ContractHeader> getContractHeadersWithItemList() {
		// Same as the action list above, but it uses the contract-headers SQL resource.
		return getContractHeadersWithItemList(null);
	}

	public ArrayList<ContractHeader> getContractHeadersWithItemList(
			String parameter) {
		// Same read loop as getContractActionsWithItemList. Only the SQL resource behind the
		// cursor differs.
		Cursor cursor = getContractHeadersWithItemCursorList(parameter);
		ArrayList<ContractHeader> list;

		try {
			list = new ArrayList<ContractHeader>();
			while (cursor.moveToNext()) {
				ContractHeader contractHeader = objectFromCursor(cursor);
				list.add(contractHeader);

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
	 * Returns the header from the first row only, or null when the query returns no row or reading
	 * fails.
	 */
	public ContractHeader getContractHeaderByGuid(String guid) {
		Cursor cursor = getContractHeaderByGuidCursor(guid);
		ContractHeader contractHeader = null;
		try {
			// Returning from inside the try block still runs the finally block, so the cursor is
			// closed even when no row is found.
			if (!cursor.moveToFirst())
				return null;

			contractHeader = objectFromCursor(cursor);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return contractHeader;
	}

	/**
	 * Despite the single guid, every row the query returns is collected. The result is an empty
	 * list when nothing matches and null on failure.
	 */
	public ArrayList<ContractHeader> getContractHeaderFirstByGuid(String guid) {
		Cursor cursor = getContractHeaderByFirstGuidCursor(guid);
		ArrayList<ContractHeader> list = null;

		try {
			list = new ArrayList<ContractHeader>();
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

	private Cursor getContractHeaderByGuidCursor(String guid) {
		// The guid goes to getSQL together with the resource id, and the resulting text is run as
		// a raw query.
		String sql = getSQL(R.string.sql_dao_contract_header_by_guid, guid);
		return openRawQueryCursor(sql);
	}

	private Cursor getContractHeaderByFirstGuidCursor(String guid) {
		String sql = getSQL(R.string.sql_dao_contract_header_by_first_guid,
				guid);
		return openRawQueryCursor(sql);
	}

	public Cursor getContractHeadersWithItemCursorList(String parameter) {
		// An empty or null parameter leaves the extra condition blank. Otherwise the parameter is
		// wrapped as an AND clause: "status = 1" becomes " AND (status = 1)" and is passed to
		// getSQL together with the resource id.
		String where = "";
		if (!TextUtils.isEmpty(parameter)) {
			where = String.format(" AND (%s)", parameter);
		}

		String sql = getSQL(R.string.sql_dao_contract_headers_list, where);
		return openRawQueryCursor(sql);
	}

	public Cursor getContractActionssWithItemCursorList(String parameter) {
		// Builds the extra condition the same way as getContractHeadersWithItemCursorList, but
		// uses the contract-action SQL resource.
		String where = "";
		if (!TextUtils.isEmpty(parameter)) {
			where = String.format(" AND (%s)", parameter);
		}

		String sql = getSQL(R.string.sql_dao_contract_action_list, where);
		return openRawQueryCursor(sql);
	}

	/**
	 * The column prefix is put in front of every column name, so a query that aliases header
	 * columns, for example "h_dateFrom", can be read with prefix "h_". The base class fills the
	 * common fields with the same prefix before the header fields are set. A ParseException
	 * propagates to the callers, whose catch blocks turn it into a null or partial result.
	 */
	protected ContractHeader objectFromCursor(Cursor cursor, String colPrefix)
			throws ParseException {
		ContractHeader contractHeader = new ContractHeader();
		super.fillFromCursorCommonObject(contractHeader, cursor, colPrefix);

		contractHeader.setDateFrom(DbHelper.getDate(cursor, colPrefix
				+ "dateFrom"));
		contractHeader.setDateTo(DbHelper.getDate(cursor, colPrefix + "dateTo"));
		contractHeader.setFirstGuid(DbHelper.getString(cursor, colPrefix
				+ "firstGuid"));
		contractHeader.setLevel(DbHelper.getInt(cursor, colPrefix + "level"));
		contractHeader.setName(DbHelper.getString(cursor, colPrefix + "name"));
		contractHeader.setOfferMode(DbHelper.getInt(cursor, colPrefix
				+ "offerMode"));
		contractHeader.setParentGuid(DbHelper.getString(cursor, colPrefix
				+ "parentGuid"));
		contractHeader.setProgramActionName(DbHelper.getString(cursor,
				colPrefix + "programActionName"));
		contractHeader.setPreviousGuid(DbHelper.getString(cursor, colPrefix
				+ "previousGuid"));
		contractHeader
				.setStatus(DbHelper.getInt(cursor, colPrefix + "status"));
		contractHeader.setDaysForResignationAfterRuleChangeCount(DbHelper.getInt(cursor, colPrefix + "daysForResignationAfterRuleChangeCount"));
		contractHeader.setDaysForSettlementCount(DbHelper.getInt(cursor, colPrefix + "daysForSettlementCount"));
		contractHeader.setDescription(DbHelper.getString(cursor, colPrefix + "description"));
		contractHeader.setExternalNumber(DbHelper.getString(cursor, colPrefix + "externalNumber"));
		contractHeader.setIsIndividualProposalEditableByOwner(DbHelper.getBoolean(cursor, colPrefix + "isIndividualProposalEditableByOwner"));
		contractHeader.setIsNewActionAutoAccepted(DbHelper.getBoolean(cursor, colPrefix + "isNewActionAutoAccepted"));
		contractHeader.setIsRotationEnabledWhenAcceptedValueIsSet(DbHelper.getBoolean(cursor, colPrefix + "isRotationEnabledWhenAcceptedValueIsSet"));
		contractHeader.setIsSettlementRequestedEnabled(DbHelper.getBoolean(cursor, colPrefix + "isSettlementRequestedEnabled"));
		contractHeader.setItemRestrictionType(DbHelper.getInt(cursor, colPrefix + "itemRestrictionType"));
		contractHeader.setMinimumAmountOfItems(DbHelper.getInt(cursor, colPrefix + "minimumAmountOfItems"));
		contractHeader.setPeriodTypeGuid(DbHelper.getString(cursor, colPrefix + "periodTypeGuid"));
		contractHeader.setPreviousId(DbHelper.getInt(cursor, colPrefix + "previousId"));
		contractHeader.setProgramActionExternalId(DbHelper.getInt(cursor, colPrefix + "programActionExternalId"));
		contractHeader.setReportDataSourceType(DbHelper.getInt(cursor, colPrefix + "reportDataSourceType"));
		contractHeader.setSupplierSelectionForSettlementCount(DbHelper.getInt(cursor, colPrefix + "supplierSelectionForSettlementCount"));
		contractHeader.setTargetPeriodType(DbHelper.getInt(cursor, colPrefix + "targetPeriodType"));
		contractHeader.setVersion(DbHelper.getInt(cursor, colPrefix + "version"));
		return contractHeader;
	}

	protected ContractHeader objectFromCursor(Cursor cursor)
			throws ParseException {
		// An empty prefix reads the plain column names.
		return objectFromCursor(cursor, "");
	}

	/**
	 * Unlike the other readers, this one sets every field column by column, including guid, id,
	 * timestamps and the active and tombstone flags, without using objectFromCursor or
	 * fillFromCursorCommonObject. A field added to ContractHeader must therefore be mapped here as
	 * well as in objectFromCursor.
	 */
	@Override
	public ArrayList<ContractHeader> getModifiedObjectList() {
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_contract_header_modified_objects));
		// The list is created before the try block. If there are no modified rows it is returned
		// empty, and if reading fails it is replaced by null.
		ArrayList<ContractHeader> list = new ArrayList<ContractHeader>();

		try {
			while (cursor.moveToNext()) {
				ContractHeader contractHeader = new ContractHeader();

				contractHeader.setDateFrom(DbHelper.getDate(cursor, "dateFrom"));
				contractHeader.setDateTo(DbHelper.getDate(cursor, "dateTo"));
				contractHeader.setName(DbHelper.getString(cursor, "name"));
				contractHeader.setLevel(DbHelper.getInt(cursor, "level"));
				contractHeader.setOfferMode(DbHelper.getInt(cursor, "offerMode"));
				contractHeader.setParentGuid(DbHelper.getString(cursor, "parentGuid"));
				contractHeader.setPeriodTypeGuid(DbHelper.getString(cursor, "periodTypeGuid"));
				contractHeader.setPreviousGuid(DbHelper.getString(cursor, "previousGuid"));
				contractHeader.setPreviousId(DbHelper.getInt(cursor, "previousId"));
				contractHeader.setProgramActionName(DbHelper.getString(cursor, "programActionName"));
				contractHeader.setStatus(DbHelper.getInt(cursor, "status"));
				contractHeader.setDaysForResignationAfterRuleChangeCount(DbHelper.getInt(cursor, "daysForResignationAfterRuleChangeCount"));
				contractHeader.setDaysForSettlementCount(DbHelper.getInt(cursor, "daysForSettlementCount"));
				contractHeader.setDescription(DbHelper.getString(cursor, "description"));
				contractHeader.setExternalNumber(DbHelper.getString(cursor, "externalNumber"));
				contractHeader.setFirstGuid(DbHelper.getString(cursor, "firstGuid"));
				contractHeader.setIsIndividualProposalEditableByOwner(DbHelper.getBoolean(cursor, "isIndividualProposalEditableByOwner"));
				contractHeader.setIsNewActionAutoAccepted(DbHelper.getBoolean(cursor, "isNewActionAutoAccepted"));
				contractHeader.setIsRotationEnabledWhenAcceptedValueIsSet(DbHelper.getBoolean(cursor, "isRotationEnabledWhenAcceptedValueIsSet"));
				contractHeader.setIsSettlementRequestedEnabled(DbHelper.getBoolean(cursor, "isSettlementRequestedEnabled"));
				contractHeader.setItemRestrictionType(DbHelper.getInt(cursor, "itemRestrictionType"));
				contractHeader.setMinimumAmountOfItems(DbHelper.getInt(cursor, "minimumAmountOfItems"));
				contractHeader.setProgramActionExternalId(DbHelper.getInt(cursor, "programActionExternalId"));
				contractHeader.setReportDataSourceType(DbHelper.getInt(cursor, "reportDataSourceType"));
				contractHeader.setSupplierSelectionForSettlementCount(DbHelper.getInt(cursor, "supplierSelectionForSettlementCount"));
				contractHeader.setTargetPeriodType(DbHelper.getInt(cursor, "targetPeriodType"));
				contractHeader.setVersion(DbHelper.getInt(cursor, "version"));

				contractHeader.setCreatedByGuid(DbHelper.getString(cursor, "createdByGuid"));
				contractHeader.setUpdatedByGuid(DbHelper.getString(cursor, "updatedByGuid"));
				// The audit timestamps are read with getDatetime, while dateFrom and dateTo above
				// use getDate.
				contractHeader.setCreatedAt(DbHelper.getDatetime(cursor, "createdAt"));
				contractHeader.setUpdatedAt(DbHelper.getDatetime(cursor, "updatedAt"));
				contractHeader.setGuid(DbHelper.getString(cursor, "guid"));
				contractHeader.setActive(DbHelper.getBoolean(cursor, "isActive"));
				contractHeader.setId(DbHelper.getInt(cursor, "id"));
				contractHeader.setTombstone(DbHelper.getBoolean(cursor, "isTombstone"));

				list.add(contractHeader);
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
	protected ContentValues getObjectContentValues(ContractHeader contractHeader) {

		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, contractHeader);

		values.put("firstGuid", contractHeader.getFirstGuid());
		values.put("name", contractHeader.getName());
		values.put("dateFrom", DateTimeHelper.parseDateTimeToString(contractHeader.getDateFrom()));
		values.put("dateTo", DateTimeHelper.parseDateTimeToString(contractHeader.getDateTo()));
		values.put("daysForResignationAfterRuleChangeCount", contractHeader.getDaysForResignationAfterRuleChangeCount());
		values.put("daysForSettlementCount", contractHeader.getDaysForSettlementCount());
		values.put("description", contractHeader.getDescription());
		values.put("externalNumber", contractHeader.getExternalNumber());
		values.put("firstGuid", contractHeader.getFirstGuid());
		values.put("isIndividualProposalEditableByOwner", contractHeader.getIsIndividualProposalEditableByOwner());
		values.put("offerMode", contractHeader.getOfferMode());
		values.put("isNewActionAutoAccepted", contractHeader.getIsNewActionAutoAccepted());
		values.put("isRotationEnabledWhenAcceptedValueIsSet", contractHeader.getIsRotationEnabledWhenAcceptedValueIsSet());
		values.put("isSettlementRequestedEnabled", contractHeader.getIsSettlementRequestedEnabled());
		values.put("itemRestrictionType", contractHeader.getItemRestrictionType());
		values.put("level", contractHeader.getLevel());
		values.put("minimumAmountOfItems", contractHeader.getMinimumAmountOfItems());
		values.put("parentGuid", contractHeader.getParentGuid());
		values.put("periodTypeGuid", contractHeader.getPeriodTypeGuid());
		values.put("programActionExternalId", contractHeader.getProgramActionExternalId());
		values.put("programActionName", contractHeader.getProgramActionName());
		values.put("previousGuid", contractHeader.getPreviousGuid());
		values.put("previousId", contractHeader.getPreviousId());
		values.put("reportDataSourceType", contractHeader.getReportDataSourceType());
		values.put("status", contractHeader.getStatus());
		values.put("supplierSelectionForSettlementCount", contractHeader.getSupplierSelectionForSettlementCount());
		values.put("targetPeriodType", contractHeader.getTargetPeriodType());
		values.put("version", contractHeader.getVersion());

		return values;
	}

	@Override
	public long insertObject(ContractHeader contractHeader) {
		SQLiteDatabase db = getWritableDatabase();
		return insertSyncObject(db, contractHeader);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db, ContractHeader contractHeader) {
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return db.insert("NVCContractHeader", null, getObjectContentValues(contractHeader));
	}

	@Override
	public boolean updateObject(ContractHeader contractHeader) {
		SQLiteDatabase db = getWritableDatabase();
		// Reports true when at least one row with the object's guid was updated, and false when
		// none matched.
		return updateSyncObject(db, contractHeader) > 0;
	}

	public long updateSyncObject(SQLiteDatabase db, ContractHeader contractHeader) {
		// Rows are matched by guid, not by id. A null guid becomes the text "null" through
		// String.valueOf.
		return db.update("NVCContractHeader", getObjectContentValues(contractHeader), "guid = ?",
				new String[] { String.valueOf(contractHeader.getGuid()) });
	}

	@Override
	public boolean deleteObject(ContractHeader contractHeader) {
		SQLiteDatabase db = getWritableDatabase();
		// Delegates to deleteSyncObject with a freshly obtained writable database.
		return deleteSyncObject(db, contractHeader);
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, ContractHeader contractHeader) {
		// True when at least one row with that guid was removed.
		return db.delete("NVCContractHeader", "guid = ?",
				new String[] { String.valueOf(contractHeader.getGuid()) }) > 0;
	}
}
