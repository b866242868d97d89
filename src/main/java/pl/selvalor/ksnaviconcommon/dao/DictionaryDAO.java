/*
 * Reads and writes the rows of NVCDictionary. getDictionaryByGuid looks up one dictionary, and
 * getModifiedObjectList maps every row of its query. objectFromCursor and getObjectContentValues
 * convert between a row and a Dictionary, and the column description holds dictionaryDescription.
 * The sync methods insert, or update and delete by guid, on the database the caller passes.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Dictionary;

public class DictionaryDAO extends BaseDAO<Dictionary> {

	public DictionaryDAO() {
		super("NVCDictionary");
	}

	/**
	 * Gets dictionary by its guid.
	 *
	 * @param guid dictionary guid
	 * @return dictionary or null when not found
	 */
	public Dictionary getDictionaryByGuid(String guid) {
		Dictionary dictionary = null;
		// A null guid is bound as the text null, since String.valueOf(Object) is used.
		Cursor cursor = getReadableDatabase().rawQuery(
				getSQL(R.string.sql_dao_dictionary_by_guid), new String[] { String.valueOf(guid) });
		try {
			// Only the first row is read; any further row with the same guid is ignored.
			if (cursor.moveToFirst()) {
				dictionary = objectFromCursor(cursor);
			}
		} catch (Exception e) {
			// The exception is only printed, so null is returned both when nothing is found and
			// when mapping fails.
			e.printStackTrace();
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return dictionary;
	}

	protected Dictionary objectFromCursor(Cursor cursor) throws ParseException {
		Dictionary dictionary = new Dictionary();

		// This overload reads the columns without a prefix, so this mapper cannot read a
		// dictionary from prefixed join columns.
		super.fillFromCursorCommonObject(dictionary, cursor);

		dictionary.setShortcut(DbHelper.getString(cursor, "shortcut"));
		dictionary.setDictionaryDescription(DbHelper.getString(cursor, "description"));
		dictionary.setDictionaryTypeGuid(DbHelper.getString(cursor, "dictionaryTypeGuid"));
		dictionary.setSystemDictionary(DbHelper.getBoolean(cursor, "isSystemDictionary"));
		dictionary.setUserVisible(DbHelper.getBoolean(cursor, "isUserVisible"));
		dictionary.setBuGuid(DbHelper.getString(cursor, "buGuid"));

		return dictionary;
	}

	@Override
	public ArrayList<Dictionary> getModifiedObjectList() {
		Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_dao_dictionary_modified_objects));
		ArrayList<Dictionary> list = new ArrayList<Dictionary>();

		try {
			while (cursor.moveToNext()) {
				list.add(objectFromCursor(cursor));
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return list;
	}

	@Override
	protected ContentValues getObjectContentValues(Dictionary dictionary) {
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, dictionary);

		values.put("shortcut", dictionary.getShortcut());
		values.put("description", dictionary.getDictionaryDescription());
		values.put("dictionaryTypeGuid", dictionary.getDictionaryTypeGuid());
		values.put("isSystemDictionary", dictionary.isSystemDictionary());
		values.put("isUserVisible", dictionary.isUserVisible());
		values.put("buGuid", dictionary.getBuGuid());

		return values;
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db, Dictionary dictionary) {
		return db.insert(mTableName, null, getObjectContentValues(dictionary));
	}

	/**
	 * Returns true when at least one row with this guid was updated.
	 */
	public boolean updateSyncObject(SQLiteDatabase db, Dictionary dictionary) {
		return db.update(mTableName, getObjectContentValues(dictionary),
				"guid = ?", new String[] { String.valueOf(dictionary.getGuid()) }) > 0;
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, Dictionary dictionary) {
		// True only if a row with this guid was deleted.
		return db.delete(mTableName,
				"guid = ?", new String[] { String.valueOf(dictionary.getGuid()) }) > 0;
	}
}
