/*
 * Synchronises order line items between the server's JSON and the local table through
 * OrderItemDAO. A download entry is parsed into an OrderItem and then removed, updated or
 * inserted. Upload works the other way: each modified row is serialised on top of the base class's
 * prepared object. After the upload, updateSynchronizedObjects clears the localUpdate flag that
 * marked the rows for upload and records when that happened. That flag is the only state tying the
 * three methods together.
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
import pl.selvalor.ksnaviconcommon.dao.OrderItemDAO;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class OrderItemSyncObject extends SyncObject<OrderItem>
{
	/**
	 * Wire keys shared by download parsing and upload serialisation; renaming one breaks both
	 * directions at once.
	 */
	public static final String ORDER_GUID = "OrderGuid";
	public static final String ORDER_AMOUNT = "OrderAmount";
	public static final String REALIZATION_INFO = "RealizationInfo";
	public static final String REALIZATION_AMOUNT = "RealizationAmount";
	public static final String ACTUAL_AMOUNT = "ActualAmount";
	public static final String AFTER_DISCOUNT_VALUE = "AfterDiscountValue";
	public static final String ITEM_GUID = "ItemGuid";
	public static final String REASON_FOR_LACK_GUID = "ReasonForLackGuid";
	public static final String PRICE = "Price";
	public static final String STATUS_GUID = "StatusGuid";
	public static final String RETURN_AMOUNT = "ReturnAmount";
	public static final String ORDER_INFO = "OrderInfo";
	public static final String OFFER_ITEM_GUID = "OfferItemGuid";
	public static final String PARENT_GUID = "ParentGuid";
	public static final String DISCOUNT_PERCENT = "DiscountPercent";

	/**
	 * Missing numbers fall back to the org.json defaults. optInt gives 0 and optDouble gives NaN,
	 * so an absent Price is stored as NaN rather than 0. If a JSONException is thrown, the
	 * partially filled item is not saved.
	 */
	@Override
	public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject)
	{
		// Built from a single downloaded entry; the DAO sees it only after every field below has
		// been read without a JSONException.
		OrderItem orderItem = new OrderItem();
		try
		{
			// Both audit timestamps are parsed before any field is set, using the webservice
			// helper's date format.
			Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, "CreatedAt"));
			Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, "UpdatedAt"));
			orderItem.setActive(jsonObject.optBoolean("IsActive"));
			// ActualAmount, OrderAmount and ReturnAmount are whole numbers here: optInt truncates
			// a fractional value, so 2.7 is stored as 2. RealizationAmount is read as a double and
			// keeps its decimals.
			orderItem.setActualAmount(jsonObject.optInt(ACTUAL_AMOUNT));
			orderItem.setAfterDiscountValue(jsonObject.optDouble(AFTER_DISCOUNT_VALUE));
			orderItem.setCreatedAt(createdAt);
			orderItem.setCreatedByGuid(JsonHelper
					.getString(jsonObject, "CreatedByGuid"));
			orderItem.setDiscountPercent(jsonObject.optDouble(DISCOUNT_PERCENT));
			orderItem.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			orderItem.setId(jsonObject.optInt("Id"));
			orderItem.setOfferItemGuid(JsonHelper.getString(jsonObject,
					OFFER_ITEM_GUID));
			orderItem.setOrderAmount(jsonObject.optInt(ORDER_AMOUNT));
			orderItem
					.setOrderGuid(JsonHelper.getString(jsonObject, ORDER_GUID));
			orderItem.setOrderInfo(JsonHelper.getString(jsonObject, ORDER_INFO));
			orderItem.setParentGuid(JsonHelper
					.getString(jsonObject, PARENT_GUID));
			orderItem.setPrice(jsonObject.optDouble(PRICE));
			orderItem.setRealizationAmount(jsonObject.optDouble(REALIZATION_AMOUNT));
			orderItem.setRealizationInfo(JsonHelper.getString(jsonObject,
					REALIZATION_INFO));
			orderItem.setReasonForLackGuid(JsonHelper.getString(jsonObject,
					REASON_FOR_LACK_GUID));
			orderItem.setReturnAmount(jsonObject.optInt(RETURN_AMOUNT));
			orderItem.setStatusGuid(JsonHelper.getString(jsonObject, STATUS_GUID));
			orderItem.setUpdatedAt(updatedAt);
			orderItem
					.setItemGuid(JsonHelper.getString(jsonObject, ITEM_GUID));
			
			// The sync time comes from the device clock at the moment of saving.
			orderItem.setSynchronizedAt(DateTimeHelper.getCurrentDate());
			
			// keep the record marked for upload when the server reported one of these errors
			JSONObject syncError = jsonObject.optJSONObject("__syncError");
			if(syncError != null){
				// A missing errorCode makes getString throw, and the catch then drops the item.
				// Only the two listed codes force localUpdate to true; any other code leaves the
				// flag as the new object had it.
				String code = syncError.getString("errorCode");
				if(code.equals("UNKNOWN_ERROR") || code.equals("INVALID_DATA_AGAIN"))
				{
					orderItem.setLocalUpdate(true);
				}
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		OrderItemDAO orderItemDAO = new OrderItemDAO();
		if (isDeleted(jsonObject))
		{
			orderItemDAO.deleteSyncObject(db, orderItem);
		} else
		{
			// A false result means no existing row was updated, and only then is a new row
			// inserted, so a repeated download does not add a second copy.
			if (!orderItemDAO.updateSyncObject(db, orderItem))
			{
				orderItemDAO.insertSyncObject(db, orderItem);
			}
		}
	}

	@Override
	public JSONArray getChanges() throws JSONException
	{
		JSONArray array = new JSONArray();
		OrderItemDAO orderItemDAO = new OrderItemDAO();
		ArrayList<OrderItem> orderItemList = orderItemDAO.getModifiedObjectList();
		// A null list is mapped to an empty array so callers can iterate the result without a null
		// check.
		if(orderItemList == null)
		{
			return new JSONArray();
		}
		for (OrderItem orderItem : orderItemList)
		{
			// The scope string selects the server entity; the common fields come from the base
			// class and the item-specific keys are added after it.
			JSONObject jsonObject = getPreparedJsonObject("DefaultScope.OrderItem", orderItem);
			jsonObject.put(ORDER_GUID, orderItem.getOrderGuid());
			jsonObject.put(ORDER_AMOUNT, orderItem.getOrderAmount());
			jsonObject.put(REALIZATION_INFO, orderItem.getRealizationInfo());
			// RealizationAmount is read on download but is not among the keys written here.
			jsonObject.put(ACTUAL_AMOUNT, orderItem.getActualAmount());
			jsonObject.put(AFTER_DISCOUNT_VALUE, orderItem.getAfterDiscountValue());
			jsonObject.put(ITEM_GUID, orderItem.getItemGuid());
			jsonObject.put(REASON_FOR_LACK_GUID, orderItem.getReasonForLackGuid());
			jsonObject.put(PRICE, orderItem.getPrice());
			jsonObject.put(STATUS_GUID, orderItem.getStatusGuid());
			jsonObject.put(RETURN_AMOUNT, orderItem.getReturnAmount());
			jsonObject.put(ORDER_INFO, orderItem.getOrderInfo());
			jsonObject.put(OFFER_ITEM_GUID, orderItem.getOfferItemGuid());
			jsonObject.put(PARENT_GUID, orderItem.getParentGuid());
			jsonObject.put(DISCOUNT_PERCENT, orderItem.getDiscountPercent());
			array.put(jsonObject);
		}
		return array;
	}

	@Override
	public void updateSynchronizedObjects(SQLiteDatabase db)
	{
		ContentValues updateValues = new ContentValues();
		// Every row with localUpdate = 1 is reset to 0 and stamped with the current time formatted
		// as text.
		updateValues.put("localUpdate", 0);
		updateValues.put("synchronizedAt",
				DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));
		OrderItemDAO orderItemDAO = new OrderItemDAO();
		String whereClause = "localUpdate = 1";
		orderItemDAO.updateSyncObjects(db, updateValues, whereClause);
	}

}
