/*
 * Syncs contract items, each pairing an item Guid with a contract header Guid, between the
 * service's JSON and the local database. saveDownloadedChanges builds a ContractItem from one
 * record and deletes, updates or inserts it through ContractItemDAO. getChanges uploads the
 * modified list with those two keys. updateSynchronizedObjects resets localUpdate and stamps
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
import pl.selvalor.ksnaviconcommon.dao.ContractItemDAO;
import pl.selvalor.ksnaviconcommon.model.ContractItem;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContractItemSyncObject extends
		SyncObject<ContractItem> {

	public static final String CONTRACT_HEADER_GUID = "ContractHeaderGuid";
	/**
	 * The two Guid keys are the only ones this class adds itself, both on download and on upload.
	 */
	public static final String ITEM_GUID = "ItemGuid";

	/**
	 * Same parse-then-save flow as the other sync objects. A JSONException is logged, and the
	 * record is not passed to the DAO.
	 */
	@Override
	public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject) {
		ContractItem contractItem = new ContractItem();
		
		Date createdAt;
		Date updatedAt;
		
		JSONObject __syncError;
		
		try {
			createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt")); 
			updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));
			
			// IsActive falls back to false through optBoolean when it is missing or not a boolean.
			contractItem.setActive(jsonObject.optBoolean("IsActive"));
			contractItem.setItemGuid(JsonHelper.getString(jsonObject, ITEM_GUID));
			contractItem.setContractHeaderGuid(JsonHelper.getString(jsonObject, CONTRACT_HEADER_GUID));
			contractItem.setCreatedAt(createdAt);
			contractItem.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			contractItem.setSynchronizedAt(DateTimeHelper.getCurrentDate());
			contractItem.setUpdatedAt(updatedAt);
			
			// Ustawienie wskaźnika modyfikacji dla obiektów
			// seryjnie rzuconych jako invalidData
			__syncError = jsonObject.optJSONObject("__syncError");
			if (__syncError != null) {
				// A missing errorCode throws and the record is skipped; only UNKNOWN_ERROR and
				// INVALID_DATA_AGAIN set localUpdate.
				String errorCode = __syncError.getString("errorCode");

				if (errorCode.equals("UNKNOWN_ERROR")
						|| errorCode.equals("INVALID_DATA_AGAIN")) {
					contractItem.setLocalUpdate(true);
				}
			}
		} catch (JSONException e) {			
			e.printStackTrace();
			return;
		}
		
		ContractItemDAO contractItemDao = new ContractItemDAO();
		// Deletion uses the parsed object as well, so it happens only for records that parsed
		// without a JSONException.
		if (isDeleted(jsonObject)) {
			contractItemDao.deleteSyncObject(db, contractItem);
		} else {
			// A result of 0 is taken as no stored row, so the item is inserted; any other result
			// means the update already saved it.
			if (contractItemDao.updateSyncObject(db, contractItem) == 0) {
				contractItemDao.insertSyncObject(db, contractItem);
			}
		}		
	}
	
	@Override
	public JSONArray getChanges() throws JSONException {
		JSONArray jsonArray = new JSONArray();
		
		JSONObject jsonObject;
		
		ArrayList<ContractItem> modifiedObjects;
		
		ContractItemDAO contractItemDao = new ContractItemDAO();
		modifiedObjects = contractItemDao.getModifiedObjectList();
		
		// A null list returns an empty array, and an empty list gives the same result through the
		// loop not running.
		if (modifiedObjects == null) {
			return new JSONArray();
		}
		
		for (ContractItem contractItem : modifiedObjects) {
			jsonObject = getPreparedJsonObject("DefaultScope.ContractItem", contractItem);
			
			// Only the two Guid keys are added to the prepared object; Guid, CreatedAt, UpdatedAt
			// and IsActive are not put here.
			jsonObject.put(ITEM_GUID, contractItem.getItemGuid());
			jsonObject.put(CONTRACT_HEADER_GUID, contractItem.getContractHeaderGuid());
			
			jsonArray.put(jsonObject);
		}
    	
		return jsonArray;
	}

	@Override
	public void updateSynchronizedObjects(SQLiteDatabase db) {
		ContractItemDAO contractItemDao;
		ContentValues cv;
		java.util.Date currentDateObject;
		String currentDateString;
		
		contractItemDao = new ContractItemDAO();
		cv = new ContentValues();
		currentDateObject = DateTimeHelper.getCurrentDate();
		currentDateString = DateTimeHelper.parseDateTimeToString(currentDateObject);

		
		cv.put("localUpdate", 0);
		cv.put("synchronizedAt", currentDateString);
		
		// Rows with localUpdate = 1 get localUpdate 0 and one shared synchronizedAt string.
		contractItemDao.updateSyncObjects(db, cv, "localUpdate = 1");
	}

}
