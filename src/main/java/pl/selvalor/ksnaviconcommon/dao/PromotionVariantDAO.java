/*
 * Reads and writes rows of the NVCPromotionVariant table, turning cursor rows into
 * PromotionVariant models and models back into ContentValues. Queries come from SQL string
 * resources or a raw guid lookup. Each list or single read maps rows with objectFromCursor, closes
 * the cursor in a finally block, and returns null instead of throwing when anything fails. Each
 * plain write opens the writable database and hands it to its Sync counterpart, so a caller
 * already holding a database can call the Sync form directly. Delete only clears the isActive
 * flag.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;

public class PromotionVariantDAO extends BaseDAO<PromotionVariant> {

    public PromotionVariantDAO() {
        super("NVCPromotionVariant");
    }

    /**
     * Passes a null filter, so what this returns depends on how getSQLWhere treats a null
     * condition for the all-variants query resource.
     */
    public ArrayList<PromotionVariant> getAllPromotionVariants() {
        return getPromotionVariants(null);
    }

    /**
     * The where text reaches getSQLWhere unchanged, so it must be valid SQL that names columns by
     * the aliases the resource query uses, such as PVariant.
     */
    public Cursor getPromotionVariantsCursor(String where) {
        return openRawQueryCursor(getSQLWhere(R.string.sql_dao_all_promotion_variants, where));
    }

    public ArrayList<PromotionVariant> getPromotionVariantsByHeaderGuid(String promotionHeaderGuid) {
        // sqlEscapeString wraps the guid in single quotes and doubles any quote inside it, so ab'c
        // becomes 'ab''c' and stays a single literal.
        String where = "PVariant.promotionHeaderGuid = " + DatabaseUtils.sqlEscapeString(promotionHeaderGuid);
        return getPromotionVariants(where);
    }

    public ArrayList<PromotionVariant> getPromotionVariants(String where) {
        ArrayList<PromotionVariant> promotionVariants;

        Cursor cursor = getPromotionVariantsCursor(where);
        try {
            // The list is created inside the try, so a failure while mapping any row discards the
            // partial list. No rows gives an empty list, and an exception gives null.
            promotionVariants = new ArrayList<>();
            while (cursor.moveToNext()) {
                promotionVariants.add(objectFromCursor(cursor));
            }
        } catch (Exception e) {
            promotionVariants = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return promotionVariants;
    }

    public ArrayList<PromotionVariant> getAllPromotionVariantsForValidation() {
        ArrayList<PromotionVariant> variants;

        // The validation query fills only guid, promotionHeaderGuid and logicalOperatorCode. Every
        // other field of each item keeps whatever the PromotionVariant constructor gives it.
        Cursor cursor = getAllPromotionVariantsForValidationCursor();
        try {
            variants = new ArrayList<>();
            while (cursor.moveToNext()) {
                PromotionVariant item = new PromotionVariant();
                item.setGuid(DbHelper.getString(cursor, "guid"));
                item.setPromotionHeaderGuid(DbHelper.getString(cursor,
                        "promotionHeaderGuid"));
                item.setLogicalOperatorCode(DbHelper.getString(cursor,
                        "logicalOperatorCode"));
                variants.add(item);
            }
        } catch (Exception e) {
            variants = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return variants;
    }

    public PromotionVariant getPromotionVariantByGuid(String guid) {
        PromotionVariant variant;

        Cursor cursor = openRawQueryCursor(
                "SELECT * FROM NVCPromotionVariant WHERE guid = " + DatabaseUtils.sqlEscapeString(guid));
        try {
            // Only the first matching row is read. No match and any exception both return null, so
            // callers cannot tell them apart. The query does not filter on isActive, so
            // soft-deleted variants are still found.
            if (cursor.moveToFirst()) {
                variant = objectFromCursor(cursor);
            } else {
                variant = null;
            }
        } catch (Exception e) {
            variant = null;
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return variant;
    }


    public Cursor getAllPromotionVariantsForValidationCursor() {
        return openRawQueryCursor(getSQL(R.string.sql_dao_all_promotion_variants_for_validation));
    }

    public PromotionVariant objectFromCursor(Cursor cursor) throws ParseException {
        return objectFromCursor(cursor, "");
    }

    /**
     * Each column name is the prefix followed by the field name, so prefix "pv_" reads pv_name and
     * pv_position. This lets one mapping read aliased columns from a joined query. The prefix is
     * also passed to fillFromCursorCommonObject for the shared columns.
     */
    public PromotionVariant objectFromCursor(Cursor cursor, String prefix) throws ParseException {
        PromotionVariant model = new PromotionVariant();
        super.fillFromCursorCommonObject(model, cursor, prefix);
        model.setName(DbHelper.getString(cursor, prefix + "name"));
        model.setPromotionHeaderGuid(DbHelper.getString(cursor, prefix +
                "promotionHeaderGuid"));
        model.setPosition(DbHelper.getInt(cursor, prefix + "position"));
        model.setLogicalOperatorGuid(DbHelper.getString(cursor, prefix +
                "logicalOperatorGuid"));
        model.setLogicalOperatorCode(DbHelper.getString(cursor, prefix +
                "logicalOperatorCode"));

        return model;
    }


    @Override
    public long insertObject(PromotionVariant object) {
        return insertSyncObject(getWritableDatabase(), object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase database, PromotionVariant object) {
        // database.insert returns the new row id, or -1 when the insert fails.
        ContentValues container = getObjectContentValues(object);
        return database.insert("NVCPromotionVariant", null, container);
    }


    @Override
    public boolean updateObject(PromotionVariant object) {
        return updateSyncObject(getWritableDatabase(), object);
    }

    public boolean updateSyncObject(SQLiteDatabase database, PromotionVariant object) {
        long result = 0;
        ContentValues container = getObjectContentValues(object);
        // Matches by guid, so an object whose guid is null or not stored updates nothing and
        // returns false.
        result = database.update("NVCPromotionVariant", container,
                "guid = ?",
                new String[]{object.getGuid()});
        return result > 0;
    }

    @Override
    public boolean deleteObject(PromotionVariant object) {
        return deleteSyncObject(getWritableDatabase(), object);
    }

    // Soft delete: the row is kept and only marked inactive
    @Override
    public boolean deleteSyncObject(SQLiteDatabase database, PromotionVariant object) {
        long result = 0;
        ContentValues container = new ContentValues();
        // Only isActive is written; common fields such as the updater and update time keep their
        // stored values.
        container.put("isActive", 0);
        result = database.update("NVCPromotionVariant", container,
                "guid = ?",
                new String[]{object.getGuid()});
        return result > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(PromotionVariant object) {
        ContentValues container = new ContentValues();

        super.putContentValuesCommonFields(container, object);

        // Besides the common fields, only name, position, promotionHeaderGuid and
        // logicalOperatorGuid are written. logicalOperatorCode is filled only from query results.
        container.put("name", object.getName());
        container.put("position", object.getPosition());
        container.put("promotionHeaderGuid", object.getPromotionHeaderGuid());
        container.put("logicalOperatorGuid", object.getLogicalOperatorGuid());

        return container;
    }

    @Override
    public ArrayList<PromotionVariant> getModifiedObjectList() {
        return null;
    }
}
