/*
 * Stores and reads notes in the NVCNotes table, turning each Note into a row through
 * getObjectContentValues and back through objectFromCursor, so the two must use the same column
 * names. Queries come from SQL string resources or from a where clause built here, and each reader
 * closes its cursor in a finally block. Writes match rows by guid. insertObject gives a note a
 * fresh guid when it has none, and insertOrUpdate chooses insert or update by checking whether
 * that guid already exists.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Note;

public class NotesDAO extends BaseDAO<Note> {

	private static final String TABLE_NAME = "NVCNotes";

	private static final String COMPANY_GUID = "companyGuid";
	public static final String CUSTOMER_GUID = "customerGuid";
	private static final String IS_SENT_NOTE_TO_PHARMACY = "isSentNoteToPharmacy";
	private static final String NOTE = "note";
	private static final String OWNER_GUID = "ownerGuid";
	private static final String POSITION_GUID = "positionGuid";
	private static final String READ_DATE_TIME = "readDateTime";
	private static final String REMINDER_DATE = "reminderDate";
	private static final String TYPE = "type";

	public NotesDAO() {
		super(TABLE_NAME);
	}

	@Override
	public ArrayList<Note> getModifiedObjectList() {
		// The query text comes from a string resource, so which rows count as modified is defined
		// there. Any exception while mapping makes the method return null instead of a partial
		// list, and no rows gives an empty list.
		Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_notes_modified_objects));
		ArrayList<Note> notes = new ArrayList<>();
		try {

			while (c.moveToNext()) {
				Note note = objectFromCursor(c);
				notes.add(note);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			notes = null;
		} finally {
			DbHelper.closeCursor(c);
		}
		return notes;
	}

	public int getCustomerNotesCount(String customerGuid) {
		// The count is read from the column named cnt of the first row, defaulting to 0. No row or
		// any exception also yields 0, so a 0 cannot tell an empty result from a failure.
		String sql = getSQL(R.string.sql_dao_notes_of_customer_counts, customerGuid);
		Cursor cursor = openRawQueryCursor(sql);
		try {
			if (!cursor.moveToFirst())
				return 0;
			else
				return DbHelper.getInt(cursor, "cnt", 0);
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	public ArrayList<Note> getNotesForEditByCustomerGuid(String customerGuid) {
		// For customer abc this builds NVCNotes.customerGuid = 'abc' AND NVCNotes.type = 1, with
		// the guid quoted and escaped by sqlEscapeString, so only type 1 notes come back. Returns
		// an empty list when none match and null on any exception.
		String whereQuery = String.format("%s.%s = %s AND %s.%s = %s",
				TABLE_NAME, CUSTOMER_GUID, DatabaseUtils.sqlEscapeString(customerGuid), TABLE_NAME, TYPE, 1);
		Cursor cursor = getNotesForEditCursor(whereQuery);
		try {
			ArrayList<Note> notes = new ArrayList<>();
			while (cursor.moveToNext()) {
				Note note = objectFromCursor(cursor);
				notes.add(note);
			}
			return notes;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			DbHelper.closeCursor(cursor);
		}
	}

	/**
	 * Pobiera kursor uwag z typem, zawężony dodatkowym warunkiem.
	 *
	 * @param whereQuery
	 * @return cursor
	 */
	private Cursor getNotesForEditCursor(String whereQuery) {
		// The clause is wrapped as " AND (clause)" so an OR inside it stays grouped and cannot
		// loosen the conditions of the resource query it is appended to.
		String query = TextHelper.notNullStringFormat(" AND (%s)", whereQuery);
		String sql = getSQL(R.string.sql_dao_notes_with_type, query);
		return openRawQueryCursor(sql);
	}

	@Override
	protected ContentValues getObjectContentValues(Note object) {
		ContentValues values = new ContentValues();
		// Shared columns come from the base class. The note keys below must match those read in
		// objectFromCursor, and dates are stored as strings made by DateTimeHelper.
		super.putContentValuesCommonFields(values, object);

		values.put(COMPANY_GUID, object.getCompanyGuid());
		values.put(CUSTOMER_GUID, object.getCustomerGuid());
		values.put(NOTE, object.getNote());
		values.put(OWNER_GUID, object.getOwnerGuid());
		values.put(POSITION_GUID, object.getPositionGuid());
		values.put(REMINDER_DATE, DateTimeHelper.parseDateTimeToString(object.getReminderDate()));
		values.put(READ_DATE_TIME, DateTimeHelper.parseDateTimeToString(object.getReadDateTime()));
		values.put(IS_SENT_NOTE_TO_PHARMACY, object.isSentNoteToPharmacy());
		values.put(TYPE, object.getType());

		return values;
	}

	protected Note objectFromCursor(Cursor cursor) throws ParseException {
		Note note = new Note();

		// A ParseException thrown here reaches the callers, whose catch blocks turn it into null
		// or 0.
		super.fillFromCursorCommonObject(note, cursor);

		note.setCompanyGuid(DbHelper.getString(cursor, COMPANY_GUID));
		note.setCustomerGuid(DbHelper.getString(cursor, CUSTOMER_GUID));
		note.setNote(DbHelper.getString(cursor, NOTE));
		note.setOwnerGuid(DbHelper.getString(cursor, OWNER_GUID));
		note.setPositionGuid(DbHelper.getString(cursor, POSITION_GUID));
		note.setReminderDate(DbHelper.getDatetime(cursor, REMINDER_DATE));
		note.setReadDateTime(DbHelper.getDatetime(cursor, READ_DATE_TIME));
		note.setSentNoteToPharmacy(DbHelper.getBoolean(cursor, IS_SENT_NOTE_TO_PHARMACY));
		note.setType(DbHelper.getInt(cursor, TYPE));

		return note;
	}

	public long updateSyncObject(SQLiteDatabase db, Note object) {
		// Returns the number of rows changed. The caller supplies the database so the write can
		// share its connection.
		String whereClause = "guid = ?";
		return db.update(TABLE_NAME, getObjectContentValues(object), whereClause, new String[]{object.getGuid()});
	}

	@Override
	public long insertObject(Note object) {
		// TextUtils.isEmpty treats null and "" alike, so both get a new guid. The passed note is
		// changed in place, and the result is the new row id or -1, as SQLiteDatabase.insert
		// returns.
		if (TextUtils.isEmpty(object.getGuid())) object.setGuid(Note.createNewGuid());
		return insertSyncObject(getWritableDatabase(), object);
	}

	/**
	 * Dokonuje wstawienia lub uaktualnienia bazodanowego rekordu zdefiniowanego przez
	 * <code>object</code>. Dokonuje samodzielnie detekcji czy rekord istnieje czy nie.
	 *
	 * @param object Model wiersza.
	 * @return Id wstawionego rekordu, 0 po uaktualnieniu rekordu lub -1 w przypadku błędu operacji.
	 */
	@SuppressWarnings("unused")
	public long insertOrUpdate(Note object) {
		long result = -1;
		if (!checkRecordExist(null, object.getGuid())) {
			result = insertObject(object);
		} else {
			// An update that matches no row leaves result at -1, so 0 means at least one row with
			// that guid was changed.
			if (updateObject(object)) result = 0;
		}
		return result;
	}

	@Override
	public long insertSyncObject(SQLiteDatabase db, Note object) {
		// Inserts the note as given, without assigning a guid; only insertObject fills in a
		// missing one.
		return db.insert(TABLE_NAME, null, getObjectContentValues(object));
	}

	@Override
	public boolean updateObject(Note object) {
		return updateSyncObject(getWritableDatabase(), object) > 0;
	}

	@Override
	public boolean deleteObject(Note object) {
		return deleteSyncObject(getWritableDatabase(), object);
	}
}
