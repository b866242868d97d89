/*
 * Maps UserInformation records, which tie a user to a position, region, superior and dictionary
 * category, to and from the NVCUserInformation SQLite table through BaseDAO. The list readers and
 * the current-user lookups keep only rows whose isActive equals 1 and build their SQL with
 * String.format, while getUserInformationByGuid has no such filter. Each reader walks a raw-query
 * cursor, maps rows with objectFromCursor or reads a single column, and closes the cursor in a
 * finally block, returning null when no row matches or an exception occurs. Writes flatten an
 * object with getObjectContentValues, and plain insert, update and delete delegate to Sync
 * variants on the writable database, keyed on guid.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.model.UserInformation;

public class UserInformationDAO extends BaseDAO<UserInformation> {

	/**
	 * Used both for BaseDAO and in every query and write in this class.
	 */
	private static final String TABLE_NAME = "NVCUserInformation";

	public UserInformationDAO() {
		super(TABLE_NAME);
	}

	/**
	 * Returns all active user information
	 * @return Cursor
	 */
	public Cursor getAllUserInformationsCursor() {
		// A row with isActive 0 is never returned here.
		return openRawQueryCursor(String.format("SELECT * FROM %s WHERE isActive = 1", TABLE_NAME));
	}

	/**
	 * An empty result gives an empty list; any exception while mapping gives null instead of the
	 * rows read so far.
	 */
	public List<UserInformation> getAllUserInformations(){
		List<UserInformation> list = null;
		Cursor cursor = getAllUserInformationsCursor();

		try {
			list = new ArrayList<UserInformation>();

			while(cursor.moveToNext())
				list.add(objectFromCursor(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return list;
	}

	/**
	 * Get cursor for all information about users
	 *
	 * @param logicExpr expression to narrow query
	 * @return Cursor
	 */
	public Cursor getUserInformationsCursor(String logicExpr) {
		// logicExpr is inserted verbatim after AND, so it must be a complete SQL condition such as
		// "regionGuid = 'abc'"; a null is formatted as the word null, which SQLite treats as
		// false, so no rows match.
		return openRawQueryCursor(String.format("SELECT * FROM %s WHERE isActive = 1 AND %s", TABLE_NAME, logicExpr));
	}

	/**
	 * Getting all user informations
	 *
	 * @param logicExpr expression to narrow query
	 * @return List<UserInformation>
	 */
	public List<UserInformation> getUserInformations(String logicExpr) {
		// Same loop as getAllUserInformations with the extra condition from logicExpr.
		List<UserInformation> list = null;
		Cursor cursor = getUserInformationsCursor(logicExpr);

		try {
			list = new ArrayList<UserInformation>();

			while(cursor.moveToNext())
				list.add(objectFromCursor(cursor));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return list;
	}

	public UserInformation getUserInformationByGuid(String guid){
		// The guid is placed inside single quotes, and the query omits the isActive filter, so an
		// inactive row with that guid is still returned.
		Cursor cursor = openRawQueryCursor(String.format("SELECT * FROM %s WHERE guid = '%s'", TABLE_NAME, guid));
		try {
			if (!cursor.moveToFirst()) {
				return null;
			} 
			return objectFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	/**
	 * Get user position guid
	 * @return String guid of user position
	 */
	public String getPositionGuidForCurrentUser(){
		// Resolves the current user's guid and reuses the per-user lookup, so both share the same
		// active-row rule.
		String userGuid = getCurrentUserGuid();
		return getPositionGuidForUser(userGuid);
	}

	public String getPositionGuidForUser(String userGuid){
		String logicExpr = String.format("userGuid = '%s'", userGuid);
		// Only positionGuid is selected; if the user has several active rows, the first row the
		// cursor yields is used, and the query has no ORDER BY to fix which one that is.
		Cursor cursor = openRawQueryCursor(String.format("SELECT positionGuid FROM %s WHERE isActive = 1 AND %s", TABLE_NAME, logicExpr));
		try {
			if (!cursor.moveToFirst()) {
				return null;
			} 
			return DbHelper.getString(cursor, "positionGuid");			
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	/**
	 * Get user dictionary category guid 
	 * @return String guid of user dictionary category
	 */
	public String getDictionaryCategoryGuidForCurrentUser(){
		// Same shape as getPositionGuidForUser but selecting dictionaryCategoryGuid, with the
		// current user's guid formatted straight into the condition.
		String logicExpr = String.format("userGuid = '%s'", getCurrentUserGuid());
		Cursor cursor = openRawQueryCursor(String.format("SELECT dictionaryCategoryGuid FROM %s WHERE isActive = 1 AND %s", TABLE_NAME, logicExpr));
		try {
			if (!cursor.moveToFirst()) {
				return null;
			} 
			return DbHelper.getString(cursor, "dictionaryCategoryGuid");			
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	/**
	 * Create UserInformation object from cursor
	 * @param cursor Cursor from database
	 * @return UserInformation object
	 */
	protected UserInformation objectFromCursor(Cursor cursor) throws ParseException{
		UserInformation object = new UserInformation();
		// Common fields are filled first by BaseDAO; the columns below are read by their stored
		// names with no alias prefix.
		super.fillFromCursorCommonObject(object, cursor);

		// Position dates are read with DbHelper.getDate, while getObjectContentValues writes them
		// as datetime strings through DateTimeHelper.
		object.setOnPositionFrom(DbHelper.getDate(cursor, "onPositionFrom"));
		object.setOnPositionTo(DbHelper.getDate(cursor, "onPositionTo"));
		object.setDictionaryCategoryGuid(DbHelper.getString(cursor, "dictionaryCategoryGuid"));
		object.setPositionGuid(DbHelper.getString(cursor, "positionGuid"));
		object.setPositionName(DbHelper.getString(cursor, "positionName"));
		object.setPositionShortcut(DbHelper.getString(cursor, "positionShortcut"));
		object.setRegionGuid(DbHelper.getString(cursor, "regionGuid"));
		object.setRegionName(DbHelper.getString(cursor, "regionName"));
		object.setReportingToGuid(DbHelper.getString(cursor, "reportingToGuid"));
		object.setRepresentationForUserGuid(DbHelper.getString(cursor, "representationForUserGuid"));
		object.setUserGuid(DbHelper.getString(cursor, "userGuid"));
		object.setMainPosition(DbHelper.getBoolean(cursor, "isMainPosition"));
		return object;
	}

	@Override
	public long insertObject(UserInformation object) {
		// Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
		return insertSyncObject(getWritableDatabase(), object);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase syncDB, UserInformation object) {
		ContentValues values = getObjectContentValues(object);
		return syncDB.insert(TABLE_NAME, null, values);
	}

	@Override
	public boolean updateObject(UserInformation object) {
		return updateSyncObject(getWritableDatabase(), object);
	}

	public boolean updateSyncObject(SQLiteDatabase syncDB, UserInformation object) {
		ContentValues values = getObjectContentValues(object);

		// True only when at least one row with the object's guid changed; an unknown guid gives
		// false and inserts nothing.
		return syncDB.update(TABLE_NAME, values, "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
	}

	@Override
	public boolean deleteObject(UserInformation object) {
		return deleteSyncObject(getWritableDatabase(), object);
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase syncDB, UserInformation object) {
		// True only when a row with the object's guid was removed.
		return syncDB.delete(TABLE_NAME, "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
	}

	@Override
	protected ContentValues getObjectContentValues(UserInformation object){
		ContentValues values = new ContentValues();
		// Keys below mirror the columns read in objectFromCursor; the position and region names
		// are stored next to their guids, so they are written along with them on every insert and
		// update.
		super.putContentValuesCommonFields(values, object);

		values.put("dictionaryCategoryGuid", object.getDictionaryCategoryGuid());
		// Stored from the boolean and read back from isMainPosition with DbHelper.getBoolean.
		values.put("isMainPosition", object.isMainPosition());
		values.put("onPositionFrom", DateTimeHelper.parseDateTimeToString(object.getOnPositionFrom()));
		values.put("onPositionTo", DateTimeHelper.parseDateTimeToString(object.getOnPositionTo()));
		values.put("positionGuid", object.getPositionGuid());
		values.put("positionName", object.getPositionName());
		values.put("positionShortcut", object.getPositionShortcut());
		values.put("regionGuid", object.getRegionGuid());
		values.put("regionName", object.getRegionName());
		values.put("reportingToGuid", object.getReportingToGuid());
		values.put("representationForUserGuid", object.getRepresentationForUserGuid());
		values.put("userGuid", object.getUserGuid());

		return values;
	}

	@Override
	public ArrayList<UserInformation> getModifiedObjectList() {
		return null;
	}
}
