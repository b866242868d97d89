/*
 * Reads and writes promotion items, which are stored in the NVCPromotionAction table. There are
 * two query paths: a free where filter over the all-actions resource, and a lookup by promotion
 * guid with an optional order clause. Both map each row through objectFromCursor, which fills only
 * the common base-class fields. The write methods open the writable database and delegate to the
 * sync forms, which take a handle from the caller. Unlike headers, deletion removes the row.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.PromotionItem;

public class PromotionItemDAO extends BaseDAO<PromotionItem> {

    public PromotionItemDAO() {
        super("");
    }

    public ArrayList<PromotionItem> getPromotionItemsByPromotionGuid(String spoGuid) {
        return getPromotionItemsByPromotionGuid(spoGuid, null);
    }

    /**
     * Returns every matching item, an empty list when none match, and null when any row fails to
     * map.
     */
    public ArrayList<PromotionItem> getPromotionItems(String where) {
        Cursor itemCursor = getPromotionItemsCursor(where);
        ArrayList<PromotionItem> itemList;

        try {
            itemList = new ArrayList<>();
            while(itemCursor.moveToNext()) {
                itemList.add(objectFromCursor(itemCursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(itemCursor);
        }

        return itemList;
    }

    public ArrayList<PromotionItem> getPromotionItemsByPromotionGuid(String spoGuid, String orderWhere) {
        Cursor itemCursor = getPromotionItemsByPromotionGuidCursor(spoGuid, orderWhere);
        ArrayList<PromotionItem> itemList;

        try {
            itemList = new ArrayList<>();
            while (itemCursor.moveToNext()) {
                itemList.add(objectFromCursor(itemCursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(itemCursor);
        }

        return itemList;
    }

    public Cursor getPromotionItemsCursor(String where) {
        return openRawQueryCursor(getSQLWhere(R.string.sql_dao_all_promotion_actions, where));
    }

    /**
     * spoGuid fills two format positions in the resource, and orderWhere is handed to getSQLWhere
     * as the extra clause.
     */
    public Cursor getPromotionItemsByPromotionGuidCursor(String spoGuid, String orderWhere) {
        return openRawQueryCursor(getSQLWhere(R.string.sql_dao_promotion_items_by_promotion, orderWhere
                , spoGuid, spoGuid));
    }

    public PromotionItem objectFromCursor(Cursor cursor) throws ParseException {
        return objectFromCursor(cursor, "");
    }

    /**
     * Only common fields are mapped, so an item carries nothing beyond what the base class reads;
     * the prefix lets a joined query address aliased columns.
     */
    public PromotionItem objectFromCursor(Cursor cursor, String prefix) throws ParseException {
        PromotionItem item = new PromotionItem();
        super.fillFromCursorCommonObject(item, cursor, prefix);

        return item;
    }

    @Override
    public long insertObject(PromotionItem object) {
        SQLiteDatabase db = getWritableDatabase();
        return insertSyncObject(db, object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase apiDb, PromotionItem object) {
        return apiDb.insert("NVCPromotionAction", null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(PromotionItem object) {
        SQLiteDatabase db = getWritableDatabase();
        return updateSyncObject(db, object);
    }

    /**
     * Updates by guid and returns true only when at least one row changed.
     */
    public boolean updateSyncObject(SQLiteDatabase apiDb, PromotionItem object) {
        return apiDb.update("NVCPromotionAction", getObjectContentValues(object)
                , "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    public boolean deleteObject(PromotionItem object) {
        SQLiteDatabase db = getWritableDatabase();
        return deleteSyncObject(db, object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase apiDb, PromotionItem object) {
        // Hard delete by guid, unlike PromotionHeaderDAO, which only clears isActive.
        return apiDb.delete("NVCPromotionAction", "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(PromotionItem object) {
        // Only the common base fields are written, the same set that objectFromCursor reads back.
        ContentValues cv = new ContentValues();
        super.putContentValuesCommonFields(cv, object);

        return cv;
    }

    @Override
    public ArrayList<PromotionItem> getModifiedObjectList() {
        return null;
    }
}
