package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.GroupItem;

public class GroupItemDAO extends BaseDAO<GroupItem> {

    public GroupItemDAO() {
        super("NVCGroupItem");
    }

    // **********************************************************************
    // get data
    // **********************************************************************

    public Cursor getAllGroupItemsCursor() {
        // The caller owns the returned cursor and must close it.
        String sql = getSQL(R.string.sql_dao_group_items);
        return openRawQueryCursor(sql);
    }

    /**
     * Zwraca listę wszystkich produktów grupowanych.
     *
     * @return listę produktów grupowanych (lub null w przypadku błędu)
     */
    public List<GroupItem> getAllGroupItems() {
        Cursor c = getAllGroupItemsCursor();

        List<GroupItem> result = null;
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
     * A ParseException thrown here is caught by the list methods, turning the whole result into
     * null.
     */
    protected GroupItem objectFromCursor(Cursor c) throws ParseException {
        GroupItem result = new GroupItem();
        super.fillFromCursorCommonObject(result, c);
        result.setGroupGuid(DbHelper.getString(c, "groupGuid"));
        result.setCustomerGuid(DbHelper.getString(c, "customerGuid"));
        result.setItemGuid(DbHelper.getString(c, "itemGuid"));
        result.setPersonGuid(DbHelper.getString(c, "personGuid"));
        result.setGroupChildGuid(DbHelper.getString(c, "groupChildGuid"));
        result.setAmount(DbHelper.getInt(c, "amount"));
        return result;
    }

    /**
     * Zwraca listę produktów grupowanych dla grupy
     *
     * @param groupGuid guid grupy dla jakiej maja być zwrócone produkty grupowane
     * @return lista produktów grupowanych (w przypadku grup podrzędnych dołączana cała zawartość grupy,
     * bez powtórzeń) lub null w przypadku błędu
     */
    public ArrayList<GroupItem> getGroupItemsByGroupGuid(String groupGuid) {
        // Single quotes are doubled before the guid is formatted into the SQL text, e.g. a'b
        // becomes a''b.
        String sql = getSQL(R.string.sql_dao_groups_items_by_guid, escapeSqlLiteral(groupGuid));

        Cursor c = openRawQueryCursor(sql);

        ArrayList<GroupItem> objects = new ArrayList<>();
        try {
            // Keyed by customer guid, or by item guid when that is empty. The first entry for a
            // key wins, so row order decides which amount survives when a product appears both
            // directly and in a subgroup.
            Map<String, GroupItem> result = new HashMap<>();
            while (c.moveToNext()) {
                String groupChildGuid = DbHelper.getString(c, "groupChildGuid", null);

                // jeżeli element jest grupa rekurencyjnie wywołaj dla niego zapytanie i pobierz z niego listę obiektów
                if (!TextUtils.isEmpty(groupChildGuid)) {
                    // Nested groups are expanded recursively and merged with the same key rule, so
                    // a product reached through several subgroups is returned once. If the nested
                    // call returns null, iterating it throws and this whole call returns null as
                    // well.
                    List<GroupItem> childItems = getGroupItemsByGroupGuid(groupChildGuid);
                    for (GroupItem item : childItems) {
                        String key = item.getCustomerGuid();
                        if (TextUtils.isEmpty(key)) {
                            key = item.getItemGuid();
                        }
                        // sprawdz czy guid produktu w ogole jest zawarty w mapie
                        if (!result.containsKey(key))
                            // jezeli nie to dodaj
                            result.put(key, item);
                    }

                } else { // w innym wypadku zwroc nowy obiekt produktu grupowanego na podstawie biezacego wiersza
                    // Only guid, groupGuid, customerGuid, itemGuid and amount are filled.
                    // personGuid, groupChildGuid and the common fields set by objectFromCursor
                    // stay unset.
                    String customerGuid = DbHelper.getString(c, "customerGuid");
                    GroupItem i = new GroupItem();
                    i.setGuid(DbHelper.getString(c, "guid"));
                    i.setGroupGuid(DbHelper.getString(c, "groupGuid"));
                    i.setCustomerGuid(customerGuid);
                    i.setItemGuid(DbHelper.getString(c, "itemGuid"));
                    i.setAmount(DbHelper.getInt(c, "amount"));

                    //sprawdz w mapie czy istnieje
                    String key = i.getCustomerGuid();
                    if (TextUtils.isEmpty(key)) {
                        key = i.getItemGuid();
                    }
                    // sprawdz czy guid produktu w ogole jest zawarty w mapie
                    if (!result.containsKey(key))
                        // jezeli nie to dodaj
                        result.put(key, i);
                }
            }
            // List order follows HashMap iteration, not the order of the SQL result.
            objects = new ArrayList<GroupItem>(result.values());// dodajemy utworzona liste z mapy
        } catch (Exception e) {
            e.printStackTrace();
            // Null, not an empty list, signals failure. The cursor is still closed in finally.
            objects = null;
        } finally {
            DbHelper.closeCursor(c);
        }

        return objects;
    }

    public ArrayList<GroupItem> getGroupItemsWithCustomerAddressByGroupGuid(String groupGuid, String dynamicFilters) {
        String sql = getSQL(R.string.sql_dao_groups_items_with_customer_address_by_guid, escapeSqlLiteral(groupGuid));
        if (!TextUtils.isEmpty(dynamicFilters)) {
            // dynamicFilters is appended verbatim after AND, so it must be a complete SQL
            // condition that is valid at the end of the stored query.
            sql = String.format("%s AND %s", sql, dynamicFilters);
        }

        Cursor c = openRawQueryCursor(sql);

        ArrayList<GroupItem> objects = new ArrayList<>();
        try {
            Map<String, GroupItem> result = new HashMap<>();
            while (c.moveToNext()) {
                String groupChildGuid = DbHelper.getString(c, "groupChildGuid", null);

                // jeżeli element jest grupa rekurencyjnie wywołaj dla niego zapytanie i pobierz z niego listę obiektów
                if (!TextUtils.isEmpty(groupChildGuid)) {
                    // Nested groups go through getGroupItemsByGroupGuid. dynamicFilters and the
                    // customer address query therefore apply only to rows of this group, not to
                    // rows pulled in from subgroups.
                    List<GroupItem> childItems = getGroupItemsByGroupGuid(groupChildGuid);
                    for (GroupItem item : childItems) {
                        String key = item.getCustomerGuid();
                        if (TextUtils.isEmpty(key)) {
                            key = item.getItemGuid();
                        }
                        // sprawdz czy guid produktu w ogole jest zawarty w mapie
                        if (!result.containsKey(key))
                            // jezeli nie to dodaj
                            result.put(key, item);
                    }

                } else { // w innym wypadku zwroc nowy obiekt produktu grupowanego na podstawie biezacego wiersza
                    String customerGuid = DbHelper.getString(c, "customerGuid");
                    GroupItem i = new GroupItem();
                    i.setGuid(DbHelper.getString(c, "guid"));
                    i.setGroupGuid(DbHelper.getString(c, "groupGuid"));
                    i.setCustomerGuid(customerGuid);
                    i.setItemGuid(DbHelper.getString(c, "itemGuid"));
                    i.setAmount(DbHelper.getInt(c, "amount"));

                    //sprawdz w mapie czy istnieje
                    String key = i.getCustomerGuid();
                    if (TextUtils.isEmpty(key)) {
                        key = i.getItemGuid();
                    }
                    // sprawdz czy guid produktu w ogole jest zawarty w mapie
                    if (!result.containsKey(key))
                        // jezeli nie to dodaj
                        result.put(key, i);
                }
            }
            objects = new ArrayList<GroupItem>(result.values());// dodajemy utworzona liste z mapy
        } catch (Exception e) {
            e.printStackTrace();
            objects = null;
        } finally {
            DbHelper.closeCursor(c);
        }

        return objects;
    }

    /**
     * Zwraca kursor produktów grupowanych na podstawie przekazanego filtra.
     *
     * @param filters filtr zapytania do bazy
     * @return kursor produktów grupowanych
     */
    public Cursor getGroupItemsCursor(String filters) {
        String sql = getSQLWhere(R.string.sql_dao_group_items, filters);
        return openRawQueryCursor(sql);
    }

    /**
     * Zwraca listę produktów grupowanych na podstawie przekazanego filtra.
     *
     * @param filters filtr zapytania do bazy
     * @return lista produktów grupowanych (lub null)
     */
    public List<GroupItem> getGroupItems(String filters) {
        Cursor c = getGroupItemsCursor(filters);

        List<GroupItem> result = null;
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

    // **********************************************************************
    // manipulate data
    // **********************************************************************

    @Override
    public long insertObject(GroupItem i) {
        // Opens the writable database itself. The sync variant takes the caller's connection, so
        // several writes can share it.
        return insertSyncObject(getWritableDatabase(), i);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, GroupItem i) {
        // insert returns the new row id, or -1 on error.
        return db.insert("NVCGroupItem", null, getObjectContentValues(i));
    }

    @Override
    public boolean updateObject(GroupItem object) {
        return updateSyncObject(getWritableDatabase(), object);
    }

    public boolean updateSyncObject(SQLiteDatabase db, GroupItem object) {
        // Rows are matched by guid. Returns true only if at least one row changed.
        return db.update("NVCGroupItem", getObjectContentValues(object),
                "guid = ?", new String[]{String.valueOf(object.getGuid())}) > 0;
    }

    @Override
    public boolean deleteObject(GroupItem i) {
        return deleteSyncObject(getWritableDatabase(), i);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, GroupItem i) {
        // Physical delete: the row is removed, unlike ItemDAO, which only sets isActive = 0.
        return db.delete("NVCGroupItem", "guid = ?", new String[]{String.valueOf(i.getGuid())}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(GroupItem i) {
        ContentValues cv = new ContentValues();
        super.putContentValuesCommonFields(cv, i);
        // Every field is written, null ones included, so an update replaces all these columns
        // rather than only changed ones.
        cv.put("amount", i.getAmount());
        cv.put("customerGuid", i.getCustomerGuid());
        cv.put("groupChildGuid", i.getGroupChildGuid());
        cv.put("groupGuid", i.getGroupGuid());
        cv.put("itemGuid", i.getItemGuid());
        cv.put("personGuid", i.getPersonGuid());
        return cv;
    }

    @Override
    public ArrayList<GroupItem> getModifiedObjectList() {
        return null;
    }

    private static String escapeSqlLiteral(String value) {
        // Doubles single quotes for use inside a '...' literal. Null stays null.
        return value == null ? null : value.replace("'", "''");
    }


}
