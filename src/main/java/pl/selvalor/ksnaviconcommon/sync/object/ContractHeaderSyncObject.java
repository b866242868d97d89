/*
 * Maps contract header records between the sync service's JSON and the local database, in both
 * directions. saveDownloadedChanges turns one downloaded JSONObject into a ContractHeader, then
 * deletes, updates or inserts it through ContractHeaderDAO. getChanges turns each entry of the
 * DAO's modified list into a JSONObject for upload. updateSynchronizedObjects sets localUpdate to
 * 0 and stamps synchronizedAt on every row whose localUpdate is 1. JSON keys are public constants
 * shared by both directions, except CreatedAt, UpdatedAt, Guid and IsActive, which appear as
 * literals.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.ContractHeaderDAO;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractHeaderSyncObject extends SyncObject<ContractHeader> {

	/**
	 * Each constant is a key in the service's JSON, read by saveDownloadedChanges and, for most of
	 * them, written by getChanges. ReportDataSourceType, SupplierSelectionForSettlementCount and
	 * TargetPeriodType are read on download only.
	 */
	public static final String DATE_FROM = "DateFrom";
	public static final String DATE_TO = "DateTo";
	public static final String DAYS_FOR_RESIGNATION_AFTER_RULE_CHANGE_COUNT = "DaysForResignationAfterRuleChangeCount";
	public static final String DAYS_FOR_SETTLEMENT_COUNT = "DaysForSettlementCount";
	public static final String DESCRIPTION = "Description";
	public static final String EXTERNAL_NUMBER = "ExternalNumber";
	public static final String FIRST_GUID = "FirstGuid";
	public static final String IS_INDIVIDUAL_PROPOSAL_EDITABLE_BY_OWNER = "IsIndividualProposalEditableByOwner";
	public static final String OFFER_MODE = "OfferMode";
	public static final String IS_NEW_ACTION_AUTO_ACCEPTED = "IsNewActionAutoAccepted";
	public static final String IS_ROTATION_ENABLED_WHEN_ACCEPTED_VALUE_IS_SET = "IsRotationEnabledWhenAcceptedValueIsSet";
	public static final String IS_SETTLEMENT_REQUESTED_ENABLED = "IsSettlementRequestedEnabled";
	public static final String ITEM_RESTRICTION_TYPE = "ItemRestrictionType";
	public static final String LEVEL = "Level";
	public static final String MINIMUM_AMOUNT_OF_ITEMS = "MinimumAmountOfItems";
	public static final String PARENT_GUID = "ParentGuid";
	public static final String PERIOD_TYPE_GUID = "PeriodTypeGuid";
	public static final String PREVIOUS_GUID = "PreviousGuid";
	public static final String PREVIOUS_ID = "PreviousId";
	public static final String PROGRAM_ACTION_EXTERNAL_ID = "ProgramActionExternalId";
	public static final String PROGRAM_ACTION_NAME = "ProgramActionName";
	public static final String REPORT_DATA_SOURCE_TYPE = "ReportDataSourceType";
	public static final String STATUS = "Status";
	public static final String SUPPLIER_SELECTION_FOR_SETTLEMENT_COUNT = "SupplierSelectionForSettlementCount";
	public static final String TARGET_PERIOD_TYPE = "TargetPeriodType";
	/**
	 * The key is the plain "Name" rather than a contract-specific one;
	 * ContractItemGroupSyncObject.CONTRACT_GROUP_NAME holds the same string.
	 */
	public static final String CONTRACT_NAME = "Name";
	public static final String VERSION = "Version";
	
	/**
	 * Parses one downloaded record and writes it locally. The record does not reach the DAO if
	 * parsing stopped early on a JSONException.
	 */
	@Override
	public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject) {		
		// A fresh object per call, so no field carries over from an earlier record; localUpdate is
		// changed below only in the __syncError branch.
		ContractHeader contractHeader = new ContractHeader();
		
		Date createdAt;
		Date updatedAt;
		Date dateFrom;
		Date dateTo;
		
		JSONObject __syncError;
		
		
		try {
			// The four dates are parsed before any setter runs, so if a JSONException is raised
			// here the object is still empty and the record is skipped.
			createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt")); 
			updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));
			dateFrom = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, DATE_FROM));
			dateTo = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, DATE_TO));
		
			// IsActive uses org.json optBoolean, which gives false when the key is missing or
			// cannot be coerced to a boolean, while the other flags below go through
			// JsonHelper.getBoolean.
			contractHeader.setActive(jsonObject.optBoolean("IsActive"));
			contractHeader.setCreatedAt(createdAt);
			contractHeader.setDateFrom(dateFrom);
			contractHeader.setDateTo(dateTo);
			contractHeader.setDaysForResignationAfterRuleChangeCount(JsonHelper.getInt(jsonObject, DAYS_FOR_RESIGNATION_AFTER_RULE_CHANGE_COUNT));
			contractHeader.setDaysForSettlementCount(JsonHelper.getInt(jsonObject, DAYS_FOR_SETTLEMENT_COUNT));
			contractHeader.setDescription(JsonHelper.getString(jsonObject, DESCRIPTION));
			contractHeader.setExternalNumber(JsonHelper.getString(jsonObject, EXTERNAL_NUMBER));
			contractHeader.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			contractHeader.setName(JsonHelper.getString(jsonObject, CONTRACT_NAME));
			contractHeader.setFirstGuid(JsonHelper.getString(jsonObject, FIRST_GUID));
			contractHeader.setIsIndividualProposalEditableByOwner(JsonHelper.getBoolean(jsonObject, IS_INDIVIDUAL_PROPOSAL_EDITABLE_BY_OWNER));
			contractHeader.setIsNewActionAutoAccepted(JsonHelper.getBoolean(jsonObject, IS_NEW_ACTION_AUTO_ACCEPTED));
			contractHeader.setIsRotationEnabledWhenAcceptedValueIsSet(JsonHelper.getBoolean(jsonObject, IS_ROTATION_ENABLED_WHEN_ACCEPTED_VALUE_IS_SET));
			contractHeader.setIsSettlementRequestedEnabled(JsonHelper.getBoolean(jsonObject, IS_SETTLEMENT_REQUESTED_ENABLED));
			contractHeader.setItemRestrictionType(JsonHelper.getInt(jsonObject, ITEM_RESTRICTION_TYPE));
			contractHeader.setLevel(JsonHelper.getInt(jsonObject, LEVEL));
			contractHeader.setMinimumAmountOfItems(JsonHelper.getInt(jsonObject, MINIMUM_AMOUNT_OF_ITEMS));
			contractHeader.setOfferMode(JsonHelper.getInt(jsonObject, OFFER_MODE));
			contractHeader.setParentGuid(JsonHelper.getString(jsonObject, PARENT_GUID));
			contractHeader.setPreviousGuid(JsonHelper.getString(jsonObject, PREVIOUS_GUID));
			// Raw optInt gives 0 for a missing or non-numeric value, so a record without
			// PreviousId stores 0; the same holds for ReportDataSourceType, Status,
			// SupplierSelectionForSettlementCount and TargetPeriodType below.
			contractHeader.setPreviousId(jsonObject.optInt(PREVIOUS_ID));
			contractHeader.setPeriodTypeGuid(JsonHelper.getString(jsonObject, PERIOD_TYPE_GUID));
			contractHeader.setProgramActionExternalId(JsonHelper.getInt(jsonObject, PROGRAM_ACTION_EXTERNAL_ID));
			contractHeader.setProgramActionName(JsonHelper.getString(jsonObject, PROGRAM_ACTION_NAME));
			contractHeader.setReportDataSourceType(jsonObject.optInt(REPORT_DATA_SOURCE_TYPE));
			contractHeader.setStatus(jsonObject.optInt(STATUS));
			// synchronizedAt takes the value of DateTimeHelper.getCurrentDate() at parse time, not
			// a value from the record, unlike CreatedAt and UpdatedAt, which come from the JSON.
			contractHeader.setSynchronizedAt(DateTimeHelper.getCurrentDate());
			contractHeader.setSupplierSelectionForSettlementCount(jsonObject.optInt(SUPPLIER_SELECTION_FOR_SETTLEMENT_COUNT));
			contractHeader.setTargetPeriodType(jsonObject.optInt(TARGET_PERIOD_TYPE));
			contractHeader.setUpdatedAt(updatedAt);
			
			// Ustawienie wskaźnika modyfikacji dla obiektów
			// seryjnie rzuconych jako invalidData
			__syncError = jsonObject.optJSONObject("__syncError");
			if (__syncError != null) {
				// getString throws JSONException if errorCode is absent, which lands in the catch
				// below and skips the record. Only the two codes below set localUpdate; any
				// other code leaves the default.
				String errorCode = __syncError.getString("errorCode");

				if (errorCode.equals("UNKNOWN_ERROR")
						|| errorCode.equals("INVALID_DATA_AGAIN")) {
					contractHeader.setLocalUpdate(true);
				}
			}
		} catch (JSONException e) {			
			// The exception is logged, and the partly filled object is not saved.
			e.printStackTrace();
			return;
		}
		
		// A new DAO per call; every write goes through the db handle the caller passed in.
		ContractHeaderDAO contractHeaderDao = new ContractHeaderDAO();
		// Deletion is decided from the raw record.
		if (isDeleted(jsonObject)) {
			// The parsed object is what deleteSyncObject receives, so a deletion happens only when
			// parsing succeeded; a deleted record whose __syncError lacks errorCode stays in the
			// local table.
			contractHeaderDao.deleteSyncObject(db, contractHeader);
		} else {
			// Update first, insert as fallback: a result of 0 is taken to mean no stored row
			// matched. A new record gives 0 and is inserted; a known one gives a non-zero result
			// and insertSyncObject is not called.
			if (contractHeaderDao.updateSyncObject(db, contractHeader) == 0) {
				contractHeaderDao.insertSyncObject(db, contractHeader);
			}
		}		
	}

	@Override
	public JSONArray getChanges() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		
		JSONObject jsonObject;
		
		ArrayList<ContractHeader> modifiedObjects;
		
		ContractHeaderDAO contractHeaderDao = new ContractHeaderDAO();
		// getModifiedObjectList may return null; that case and an empty list both yield an empty
		// JSONArray, the latter because the loop never runs.
		modifiedObjects = contractHeaderDao.getModifiedObjectList();
		
		if (modifiedObjects == null) {
			return new JSONArray();
		}
		
		for (ContractHeader contractHeader : modifiedObjects) {
			// getPreparedJsonObject receives the scope-qualified type name and the entity and
			// returns the object the keys below are added to. Guid, CreatedAt, UpdatedAt and
			// IsActive are not put in this loop.
			jsonObject = getPreparedJsonObject("DefaultScope.ContractHeader", contractHeader);
			
			jsonObject.put(CONTRACT_NAME, contractHeader.getName());
			// Dates go out through getFormattedUnixDate, a different path from the
			// parseStringToDate used on download.
			jsonObject.put(DATE_FROM, getFormattedUnixDate(contractHeader.getDateFrom()));
			jsonObject.put(DATE_TO, getFormattedUnixDate(contractHeader.getDateTo()));
			jsonObject.put(DAYS_FOR_RESIGNATION_AFTER_RULE_CHANGE_COUNT, contractHeader.getDaysForResignationAfterRuleChangeCount());
			jsonObject.put(DAYS_FOR_SETTLEMENT_COUNT, contractHeader.getDaysForSettlementCount());
			jsonObject.put(DESCRIPTION, contractHeader.getDescription());
			jsonObject.put(EXTERNAL_NUMBER, contractHeader.getExternalNumber());
			jsonObject.put(FIRST_GUID, contractHeader.getFirstGuid());
			jsonObject.put(IS_INDIVIDUAL_PROPOSAL_EDITABLE_BY_OWNER, contractHeader.getIsIndividualProposalEditableByOwner());
			jsonObject.put(OFFER_MODE, contractHeader.getOfferMode());
			jsonObject.put(IS_NEW_ACTION_AUTO_ACCEPTED, contractHeader.getIsNewActionAutoAccepted());
			jsonObject.put(IS_ROTATION_ENABLED_WHEN_ACCEPTED_VALUE_IS_SET, contractHeader.getIsRotationEnabledWhenAcceptedValueIsSet());
			jsonObject.put(IS_SETTLEMENT_REQUESTED_ENABLED, contractHeader.getIsSettlementRequestedEnabled());
			jsonObject.put(ITEM_RESTRICTION_TYPE, contractHeader.getItemRestrictionType());
			jsonObject.put(LEVEL, contractHeader.getLevel());
			jsonObject.put(MINIMUM_AMOUNT_OF_ITEMS, contractHeader.getMinimumAmountOfItems());
			jsonObject.put(PARENT_GUID, contractHeader.getParentGuid());
			jsonObject.put(PERIOD_TYPE_GUID, contractHeader.getPeriodTypeGuid());
			jsonObject.put(PREVIOUS_GUID, contractHeader.getPreviousGuid());
			jsonObject.put(PREVIOUS_ID, contractHeader.getPreviousId());
			jsonObject.put(PROGRAM_ACTION_EXTERNAL_ID, contractHeader.getProgramActionExternalId());
			jsonObject.put(PROGRAM_ACTION_NAME, contractHeader.getProgramActionName());
			// The put calls sit outside any try, so a JSONException from one of them propagates
			// out of getChanges and no partial array is returned.
			jsonObject.put(STATUS, contractHeader.getStatus());

			jsonArray.put(jsonObject);
		}
    	
		return jsonArray;
	}
	
	@Override
	public void updateSynchronizedObjects(SQLiteDatabase db) {
		ContractHeaderDAO contractHeaderDao;
		ContentValues cv;
		java.util.Date currentDateObject;
		String currentDateString;
		
		contractHeaderDao = new ContractHeaderDAO();
		cv = new ContentValues();
		// One timestamp, turned into text with parseDateTimeToString, is shared by every row this
		// update touches.
		currentDateObject = DateTimeHelper.getCurrentDate();
		currentDateString = DateTimeHelper.parseDateTimeToString(currentDateObject);

		
		cv.put("localUpdate", 0);
		cv.put("synchronizedAt", currentDateString);
		
		// Only rows still flagged localUpdate = 1 are changed. Records flagged through the
		// __syncError branch during download match this filter too if they were stored with the
		// flag set, and are cleared here.
		contractHeaderDao.updateSyncObjects(db, cv, "localUpdate = 1");
	}
}
