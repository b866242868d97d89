/*
 * Reads and writes permission rows of the NVCRight table and turns them into Right objects. Read
 * methods get SQL from string resources and open a cursor through the base class. objectFromCursor
 * maps each row by filling the common fields first and then four permission columns;
 * getObjectContentValues builds the same columns for writes. Each write method without a database
 * argument opens the writable database and hands off to its Sync variant, which uses the database
 * the caller passes in.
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
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Right;

/** Dostęp do danych do tabeli uprawnień. */
public class RightDAO extends BaseDAO<Right> {
    /**
     * Konstruktor.
     */
    public RightDAO() {
        // The write methods below repeat this table name as a literal, so a rename must change
        // every place.
        super("NVCRight");
    }

    /**
     * Zwraca kursor do tabeli uprawnień.
     *
     * @return Kursor.
     */
    public Cursor getAllRightsCursor() {
        return openRawQueryCursor(getSQL(R.string.sql_dao_rights));
    }

    /**
     * Zwraca listę wszystkich obiektów uprawnień.
     *
     * @return Lista obiektów {@link pl.selvalor.ksnaviconcommon.model.Right} lub NULL w przypadku błędu.
     */
    public List<Right> getAllRights() {
        Cursor cursor = getAllRightsCursor();

        List<Right> rightsList;
        // The finally block closes the cursor on both the normal path and the error path.
        try {
            rightsList = new ArrayList<>();
            // moveToNext starts before the first row, so the loop visits every row; an empty
            // result gives an empty list, not null.
            while (cursor.moveToNext()) {
                rightsList.add(objectFromCursor(cursor));
            }
            return rightsList;
        } catch (Exception e) {
            e.printStackTrace();
            // A mapping failure drops the rows read so far and returns null, so callers must treat
            // null (error) apart from an empty list (no rows).
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Zwraca kursor do tabeli uprawnień, na podstawie filtra.
     *
     * @param where Wolny filtr (nie wymagane słowo kluczowe "where").
     * @return Kursor.
     */
    public Cursor getRightsCursor(String where) {
        return openRawQueryCursor(getSQLWhere(R.string.sql_dao_rights, where));
    }

    /**
     * Zwraca zestaw obiektów uprawnień na podstawie wolnego filtra.
     *
     * @param where Wolny filtr (nie wymagane słowo kluczowe "where").
     * @return Lista obiektów {@link pl.selvalor.ksnaviconcommon.model.Right}.
     */
    public List<Right> getRights(String where) {
        Cursor cursor = getRightsCursor(where);

        List<Right> rightsList;
        try {
            rightsList = new ArrayList<>();
            while (cursor.moveToNext()) {
                rightsList.add(objectFromCursor(cursor));
            }
            return rightsList;
        } catch (Exception e) {
            e.printStackTrace();
            // Same error contract as getAllRights: null means the read failed.
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Zwraca obiekt Right pasujący do podanego skrótu.
     *
     * @param shortcut Skrót nazwy obiektu.
     * @return Obiekt Right lub NULL w przypadku braku obiektu o podanym skrócie.
     */
    public Right getRighByShortcut(String shortcut) {
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so the
        // shortcut ab'c becomes the filter shortcut = 'ab''c'.
        Cursor cursor = getRightsCursor(String.format("shortcut = %s", DatabaseUtils.sqlEscapeString(shortcut)));
        try {
            // If several rows share the shortcut, only the first is returned; an empty result
            // falls through to the null return.
            if (cursor.moveToFirst())
                return objectFromCursor(cursor);
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Columns are read by name, so every query mapped here must expose companyGuid, name, shortcut
     * and userAccountGuid along with the common fields.
     */
    protected Right objectFromCursor(Cursor cursor) throws ParseException {
        Right item = new Right();
        super.fillFromCursorCommonObject(item, cursor);

        item.setCompanyGuid(DbHelper.getString(cursor, "companyGuid"));
        item.setName(DbHelper.getString(cursor, "name"));
        item.setShortcut(DbHelper.getString(cursor, "shortcut"));
        item.setUserAccountGuid(DbHelper.getString(cursor, "userAccountGuid"));

        return item;
    }

    @Override
    public long insertObject(Right object) {
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, Right object) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert("NVCRight", null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(Right object) {
        return updateSyncObject(getWritableDatabase(), object);
    }

    public boolean updateSyncObject(SQLiteDatabase db, Right object) {
        // True when at least one row with this guid was changed; an unknown guid gives false.
        return db.update("NVCRight", getObjectContentValues(object), "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    public boolean deleteObject(Right object) {
        return deleteSyncObject(getWritableDatabase(), object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, Right object) {
        // Removes the row physically, unlike the tombstone marking used for synchronized rows in
        // deleteObjectsByUserAccount.
        return db.delete("NVCRight", "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    public int deleteObjectsByUserAccount(SQLiteDatabase db, String userAccountGuid) {
        // A null database means the method opens the writable one itself.
        if (db == null)
            db = getWritableDatabase();
        int deletedRecords = 0;
        // Rekordy jeszcze niezsynchronizowane są usuwane fizycznie
        String noSynced = "userAccountGuid = ? AND synchronizedAt IS NULL";
        deletedRecords = db.delete(mTableName, noSynced, new String[]{userAccountGuid});
        // Pozostałe są oznaczane jako usunięte
        String synced = "userAccountGuid = ? AND isTombstone = 0";
        ContentValues cv = putContentValuesForMarkAsDeleted(null);
        // This runs after the physical delete, so rows just removed are not counted twice. For
        // example, 3 unsynchronized rows and 2 live synchronized rows give 3 + 2 = 5. The
        // isTombstone = 0 filter skips rows that are already marked, so a repeated call counts
        // only new markings.
        deletedRecords += db.update(mTableName, cv, synced, new String[]{userAccountGuid});
        return deletedRecords;
    }

    @Override
    protected ContentValues getObjectContentValues(Right object) {
        // Column names here must match those read in objectFromCursor, so a Right that is written
        // reads back with the same values.
        ContentValues values = new ContentValues();
        super.putContentValuesCommonFields(values, object);

        values.put("companyGuid", object.getCompanyGuid());
        values.put("name", object.getName());
        values.put("shortcut", object.getShortcut());
        values.put("userAccountGuid", object.getUserAccountGuid());

        return values;
    }

    @Override
    public ArrayList<Right> getModifiedObjectList() {
        return null;
    }
}
