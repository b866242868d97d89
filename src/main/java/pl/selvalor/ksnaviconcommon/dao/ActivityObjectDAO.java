/*
 * Maps ActivityObject records to and from rows of the NVCActivityObject table, adding eleven
 * string columns on top of the common fields that BaseDAO reads and writes. Reads fetch SQL text
 * by resource id through getSQL and run it as a raw query. Each row is turned into an object by
 * getActivityObjectFromCursor, and the cursor is closed in a finally block. Writes build
 * ContentValues with getObjectContentValues. The plain insert and update methods stamp the audit
 * fields and then call their Sync counterparts with the writable database; the Sync methods work
 * on a database the caller passes in.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.ActivityObject;

public class ActivityObjectDAO extends
		BaseDAO<ActivityObject> {
	public static final String TABLE_NAME = "NVCActivityObject";
	public static final String ACTIVITY_DEFINITION_GUID = "activityDefinitionGuid";
	public static final String BRAND_CAPABILITY_GUID = "brandCapabilityGuid";
	public static final String CUSTOMER_MARKETING_COST = "customerMarketingCost";
	public static final String EVENT_GUID = "eventGuid";
	public static final String EVENT_ACTIVITY_GUID = "eventActivityGuid";
	public static final String NOTES_GUID = "notesGuid";
	public static final String ORDER_GUID = "orderGuid";
	public static final String REPORT_GUID = "reportGuid";
	public static final String SURVER_ITEM_GUID = "surverItemGuid";
	public static final String TRAINING_GUID = "trainingGuid";
	public static final String WAREHOUSE_DOCUMENT_GUID = "warehouseDocumentGuid";

	public  ActivityObjectDAO() {
		super(TABLE_NAME);
	}

	
	/**
	 * Only the first matching row is mapped. Returns null when no row matches.
	 */
	public ActivityObject getActivityObjectByEventActivityGuid(
			String eventActivityGuid)  {
		String sql = getSQL(R.string.sql_dao_activity_object_by_event_activity_guid, eventActivityGuid);

		Cursor cursor = openRawQueryCursor(sql);
		try {
			if(cursor.moveToFirst()) {
				return getActivityObjectFromCursor(cursor);
			}
		} catch(Exception e) {
			e.printStackTrace();
			// A mapping failure also yields null, so callers cannot tell it apart from a missing
			// row; the finally block still closes the cursor.
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return null;
	}

	/**
	 * Works like the event-activity lookup but filters by order guid, again returning the first
	 * row or null.
	 */
	public ActivityObject getActivityObjectByOrderGuid(String orderGuid) {
		String sql = getSQL(R.string.sql_dao_activity_object_by_order_guid, orderGuid);

		Cursor cursor = openRawQueryCursor(sql);
		try {
			if (cursor.moveToFirst()) {
				return getActivityObjectFromCursor(cursor);
			}
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return null;
	}

	@Override
	public ArrayList<ActivityObject> getModifiedObjectList() {
		String sqlModified = getSQL(R.string.sql_dao_activity_object_modified_objects);
		Cursor cr = openRawQueryCursor(sqlModified);
		ArrayList<ActivityObject> mObjList = new ArrayList<ActivityObject>();
		try {
			// A new cursor starts before the first row, so moveToNext visits every row, and an
			// empty result leaves the list empty.
			while (cr.moveToNext()) {
				mObjList.add(getActivityObjectFromCursor(cr));
			}
		} catch(Exception e) {
			e.printStackTrace();
			// Rows collected before the exception are dropped, and null is returned instead of a
			// partial list.
			return null;
		} finally {
			DbHelper.closeCursor(cr);
		}

		return mObjList;
	}
	
	/**
	 * Common fields are filled by the base class first. Each extra column is then read by the same
	 * name constants that getObjectContentValues writes, so both directions stay in step.
	 */
	private ActivityObject getActivityObjectFromCursor(Cursor cr)
			throws ParseException {
		ActivityObject obj = new ActivityObject();
		super.fillFromCursorCommonObject(obj, cr);

		obj.setActivityDefinitionGuid(DbHelper.getString(cr, ACTIVITY_DEFINITION_GUID));
		obj.setBrandCapabilityGuid(DbHelper.getString(cr, BRAND_CAPABILITY_GUID));
		obj.setCustomerMarketingCost(DbHelper.getString(cr, CUSTOMER_MARKETING_COST));
		obj.setEventGuid(DbHelper.getString(cr, EVENT_GUID));
		obj.setEventActivityGuid(DbHelper.getString(cr, EVENT_ACTIVITY_GUID));
		obj.setNotesGuid(DbHelper.getString(cr, NOTES_GUID));
		obj.setOrderGuid(DbHelper.getString(cr, ORDER_GUID));
		obj.setReportGuid(DbHelper.getString(cr, REPORT_GUID));
		obj.setSurverItemGuid(DbHelper.getString(cr, SURVER_ITEM_GUID));
		obj.setTrainingGuid(DbHelper.getString(cr, TRAINING_GUID));
		obj.setWarehouseDocumentGuid(DbHelper.getString(cr, WAREHOUSE_DOCUMENT_GUID));

		return obj;
	}

	@Override
	protected ContentValues getObjectContentValues(ActivityObject obj) {
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, obj);

		values.put(ACTIVITY_DEFINITION_GUID, obj.getActivityDefinitionGuid());
		values.put(BRAND_CAPABILITY_GUID, obj.getBrandCapabilityGuid());
		values.put(CUSTOMER_MARKETING_COST, obj.getCustomerMarketingCost());
		values.put(EVENT_GUID, obj.getEventGuid());
		values.put(EVENT_ACTIVITY_GUID, obj.getEventActivityGuid());
		values.put(NOTES_GUID, obj.getNotesGuid());
		values.put(ORDER_GUID, obj.getOrderGuid());
		values.put(REPORT_GUID, obj.getReportGuid());
		values.put(SURVER_ITEM_GUID, obj.getSurverItemGuid());
		values.put(TRAINING_GUID, obj.getTrainingGuid());
		values.put(WAREHOUSE_DOCUMENT_GUID, obj.getWarehouseDocumentGuid());

		return values;
	}

	/**
	 * Sets updatedAt and updatedByGuid but not the local-update flag, then updates the row whose
	 * guid matches. Returns the number of rows changed.
	 */
	public long updateSyncObject(SQLiteDatabase db, ActivityObject obj) {
		obj.setUpdatedAt(new Date());
		obj.setUpdatedByGuid(getCurrentUserGuid());

        return db.update(
                TABLE_NAME,
                getObjectContentValues(obj),
                "guid = ?",
                new String[]{String.valueOf(obj.getGuid())});

	}

	@Override
	public long insertObject(ActivityObject obj) {
		// insertSyncObject stamps the same two fields again, so an insert by either path records
		// the current user id.
		obj.setCreatedByGuid(NaviconApplication.getInstance().getCurrentUserId());
		obj.setUpdatedByGuid(obj.getCreatedByGuid());
		return insertSyncObject(getWritableDatabase(), obj);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase database, ActivityObject obj) {
		obj.setCreatedByGuid(NaviconApplication.getInstance().getCurrentUserId());
		obj.setUpdatedByGuid(obj.getCreatedByGuid());
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
		return database.insert(TABLE_NAME, null, getObjectContentValues(obj));

	}

	@Override
	public boolean updateObject(ActivityObject obj) {
		obj.setUpdatedAt(new Date());
		obj.setUpdatedByGuid(getCurrentUserGuid());
		// Marks the change as local. This is set only on this path, not by updateSyncObject. The
		// result is true when at least one row was updated.
		obj.setLocalUpdate(true);
		return updateSyncObject(getWritableDatabase(), obj) > 0;

	}

	@Override
	public boolean deleteObject(ActivityObject obj) {
		// Delegates to the base deleteSyncObject using the writable database.
		return deleteSyncObject(getWritableDatabase(), obj);

	}

}
