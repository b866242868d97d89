/*
 * Syncs client–supplier relations both ways between the server and the local database.
 * saveDownloadedChanges maps a downloaded JSON record onto a ClientSupplierRelation, flags it
 * again for upload when the server reports a retryable error, then deletes or upserts it.
 * getChanges turns every modified relation from the DAO into a JSON array for upload. After that,
 * updateSynchronizedObjects clears localUpdate and restamps synchronizedAt on all flagged rows.
 * The localUpdate column is the shared state that links these three steps.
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
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ClientSupplierRelationSyncObject extends SyncObject<ClientSupplierRelation>
{
	/**
	 * Each key is read on download and written on upload, so changing one affects both directions.
	 * The type-of-record key is "TypeOfRecord", with no Guid suffix.
	 */
	public static final String TYPE_OF_RECORD_GUID = "TypeOfRecord";
	public static final String IS_PREFERABLE = "IsPreferable";
	public static final String CHANGE_STATUS_GUID = "ChangeStatusGuid";
	public static final String SUPPLIER_GUID = "SupplierGuid";
	public static final String COMPANY_GUID = "CompanyGuid";
	public static final String CLIENT_GUID = "ClientGuid";
	public static final String PROPOSAL_GUID = "ProposalGuid";
	public static final String PARENT_GUID = "ParentGuid";

	public ClientSupplierRelationSyncObject()
	{
		super();
	}

	@Override
	public void saveDownloadedChanges(SQLiteDatabase database, JSONObject jsonObject)
	{
		ClientSupplierRelation clientRelation = new ClientSupplierRelation();

		try
		{
			Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
			Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));

			clientRelation.setActive(jsonObject.optBoolean("IsActive"));
			clientRelation.setClientGuid(JsonHelper.getString(jsonObject, CLIENT_GUID));
			clientRelation.setCompanyGuid(JsonHelper.getString(jsonObject, COMPANY_GUID));
			clientRelation.setCreatedAt(createdAt);
			clientRelation.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			// optInt gives 0 when Id is missing or not numeric.
			clientRelation.setId(jsonObject.optInt("Id"));
			clientRelation.setParentGuid(JsonHelper.getString(jsonObject, PARENT_GUID));
			clientRelation.setPreferable(jsonObject.optBoolean(IS_PREFERABLE));
			clientRelation.setProposalGuid(JsonHelper.getString(jsonObject, PROPOSAL_GUID));
			clientRelation.setSupplierGuid(JsonHelper.getString(jsonObject, SUPPLIER_GUID));
			clientRelation.setTypeOfRecordGuid(JsonHelper.getString(jsonObject, TYPE_OF_RECORD_GUID));
			clientRelation.setUpdatedAt(updatedAt);
			clientRelation.setChangeStatusGuid(JsonHelper.getString(jsonObject, CHANGE_STATUS_GUID));

			// Stamped with the device's current date at download time.
			clientRelation.setSynchronizedAt(DateTimeHelper.getCurrentDate());

			// optJSONObject returns null when __syncError is absent or is not an object, so such
			// records skip the retry check.
			JSONObject error = jsonObject.optJSONObject("__syncError");

			// Retryable server errors keep the object marked for another upload
			if (error != null)
			{
				// getString throws when errorCode is missing. The catch below then logs and skips
				// the record, so nothing is written. Any other code also leaves
				// localUpdate unset.
				String errorCode = error.getString("errorCode");
				if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN"))
					clientRelation.setLocalUpdate(true);
			}
		}
		catch (JSONException e)
		{
			// Any JSONException, including one from the error block, is logged, and the method
			// returns before the DAO runs.
			e.printStackTrace();
			return;
		}

		ClientSupplierRelationDAO clientSupplierRelationDAO = new ClientSupplierRelationDAO();

		if (isDeleted(jsonObject))
		{
			clientSupplierRelationDAO.deleteSyncObject(database, clientRelation);
		}
		else
		{
			// Update first, and insert only when the update returns false.
			if (!clientSupplierRelationDAO.updateSyncObject(database, clientRelation))
				clientSupplierRelationDAO.insertSyncObject(database, clientRelation);
		}
	}

	@Override
	public JSONArray getChanges() throws JSONException
	{
		JSONArray modifiedObjects = new JSONArray();

		ClientSupplierRelationDAO clientSupplierRelationDAO = new ClientSupplierRelationDAO();
		// getModifiedObjectList picks the rows to send; a null list yields an empty array rather
		// than an exception.
		ArrayList<ClientSupplierRelation> clientSupplierRelationList = clientSupplierRelationDAO.getModifiedObjectList();

		if (clientSupplierRelationList == null)
			return new JSONArray();

		for (ClientSupplierRelation relation : clientSupplierRelationList)
		{
			// Each element starts from the base object built for the type name
			// DefaultScope.ClientSupplierRelation, and the relation's own fields are added to it.
			JSONObject jsonObject = getPreparedJsonObject("DefaultScope.ClientSupplierRelation", relation);
			jsonObject.put(TYPE_OF_RECORD_GUID, relation.getTypeOfRecordGuid());
			// The preferable flag is sent as 1 or 0, not as a JSON boolean.
			jsonObject.put(IS_PREFERABLE, relation.isPreferable() ? 1 : 0);
			jsonObject.put(CHANGE_STATUS_GUID, relation.getChangeStatusGuid());
			jsonObject.put(SUPPLIER_GUID, relation.getSupplierGuid());
			jsonObject.put(COMPANY_GUID, relation.getCompanyGuid());
			jsonObject.put(CLIENT_GUID, relation.getClientGuid());
			jsonObject.put(PROPOSAL_GUID, relation.getProposalGuid());
			jsonObject.put(PARENT_GUID, relation.getParentGuid());

			modifiedObjects.put(jsonObject);
		}

		return modifiedObjects;
	}

	@Override
	public void updateSynchronizedObjects(SQLiteDatabase database)
	{
		// Every row that has localUpdate = 1 when this runs is reset to 0 and given the current
		// time, formatted as a string, as synchronizedAt.
		ContentValues values = new ContentValues();
		values.put("localUpdate", Integer.valueOf(0));
		values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));

		ClientSupplierRelationDAO clientSupplierRelationDAO = new ClientSupplierRelationDAO();
		// The filter matches every flagged row. A row flagged again by saveDownloadedChanges
		// before this call loses its retry flag, so the order of the download and this call
		// decides whether a retry survives.
		clientSupplierRelationDAO.updateSyncObjects(database, values, "localUpdate = 1");
	}
}
