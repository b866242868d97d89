/*
 * Maps rows of the NVCDictionaryData table to DictionaryData objects and back. Lookups (all
 * entries, entries of one dictionary picked by its shortcut, or a single entry picked by entry
 * code, guid or translation source code) build SQL text, open a cursor, and convert each row
 * through objectFromCursor. Each caller-supplied value that goes into SQL text is first passed
 * through escapeLiteral. Writes go through getObjectContentValues, which uses the same column
 * constants that objectFromCursor reads. Each write has a plain form that opens a writable
 * database and a Sync form that takes a database handle from the caller.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Region;

/**
 * Reads and writes NVCDictionaryData rows. getSqlFreezeCategories builds its query on each call
 * from the user id current at that moment.
 */
public class DictionaryDataDAO extends BaseDAO<DictionaryData> {

	//region SQL queries
	public static String getSqlFreezeCategories() {
		// Selects the entries of the one dictionary whose guid is stored as dictionaryCategoryGuid
		// in the current user's NVCUserInformation row, returning them as name/value pairs. The
		// user id is escaped because it is pasted inside quotes.
		return String.format(
			"SELECT dictionaryEntry AS name, guid AS value FROM NVCDictionaryData WHERE NVCDictionaryData.dictionaryGuid = " +
					"(SELECT dictionaryCategoryGuid FROM NVCUserInformation WHERE userGuid = '%s')", escapeLiteral(NaviconApplication.getInstance().getCurrentUserId())
		);
	}

	/**
	 * Returns active entries of the dictionary whose shortcut is 'teritdivim', as name/value pairs
	 * sorted by abbreviation.
	 */
	public static final String SQL_REGION =
			"SELECT NVCDictionaryData.dictionaryEntry AS name, NVCDictionaryData.guid AS value " +
					"FROM NVCDictionaryData WHERE NVCDictionaryData.isActive = 1 AND EXISTS (SELECT 1 FROM NVCDictionary WHERE NVCDictionary.guid = NVCDictionaryData.dictionaryGuid AND NVCDictionary.shortcut = 'teritdivim') ORDER BY NVCDictionaryData.dictionaryEntryAbbreviation";
	//endregion

	public DictionaryDataDAO() {
		super("NVCDictionaryData");
	}

	/**
	 * Pobieranie listy wszystkich danych słownikowych
	 *
	 * @return lista wszystkich danych słownikowych
	 */
	public ArrayList<DictionaryData> getAllDictionaryData() {
		return getDictionaryData(null);
	}

	/**
	 * Pobieranie listy danych słownikowych
	 *
	 * @param where Klauzula where zapytania
	 * @return Lista danych słowniowych
	 */
	public ArrayList<DictionaryData> getDictionaryData(String where) {
		// getListFromCursor closes the cursor opened here and returns null, not an empty list, if
		// reading fails.
		return getListFromCursor(getDictionaryDataCursor(where));
	}

	/**
	 * Pobieranie danych słownikowych dla podanego słownika
	 *
	 * @param dictShortcut Skrócona nazwa (kategoria) słownika
	 * @return Lista danych dla podanego słownika
	 */
	public ArrayList<DictionaryData> getDictionaryDataByDictShortcut(String dictShortcut) {
		// The cast selects the String-where overload; a bare null would match both the String and
		// String[] overloads and fail to compile.
		return getDictionaryDataByDictShortcut(dictShortcut, (String) null);
	}

	public DictionaryData getDictionaryDataByEntryCode(String dictShortcut, String entryCode) {
		// The single code is wrapped in an array so the IN-clause overload can be reused. Only the
		// first match is returned, and null is returned both when nothing matches and when the
		// list read failed.
		ArrayList<DictionaryData> dictionaryData = getDictionaryDataByDictShortcut(dictShortcut, new String[]{entryCode});
		if (dictionaryData != null && dictionaryData.size() > 0)
			return dictionaryData.get(0);
		else
			return null;
	}

	public String getDictionaryDataGuidByEntryCode(String dictShortcut, String entryCode) {

		String result = null;
		// Only the guid column of the first matching row is read, so no DictionaryData object is
		// built.
		Cursor cursor = getDictionaryDataCursorByDictShortcut(dictShortcut, String.format("NVCDictionaryData.dictionaryEntryCode = '%s'", escapeLiteral(entryCode)));
		try {
			if (cursor.moveToFirst())
				result = DbHelper.getString(cursor, DictionaryDataDAO.FIELD_PRIMARYKEY);

		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller sees null exactly as for a missing
			// code.
			e.printStackTrace();
		} finally {
			DbHelper.closeCursor(cursor);
		}

		return result;
	}

	/**
	 * Each code is escaped, and the format arguments quote each one and separate them with commas,
	 * so {"A", "B'C"} is expected to give dictionaryEntryCode in ('A', 'B''C').
	 */
	public ArrayList<DictionaryData> getDictionaryDataByDictShortcut(String dictShortcut, String[] entryCodes) {
		return getDictionaryDataByDictShortcut(dictShortcut,
				String.format("NVCDictionaryData.dictionaryEntryCode in (%s)", TextHelper.concatFormattedStrings(", ", "'%s'", false, escapeLiterals(entryCodes)))
		);
	}


	/**
	 * Same IN-clause construction as the entry-code variant, but matched against the guid column.
	 */
	public ArrayList<DictionaryData> getDictionaryDataByDictShortcutAndGuids(String dictShortcut, String[] guidList) {
		return getDictionaryDataByDictShortcut(
				dictShortcut,
				String.format("NVCDictionaryData.guid in (%s)", TextHelper.concatFormattedStrings(", ", "'%s'", false, escapeLiterals(guidList)))
		);
	}


	/**
	 * Pobieranie danych słownikowych dla podanego słownika
	 *
	 * @param dictShortcut Skrócona nazwa (kategoria) słownika
	 * @param where        Klauzula where zapytania
	 * @return Lista danych dla podanego słownika
	 */
	public ArrayList<DictionaryData> getDictionaryDataByDictShortcut(String dictShortcut, String where) {
		return getListFromCursor(getDictionaryDataCursorByDictShortcut(dictShortcut, where));
	}


	public DictionaryData getDictionaryDataByGuid(String guid) {
		// The guid is escaped before being quoted into the query. Only the first row is converted,
		// and null is returned for no row or any read error.
		Cursor cursor = openRawQueryCursor(String.format("SELECT * FROM NVCDictionaryData WHERE guid = '%s'", escapeLiteral(guid)));
		try {
			if (cursor.moveToFirst())
				return objectFromCursor(cursor);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return null;
	}

	/**
	 * Listuj obiektów na podstawie kursora
	 *
	 * @param cursor Kursor
	 * @return Lista obiektów
	 */
	private ArrayList<DictionaryData> getListFromCursor(Cursor cursor) {
		// The loop starts from the cursor's initial position before the first row, so moveToNext
		// visits every row. On an exception the partial list is dropped and null is returned; the
		// finally block closes the cursor in both cases.
		try {
			ArrayList<DictionaryData> dictionaryDataList = new ArrayList<DictionaryData>();
			while (cursor.moveToNext()) {
				dictionaryDataList.add(objectFromCursor(cursor));
			}
			return dictionaryDataList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	/**
	 * Cursor z wszystkimi danymi słownikowymi
	 *
	 * @return Kursor
	 */
	public Cursor getAllDictionaryDataCursor() {
		return getDictionaryDataCursor(null);
	}

	/**
	 * Pobieranie kursora z danymi słownikowymi
	 *
	 * @param where Klauzula where zapytania
	 * @return Kursor
	 */
	public Cursor getDictionaryDataCursor(String where) {
		// The query text comes from a string resource and is combined with the where clause by
		// getSQLWhere. The caller owns the returned cursor and must close it.
		return openRawQueryCursor(getSQLWhere(R.string.sql_dao_dictionary_data, where));
	}

	/**
	 * Pobieranie kursora z danymi słownikowymi dla podanego słownika
	 *
	 * @param dictShortcut Skrócona nazwa (kategoria) słownika
	 * @param where        Klauzula where zapytania
	 * @return Kursor
	 */
	public Cursor getDictionaryDataCursorByDictShortcut(String dictShortcut, String where) {
		// Only dictShortcut is escaped here. The where text is used as given, which is why callers
		// escape any values they embed in it.
		return openRawQueryCursor(
				getSQLWhere(R.string.sql_dao_dictionary_data_dict_shorcut, where, escapeLiteral(dictShortcut))
		);
	}

	/**
	 * Pobieranie DictionaryData na podstawie kodu z NVCDictionaryTranslation
	 *
	 * @param translationSourceCode kod z NVCDictionaryTranslation
	 * @return Region z danymi słownikowymi
	 */
	public Region getDictionaryDataByTranslationSourceCode(String translationSourceCode) {
		// The lookup uses an empty where clause and passes the escaped source code as the query
		// argument.
		Region zone = null;
		Cursor cursor = openRawQueryCursor(
				getSQLWhere(
						R.string.sql_dao_dictionary_data_with_dictionary_translation, "", escapeLiteral(translationSourceCode))
		);
		try {
			if (cursor.moveToFirst()) {
				DictionaryData dictionaryData = objectFromCursor(cursor);
				// The isMine flag comes from a column of this joined query, not from
				// NVCDictionaryData, so it is read separately and wrapped together with the entry
				// in a Region.
				boolean isMine = DbHelper.getBoolean(cursor, "isMine");
				return new Region(dictionaryData, isMine);
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
		return zone;
	}

	//region Obsługa SQLite - zapis i odczyt
	/**
	 * Tworzy obiekt na podstawie bieżącej pozycji kursora.
	 *
	 * @param cursor Kursor przechowujący wynik zapytania z bazy SQLite.
	 * @return Obiekt
	 */
	DictionaryData objectFromCursor(Cursor cursor) throws ParseException {
		// An empty alias reads the bare column names.
		return objectFromCursor(cursor, "");
	}

	/**
	 * ALIAS is prefixed to every column name, so an alias of "dd_" reads "dd_dictionaryEntry" and
	 * so on. This lets rows from joined queries with prefixed columns be converted. The common
	 * fields are read with the same alias.
	 */
	DictionaryData objectFromCursor(Cursor cursor, String ALIAS) throws ParseException {
		DictionaryData data = new DictionaryData();
		super.fillFromCursorCommonObject(data, cursor, ALIAS);

		data.setDictionaryEntry(DbHelper.getString(cursor, ALIAS + DBFIELD_DICTIONARYENTRY));
		data.setDictionaryEntryAbbreviation(DbHelper.getString(cursor, ALIAS + DictionaryDataDAO.DBFIELD_DICTIONARYENTRYABBREVIATION));
		data.setDictionaryEntryCode(DbHelper.getString(cursor, ALIAS + DictionaryDataDAO.DBFIELD_DICTIONARYENTRYCODE));
		data.setDictionaryGuid(DbHelper.getString(cursor, ALIAS + DictionaryDataDAO.DBFIELD_DICTIONARYGUID));

		data.setDefault(DbHelper.getBoolean(cursor, ALIAS + DictionaryDataDAO.DBFIELD_ISDEFAULT));
		data.setPosition(DbHelper.getInt(cursor, ALIAS + DictionaryDataDAO.DBFIELD_POSITION));

		return data;
	}


	/**
	 * Zapisuje obiekt do bazy SQLite.
	 *
	 * @param object Obiekt.
	 * @return Identyfikator wstawionego wiersza lub -1 w przypadku błędu.
	 * @see SQLiteDatabase#insert(String, String, ContentValues)
	 */
	@Override
	public long insertObject(DictionaryData object) {
		SQLiteDatabase db = getWritableDatabase();
		// The Sync variants take the database from the caller, so several writes can share one
		// handle, for example within one transaction.
		return insertSyncObject(db, object);
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db, DictionaryData object) {
		// Returns the new row id, or -1 on failure, as SQLiteDatabase.insert does.
		return db.insert(
				DictionaryDataDAO.TABLENAME,
				null,
				getObjectContentValues(object));
	}

	@Override
	public boolean updateObject(DictionaryData object) {
		SQLiteDatabase db = getWritableDatabase();
		return updateSyncObject(db, object);
	}

	/**
	 * Rows are matched by guid through a bound parameter. The method returns true only if at least
	 * one row changed.
	 */
	public boolean updateSyncObject(SQLiteDatabase db, DictionaryData object) {
		return db.update(
				DictionaryDataDAO.TABLENAME,
				getObjectContentValues(object),
				String.format("%s = ?", DictionaryDataDAO.FIELD_PRIMARYKEY),
				new String[]{String.valueOf(object.getGuid())}
		) > 0;
	}

	@Override
	public boolean deleteObject(DictionaryData object) {
		SQLiteDatabase db = getWritableDatabase();
		return deleteSyncObject(db, object);
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, DictionaryData object) {
		// Deletes by guid with a bound parameter and returns true when at least one row was
		// removed.
		return db.delete(
				DictionaryDataDAO.TABLENAME,
				String.format("%s = ?", DictionaryDataDAO.FIELD_PRIMARYKEY),
				new String[]{String.valueOf(object.getGuid())}
		) > 0;
	}

	@Override
	protected ContentValues getObjectContentValues(DictionaryData object) {
		// Keys match the columns read in objectFromCursor, so a stored object reads back with the
		// same values. ContentValues stores the boolean isDefault as 1 or 0 in SQLite.
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, object);

		values.put(DictionaryDataDAO.DBFIELD_DICTIONARYENTRY, object.getDictionaryEntry());
		values.put(DictionaryDataDAO.DBFIELD_DICTIONARYENTRYABBREVIATION, object.getDictionaryEntryAbbreviation());
		values.put(DictionaryDataDAO.DBFIELD_DICTIONARYENTRYCODE, object.getDictionaryEntryCode());
		values.put(DictionaryDataDAO.DBFIELD_DICTIONARYGUID, object.getDictionaryGuid());

		values.put(DictionaryDataDAO.DBFIELD_ISDEFAULT, object.isDefault());
		values.put(DictionaryDataDAO.DBFIELD_POSITION, object.getPosition());

		return values;
	}

	/**
	 * Column list for projections. It includes the isActive column but not position.
	 */
	public static String[] getDictionaryDataBaseColumns() {
		return new String[]{
				DictionaryDataDAO.FIELD_PRIMARYKEY,
				DictionaryDataDAO.DBFIELD_DICTIONARYENTRYCODE,
				DictionaryDataDAO.DBFIELD_DICTIONARYENTRY,
				DictionaryDataDAO.DBFIELD_DICTIONARYENTRYABBREVIATION,
				DictionaryDataDAO.DBFIELD_DICTIONARYGUID,
				DictionaryDataDAO.DBFIELD_ISDEFAULT,
				"isActive",
		};
	}

	@Override
	public ArrayList<DictionaryData> getModifiedObjectList() {
		return null;
	}

	/**
	 * Doubles each single quote so the value stays inside one SQL string literal, e.g. O'Neil
	 * becomes O''Neil. Null passes through as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds a new array and escapes each element; a null array gives null, and null elements stay
	 * null.
	 */
	private static String[] escapeLiterals(String[] values) {
		if (values == null)
			return null;
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = escapeLiteral(values[i]);
		return result;
	}

	//endregion

	//region Zmienne
	public static final String TABLENAME = "NVCDictionaryData";

	/**
	 * Column that the update, delete and guid lookups match on.
	 */
	public static final String FIELD_PRIMARYKEY = "guid";

	public static final String DBFIELD_DICTIONARYENTRYCODE = "dictionaryEntryCode";

	public static final String DBFIELD_DICTIONARYENTRY = "dictionaryEntry";
	public static final String DBFIELD_DICTIONARYENTRYABBREVIATION = "dictionaryEntryAbbreviation";
	public static final String DBFIELD_DICTIONARYGUID = "dictionaryGuid";
	public static final String DBFIELD_ISDEFAULT = "isDefault";
	public static final String DBFIELD_POSITION = "position";
	//endregion

}
