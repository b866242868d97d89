/*
 * Reads and writes rows of the NVCItem table. Read methods build SQL from string resources through
 * getSQL, adding escaped values or caller filter fragments, then open a raw cursor. They map each
 * row to an Item and close the cursor in a finally block. Write methods that take no database call
 * their counterparts that take a SQLiteDatabase, passing getWritableDatabase(). Deleting is
 * logical: it only sets isActive to 0. Quoted values are escaped by doubling single quotes, but
 * the filters strings are inserted into the SQL unchanged.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Item;

public class ItemDAO extends BaseDAO<Item> {

    public ItemDAO() {
        super("NVCItem");
    }

    // **********************************************************************
    // get data
    // **********************************************************************

    /**
     * Zwraca listę wszystkich produktów. Należy wywoływać poza głównym wątkiem.
     *
     * @return lista wszystkich produktów (lub null)
     */
    public List<Item> getAllItems() {
        // Both arguments are null, so getItemsCursor adds neither a dictionary condition nor a
        // caller filter, and the resource query gets an empty fragment.
        return getItems(null, null);
    }

    /**
     * Zwraca listę produktów. Należy wywoływać poza głównym wątkiem.
     *
     * @param dictionaryEntryCode kod wartości słownika (nieużywany)
     * @param filters             filtr zapytania do bazy
     * @return lista produktów (lub null)
     */
    public List<Item> getItems(String dictionaryEntryCode, String filters) {
        // The dictionaryEntryCode argument is not passed on; null is sent, so only filters narrows
        // the result.
        Cursor c = getItemsCursor(null, filters);

        List<Item> result = null;
        try {
            result = new ArrayList<>();
            // Only a few columns are mapped here, and the common fields are not filled. The guid
            // comes from the itemGuid column, not from guid as in objectFromCursor.
            while (c.moveToNext()) {
                Item item = new Item();
                item.setBloz(DbHelper.getString(c, "bloz"));
                item.setEanCode(DbHelper.getString(c, "eanCode"));
                item.setGuid(DbHelper.getString(c, "itemGuid"));
                item.setName(DbHelper.getString(c, "name"));
                item.setNumberOfItemsInMainPackage(DbHelper.getInt(c, "numberOfItemsInMainPackage"));
                item.setPackageItem(DbHelper.getString(c, "package"));
                item.setRefunded(DbHelper.getBoolean(c, "isRefunded"));
                result.add(item);
            }
        } catch (Exception e) {
            // Any failure returns null instead of a partial list; the finally block still closes
            // the cursor.
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(c);
        }
        return result;
    }

    public Cursor getItemsCursor(String dictionaryEntryCode, String filters) {
        // Builds the condition fragment for sql_dao_items. For code X and filters a=1 it becomes
        // "AND typeDict.dictionaryEntryCode = 'X' AND (a=1)". With only filters it is " AND
        // (a=1)". With neither it stays empty.
        String dictionaryFilter = "";

        if (!TextUtils.isEmpty(dictionaryEntryCode)) {
            dictionaryFilter = String.format("AND typeDict.dictionaryEntryCode = '%s'", escapeSqlLiteral(dictionaryEntryCode));
        }

        if (!TextUtils.isEmpty(filters)) {
            // The parentheses keep an OR inside the caller's filters from escaping the preceding
            // AND. The filters text is not escaped, so the caller must pass valid SQL.
            dictionaryFilter = String.format("%s AND (%s)", dictionaryFilter, filters);
        }

        String sql = super.getSQL(R.string.sql_dao_items, dictionaryFilter);
        return super.openRawQueryCursor(sql);
    }

    /**
     * Zwraca produkt na podstawie przekazanego identyfkatora.
     *
     * @param guid filtr
     * @return produkt (lub null)
     */
    public Item getItemByGuid(String guid) {
        // The escaped guid fills the resource query. Only the first row is read. If there is no
        // row, or an exception is caught and printed, the method returns null.
        String sql = super.getSQL(R.string.sql_dao_item_by_guid, escapeSqlLiteral(guid));
        Cursor c = super.openRawQueryCursor(sql);

        Item i = null;
        try {
            if (c.moveToFirst())
                i = objectFromCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return i;
    }

    /**
     * Uses the same query as getItemByGuid. It also wraps the vatRateFromDict and productType
     * columns in DictionaryData objects, each holding only the entry text.
     */
    public Item getFullItemByGuid(String guid) {
        String sql = super.getSQL(R.string.sql_dao_item_by_guid, escapeSqlLiteral(guid));
        Cursor c = super.openRawQueryCursor(sql);

        Item i = null;
        try {
            if (c.moveToFirst()) {
                i = objectFromCursor(c);
                DictionaryData vatByGuid = new DictionaryData();
                vatByGuid.setDictionaryEntry(DbHelper.getString(c, "vatRateFromDict"));
                i.setVatDictionaryData(vatByGuid);
                DictionaryData itemType = new DictionaryData();
                itemType.setDictionaryEntry(DbHelper.getString(c, "productType"));
                i.setProductTypeDictionaryData(itemType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Resets the result so a caller never gets an item that was only partly filled when an
            // exception happened.
            i = null;
        } finally {
            DbHelper.closeCursor(c);
        }
        return i;
    }

    /**
     * Zwraca listę produktów w przekazanych grupach
     *
     * @param groupGuids lista guid grup
     * @return lista produktów (lub null)
     */
    public ArrayList<Item> getItemsByGroups(String[] groupGuids) {
        // Passing null ids keeps every item of the given groups.
        return getItemsByGroups(groupGuids, null);
    }

    /**
     * Zwraca listę produktów w przekazanych grupach
     *
     * @param groupGuids lista guid grup
     * @param ids        guidy produktów do zwrócenia (null - wszystkie)
     * @return lista produktów (lub null)
     */
    public ArrayList<Item> getItemsByGroups(String[] groupGuids, Set<String> ids) {
        ArrayList<Item> items = null;
        // Each group guid is escaped separately. A null array leaves escapedGroupGuids null, and
        // that null is passed on to concatFormattedStrings.
        String[] escapedGroupGuids = null;
        if (groupGuids != null) {
            escapedGroupGuids = new String[groupGuids.length];
            for (int idx = 0; idx < groupGuids.length; idx++) {
                escapedGroupGuids[idx] = escapeSqlLiteral(groupGuids[idx]);
            }
        }
        // Each escaped guid is formatted with "'%s'" as a quoted literal, and the results are
        // joined with ", " before being put into sql_dao_items_by_groups.
        String subQuery = TextHelper.concatFormattedStrings(", ", "'%s'", false, escapedGroupGuids);

        String sql = super.getSQL(R.string.sql_dao_items_by_groups, subQuery);
        Cursor c = super.openRawQueryCursor(sql);
        try {
            items = new ArrayList<>();
            while (c.moveToNext()) {
                String guid = DbHelper.getString(c, "guid");
                // The ids filter runs in Java after the query. All rows of the groups are still
                // read, and each row's guid column is checked against the set.
                if (ids == null || ids.contains(guid)) {
                    items.add(objectFromCursor(c));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            items = null;
        } finally {
            DbHelper.closeCursor(c);
        }

        return items;
    }

    Item objectFromCursor(Cursor cursor) throws ParseException {
        return objectFromCursor(cursor, "");
    }

    /**
     * The prefix is put before every column name, so a joined query with aliased columns can be
     * read. For example, prefix "i_" reads i_name and i_bloz. objectFromCursor(cursor) uses an
     * empty prefix.
     */
    Item objectFromCursor(Cursor cursor, String prefix) throws ParseException {
        Item item = new Item();
        super.fillFromCursorCommonObject(item, cursor, prefix);

        item.setBloz(DbHelper.getString(cursor, prefix + "bloz"));
        item.setCompanyGuid(DbHelper.getString(cursor, prefix + "companyGuid"));
        item.setDose(DbHelper.getString(cursor, prefix + "dose"));
        item.setEanCode(DbHelper.getString(cursor, prefix + "eanCode"));
        item.setExternalItemCode(DbHelper.getString(cursor, prefix + "externalItemCode"));
        item.setForm(DbHelper.getString(cursor, prefix + "form"));
        item.setInternalItemCode(DbHelper.getString(cursor, prefix + "internalItemCode"));
        item.setInternationalName(DbHelper.getString(cursor, prefix + "internationalName"));
        item.setItemTypeGuid(DbHelper.getString(cursor, prefix + "itemTypeGuid"));
        item.setMeasureUnitGuid(DbHelper.getString(cursor, prefix + "measureUnitGuid"));
        item.setName(DbHelper.getString(cursor, prefix + "name"));
        item.setNumberOfItemsInMainPackage(DbHelper.getInt(cursor, prefix + "numberOfItemsInMainPackage"));
        item.setPackageItem(DbHelper.getString(cursor, prefix + "package"));
        item.setPkwiuCode(DbHelper.getString(cursor, prefix + "pkwiuCode"));
        item.setProducerCountry(DbHelper.getString(cursor, prefix + "producerCountry"));
        item.setProducerGuid(DbHelper.getString(cursor, prefix + "producerGuid"));
        item.setProducerName(DbHelper.getString(cursor, prefix + "producerName"));
        item.setRefunded(DbHelper.getBoolean(cursor, prefix + "isRefunded"));
        item.setShortName(DbHelper.getString(cursor, prefix + "shortName"));
        item.setSuggestedPrice(DbHelper.getDouble(cursor, prefix + "suggestedPrice"));
        item.setTradeName(DbHelper.getString(cursor, prefix + "tradeName"));
        item.setVatGuid(DbHelper.getString(cursor, prefix + "vatGuid"));

        return item;
    }

    // **********************************************************************
    // manipulate data
    // **********************************************************************

    @Override
    public long insertObject(Item item) {
        return insertSyncObject(getWritableDatabase(), item);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, Item item) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert("NVCItem", null, getObjectContentValues(item));
    }

    @Override
    public boolean updateObject(Item item) {
        return updateSyncObject(getWritableDatabase(), item);
    }

    public boolean updateSyncObject(SQLiteDatabase db, Item i) {
        // Matches rows by guid and returns true when at least one row changed. String.valueOf
        // turns a null guid into the text "null".
        return db.update("NVCItem", getObjectContentValues(i),
                "guid = ?", new String[]{String.valueOf(i.getGuid())}) > 0;
    }

    @Override
    public boolean deleteObject(Item item) {
        return deleteSyncObject(getWritableDatabase(), item);
    }

    /**
     * Usuwa produkt logicznie (ustawia isActive = 0).
     */
    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, Item i) {
        // Only isActive is written, so the row and its other columns stay in the table. The result
        // is true when a row with that guid exists.
        ContentValues cv = new ContentValues();
        cv.put("isActive", 0);
        return db.update("NVCItem", cv, "guid = ?", new String[]{String.valueOf(i.getGuid())}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(Item item) {
        ContentValues cv = new ContentValues();
        // The common fields go in first. The column names written below are the ones
        // objectFromCursor reads back, so a stored item round-trips with the same values.
        super.putContentValuesCommonFields(cv, item);
        cv.put("bloz", item.getBloz());
        cv.put("companyGuid", item.getCompanyGuid());
        cv.put("dose", item.getDose());
        cv.put("eanCode", item.getEanCode());
        cv.put("externalItemCode", item.getExternalItemCode());
        cv.put("form", item.getForm());
        cv.put("internalItemCode", item.getInternalItemCode());
        cv.put("internationalName", item.getInternationalName());
        cv.put("isRefunded", item.isRefunded());
        cv.put("itemTypeGuid", item.getItemTypeGuid());
        cv.put("measureUnitGuid", item.getMeasureUnitGuid());
        cv.put("name", item.getName());
        cv.put("numberOfItemsInMainPackage", item.getNumberOfItemsInMainPackage());
        cv.put("package", item.getPackageItem());
        cv.put("pkwiuCode", item.getPkwiuCode());
        cv.put("producerCountry", item.getProducerCountry());
        cv.put("producerGuid", item.getProducerGuid());
        cv.put("producerName", item.getProducerName());
        cv.put("shortName", item.getShortName());
        cv.put("suggestedPrice", item.getSuggestedPrice());
        cv.put("tradeName", item.getTradeName());
        cv.put("vatGuid", item.getVatGuid());
        return cv;
    }

    @Override
    public ArrayList<Item> getModifiedObjectList() {
        // Always returns null rather than a list.
        return null;
    }

    private static String escapeSqlLiteral(String value) {
        // Doubling each single quote lets the value sit inside a '...' SQL literal, so a'b becomes
        // a''b. A null value stays null.
        return value == null ? null : value.replace("'", "''");
    }


}
