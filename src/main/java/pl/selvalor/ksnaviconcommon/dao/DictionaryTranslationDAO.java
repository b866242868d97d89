/*
 * Reads and updates rows of NVCDictionaryTranslation, which link a source code to a dictionary
 * data guid and a dictionary guid and carry an isMine flag. The read query comes from a string
 * resource, and an optional where clause can be appended to it. Each row is converted by
 * objectFromCursor, which fills the common fields first. Updates match rows by guid and write the
 * same columns that are read.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.DictionaryTranslation;

public class DictionaryTranslationDAO extends BaseDAO<DictionaryTranslation> {
	private static final String TABLE_NAME = "NVCDictionaryTranslation";

	public DictionaryTranslationDAO() {
		super(TABLE_NAME);
	}

	public ArrayList<DictionaryTranslation> getAllDictionaryTranslation() {
		// Returns every row, or null if reading fails. The finally block closes the cursor either
		// way.
		Cursor cursor = getDictionaryTranslationCursor(null);
		try {
			ArrayList<DictionaryTranslation> dictionaryTranslations = new ArrayList<>();
			while (cursor.moveToNext()) {
				dictionaryTranslations.add(objectFromCursor(cursor));
			}

			return dictionaryTranslations;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	private Cursor getDictionaryTranslationCursor(String where) {
		// The where text is appended as AND (...), so the resource query must already end inside a
		// WHERE clause. For example, "isMine = 1" gives "<query> AND (isMine = 1)". A null or
		// empty where leaves the query unchanged.
		String sql = getSQL(R.string.sql_dao_dictionary_translation);
		if (!TextUtils.isEmpty(where))
			sql = String.format("%s AND (%s)", sql, where);
		return openRawQueryCursor(sql);
	}

	private DictionaryTranslation objectFromCursor(Cursor cursor) throws ParseException {
		DictionaryTranslation dictionaryTranslation = new DictionaryTranslation();
		super.fillFromCursorCommonObject(dictionaryTranslation, cursor);

		dictionaryTranslation.setSourceCode(DbHelper.getString(cursor, "sourceCode"));
		dictionaryTranslation.setDictionaryDataGuid(DbHelper.getString(cursor, "dictionaryDataGuid"));
		dictionaryTranslation.setDictionaryGuid(DbHelper.getString(cursor, "dictionaryGuid"));
		dictionaryTranslation.setMine(DbHelper.getBoolean(cursor, "isMine"));

		return dictionaryTranslation;
	}

	@Override
	public ArrayList<DictionaryTranslation> getModifiedObjectList() {
		// Returns an empty list, so no translation rows are reported as modified.
		return new ArrayList<>();
	}

	public boolean updateSyncObject(SQLiteDatabase db, DictionaryTranslation object) {
		// Matches by guid through a bound parameter and returns true when at least one row
		// changed.
		return db.update(
				DictionaryTranslationDAO.TABLE_NAME,
				getObjectContentValues(object),
				"guid = ?",
				new String[]{String.valueOf(object.getGuid())}
		) > 0;
	}

	@Override
	protected ContentValues getObjectContentValues(DictionaryTranslation object) {
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, object);

		values.put("dictionaryDataGuid", object.getDictionaryDataGuid());
		values.put("dictionaryGuid", object.getDictionaryGuid());
		values.put("sourceCode", object.getSourceCode());
		values.put("isMine", object.isMine());

		return values;
	}

}
