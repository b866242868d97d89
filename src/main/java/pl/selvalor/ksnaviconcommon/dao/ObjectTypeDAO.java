/*
 * Reads and writes NVCObjectType rows, each naming an object type by a type string with a
 * description. Lookups by type string escape it and use the first active match;
 * getObjectTypeGuidByType returns only that row's guid, which insertProposalCategoryForCustomer
 * requests for "customer". Rows are mapped through objectFromCursor and getObjectContentValues,
 * except in getObjectTypeByType, which sets its fields itself. Writes match rows by guid.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.model.ObjectType;

public class ObjectTypeDAO extends BaseDAO<ObjectType> {

	private static final String tableName = "NVCObjectType";

	public ObjectTypeDAO() {
		super(tableName);
	}

	public Cursor getAllObjectTypesCursor() {
		// Only active rows are returned. The caller must close the cursor.
		String sql = String.format("SELECT * FROM %s WHERE isActive = 1", tableName);
		return openRawQueryCursor(sql);
	}

	public List<ObjectType> getAllObjectTypes() {
		// Returns null on any exception and an empty list when there are no rows. The cursor is
		// closed in finally.
		Cursor objectTypeCursor = getAllObjectTypesCursor();
		List<ObjectType> objectTypes;
		try {
			objectTypes = new ArrayList<>();
			while (objectTypeCursor.moveToNext()) {
				objectTypes.add(objectFromCursor(objectTypeCursor));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			objectTypes = null;
		} finally {
			DbHelper.closeCursor(objectTypeCursor);
		}

		return objectTypes;
	}

	/**
	 * Pobiera dane na temat typów obiektów zgodnych z podanymi zapytaniami.
	 *
	 * @param whereQuery
	 * @return Obiekt klasy <code>Cursor</code>.
	 */
	public Cursor getObjectTypesCursor(String whereQuery) {
		// whereQuery is appended after AND as raw SQL without parentheses. Callers must therefore
		// parenthesize OR conditions to keep the isActive filter, and must escape any values
		// themselves.
		String sql = String.format("SELECT * FROM %s WHERE isActive = 1 AND %s", tableName, whereQuery);
		return openRawQueryCursor(sql);
	}

	public List<ObjectType> getObjectTypes(String whereQuery) {
		Cursor objectTypeCursor = getObjectTypesCursor(whereQuery);
		List<ObjectType> objectTypes;
		try {
			objectTypes = new ArrayList<>();
			while (objectTypeCursor.moveToNext()) {
				objectTypes.add(objectFromCursor(objectTypeCursor));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			objectTypes = null;
		} finally {
			DbHelper.closeCursor(objectTypeCursor);
		}

		return objectTypes;
	}

	/**
	 * Pobiera dane na temat typu obiektu zgodnego z typem obiektu <code>type</code>.
	 *
	 * @param type
	 * @return Obiekt klasy <code>Cursor</code>.
	 */
	public Cursor getObjectTypeByTypeCursor(String type) {
		// sqlEscapeString quotes the type, so customer becomes 'customer' and any single quotes
		// inside it are doubled.
		String sql = String.format("SELECT * FROM %s WHERE isActive = 1 AND type = %s", tableName, DatabaseUtils.sqlEscapeString(type));
		return openRawQueryCursor(sql);
	}

	public ObjectType getObjectTypeByType(String type) {
		Cursor objectTypeCursor = getObjectTypeByTypeCursor(type);
		ObjectType objectType;
		try {
			// Only the first active row with this type is used, and null is returned when there is
			// none.
			if (!objectTypeCursor.moveToFirst()) return null;

			// Fields are set column by column instead of through objectFromCursor, so a new column
			// has to be added in both places.
			objectType = new ObjectType();
			objectType.setCreatedAt(DbHelper.getDatetime(objectTypeCursor, "createdAt"));
			objectType.setSynchronizedAt(DbHelper.getDatetime(objectTypeCursor, "synchronizedAt"));
			objectType.setUpdatedAt(DbHelper.getDatetime(objectTypeCursor, "updatedAt"));

			objectType.setCreatedByGuid(DbHelper.getString(objectTypeCursor, "createdByGuid"));
			objectType.setDescription(DbHelper.getString(objectTypeCursor, "description"));
			objectType.setGuid(DbHelper.getString(objectTypeCursor, "guid"));
			objectType.setType(DbHelper.getString(objectTypeCursor, "type"));
			objectType.setUpdatedByGuid(DbHelper.getString(objectTypeCursor, "updatedByGuid"));

			objectType.setActive(DbHelper.getBoolean(objectTypeCursor, "isActive"));
			objectType.setTombstone(DbHelper.getBoolean(objectTypeCursor, "isTombstone"));
			objectType.setLocalUpdate(DbHelper.getBoolean(objectTypeCursor, "localUpdate"));
		} catch (Exception ex) {
			ex.printStackTrace();
			objectType = null;
		} finally {
			DbHelper.closeCursor(objectTypeCursor);
		}
		return objectType;
	}

	/**
	 * @param type
	 * @return GUID typu obiektu
	 */
	public String getObjectTypeGuidByType(String type) {
		Cursor objectTypeCursor = getObjectTypeByTypeCursor(type);
		String objectTypeGuid;
		try {
			// Stays null when no row matches and is reset to null on any exception, so null covers
			// both cases.
			objectTypeGuid = null;
			if (objectTypeCursor.moveToFirst()) {
				objectTypeGuid = DbHelper.getString(objectTypeCursor, "guid");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			objectTypeGuid = null;
		} finally {
			DbHelper.closeCursor(objectTypeCursor);
		}
		return objectTypeGuid;
	}

	ObjectType objectFromCursor(Cursor cursor) throws ParseException {
		ObjectType ot = new ObjectType();

		// Common columns come from the base class. Only description and type belong to this table,
		// matching getObjectContentValues.
		super.fillFromCursorCommonObject(ot, cursor);


		ot.setDescription(DbHelper.getString(cursor, "description"));
		ot.setType(DbHelper.getString(cursor, "type"));

		return ot;
	}

	@Override
	public ArrayList<ObjectType> getModifiedObjectList() {
		// Always returns null, so this table supplies no modified-object list.
		return null;
	}

	@Override
	public long insertObject(ObjectType object) {
		return insertSyncObject(getWritableDatabase(), object);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db, ObjectType object) {
		return db.insert(tableName, null, getObjectContentValues(object));
	}

	@Override
	public boolean updateObject(ObjectType object) {
		return updateSyncObject(getWritableDatabase(), object);
	}

	public boolean updateSyncObject(SQLiteDatabase db, ObjectType object) {
		String whereClause = "guid = ?";
		// Matches by guid and returns true when at least one row changed.
		return db.update(tableName, getObjectContentValues(object), whereClause, new String[]{object.getGuid()}) > 0;
	}

	@Override
	public boolean deleteObject(ObjectType object) {
		return deleteSyncObject(getWritableDatabase(), object);
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, ObjectType object) {
		String whereClause = "guid = ?";
		// Deletes the rows with this guid outright and returns true when at least one was removed.
		return db.delete(tableName, whereClause, new String[]{object.getGuid()}) > 0;
	}

	@Override
	protected ContentValues getObjectContentValues(ObjectType object) {
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, object);
		values.put("description", object.getDescription());
		values.put("type", object.getType());
		return values;
	}
}
