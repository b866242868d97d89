/*
 * Handles sale orders for the sync engine, mapping between server JSON and the local order table
 * through OrderDAO. On download, one JSON entry is parsed into an Order, with its five dates
 * converted first, and the order is then deleted or updated, with an insert when no row matched.
 * On upload, each modified order is serialised with its dates formatted by the base class and its
 * prospect flag sent as 1 or 0. updateSynchronizedObjects then resets localUpdate on all flagged
 * rows. That column decides which orders getChanges picks up and which ones it clears.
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
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class OrderSyncObject extends SyncObject<Order>
{
	/**
	 * Wire keys for the order entity, used for both reading and writing; several map to model
	 * properties with different names.
	 */
	public static final String ORDER_TYPE_GUID = "OrderTypeGuid";
	public static final String INFO_FOR_CLIENT = "InfoForClient";
	public static final String CLIENT_GUID = "ClientGuid";
	public static final String POSITION_GUID = "PositionGuid";
	public static final String STATUS_GUID = "StatusGuid";
	public static final String TOTAL_AFTER_DISCOUNT_VALUE = "TotalAfterDiscountValue";
	public static final String ORDER_DATE = "OrderDate";
	public static final String IS_PROSPECT = "IsProspect";
	public static final String TOTAL_REALIZED_DISCOUNT_VALUE = "TotalRealizedDiscountValue";
	public static final String DESTINY_GUID = "DestinyGuid";
	public static final String REALIZATION_DATE = "RealizationDate";
	public static final String TOTAL_REALIZED_AFTER_DISCOUNT_VALUE = "TotalRealizedAfterDiscountValue";
	public static final String TOTAL_VALUE = "TotalValue";
	public static final String SEND_DATE = "SendDate";
	public static final String CONTACT_TO_TELEMARKETING = "ContactToTelemarketing";
	public static final String TOTAL_DISCOUNT_VALUE = "TotalDiscountValue";
	public static final String REALIZATION_INFO = "RealizationInfo";
	public static final String ORDER_NUMBER = "OrderNumber";
	public static final String EVENT_REALIZATION_ACTIVITY_GUID = "EventRealizationActivityGuid";
	public static final String BASE_ORDER_GUID = "BaseOrderGuid";
	public static final String PARENT_GUID = "ParentGuid";
	public static final String IS_ACCEPTED = "IsAccepted";
	public static final String SEND_TYPE_GUID = "SendTypeGuid";
	/**
	 * These two constant names differ from their wire keys: internal-use info travels as InnerInfo
	 * and supplier info as OrderInfo, the same key name the item class uses for its own OrderInfo.
	 */
	public static final String INFO_FOR_INTERNAL_USE = "InnerInfo";
	public static final String INFO_FOR_SUPPLIER = "OrderInfo";
	public static final String SUPPLIER_GUID = "SupplierGuid";

	/**
	 * Parses one downloaded order and stores it. All five dates are parsed before any field is
	 * set. If a JSONException is thrown anywhere in the block, the order is not
	 * deleted, updated or inserted below.
	 */
	@Override
	public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject)
	{
		Order order = new Order();
		try
		{
			Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, "CreatedAt"));
			Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, "UpdatedAt"));
			// OrderDate, RealizationDate and SendDate go through the same parser as the audit
			// timestamps, so the server must send them in the same format.
			Date orderDate = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, ORDER_DATE));
			Date realizationDate = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, REALIZATION_DATE));
			Date sendDate = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, SEND_DATE));
			order.setAccepted(jsonObject.optBoolean(IS_ACCEPTED));
			order.setActive(jsonObject.optBoolean("IsActive"));
			order.setClientGuid(JsonHelper.getString(jsonObject, CLIENT_GUID));
			// ContactToTelemarketing is stored as a string, not converted to a boolean.
			order.setContactToTelemarketing(JsonHelper.getString(jsonObject, CONTACT_TO_TELEMARKETING));
			order.setCreatedAt(createdAt);
			order.setCreatedByGuid(JsonHelper
					.getString(jsonObject, "CreatedByGuid"));
			order.setDestinyGuid(JsonHelper
					.getString(jsonObject, DESTINY_GUID));
			order.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			order.setId(jsonObject.optInt("Id"));
			order.setOrderDate(orderDate);
			order.setOrderNumber(JsonHelper.getString(jsonObject, ORDER_NUMBER));
			order.setOrderTypeGuid(JsonHelper.getString(jsonObject,
					ORDER_TYPE_GUID));
			order.setParentGuid(JsonHelper
					.getString(jsonObject, PARENT_GUID));
			order.setPositionGuid(JsonHelper.getString(jsonObject,
					POSITION_GUID));
			order.setProspect(jsonObject.optBoolean(IS_PROSPECT));
			order.setRealizationDate(realizationDate);
			order.setRealizationInfo(JsonHelper.getString(jsonObject,
					REALIZATION_INFO));
			order.setSendDate(sendDate);
			// The server's SendTypeGuid fills expectedSendingInfoGuid, and getChanges writes that
			// property back under the same key.
			order.setExpectedSendingInfoGuid(JsonHelper.getString(jsonObject,
					SEND_TYPE_GUID));
			order.setStatusGuid(JsonHelper.getString(jsonObject, STATUS_GUID));
			order.setSupplierGuid(JsonHelper.getString(jsonObject,
					SUPPLIER_GUID));
			// The five totals use optDouble, so a missing total becomes NaN rather than 0.
			order.setTotalAfterDiscountValue(jsonObject.optDouble(TOTAL_AFTER_DISCOUNT_VALUE));
			order.setTotalDiscountValue(jsonObject.optDouble(TOTAL_DISCOUNT_VALUE));
			order.setTotalRealizedAfterDiscountValue(jsonObject.optDouble(TOTAL_REALIZED_AFTER_DISCOUNT_VALUE));
			order.setTotalRealizedDiscountValue(jsonObject.optDouble(TOTAL_REALIZED_DISCOUNT_VALUE));
			order.setTotalValue(jsonObject.optDouble(TOTAL_VALUE));
			order.setUpdatedAt(updatedAt);
			order.setBaseOrderGuid(JsonHelper.getString(jsonObject, BASE_ORDER_GUID));
			
			// The device clock supplies the sync time when the order is saved locally.
			order.setSynchronizedAt(DateTimeHelper.getCurrentDate());
			
			order.setInfoForClient(JsonHelper.getString(jsonObject, INFO_FOR_CLIENT));
			order.setInfoForInternalUse(JsonHelper.getString(jsonObject, INFO_FOR_INTERNAL_USE));
			order.setInfoForSupplier(JsonHelper.getString(jsonObject, INFO_FOR_SUPPLIER));
			
			// keep the record marked for upload when the server reported one of these errors
			JSONObject syncError = jsonObject.optJSONObject("__syncError");
			if(syncError != null){
				// getString throws when errorCode is absent, which sends control to the catch and
				// skips storing the order; only UNKNOWN_ERROR and INVALID_DATA_AGAIN set
				// localUpdate.
				String code = syncError.getString("errorCode");
				if(code.equals("UNKNOWN_ERROR") || code.equals("INVALID_DATA_AGAIN"))
				{
					order.setLocalUpdate(true);
				}
			}
			
			
		} catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		OrderDAO orderDAO = new OrderDAO();
		if (isDeleted(jsonObject))
		{
			orderDAO.deleteSyncObject(db, order);
		} else
		{
			// This DAO's update returns a number rather than a boolean; zero means no row matched,
			// and only then is the order inserted.
			if (orderDAO.updateSyncObject(db, order) == 0)
			{
				orderDAO.insertSyncObject(db, order);
			}
		}
	}

	@Override
	public JSONArray getChanges() throws JSONException
	{
		JSONArray array = new JSONArray();
		OrderDAO orderDAO = new OrderDAO();
		ArrayList<Order> orderList = orderDAO.getModifiedObjectList();
		// Both a null and an empty list return a fresh empty array before any iteration.
		if(orderList == null || orderList.size() == 0)
		{
			return new JSONArray();
		}
		for (Order order : orderList)
		{
			JSONObject jsonObject = getPreparedJsonObject("DefaultScope.Order", order);
			jsonObject.put(ORDER_TYPE_GUID, order.getOrderTypeGuid());
			jsonObject.put(REALIZATION_INFO, order.getRealizationInfo());
			jsonObject.put(SUPPLIER_GUID, order.getSupplierGuid());
			jsonObject.put(CLIENT_GUID, order.getClientGuid());
			jsonObject.put(STATUS_GUID, order.getStatusGuid());
			jsonObject.put(TOTAL_AFTER_DISCOUNT_VALUE, order.getTotalAfterDiscountValue());
			jsonObject.put(POSITION_GUID, order.getPositionGuid());
			// Dates are passed through the base class's getFormattedUnixDate instead of being put
			// as Date objects.
			jsonObject.put(ORDER_DATE, getFormattedUnixDate(order.getOrderDate()));
			// The boolean is sent as the number 1 or 0.
			int isProspectValue = order.isProspect() ? 1 : 0;
			jsonObject.put(IS_PROSPECT, isProspectValue);
			jsonObject.put(TOTAL_REALIZED_DISCOUNT_VALUE, order.getTotalRealizedDiscountValue());
			jsonObject.put(DESTINY_GUID, order.getDestinyGuid());
			jsonObject.put(REALIZATION_DATE, getFormattedUnixDate(order.getRealizationDate()));
			jsonObject.put(TOTAL_REALIZED_AFTER_DISCOUNT_VALUE, order.getTotalRealizedAfterDiscountValue());
			jsonObject.put(TOTAL_VALUE, order.getTotalValue());
			jsonObject.put(SEND_DATE, getFormattedUnixDate(order.getSendDate()));
			jsonObject.put(CONTACT_TO_TELEMARKETING, order.getContactToTelemarketing());
			jsonObject.put(TOTAL_DISCOUNT_VALUE, order.getTotalDiscountValue());
			jsonObject.put(ORDER_NUMBER, order.getOrderNumber());
			// EventRealizationActivityGuid is uploaded from the model, but saveDownloadedChanges
			// never reads it from a download.
			jsonObject.put(EVENT_REALIZATION_ACTIVITY_GUID, order.getEventRealizationActivityGuid());
			jsonObject.put(PARENT_GUID, order.getParentGuid());
			jsonObject.put(SEND_TYPE_GUID, order.getExpectedSendingInfoGuid());
			// Id is put explicitly; JSONObject.put replaces any Id key the prepared object may
			// already hold.
			jsonObject.put("Id", order.getId());
			jsonObject.put(INFO_FOR_CLIENT, order.getInfoForClient());
			jsonObject.put(INFO_FOR_INTERNAL_USE, order.getInfoForInternalUse());
			jsonObject.put(INFO_FOR_SUPPLIER, order.getInfoForSupplier());
			array.put(jsonObject);
			
		}

		return array;
	}

	@Override
	public void updateSynchronizedObjects(SQLiteDatabase db)
	{
		// Every row still flagged with localUpdate = 1 is reset and stamped with the current time
		// as text.
		ContentValues updateValues = new ContentValues();
		updateValues.put("localUpdate", 0);
		updateValues.put("synchronizedAt",
				DateTimeHelper.parseDateTimeToString(DateTimeHelper.getCurrentDate()));
		OrderDAO orderDAO = new OrderDAO();
		String whereClause = "localUpdate = 1";
		orderDAO.updateSyncObjects(db, updateValues, whereClause);
	}

}
