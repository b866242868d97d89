/*
 * Moves order item promotion action records between the server's JSON and the local database
 * through OrderItemPromotionActionDAO. saveDownloadedChanges turns one downloaded entry into a
 * model and then deletes, updates or inserts it. getChanges serialises the locally modified
 * records for upload. updateSynchronizedObjects then resets the localUpdate flag on every flagged
 * row and stamps the sync time. The localUpdate column is the shared state across these steps:
 * rows holding 1 are the ones sent up, and they are later set back to 0.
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
import pl.selvalor.ksnaviconcommon.dao.OrderItemPromotionActionDAO;
import pl.selvalor.ksnaviconcommon.model.OrderItemPromotionAction;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class OrderItemPromotionActionSyncObject extends SyncObject<OrderItemPromotionAction>
{
	/**
	 * JSON keys for this entity, used both when reading downloads and when building uploads, so
	 * each must match the server's field name exactly.
	 */
	public static final String ORDER_GUID = "OrderGuid";
	public static final String PROMOTION_HEADER_GUID = "PromotionHeaderGuid";
	public static final String ORDER_ITEM_GUID = "OrderItemGuid";
	public static final String IS_ADDITIONAL_PROMOTION = "IsAdditionalPromotion";
	public static final String PROMOTION_ACTION_GUID = "PromotionActionGuid";

	@Override
	public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject)
	{
		// The model is filled completely inside the try block, and a JSONException abandons it
		// before the DAO is reached, so a malformed entry leaves the database untouched.
		OrderItemPromotionAction orderItemPromotionAction = new OrderItemPromotionAction();
		try
		{
			Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, "CreatedAt"));
			Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, "UpdatedAt"));
			// optBoolean gives false when the key is missing or holds anything other than a JSON
			// boolean or the strings true or false.
			orderItemPromotionAction.setActive(jsonObject.optBoolean("IsActive"));
			orderItemPromotionAction.setAdditionalPromotion(jsonObject
					.optBoolean(IS_ADDITIONAL_PROMOTION));
			orderItemPromotionAction.setCreatedAt(createdAt);
			orderItemPromotionAction
					.setCreatedByGuid(JsonHelper.getString(jsonObject, "CreatedByGuid"));
			orderItemPromotionAction.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			// optInt falls back to 0 when Id is absent or not numeric, and it truncates a
			// fractional number.
			orderItemPromotionAction.setId(jsonObject.optInt("Id"));
			orderItemPromotionAction.setOrderGuid(JsonHelper.getString(jsonObject,
					ORDER_GUID));
			orderItemPromotionAction.setOrderItemGuid(JsonHelper.getString(jsonObject,
					ORDER_ITEM_GUID));
			orderItemPromotionAction.setPromotionActionGuid(JsonHelper.getString(
					jsonObject, PROMOTION_ACTION_GUID));
			orderItemPromotionAction.setPromotionHeaderGuid(JsonHelper.getString(
					jsonObject, PROMOTION_HEADER_GUID));
			orderItemPromotionAction.setUpdatedAt(updatedAt);
			orderItemPromotionAction.setUpdatedByGuid(JsonHelper.getString(jsonObject,
					"UpdatedByGuid"));

			// Stamped with the device clock at save time, not with a value from the server.
			orderItemPromotionAction.setSynchronizedAt(DateTimeHelper.getCurrentDate());

			// keep the record marked for upload when the server reported one of these errors
			JSONObject syncError = jsonObject.optJSONObject("__syncError");
			if (syncError != null)
			{
				// getString throws when errorCode is missing, which ends in the catch below and
				// drops the whole record; any other code, or no __syncError at all, leaves
				// localUpdate as the new model set it.
				String code = syncError.getString("errorCode");
				if (code.equals("UNKNOWN_ERROR") || code.equals("INVALID_DATA_AGAIN"))
				{
					orderItemPromotionAction.setLocalUpdate(true);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		OrderItemPromotionActionDAO orderItemPromotionActionDAO = new OrderItemPromotionActionDAO();
		if (isDeleted(jsonObject))
		{
			orderItemPromotionActionDAO.deleteSyncObject(db, orderItemPromotionAction);
		} else
		{
			// updateSyncObject reports whether an existing row was changed, and only on false is
			// the record inserted, so a record already stored locally goes through update instead
			// of a second insert.
			if (!orderItemPromotionActionDAO.updateSyncObject(db,
					orderItemPromotionAction))
			{
				orderItemPromotionActionDAO.insertSyncObject(db,
						orderItemPromotionAction);
			}
		}
	}

	@Override
	public JSONArray getChanges() throws JSONException
	{
		JSONArray array = new JSONArray();
		OrderItemPromotionActionDAO orderItemPromotionActionDAO = new OrderItemPromotionActionDAO();
		ArrayList<OrderItemPromotionAction> orderItemPromotionActionList = orderItemPromotionActionDAO
				.getModifiedObjectList();
		// A null list from the DAO becomes an empty array, so this method never hands back null.
		if (orderItemPromotionActionList == null)
		{
			return new JSONArray();
		}
		for (OrderItemPromotionAction orderItemPromotionAction : orderItemPromotionActionList)
		{
			// The base class prepares the common part of the object under the given scope name;
			// only the entity-specific keys are added below.
			JSONObject jsonObject = getPreparedJsonObject(
					"DefaultScope.OrderItemPromotionAction",
					orderItemPromotionAction);
			jsonObject.put(ORDER_GUID, orderItemPromotionAction.getOrderGuid());
			jsonObject.put(PROMOTION_HEADER_GUID,
					orderItemPromotionAction.getPromotionHeaderGuid());
			jsonObject.put(ORDER_ITEM_GUID, orderItemPromotionAction.getOrderItemGuid());
			// Sent as the number 1 or 0 rather than as a JSON boolean.
			jsonObject.put(IS_ADDITIONAL_PROMOTION,
					orderItemPromotionAction.isAdditionalPromotion() ? 1 : 0);
			jsonObject.put(PROMOTION_ACTION_GUID,
					orderItemPromotionAction.getPromotionActionGuid());

			array.put(jsonObject);
		}
		return array;
	}

	@Override
	public void updateSynchronizedObjects(SQLiteDatabase db)
	{
		ContentValues updateValues = new ContentValues();
		// Applies to every row whose localUpdate is 1 and writes the current time as text.
		updateValues.put("localUpdate", 0);
		updateValues.put("synchronizedAt",
				DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));
		OrderItemPromotionActionDAO orderItemPromotionActionDAO = new OrderItemPromotionActionDAO();
		String whereClause = "localUpdate = 1";
		orderItemPromotionActionDAO.updateSyncObjects(db, updateValues, whereClause);
	}

}
