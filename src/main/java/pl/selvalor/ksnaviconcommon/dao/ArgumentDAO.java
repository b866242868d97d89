package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Argument;

/**
 * This DAO works on the NVCArgument table. The name given to the base class is repeated as a
 * literal in insert, update and delete, so they must stay in step.
 */
public class ArgumentDAO extends BaseDAO<Argument> {

	public ArgumentDAO() {
		super("NVCArgument");
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getAllArgumentsCursor() {
		return getArgumentsCursor(null);
	}

	public List<Argument> getAllArguments() {
		return getArguments(null);
	}

	public Cursor getArgumentsCursor(String sqlXmlWhere) {
		String xmlSql = getSQL(R.string.sql_dao_argument);
		// A null or empty condition leaves the base query unchanged. Otherwise the condition is
		// added as " AND (condition)".
		if (!TextUtils.isEmpty(sqlXmlWhere))
			xmlSql = String.format("%s AND (%s)", xmlSql, sqlXmlWhere);
		return openRawQueryCursor(xmlSql);
	}

	public List<Argument> getArguments(String sqlXmlWhere) {
		Cursor cursor = getArgumentsCursor(sqlXmlWhere);
		try {
			List<Argument> list = new ArrayList<Argument>();
			while (cursor.moveToNext()) {
				list.add(objectFromCursor(cursor));
			}
			return list;

		} catch (Exception e) {
			e.printStackTrace();
			// Returns null rather than an empty list when reading fails. The cursor is still
			// closed in finally.
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	protected Argument objectFromCursor(Cursor cursor) throws ParseException {
		Argument argument = new Argument();
		super.fillFromCursorCommonObject(argument, cursor);

		argument.setName(DbHelper.getString(cursor, "name"));
		return argument;
	}

	/**
	 * Wstawia do bazy danych obiekt modelu
	 * 
	 * @param object
	 *            obiekt który należy wstawić do bazy
	 * @return id obiektu w bazie
	 */
	@Override
	public long insertObject(Argument object) {
		return insertSyncObject(getWritableDatabase(), object);
	}

	/**
	 * Wstawia do bazy danych obiekt. Używane podczas
	 * synchronizacji.
	 * 
	 * @param db
	 *            instancja bazy danych
	 * @param object
	 *            obiekt który należy wstawić do bazy
	 * @return id obiektu w bazie
	 */
	@Override
	public long insertSyncObject(SQLiteDatabase db, Argument object) {
		ContentValues values = getObjectContentValues(object);
		return db.insert("NVCArgument", null, values);

	}

	/**
	 * Zmienia dane obiektu w bazie
	 * 
	 * @param object
	 *            obiekt który należy zaktualizować
	 * @return true jeżeli dane zostały zmienione
	 */
	@Override
	public boolean updateObject(Argument object) {
		return updateSyncObject(getWritableDatabase(), object);
	}

	public boolean updateSyncObject(SQLiteDatabase db, Argument object) {
		ContentValues values = getObjectContentValues(object);
		// Rows are matched by guid. False means no row with that guid was found.
		int rowsAffected = db.update("NVCArgument", values, "guid = ?", new String[]{String.valueOf(object.getGuid())});
		return rowsAffected > 0;
	}

	/**
	 * Kasuje z bazy danych obiekt
	 * 
	 * @param object
	 *            obiekt który należy usunąć z bazy
	 * @return True gdy obiekt został usunięty
	 */
	@Override
	public boolean deleteObject(Argument object) {
		return deleteSyncObject(getWritableDatabase(), object);
	}

	@Override
	public boolean deleteSyncObject(SQLiteDatabase db, Argument object) {
		// Deletion is by guid as well. False means nothing matched.
		int rowsDeleted = db.delete("NVCArgument", "guid = ?", new String[]{String.valueOf(object.getGuid())});
		return rowsDeleted > 0;
	}

	/**
	 * Pobiera wszystkie dane z obiektu i ich wartości
	 * 
	 * @param object
	 *            obiekt Argument
	 * @return wszystkie wartości obiektu
	 */
	@Override
	protected ContentValues getObjectContentValues(Argument object) {
		ContentValues values = new ContentValues();
		super.putContentValuesCommonFields(values, object);
		values.put("name", object.getName());
		return values;
	}

	@Override
	public ArrayList<Argument> getModifiedObjectList() {
		return null;
	}
}
