/*
 * Takes part in download only, storing product availability items through
 * ProductAvailabilityItemDAO. Each entry is parsed into a model, then deleted or inserted.
 * getChanges returns null and updateSynchronizedObjects does nothing, so this class neither
 * uploads rows nor resets any flag.
 */
package pl.selvalor.ksnaviconcommon.sync.object;

import android.database.sqlite.SQLiteDatabase;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.dao.ProductAvailabilityItemDAO;
import pl.selvalor.ksnaviconcommon.model.ProductAvailabilityItem;
import pl.selvalor.ksnaviconcommon.sync.SyncObject;
import pl.selvalor.ksnaviconcommon.webservice.NaviconWebserviceHelper;

public class ProductAvailabilityItemSyncObject extends SyncObject<ProductAvailabilityItem>
{
	/**
	 * JSON keys read from downloaded availability entries; none are written, because nothing is
	 * uploaded.
	 */
	public static final String PRODUCT_AVAILABILITY_GUID = "ProductAvailabilityGuid";
	public static final String ITEM_GUID = "ItemGuid";
	public static final String AMOUNT = "Amount";
	public static final String MEASURE_UNIT_GUID = "MeasureUnitGuid";

	/**
	 * Unlike the order classes, this never tries an update first, and it never sets localUpdate
	 * from a sync error. If a JSONException is thrown, the partly filled item is not passed on
	 * to the DAO.
	 */
	@Override
	public void saveDownloadedChanges(SQLiteDatabase db, JSONObject jsonObject)
	{
		// The item is filled inside the try block and reaches the DAO only if every read succeeds.
		ProductAvailabilityItem productAvailabilityItem = new ProductAvailabilityItem();
		try
		{
			Date createdAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, "CreatedAt"));
			Date updatedAt = NaviconWebserviceHelper.parseStringToDate(JsonHelper
					.getString(jsonObject, "UpdatedAt"));
			productAvailabilityItem.setActive(jsonObject.optBoolean("IsActive"));
			productAvailabilityItem.setCreatedAt(createdAt);
			productAvailabilityItem.setGuid(JsonHelper.getString(jsonObject, "Guid"));
			productAvailabilityItem.setUpdatedAt(updatedAt);
			// Amount is a double, and optDouble gives NaN when the key is missing.
			productAvailabilityItem.setAmount(jsonObject.optDouble(AMOUNT));
			productAvailabilityItem.setItemGuid(JsonHelper.getString(jsonObject,
					ITEM_GUID));
			productAvailabilityItem.setMeasureUnitGuid(JsonHelper.getString(
					jsonObject, MEASURE_UNIT_GUID));
			productAvailabilityItem.setProductAvailabilityGuid(JsonHelper.getString(
					jsonObject, PRODUCT_AVAILABILITY_GUID));
			// The sync time is taken from the device clock when the item is saved.
			productAvailabilityItem.setSynchronizedAt(DateTimeHelper.getCurrentDate());
		} catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		ProductAvailabilityItemDAO productAvailabilityItemDAO = new ProductAvailabilityItemDAO();
		if (isDeleted(jsonObject))
		{
			productAvailabilityItemDAO.deleteSyncObject(db, productAvailabilityItem);
		} else
		{
			// Every entry not reported as deleted goes straight to insertSyncObject; how a Guid
			// already in the table is handled is up to the DAO.
			productAvailabilityItemDAO.insertSyncObject(db, productAvailabilityItem);
		}

	}

	@Override
	public JSONArray getChanges()
	{
		// Returns null rather than an empty array, so any caller that iterates the result must
		// check for null first.
		return null;
	}

	/**
	 * The body is empty, so no rows are touched after an upload.
	 */
	@Override
	public void updateSynchronizedObjects(SQLiteDatabase db)
	{
	}

}
