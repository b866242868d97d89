/*
 * Turns downloaded server records into Attribute rows in the local SQLite database, and only in
 * that direction: getChanges returns null and updateSynchronizedObjects does nothing.
 * saveDownloadedChanges copies each JSON field into a fresh Attribute and stamps it with the local
 * sync time. It then deletes the row when the inherited isDeleted check says so, or else updates
 * it and falls back to an insert when the update returns false.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.AttributeDAO;
import pl.selvalor.ksnaviconcommon.model.Attribute;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;

public class AttributeSyncObject extends SyncObject<Attribute>
{
	/**
	 * JSON key names of the server record, read in saveDownloadedChanges. The active flag and the
	 * guid are read with literal keys instead.
	 */
	public static final String ATTRIBUTE_NAME = "AttributeName";
	public static final String DICTIONARY_GUID = "DictionaryGuid";
	public static final String FORMAT = "Format";
	public static final String IS_EDITABLE_MOBILE = "IsEditableMobile";
	public static final String IS_EDITABLE_MOBILE_CBD = "IsEditableMobileCBD";
	public static final String IS_EDITABLE_MOBILE_CBD_CONDITION = "IsEditableMobileCBDCondition";
	public static final String IS_EDITABLE_MOBILE_CONDITION = "IsEditableMobileCondition";
	public static final String IS_EDITABLE_NVC = "IsEditableNVC";
	public static final String IS_PROPOSAL_NVC_REQUIRED = "IsProposalNVCRequired";
	public static final String IS_REQUIRED = "IsRequired";
	public static final String MAX_LENGTH_MOBILE = "MaxLengthMobile";
	public static final String OBJECT_TYPE_GUID = "ObjectTypeGuid";

	public AttributeSyncObject()
	{
		super();
	}

	@Override
	public void saveDownloadedChanges(SQLiteDatabase database, JSONObject jsonObject)
	{
		Attribute attribute = new Attribute();

		try
		{
			// optBoolean yields false when a key is absent or not a boolean, so a missing flag
			// reads as inactive, not editable or not required.
			attribute.setActive(jsonObject.optBoolean("IsActive"));
			attribute.setAttributeName(JsonHelper.getString(jsonObject, ATTRIBUTE_NAME));
			attribute.setDictionaryGuid(JsonHelper.getString(jsonObject, DICTIONARY_GUID));
			attribute.setEditableMobile(jsonObject.optBoolean(IS_EDITABLE_MOBILE));
			attribute.setEditableMobileCBD(jsonObject.optBoolean(IS_EDITABLE_MOBILE_CBD));
			attribute.setEditableNVC(jsonObject.optBoolean(IS_EDITABLE_NVC));
			attribute.setFormat(JsonHelper.getString(jsonObject, FORMAT));
			attribute.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			attribute.setIsEditableMobileCBDCondition(JsonHelper.getString(jsonObject, IS_EDITABLE_MOBILE_CBD_CONDITION));
			attribute.setIsEditableMobileCondition(JsonHelper.getString(jsonObject, IS_EDITABLE_MOBILE_CONDITION));
			// A missing or non-numeric MaxLengthMobile becomes 0 through optInt.
			attribute.setMaxLengthMobile(jsonObject.optInt(MAX_LENGTH_MOBILE));
			attribute.setObjectTypeGuid(JsonHelper.getString(jsonObject, OBJECT_TYPE_GUID));
			attribute.setProposalNVCRequired(jsonObject.optBoolean(IS_PROPOSAL_NVC_REQUIRED));
			attribute.setRequired(jsonObject.optBoolean(IS_REQUIRED));
			// The sync stamp is the device's current date, not a value taken from the server
			// record.
			attribute.setSynchronizedAt(DateTimeHelper.getCurrentDate());
		}
		catch (JSONException e)
		{
			// A JSONException from any read is logged, and the method returns before the DAO runs,
			// so the record is skipped rather than saved half-filled.
			e.printStackTrace();
			return;
		}

		AttributeDAO attributeDAO = new AttributeDAO();

		if (isDeleted(jsonObject))
		{
			attributeDAO.deleteSyncObject(database, attribute);
		}
		else
		{
			// Update first; only a false result leads to an insert, so a guid seen for the first
			// time still gets a row.
			if (!attributeDAO.updateSyncObject(database, attribute))
				attributeDAO.insertSyncObject(database, attribute);
		}
	}

	@Override
	public JSONArray getChanges()
	{
		// Attributes are never uploaded; callers get null here, not an empty array.
		return null;
	}

	@Override
	public void updateSynchronizedObjects(SQLiteDatabase database)
	{

	}
}
