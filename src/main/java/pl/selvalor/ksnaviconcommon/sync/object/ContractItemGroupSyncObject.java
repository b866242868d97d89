/*
 * Syncs contract item groups between the service's JSON and the local database.
 * saveDownloadedChanges builds a ContractItemGroup from one record and deletes, updates or inserts
 * it through ContractItemGroupDAO. getChanges serializes the DAO's modified list for upload with
 * the name, header Guid and default flag. updateSynchronizedObjects clears localUpdate and stamps
 * synchronizedAt on rows still flagged.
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
import pl.selvalor.ksnaviconcommon.dao.ContractItemGroupDAO;
import pl.selvalor.ksnaviconcommon.model.ContractItemGroup;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractItemGroupSyncObject extends
		SyncObject<ContractItemGroup> {

	/**
	 * The key is the plain "Name", the same string as ContractHeaderSyncObject.CONTRACT_NAME.
	 */
	public static final String CONTRACT_GROUP_NAME = "Name";
	public static final String CONTRACT_HEADER_GUID = "ContractHeaderGuid";
	public static final String IS_DEFAULT = "IsDefault";
	
	/**
	 * Parses one record and upserts or deletes it. A JSONException is logged and the record is
	 * not saved.
	 */
	@Override
	public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject) {
		ContractItemGroup contractItemGroup = new ContractItemGroup();
		
		Date createdAt;
		Date updatedAt;
		
		JSONObject __syncError;
		
		try {
			createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt")); 
			updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));
			
			// optBoolean gives false for a missing or non-boolean value, so a record without
			// IsActive or IsDefault stores false for that flag.
			contractItemGroup.setActive(jsonObject.optBoolean("IsActive"));
			contractItemGroup.setName(JsonHelper.getString(jsonObject, CONTRACT_GROUP_NAME));
			contractItemGroup.setContractHeaderGuid(JsonHelper.getString(jsonObject, CONTRACT_HEADER_GUID));
			contractItemGroup.setCreatedAt(createdAt);
			contractItemGroup.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			contractItemGroup.setDefault(jsonObject.optBoolean(IS_DEFAULT));
			// synchronizedAt is the current time at parse, not a value taken from the record.
			contractItemGroup.setSynchronizedAt(DateTimeHelper.getCurrentDate());
			contractItemGroup.setUpdatedAt(updatedAt);
			
			// Ustawienie wskaźnika modyfikacji dla obiektów
			// seryjnie rzuconych jako invalidData
			__syncError = jsonObject.optJSONObject("__syncError");
			if (__syncError != null) {
				// A __syncError without errorCode throws here and skips the whole record; only
				// UNKNOWN_ERROR and INVALID_DATA_AGAIN set localUpdate.
				String errorCode = __syncError.getString("errorCode");

				if (errorCode.equals("UNKNOWN_ERROR")
						|| errorCode.equals("INVALID_DATA_AGAIN")) {
					contractItemGroup.setLocalUpdate(true);
				}
			}
		} catch (JSONException e) {			
			e.printStackTrace();
			return;
		}
		
		ContractItemGroupDAO contractItemGroupDao = new ContractItemGroupDAO();
		// The delete also needs the parsed object, so a deleted record that failed to parse is not
		// removed locally.
		if (isDeleted(jsonObject)) {
			contractItemGroupDao.deleteSyncObject(db, contractItemGroup);
		} else {
			// A result of 0 is taken as no matching stored row: a new group gives 0 and is
			// inserted, a known one is only updated.
			if (contractItemGroupDao.updateSyncObject(db, contractItemGroup) == 0) {
				contractItemGroupDao.insertSyncObject(db, contractItemGroup);
			}
		}		
	}
	
	@Override
	public JSONArray getChanges() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		
		JSONObject jsonObject;
		
		ArrayList<ContractItemGroup> modifiedObjects;
		
		ContractItemGroupDAO contractItemGroupDao = new ContractItemGroupDAO();
		modifiedObjects = contractItemGroupDao.getModifiedObjectList();
		
		// A null list and an empty list both yield an empty JSONArray.
		if (modifiedObjects == null) {
			return new JSONArray();
		}
		
		for (ContractItemGroup contractItemGroup : modifiedObjects) {
			// Guid, CreatedAt, UpdatedAt and IsActive are not put in this loop; only the three
			// group keys below are added to the prepared object.
			jsonObject = getPreparedJsonObject("DefaultScope.ContractItemGroup", contractItemGroup);
			
			jsonObject.put(CONTRACT_GROUP_NAME, contractItemGroup.getName());
			jsonObject.put(CONTRACT_HEADER_GUID, contractItemGroup.getContractHeaderGuid());
			jsonObject.put(IS_DEFAULT, contractItemGroup.isDefault());
			
			jsonArray.put(jsonObject);
		}
    	
		return jsonArray;
	}

	@Override
	public void updateSynchronizedObjects(SQLiteDatabase db) {
		ContractItemGroupDAO contractItemGroupDao;
		ContentValues cv;
		java.util.Date currentDateObject;
		String currentDateString;
		
		contractItemGroupDao = new ContractItemGroupDAO();
		cv = new ContentValues();
		currentDateObject = DateTimeHelper.getCurrentDate();
		// A single timestamp string is shared by every row the update changes.
		currentDateString = DateTimeHelper.parseDateTimeToString(currentDateObject);

		
		cv.put("localUpdate", 0);
		cv.put("synchronizedAt", currentDateString);
		
		// Only rows with localUpdate = 1 are reset, so rows marked through the __syncError branch
		// are cleared here as well.
		contractItemGroupDao.updateSyncObjects(db, cv, "localUpdate = 1");
	}

}
