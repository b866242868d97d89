package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.model.GroupPosition;

public class GroupPositionDAO extends BaseDAO<GroupPosition> {

    public GroupPositionDAO() {
        super("NVCGroupPosition");
    }

    // **********************************************************************
    // get data
    // **********************************************************************

    public Cursor getAllGroupPositionsCursor() {
        // Only active rows are returned. The caller owns the cursor and must close it.
        String sql = "SELECT * FROM NVCGroupPosition WHERE isActive = 1";
        return openRawQueryCursor(sql);
    }

    /**
     * Zwraca listę wszystkich powiązań grup z pozycjami.
     *
     * @return lista powiązań grup z pozycjami (lub null)
     */
    public List<GroupPosition> getAllGroupPositions() {
        Cursor c = getAllGroupPositionsCursor();

        List<GroupPosition> result = null;
        try {
            result = new ArrayList<>();
            while (c.moveToNext())
                result.add(objectFromCursor(c));
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or parse error yields null rather than a partial list. finally still closes
            // the cursor.
            return null;
        } finally {
            DbHelper.closeCursor(c);
        }
        return result;
    }

    /**
     * Zwraca kursor list powiązań grup z pozycjami.
     *
     * @param filters filtr
     * @return kursor powiązań grup z pozycjami
     */
    public Cursor getGroupPositionsCursor(String filters) {
        // filters follows AND without parentheses, and AND binds tighter than OR. A filter "a OR
        // b" therefore returns inactive rows that match b, so wrap such conditions in parentheses.
        String sql = String.format("SELECT * FROM NVCGroupPosition WHERE isActive = 1 AND %s", filters);
        return openRawQueryCursor(sql);
    }

    /**
     * Zwraca listę powiązań grup z pozycjami na podstawie przekazanego filtra.
     *
     * @param filters filtr zapytania do bazy
     * @return lista powiązań grup z pozycjami (lub null)
     */
    public List<GroupPosition> getGroupPositions(String filters) {
        Cursor c = getGroupPositionsCursor(filters);

        List<GroupPosition> result = null;
        try {
            result = new ArrayList<>();
            while (c.moveToNext())
                result.add(objectFromCursor(c));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(c);
        }
        return result;
    }

    /**
     * Zwraca listę powiązań grup z pozycjami dla grupy określonej po jego guid.
     *
     * @param groupGuid guid grupy
     * @return lista powiązań grup z pozycjami (lub null)
     */
    public List<GroupPosition> getGroupPositionsByGroupGuid(String groupGuid) {
        // Single quotes in the guid are doubled so it stays one SQL literal.
        return getGroupPositions(String.format("groupGuid = '%s'", escapeSqlLiteral(groupGuid)));
    }

    /**
     * Zwraca obiekt powiązania grupy z pozycją określonego po guid pozycji oraz guid grupy.
     *
     * @param positionGuid guid pozycji
     * @param groupGuid    guid grupy
     * @return obiekt powiązania grupy z pozycją (lub null)
     */
    public GroupPosition getUserGroupPositionByGroupGuid(String positionGuid, String groupGuid) {
        // The cast holds because getGroupPositions returns an ArrayList or null.
        ArrayList<GroupPosition> list = (ArrayList<GroupPosition>) getGroupPositions(String.format(
                "positionGuid = '%s' AND groupGuid = '%s'",
                escapeSqlLiteral(positionGuid), escapeSqlLiteral(groupGuid)));

        // Only the first match is returned. Null means either no match or a read error.
        return (list == null || list.isEmpty() ? null : list.get(0));
    }

    GroupPosition objectFromCursor(Cursor cursor) throws ParseException {
        GroupPosition result = new GroupPosition();
        super.fillFromCursorCommonObject(result, cursor);
        result.setGroupGuid(DbHelper.getString(cursor, "groupGuid"));
        result.setPositionGuid(DbHelper.getString(cursor, "positionGuid"));
        return result;
    }

    // **********************************************************************
    // manipulate data
    // **********************************************************************

    @Override
    public long insertObject(GroupPosition object) {
        // Opens the writable database itself. The sync variant uses the caller's connection.
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, GroupPosition object) {
        return db.insert("NVCGroupPosition", null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(GroupPosition object) {
        return updateSyncObject(getWritableDatabase(), object);
    }

    public boolean updateSyncObject(SQLiteDatabase db, GroupPosition object) {
        // Rows are matched by guid. Returns true only if at least one row changed.
        return db.update("NVCGroupPosition", getObjectContentValues(object),
                "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
    }

    @Override
    public boolean deleteObject(GroupPosition object) {
        return deleteSyncObject(getWritableDatabase(), object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, GroupPosition object) {
        // Physical delete: the row is removed, unlike ItemDAO, which sets isActive = 0.
        return db.delete("NVCGroupPosition", "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(GroupPosition object) {
        ContentValues cv = new ContentValues();
        // Common fields come from BaseDAO. Null values are written too, so an update overwrites
        // these columns.
        super.putContentValuesCommonFields(cv, object);
        cv.put("groupGuid", object.getGroupGuid());
        cv.put("positionGuid", object.getPositionGuid());
        return cv;
    }

    @Override
    public ArrayList<GroupPosition> getModifiedObjectList() {
        return null;
    }

    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
