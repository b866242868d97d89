/*
 * Syncs contract participant items between the service's JSON and the local database.
 * saveDownloadedChanges builds a ContractParticipantItem from one record, including acceptance and
 * resignation dates, status and months of participation, then deletes, updates or inserts it
 * through ContractParticipantItemDAO. getChanges uploads a smaller set of keys per modified
 * object. updateSynchronizedObjects resets localUpdate and stamps synchronizedAt on rows still
 * flagged.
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
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO;
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractParticipantItemSyncObject extends
		SyncObject<ContractParticipantItem> {

	/**
	 * AcceptanceDateTime, ResignationDateTime and Status are read on download only; getChanges
	 * writes the participant and customer Guids, IsDisabled and the months count.
	 */
	public static final String ACCEPTANCE_DATE_TIME = "AcceptanceDateTime";
	public static final String CONTRACT_PARTICIPANT_GUID = "ContractParticipantGuid";
	public static final String CUSTOMER_GUID = "CustomerGuid";
	public static final String IS_DISABLED = "IsDisabled";
	public static final String MONTHS_OF_PARTICIPATION_IN_CONTRACT_COUNT = "MonthsOfParticipationInContractCount";
	public static final String RESIGNATION_DATE_TIME = "ResignationDateTime";
	public static final String STATUS = "Status";

	/**
	 * Parses one record and upserts or deletes it. A JSONException is logged and the record is
	 * skipped without touching the local database.
	 */
	@Override
	public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject) {
		ContractParticipantItem contractParticipantItem = new ContractParticipantItem();
		
		Date createdAt;
		Date updatedAt;
		Date acceptanceDateTime;
		Date resignationDateTime;
		
		JSONObject __syncError;
		
		try {
			createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt")); 
			updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));
			// Both extra dates are parsed before any setter runs, so if a JSONException is raised
			// here the object is still empty and the record is skipped.
			acceptanceDateTime = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, ACCEPTANCE_DATE_TIME));
			resignationDateTime = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, RESIGNATION_DATE_TIME));
			
			contractParticipantItem.setAcceptanceDateTime(acceptanceDateTime);
			contractParticipantItem.setActive(jsonObject.optBoolean("IsActive"));
			contractParticipantItem.setCreatedAt(createdAt);
			contractParticipantItem.setContractParticipantGuid(JsonHelper.getString(jsonObject, CONTRACT_PARTICIPANT_GUID));
			contractParticipantItem.setCustomerGuid(JsonHelper.getString(jsonObject, CUSTOMER_GUID));
			contractParticipantItem.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			// optBoolean gives false for a missing or non-boolean IsDisabled value.
			contractParticipantItem.setDisabled(jsonObject.optBoolean(IS_DISABLED));
			// optInt gives 0 when the key is missing or not numeric, so a record without the
			// months count or Status stores 0.
			contractParticipantItem.setMonthsOfParticipationInContractCount(jsonObject.optInt(MONTHS_OF_PARTICIPATION_IN_CONTRACT_COUNT));
			contractParticipantItem.setResignationDateTime(resignationDateTime);
			contractParticipantItem.setStatus(jsonObject.optInt(STATUS));
			// synchronizedAt is the current time at parse, not a value from the record.
			contractParticipantItem.setSynchronizedAt(DateTimeHelper.getCurrentDate());
			contractParticipantItem.setUpdatedAt(updatedAt);
			
			// Ustawienie wskaźnika modyfikacji dla obiektów
			// seryjnie rzuconych jako invalidData
			__syncError = jsonObject.optJSONObject("__syncError");
			if (__syncError != null) {
				// A __syncError without errorCode throws here and skips the record; only
				// UNKNOWN_ERROR and INVALID_DATA_AGAIN set localUpdate.
				String errorCode = __syncError.getString("errorCode");

				if (errorCode.equals("UNKNOWN_ERROR")
						|| errorCode.equals("INVALID_DATA_AGAIN")) {
					contractParticipantItem.setLocalUpdate(true);
				}
			}
		} catch (JSONException e) {			
			e.printStackTrace();
			return;
		}
		
		ContractParticipantItemDAO contractParticipantItemDao = new ContractParticipantItemDAO();
		// Deletion is decided from the raw record once parsing has completed.
		if (isDeleted(jsonObject)) {
			contractParticipantItemDao.deleteSyncObject(db, contractParticipantItem);
		} else {
			// Update first: a result of 0 is taken as no stored row, so a new participant item is
			// inserted, while a known one is only updated.
			if (contractParticipantItemDao.updateSyncObject(db, contractParticipantItem) == 0) {
				contractParticipantItemDao.insertSyncObject(db, contractParticipantItem);
			}
		}		
	}
	
	@Override
	public JSONArray getChanges() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		
		JSONObject jsonObject;
		
		ArrayList<ContractParticipantItem> modifiedObjects;
		
		ContractParticipantItemDAO contractParticipantItemDao = new ContractParticipantItemDAO();
		modifiedObjects = contractParticipantItemDao.getModifiedObjectList();
		
		// getModifiedObjectList may return null; that and an empty list both yield an empty
		// JSONArray.
		if (modifiedObjects == null) {
			return new JSONArray();
		}
		
		for (ContractParticipantItem contractParticipantItem : modifiedObjects) {
			// Guid, CreatedAt, UpdatedAt and IsActive are not put in this loop; the four keys
			// below are added to the prepared object.
			jsonObject = getPreparedJsonObject("DefaultScope.ContractParticipantItem", contractParticipantItem);
			
			jsonObject.put(CONTRACT_PARTICIPANT_GUID, contractParticipantItem.getContractParticipantGuid());
			jsonObject.put(CUSTOMER_GUID, contractParticipantItem.getCustomerGuid());
			jsonObject.put(IS_DISABLED, contractParticipantItem.isDisabled());
			
			// The put calls sit outside any try, so a JSONException propagates out of getChanges
			// and no partial array is returned.
			jsonObject.put(MONTHS_OF_PARTICIPATION_IN_CONTRACT_COUNT, contractParticipantItem.getMonthsOfParticipationInContractCount());
			
			jsonArray.put(jsonObject);
		}
    	
		return jsonArray;
	}

	@Override
	public void updateSynchronizedObjects(SQLiteDatabase db) {
		ContractParticipantItemDAO contractParticipantItemDao;
		ContentValues cv;
		java.util.Date currentDateObject;
		String currentDateString;
		
		contractParticipantItemDao = new ContractParticipantItemDAO();
		cv = new ContentValues();
		currentDateObject = DateTimeHelper.getCurrentDate();
		// One timestamp, converted to text, is shared by every row updated below.
		currentDateString = DateTimeHelper.parseDateTimeToString(currentDateObject);

		
		cv.put("localUpdate", 0);
		cv.put("synchronizedAt", currentDateString);
		
		// Only rows with localUpdate = 1 are reset, including those marked through the __syncError
		// branch if they were stored with the flag set.
		contractParticipantItemDao.updateSyncObjects(db, cv, "localUpdate = 1");
	}
	
}
