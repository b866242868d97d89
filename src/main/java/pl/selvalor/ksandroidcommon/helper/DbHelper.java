/*
 * Reads typed values from an Android Cursor by column name and wraps SQLiteDatabase transaction
 * calls. Every getter finds its column through getColumnIndex, which falls back to lower-case and
 * then upper-case spellings. When the column is missing, the one-argument getters return a fixed
 * value: 0, empty string, false or the current time. The overloads that take a default also return
 * that default for an empty cursor or an SQL NULL. Getters read whatever row the cursor is on, so
 * callers position it first, for example with getFirstRecord.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class DbHelper {
	public static Cursor getFirstRecord(Cursor cursor) {
		// Returns the same cursor moved to its first row, or null when the cursor is null or has
		// no rows.
		if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
			return cursor;
		}
		else {
			return null;
		}
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	public static boolean cursorIsEmpty(Cursor cursor) {
		// For a cursor with no rows both checks hold at once; a non-empty cursor not yet moved is
		// only before-first, so it counts as non-empty.
		if (cursor == null || (cursor.isBeforeFirst() && cursor.isAfterLast())) {
			return true;
		}
		
		return false;
	}

	public static boolean isNull(Cursor cursor, String columnName) {
		// A missing column or an empty cursor is reported as null by default.
		return isNull(cursor, columnName, true);
	}

	public static boolean isNull(Cursor cursor, String columnName, boolean defaultValue) {
		if (cursorIsEmpty(cursor)) return defaultValue;

		int index = getColumnIndex(cursor, columnName);
		if (index >= 0) {
			return cursor.isNull(index);
		}
		else {
			return defaultValue;
		}
	}

	public static int getColumnIndex(Cursor cursor, String columnName) {
		// Jeżeli przekazana nazwa kolumny nie zostanie znaleziona, sprawdza jej wariant z małymi,
		// a następnie z wielkimi literami. Zwraca -1, gdy żaden wariant nie istnieje.
		int index = cursor.getColumnIndex(columnName);
		if (index < 0) {
			index = cursor.getColumnIndex(columnName.toLowerCase(Locale.getDefault()));
			if (index < 0) {
				index = cursor.getColumnIndex(columnName.toUpperCase(Locale.getDefault()));
			}
		}

		return index;
	}

	public static int getInt(Cursor cursor, String columnName) {
		// This overload has no empty-cursor check: a null cursor fails inside getColumnIndex, and
		// a missing column leaves 0.
		int i = 0;
		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			i = cursor.getInt(index);
		}
		return i;
	}

	public static int getInt(Cursor cursor, String columnName, int intWhenNull) {
		if (cursorIsEmpty(cursor)) return intWhenNull;

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			if (cursor.isNull(index)) {
				return intWhenNull;
			}
			else {
				return cursor.getInt(index);
			}
		}
		else {
			return intWhenNull;
		}
	}

	public static long getLong(Cursor cursor, String columnName) {
		long i = 0;

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			i = cursor.getLong(index);
		}
		return i;
	}

	public static long getLong(Cursor cursor, String columnName, long longWhenNull) {
		if (cursorIsEmpty(cursor)) return longWhenNull;

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			if (cursor.isNull(index)) {
				return longWhenNull;
			}
			else {
				return cursor.getLong(index);
			}
		}
		else {
			return longWhenNull;
		}
	}

	public static String getString(Cursor cursor, String columnName) {
		String s = "";

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			s = cursor.getString(index);
		}
		return s;
	}

	public static String getString(Cursor cursor, String columnName, String stringWhenNull) {
		if (cursorIsEmpty(cursor)) return stringWhenNull;

		// Starting from the default covers the missing-column case, which falls through to the
		// final return.
		String s = stringWhenNull;

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			if (cursor.isNull(index)) {
				return stringWhenNull;
			}
			else {
				s = cursor.getString(index);
			}
		}
		return s;
	}

	public static double getDouble(Cursor cursor, String columnName) {
		double d = 0.0;

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			d = cursor.getDouble(index);
		}
		return d;
	}

	public static double getDouble(Cursor cursor, String columnName, double doubleWhenNull) {
		if (cursorIsEmpty(cursor)) return doubleWhenNull;

		double d = doubleWhenNull;

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			if (cursor.isNull(index)) {
				return doubleWhenNull;
			}
			else {
				d = cursor.getDouble(index);
			}
		}
		return d;
	}

	public static boolean getBoolean(Cursor cursor, String columnName) {
		boolean b = false;

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			// Any stored value above zero reads as true; 0 and negative values read as false.
			b = cursor.getInt(index) > 0;
		}
		return b;
	}

	public static boolean getBoolean(Cursor cursor, String columnName, boolean booleanWhenNull) {
		boolean b = booleanWhenNull;

		if (cursorIsEmpty(cursor)) return booleanWhenNull;

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			if (cursor.isNull(index)) {
				return booleanWhenNull;
			}
			else {
				b = cursor.getInt(index) > 0;
			}
		}
		return b;
	}

	public static Date getDate(Cursor cursor, String columnName) throws ParseException {
		// A missing column yields the current time, while a null or empty stored string yields
		// null through parseDate. Other text must match yyyy-MM-dd or a ParseException is thrown.
		Date date = new Date();

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			date = DateTimeHelper.parseDate(cursor.getString(index));
		}

		return date;
	}

	public static Date getDatetime(Cursor cursor, String columnName) throws ParseException {
		Date datetime = new Date();

		int index = DbHelper.getColumnIndex(cursor, columnName);
		if (index >= 0) {
			// Uses DateTimeHelper's datetime pattern with the six-digit fraction instead of the
			// date-only one.
			datetime = DateTimeHelper.parseDateTime(cursor.getString(index));
		}

		return datetime;
	}

	/**
	 * <b>Synchronizowane</b> sprawdzenie stanu bazy, czy jest otwarta transakcja
	 */
	public static synchronized boolean inTransaction(SQLiteDatabase db) {
		// Being synchronized static methods, these four helpers lock the DbHelper class, so they
		// exclude each other across threads but not other code touching the same database.
		if (db != null) {
			return db.inTransaction();
		}
		else {
			return false;
		}
	}

	/**
	 * <b>Synchronizowane</b> rozpoczęcie transakcji dla przekazanej bazy
	 */
	public synchronized static SQLiteDatabase transactionBegin(SQLiteDatabase db) {
		if (db != null) {
			// A transaction is begun only when none is open, so a second begin joins the first:
			// begin, begin, commit starts and ends one transaction.
			if (!db.inTransaction()) {
				db.beginTransaction();
			}
			return db;
		}
		else {
			return null;
		}
	}

	/**
	 * <b>Synchronizowane</b> zatwierdzenie transakcji
	 */
	public synchronized static SQLiteDatabase transactionCommit(SQLiteDatabase db) {
		if (db != null) {
			if (db.inTransaction()) {
				// Marking the transaction successful before endTransaction is what makes SQLite
				// commit. transactionRollback skips that mark, so its endTransaction discards the
				// changes.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			return db;
		}
		else {
			return null;
		}
	}

	/**
	 * <b>Synchronizowane</b> odrzucenie transakcji
	 */
	public synchronized static SQLiteDatabase transactionRollback(SQLiteDatabase db) {
		if (db != null) {
			if (db.inTransaction()) {
				db.endTransaction();
			}
			return db;
		}
		else {
			return null;
		}
	}
}
