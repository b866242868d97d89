/*
 * Data-access base for SQLite tables whose rows share a set of sync metadata columns: guid, the
 * users and times of creation and update, isActive, isTombstone, localUpdate, synchronizedAt, id,
 * editUri and entityType. SQL text comes from string resources through the application singleton.
 * Marker comments in that text are replaced by generated column lists or extra where clauses
 * before a cursor is opened. Subclasses supply getObjectContentValues and getModifiedObjectList.
 * Insert and update use those values and key rows by guid. Deletion depends on sync state: rows
 * never synchronized are removed, while the others are rewritten as inactive with localUpdate set.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.db.NaviconDbHelper;
import pl.selvalor.ksnaviconcommon.model.NVCObjectBase;

/**
 * T is the model type mapped by the subclass. mTableName must be given through the one-argument
 * constructor before any guid-keyed method is called.
 */
public abstract class BaseDAO<T extends NVCObjectBase> {
	/**
	 * Target of every guid-keyed query, insert, update and delete below. It stays null after the
	 * no-argument constructor.
	 */
	protected String mTableName = null;

	public static final String REPLACE_STR_COLUMN_LIST = "/*COLUMN_LIST*/";
	/**
	 * Marker in resource SQL that getSQLWhere replaces with an AND-prefixed extra condition.
	 */
	public static final String REPLACE_STR_WHERE_CLAUSE = "/*WHERE_CLAUSE*/";

	protected static final String COLUMN_GUID = "guid";
	protected static final String COLUMN_CREATEDBYGUID = "createdByGuid";
	protected static final String COLUMN_UPDATEDBYGUID = "updatedByGuid";
	protected static final String COLUMN_CREATEDAT = "createdAt";
	protected static final String COLUMN_UPDATEDAT = "updatedAt";
	protected static final String COLUMN_ISACTIVE = "isActive";
	protected static final String COLUMN_SYNCHRONIZEDAT = "synchronizedAt";
	protected static final String COLUMN_ISTOMBSTONE = "isTombstone";
	protected static final String COLUMN_LOCALUPDATE = "localUpdate";
	protected static final String COLUMN_ENTITYTYPE = "entityType";
	protected static final String COLUMN_EDITURI = "editUri";
	protected static final String COLUMN_ID = "id";

	protected BaseDAO() {
		super();
	}

	protected BaseDAO(String tableName) {
		mTableName = tableName;
	}

	protected abstract ContentValues getObjectContentValues(T obj);

	protected String getCurrentUserGuid() {
		return NaviconApplication.getInstance().getCurrentUserId();
	}

	public NaviconDbHelper getDbHelper() {
		return NaviconApplication.getInstance().getDatabaseHelper();
	}

	public SQLiteDatabase getReadableDatabase() {
		return this.getDbHelper().getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return this.getDbHelper().getWritableDatabase();
	}

	protected String getSQL(int resId) {
		return NaviconApplication.getInstance().getResources().getString(resId);
	}

	/**
	 * String.format runs over the whole resource text, so any literal percent sign in that SQL
	 * must be written as %%.
	 */
	protected String getSQL(int resId, Object... args) {
		return String.format(getSQL(resId), args);
	}

	/**
	 * Formats the resource SQL first and then replaces the where marker, e.g. clause "x = 1"
	 * becomes " AND (x = 1)" at the marker's position.
	 */
	protected String getSQLWhere(int resId, String whereClause, Object... args) {
		return String.format(getSQL(resId), args)
				.replace(
						REPLACE_STR_WHERE_CLAUSE,
						TextHelper.notNullStringFormat(" AND (%s)",
								whereClause));
	}

	protected Cursor openRawQueryCursor(String sql) {
		return openRawQueryCursor((SQLiteDatabase) null, sql);
	}

	/**
	 * A null db falls back to the readable database. The caller owns the returned cursor and must
	 * close it.
	 */
	protected Cursor openRawQueryCursor(SQLiteDatabase db, String sql) {
		if (db == null) {
			db = getReadableDatabase();
		}
		return db.rawQuery(sql, null);
	}

	protected Cursor openRawQueryCursor(int sqlResId) {
		return openRawQueryCursor((SQLiteDatabase) null, sqlResId);
	}

	protected Cursor openRawQueryCursor(SQLiteDatabase db, int sqlResId) {
		return openRawQueryCursor(db, getSQL(sqlResId));
	}

	public boolean checkRecordExist(String guid) {
		return checkRecordExist(null, mTableName, guid);
	}

	public boolean checkRecordExist(SQLiteDatabase db, String guid) {
		return checkRecordExist(db, mTableName, guid);
	}

	/**
	 * Returns false for an empty guid without querying. Only rows with isActive = 1 count, so a
	 * row that was soft-deleted reports false. The table name is formatted into the SQL, while the
	 * guid is bound as a parameter.
	 */
	public boolean checkRecordExist(SQLiteDatabase db, String tableName,
			String guid) {
		if (TextUtils.isEmpty(guid))
			return false;
		if (db == null)
			db = getReadableDatabase();
		Cursor cur = db.rawQuery(String.format(Locale.getDefault(),
				"SELECT 1 FROM %s WHERE guid = ? AND isActive = 1",
				tableName), new String[]{guid});
		boolean result = false;
		try {
			// moveToFirst is true exactly when the query returned at least one row.
			result = cur.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DbHelper.closeCursor(cur);
		}
		return result;
	}

	/**
	 * Builds "alias.col as prefixcol" entries joined by ", ". For example, alias c, prefix c_ and
	 * columns guid and name give "c.guid as c_guid, c.name as c_name". With no columns passed,
	 * every column of the table is taken from the db helper, and an empty alias falls back to the
	 * table name.
	 */
	protected String generateColumnList(String tableName, String tableAlias,
			String columnPrefix, String... columnList) {
		if (TextUtils.isEmpty(tableAlias)) {
			tableAlias = tableName;
		}

		if (columnList == null || columnList.length == 0) {
			columnList = getDbHelper().getTableColumnNamesArr(tableName);
		}

		String result = "";
		int len = columnList.length;
		for (int i = 0; i < len; i++) {
			String column = columnList[i];
			String col = String.format("%s.%s as %s%s", tableAlias, column,
					columnPrefix, column);

			result = String.format("%s%s%s", result,
					(TextUtils.isEmpty(result)) ? "" : ", ", col);
		}

		return result;
	}

	protected String replaceColumnList(String sql, String tableName,
			String tableAlias, String columnPrefix, String... columnList) {
		return replaceColumnListEx(sql, null, tableName, tableAlias,
				columnPrefix, columnList);
	}

	/**
	 * A null replaceMask is resolved in replaceSQLColumnList to the marker followed by the
	 * effective alias and ".*".
	 */
	protected String replaceColumnListEx(String sql, String replaceMask,
			String tableName, String tableAlias, String columnPrefix,
			String... columnList) {
		if (TextUtils.isEmpty(tableAlias)) {
			tableAlias = tableName;
		}

		return replaceSQLColumnList(sql, replaceMask, tableAlias, generateColumnList(tableName, tableAlias, columnPrefix,
				columnList));
	}

	protected String replaceSQLColumnList(String sql, String replaceMask,
			String tableAlias, String columnList) {
		if (TextUtils.isEmpty(replaceMask)) {
			replaceMask = String.format(Locale.getDefault(), "%s%s.*",
					REPLACE_STR_COLUMN_LIST, tableAlias);
		}
		return sql.replace(replaceMask, columnList);
	}

	/**
	 * Reads with moveToNext from the cursor's current position, so a freshly opened cursor yields
	 * every row. Any exception while mapping discards the partial list and returns null instead of
	 * an empty list. The cursor is closed in every case.
	 */
	protected ArrayList<T> getListFromCursor(Cursor rowCur,
			ObjectFromCursorEvent<T> objFromCursorEvent) {
		ArrayList<T> objectList = null;
		try {
			objectList = new ArrayList<T>();
			while (rowCur.moveToNext()) {
				T obj = objFromCursorEvent.objectFromCursor(rowCur);
				objectList.add(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
			objectList = null;
		} finally {
			DbHelper.closeCursor(rowCur);
		}
		return objectList;
	}

	protected void fillFromCursorCommonObject(NVCObjectBase target,
			Cursor objCur) throws ParseException {
		fillFromCursorCommonObject(target, objCur, "");
	}

	/**
	 * aliasPrefix is put in front of each column name, so rows selected with a generateColumnList
	 * prefix can be read back. The three date columns go through DbHelper.getDatetime, which is
	 * where ParseException is declared.
	 */
	protected void fillFromCursorCommonObject(NVCObjectBase target,
			Cursor objCur, String aliasPrefix) throws ParseException {
		if (!TextUtils.isEmpty(COLUMN_GUID)) {
			target.setGuid(DbHelper.getString(objCur, aliasPrefix
					+ COLUMN_GUID));
		}
		target.setCreatedByGuid(DbHelper.getString(objCur, aliasPrefix
				+ COLUMN_CREATEDBYGUID));
		target.setUpdatedByGuid(DbHelper.getString(objCur, aliasPrefix
				+ COLUMN_UPDATEDBYGUID));
		target.setCreatedAt(DbHelper.getDatetime(objCur, aliasPrefix
				+ COLUMN_CREATEDAT));
		target.setUpdatedAt(DbHelper.getDatetime(objCur, aliasPrefix
				+ COLUMN_UPDATEDAT));
		target.setSynchronizedAt(DbHelper.getDatetime(objCur, aliasPrefix
				+ COLUMN_SYNCHRONIZEDAT));
		target.setActive(DbHelper.getBoolean(objCur, aliasPrefix
				+ COLUMN_ISACTIVE));
		target.setTombstone(DbHelper.getBoolean(objCur, aliasPrefix
				+ COLUMN_ISTOMBSTONE));
		target.setLocalUpdate(DbHelper.getBoolean(objCur, aliasPrefix
				+ COLUMN_LOCALUPDATE));

		target.setId(DbHelper.getInt(objCur, aliasPrefix + COLUMN_ID));
		target.setEditUri(DbHelper.getString(objCur, aliasPrefix + COLUMN_EDITURI));
		target.setEntityType(DbHelper.getString(objCur, aliasPrefix + COLUMN_ENTITYTYPE));
	}

	/**
	 * Only an object that has never been synchronized (synchronizedAt null) qualifies for physical
	 * removal.
	 */
	public boolean canRemoveObjectFromDB(NVCObjectBase nvcObject) {
		return (nvcObject.getSynchronizedAt() == null);
	}

	public boolean objectExists(T obj) {
		return objectExists(null, obj);
	}

	/**
	 * Unlike checkRecordExist, this matches inactive rows too, and it opens the writable database
	 * when none is given.
	 */
	public boolean objectExists(SQLiteDatabase db, T obj) {
		if (db == null) {
			db = getWritableDatabase();
		}

		String sql = String.format("SELECT * FROM %s WHERE guid = ?",
				mTableName);
		Cursor objCur = null;
		boolean result = false;
		try {
			objCur = db.rawQuery(sql, new String[]{String.valueOf(obj.getGuid())});
			result = (objCur.getCount() > 0);
		} finally {
			DbHelper.closeCursor(objCur);
		}
		return result;
	}

	public long insertObject(T obj) {
		return insertObject(null, obj);
	}

	public long insertObject(SQLiteDatabase db, T obj) {
		if (db == null) {
			db = getWritableDatabase();
		}
		return insertSyncObject(db, obj);
	}

	public boolean updateObject(T obj) {
		return updateObject(null, obj);
	}

	public boolean updateObject(SQLiteDatabase db, T obj) {
		return updateObject(db, obj, true);
	}

	/**
	 * When needUpdateDates is true, the object itself is stamped with the current time, the
	 * current user and localUpdate before its values are built. The row is matched by guid, and
	 * the result is true when at least one row changed.
	 */
	public boolean updateObject(SQLiteDatabase db, T obj, boolean needUpdateDates) {
		if (db == null) {
			db = getWritableDatabase();
		}

		if(needUpdateDates) {
			obj.setUpdatedAt(new Date());
			obj.setUpdatedByGuid(getCurrentUserGuid());
			obj.setLocalUpdate(true);
		}

		ContentValues cv = getObjectContentValues(obj);
		String whereClause = String.format("%s = ?", COLUMN_GUID);

		int rows = db.update(mTableName, cv, whereClause, new String[]{String.valueOf(obj.getGuid())});
		return (rows > 0);
	}

    /**
     * whereClause is passed with no bound arguments, so any values must already be part of its
     * text.
     */
    public void updateSyncObjects(SQLiteDatabase db, ContentValues cv, String whereClause) {
        db.update(mTableName, cv, whereClause, null);
    }

	public boolean deleteObject(T obj) {
		return deleteObject(null, obj);
	}

	/**
	 * Objects that were never synchronized are deleted outright. Otherwise the object is set
	 * inactive and saved through updateObject, which also stamps it and sets localUpdate. Its
	 * isTombstone flag keeps its current value.
	 */
	public boolean deleteObject(SQLiteDatabase db, T obj) {
		if (db == null) {
			db = getWritableDatabase();
		}

		boolean result = false;

		if (canRemoveObjectFromDB(obj)) {
			result = deleteSyncObject(db, obj);
		} else {
			obj.setActive(false);
			obj.setUpdatedAt(new Date());
			obj.setUpdatedByGuid(getCurrentUserGuid());
			result = updateObject(db, obj);
		}
		return result;
	}

	/**
	 * Applies the same clause twice. First, rows with a null synchronizedAt are deleted. Then any
	 * rows still matching are marked inactive, tombstoned and locally updated by the current user.
	 * Returns true if either step touched a row.
	 */
	public boolean deleteObjects(SQLiteDatabase db, String whereClause) {
		if (db == null) {
			db = getWritableDatabase();
		}

		boolean result = false;
		String selectedObjectWhereClause = String.format("%s IS NULL AND (%s)",
				COLUMN_SYNCHRONIZEDAT, whereClause);
		result = (db.delete(mTableName, selectedObjectWhereClause, null) > 0)
				|| result;
		ContentValues cv = new ContentValues();
		putContentValue(cv, COLUMN_ISACTIVE, false);
		putContentValue(cv, COLUMN_ISTOMBSTONE, true);
		putContentValue(cv, COLUMN_UPDATEDBYGUID, getCurrentUserGuid());
		putContentValue(cv, COLUMN_UPDATEDAT,
				DateTimeHelper.parseDateTimeToString(new Date()));
		putContentValue(cv, COLUMN_LOCALUPDATE, true);

		result = (db.update(mTableName, cv, whereClause, null) > 0) || result;
		return result;
	}

	/**
	 * Stamps both creator and updater with the current user before building the values. It returns
	 * the row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public long insertSyncObject(SQLiteDatabase db, T obj) {
		obj.setCreatedByGuid(getCurrentUserGuid());
		obj.setUpdatedByGuid(obj.getCreatedByGuid());

		ContentValues cv = getObjectContentValues(obj);
		return db.insert(mTableName, null, cv);
	}

	/**
	 * Purges tombstoned rows that have no pending local update.
	 */
	public boolean deleteSyncObject(SQLiteDatabase db) {
		String whereClause = String.format(
				"%s = 1 AND %s = 0", COLUMN_ISTOMBSTONE,
				COLUMN_LOCALUPDATE);
		return (db.delete(mTableName, whereClause, null) > 0);
	}

	public boolean deleteSyncObject(SQLiteDatabase db, T obj) {
		String whereClause = String.format("%s = ?", COLUMN_GUID);
		return (db.delete(mTableName, whereClause, new String[]{String.valueOf(obj.getGuid())}) > 0);
	}

	/**
	 * Maps the row at the cursor's current position to one object. getListFromCursor calls it once
	 * per row.
	 */
	public interface ObjectFromCursorEvent<T> {
		T objectFromCursor(Cursor rowCursor);
	}

	public abstract ArrayList<T> getModifiedObjectList();

	/**
	 * Writes every shared metadata column, creating the ContentValues if cv is null. Dates are
	 * stored as strings through DateTimeHelper.
	 */
	protected ContentValues putContentValuesCommonFields(ContentValues cv,
			NVCObjectBase nvcObject) {
		if (cv == null)
			cv = new ContentValues();
		putContentValue(cv, COLUMN_GUID, nvcObject.getGuid());
		putContentValue(cv, COLUMN_CREATEDBYGUID,
				nvcObject.getCreatedByGuid());
		putContentValue(cv, COLUMN_UPDATEDBYGUID,
				nvcObject.getUpdatedByGuid());
		putContentValue(cv, COLUMN_CREATEDAT,
				DateTimeHelper.parseDateTimeToString(nvcObject.getCreatedAt()));
		putContentValue(cv, COLUMN_UPDATEDAT,
				DateTimeHelper.parseDateTimeToString(nvcObject.getUpdatedAt()));
		putContentValue(
				cv,
				COLUMN_SYNCHRONIZEDAT,
				DateTimeHelper.parseDateTimeToString(nvcObject
						.getSynchronizedAt()));
		putContentValue(cv, COLUMN_ISACTIVE,
				nvcObject.isActive());
		putContentValue(cv, COLUMN_ISTOMBSTONE,
				nvcObject.isTombstone());
		putContentValue(cv, COLUMN_LOCALUPDATE, nvcObject.isLocalUpdate());
		putContentValue(cv, COLUMN_ID, nvcObject.getId());
		putContentValue(cv, COLUMN_EDITURI, nvcObject.getEditUri());
		putContentValue(cv, COLUMN_ENTITYTYPE, nvcObject.getEntityType());
		return cv;
	}

	protected ContentValues putContentValuesForMarkAsDeleted(ContentValues cv) {
		return putContentValuesForMarkAsDeleted(cv, null, null);
	}

	/**
	 * An empty updatedByGuid falls back to the current user, and a null date falls back to now.
	 * Sets the same soft-delete flags that deleteObjects writes.
	 */
	protected ContentValues putContentValuesForMarkAsDeleted(ContentValues cv,
															 Date updateDate, String updatedByGuid) {
		if (cv == null) {
			cv = new ContentValues();
		}
		String guid = (TextUtils.isEmpty(updatedByGuid) ? getCurrentUserGuid()
				: updatedByGuid);
		Date date = (updateDate == null ? new Date() : updateDate);
		putContentValue(cv, COLUMN_UPDATEDBYGUID, guid);
		putContentValue(cv, COLUMN_UPDATEDAT,
				DateTimeHelper.parseDateTimeToString(date));
		putContentValue(cv, COLUMN_ISACTIVE, false);
		putContentValue(cv, COLUMN_ISTOMBSTONE, true);
		putContentValue(cv, COLUMN_LOCALUPDATE, true);
		return cv;
	}

	/**
	 * Same user and date fallbacks as the soft-delete variant, but it leaves isActive and
	 * isTombstone untouched.
	 */
	protected ContentValues appendUpdateValues(ContentValues cv,
			Date updateDate, String updatedByGuid) {
		if (cv == null) {
			cv = new ContentValues();
		}
		String guid = (TextUtils.isEmpty(updatedByGuid) ? getCurrentUserGuid()
				: updatedByGuid);
		Date date = (updateDate == null ? new Date() : updateDate);
		putContentValue(cv, COLUMN_UPDATEDBYGUID, guid);
		putContentValue(cv, COLUMN_UPDATEDAT,
				DateTimeHelper.parseDateTimeToString(date));
		putContentValue(cv, COLUMN_LOCALUPDATE, true);
		return cv;
	}

	/**
	 * A value whose column name is empty is skipped without error. The same holds for the other
	 * overloads.
	 */
	protected void putContentValue(ContentValues cv, String columnName,
			String value) {
		if (!TextUtils.isEmpty(columnName)) {
			cv.put(columnName, value);
		}
	}

	protected void putContentValue(ContentValues cv, String columnName,
			int value) {
		if (!TextUtils.isEmpty(columnName)) {
			cv.put(columnName, value);
		}
	}

	protected void putContentValue(ContentValues cv, String columnName,
			Boolean value) {
		if (!TextUtils.isEmpty(columnName)) {
			cv.put(columnName, value);
		}
	}

	/**
	 * null maps to 0, so a missing value and a real zero cannot be told apart afterwards.
	 */
	public double doubleFromBigDecimal(BigDecimal val) {
		if(val == null) return 0D;

		return val.doubleValue();
	}

	/**
	 * Both null and NaN map to null. BigDecimal.valueOf uses the double's shortest decimal string,
	 * so 0.1 gives 0.1 rather than its binary expansion.
	 */
	public BigDecimal bigDecimalFromDouble(Double val) {
		if(val == null || val.isNaN()) {
			return null;
		} else {
			return BigDecimal.valueOf(val);
		}
	}
}
