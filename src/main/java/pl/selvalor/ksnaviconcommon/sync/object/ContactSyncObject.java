/*
 * Syncs contacts both ways in the same pattern as the client–supplier relations. Downloaded JSON
 * is mapped to a Contact, flagged again for upload on a retryable server error, then deleted or
 * upserted. getChanges serialises the modified contacts for upload, and updateSynchronizedObjects
 * then clears localUpdate on all flagged rows. The localUpdate column carries state between these
 * calls.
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
import pl.selvalor.ksnaviconcommon.dao.ContactDAO;
import pl.selvalor.ksnaviconcommon.model.Contact;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ContactSyncObject extends SyncObject<Contact>
{
	public static final String DESCRIPTION = "Description";
	public static final String PERSON_GUID = "PersonGuid";
	/**
	 * The parent link travels under "ParentContactGuid" and the contact value under
	 * "ContactValue", on download and on upload alike.
	 */
	public static final String PARENT_GUID = "ParentContactGuid";
	public static final String TYPE_OF_RECORD_GUID = "TypeOfRecordGuid";
	public static final String TYPE_GUID = "TypeGuid";
	public static final String CONTACT = "ContactValue";
	public static final String CUSTOMER_GUID = "CustomerGuid";
	public static final String IS_MAIN_CONTACT = "IsMainContact";
	public static final String PROPOSAL_GUID = "ProposalGuid";

	public ContactSyncObject()
	{
		super();
	}

	@Override
	public void saveDownloadedChanges(SQLiteDatabase database, JSONObject jsonObject)
	{
		Contact contact = new Contact();

		try
		{
			// Timestamps come from the server's strings, parsed by
			// NaviconWebserviceHelper.parseStringToDate.
			Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "CreatedAt"));
			Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper.getString(jsonObject, "UpdatedAt"));

			contact.setActive(jsonObject.optBoolean("IsActive"));
			contact.setContact(JsonHelper.getString(jsonObject, CONTACT));
			contact.setCreatedAt(createdAt);
			contact.setCustomerGuid(JsonHelper.getString(jsonObject, CUSTOMER_GUID));
			contact.setDescription(JsonHelper.getString(jsonObject, DESCRIPTION));
			contact.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			// A missing Id becomes 0 through optInt, and a missing IsMainContact becomes false
			// through optBoolean.
			contact.setId(jsonObject.optInt("Id"));
			contact.setMainContact(jsonObject.optBoolean(IS_MAIN_CONTACT));
			contact.setParentGuid(JsonHelper.getString(jsonObject, PARENT_GUID));
			contact.setPersonGuid(JsonHelper.getString(jsonObject, PERSON_GUID));
			contact.setProposalGuid(JsonHelper.getString(jsonObject, PROPOSAL_GUID));
			contact.setTypeGuid(JsonHelper.getString(jsonObject, TYPE_GUID));
			contact.setTypeOfRecordGuid(JsonHelper.getString(jsonObject, TYPE_OF_RECORD_GUID));
			contact.setUpdatedAt(updatedAt);
			contact.setSynchronizedAt(DateTimeHelper.getCurrentDate());

			// An absent or non-object __syncError gives null here, and the retry check is skipped.
			JSONObject error = jsonObject.optJSONObject("__syncError");

			// Retryable server errors keep the object marked for another upload
			if (error != null)
			{
				// A missing errorCode throws into the catch below, which logs it and skips the
				// contact. Other codes leave localUpdate unset.
				String errorCode = error.getString("errorCode");
				if (errorCode.equals("UNKNOWN_ERROR") || errorCode.equals("INVALID_DATA_AGAIN"))
					contact.setLocalUpdate(true);
			}
		}
		catch (JSONException e)
		{
			// Logged and skipped: no DAO call is made for this contact.
			e.printStackTrace();
			return;
		}

		ContactDAO contactDAO = new ContactDAO();

		if (isDeleted(jsonObject))
		{
			contactDAO.deleteSyncObject(database, contact);
		}
		else
		{
			// Update first; insert only when the update returns false.
			if (!contactDAO.updateSyncObject(database, contact))
				contactDAO.insertSyncObject(database, contact);
		}
	}

	@Override
	public JSONArray getChanges() throws JSONException
	{
		JSONArray modifiedObjects = new JSONArray();

		ContactDAO contactDAO = new ContactDAO();
		ArrayList<Contact> contactList = contactDAO.getModifiedObjectList();

		// A null list from the DAO is answered with an empty array, so callers get an array and
		// not null.
		if (contactList == null)
			return new JSONArray();

		for (Contact contact : contactList)
		{
			// Starts from the base object built for the type name DefaultScope.Contact, and the
			// contact's own fields are added to it.
			JSONObject jsonObject = getPreparedJsonObject("DefaultScope.Contact", contact);
			jsonObject.put(DESCRIPTION, contact.getDescription());
			jsonObject.put(PERSON_GUID, contact.getPersonGuid());
			jsonObject.put(PARENT_GUID, contact.getParentGuid());
			jsonObject.put(TYPE_OF_RECORD_GUID, contact.getTypeOfRecordGuid());
			jsonObject.put(TYPE_GUID, contact.getTypeGuid());
			jsonObject.put(CONTACT, contact.getContact());
			jsonObject.put(CUSTOMER_GUID, contact.getCustomerGuid());
			// The main-contact flag is sent as 1 or 0.
			jsonObject.put(IS_MAIN_CONTACT, contact.isMainContact() ? 1 : 0);
			jsonObject.put(PROPOSAL_GUID, contact.getProposalGuid());

			modifiedObjects.put(jsonObject);
		}

		return modifiedObjects;
	}

	@Override
	public void updateSynchronizedObjects(SQLiteDatabase database)
	{
		// After an upload, every row with localUpdate = 1 is reset to 0 and restamped. A contact
		// flagged again for retry before this call is cleared as well.
		ContentValues values = new ContentValues();
		values.put("localUpdate", Integer.valueOf(0));
		values.put("synchronizedAt", DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));

		new ContactDAO().updateSyncObjects(database, values, "localUpdate = 1");
	}
}
