/*
 * Reads and writes promotion headers in the NVCPromotionHeader table, mostly through raw SQL
 * resources with optional extra where clauses. Some list methods map only a few aliased columns.
 * objectFromCursor maps the full row and is also used by PromotionDAO to fill the header it
 * already holds. The validation-oriented lists preload every variant and every condition once,
 * then attach them to each header row in memory. Inserts and updates share getObjectContentValues.
 * The plain write methods open the writable database and delegate to the sync forms, which take a
 * handle from the caller. Deletion only clears isActive.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.PromotionCondition;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;
import pl.selvalor.ksnaviconcommon.model.PromotionVariant;

public class PromotionHeaderDAO extends BaseDAO<PromotionHeader> {

    public PromotionHeaderDAO() {
        super("NVCPromotionHeader");
    }

    public ArrayList<PromotionHeader> getAllPromotionList() {
        String sql = replaceColumnList(getSQL(R.string.sql_dao_all_promotion_headers)
                , "NVCDictionaryData", "Status", "stat_", DictionaryDataDAO.getDictionaryDataBaseColumns());
        Cursor itemCursor = openRawQueryCursor(sql);
        ArrayList<PromotionHeader> itemList = new ArrayList<>();

        try {
            while(itemCursor.moveToNext()) {

            }
        } finally {
            DbHelper.closeCursor(itemCursor);
        }
        return itemList;
    }

    public ArrayList<PromotionHeader> getPromotionHeadersWithItemList() {
        return getPromotionHeadersWithItemList(null);
    }

    /**
     * Reads only the guid, name, version and date range of each header, without variants. Returns
     * an empty list when no rows match and null when reading fails.
     */
    public ArrayList<PromotionHeader> getPromotionHeadersWithItemList(String where) {
        Cursor itemCursor = getPromotionHeadersWithItemCursorList(where);
        ArrayList<PromotionHeader> itemList;

        try {
            itemList = new ArrayList<>();
            PromotionHeader item;

            while(itemCursor.moveToNext()) {
                item = new PromotionHeader();

                // These columns use the list query's own promotion_header_* aliases, not the table
                // column names that objectFromCursor reads.
                item.setGuid(DbHelper.getString(itemCursor, "promotion_header_guid"));
                item.setName(DbHelper.getString(itemCursor, "promotion_header_name"));
                item.setVersion(DbHelper.getInt(itemCursor, "promotion_header_version"));
                item.setDateFrom(DbHelper.getDate(itemCursor, "promotion_header_date_from"));
                item.setDateTo(DbHelper.getDate(itemCursor, "promotion_header_date_to"));

                itemList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(itemCursor);
        }

        return itemList;
    }

    public Cursor getPromotionHeadersWithItemCursorList(String where) {
        String sql;

        // A non-empty filter is wrapped as an extra AND term, so where "version > 1" becomes " AND
        // (version > 1)"; null or empty gives "", so the resource's format slot is always filled.
        if (!TextUtils.isEmpty(where)) {
            where = String.format(" AND (%s)", where);
        } else {
            where = "";
        }
        sql = getSQL(R.string.sql_dao_promotion_headers_list, where);
        return openRawQueryCursor(sql);
    }

    public ArrayList<PromotionHeader> getAllPromotionHeaders() {
        return getPromotionHeaders(null);
    }

    /**
     * Maps only guid and name for the headers tied to one order; returns an empty list when there
     * are none and null on any error.
     */
    public ArrayList<PromotionHeader> getPromotionNamesByOrderGuid(String orderGuid) {
        Cursor itemCursor = getPromotionNamesByOrderGuidCursor(orderGuid);
        ArrayList<PromotionHeader> itemList;

        try {
            itemList = new ArrayList<>();
            PromotionHeader item;

            while(itemCursor.moveToNext()) {
                item = new PromotionHeader();
                item.setGuid(DbHelper.getString(itemCursor, "guid"));
                item.setName(DbHelper.getString(itemCursor, "name"));
                itemList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(itemCursor);
        }

        return itemList;
    }

    private Cursor getPromotionNamesByOrderGuidCursor(String orderGuid) {
        // orderGuid is placed verbatim into the format slot of the SQL resource.
        return openRawQueryCursor(String.format(getSQL(R.string.sql_dao_promotion_names_by_order_guid), orderGuid));
    }

    /**
     * Each header is mapped fully, then gets the preloaded variants whose header guid contains the
     * header's guid. Each such variant gets the preloaded conditions whose variant guid contains
     * the variant's guid. Matching uses String.contains, not equality. The attached variants are
     * the same instances as in the preloaded list, so a variant matched by two headers appears in
     * both.
     */
    public ArrayList<PromotionHeader> getPromotionHeaders(String where) {
        Cursor itemCursor = getPromotionHeadersCursor(where);
        ArrayList<PromotionHeader> itemList;

        try {
            itemList = new ArrayList<>();
            PromotionHeader item;
            ArrayList<PromotionVariant> variantList;
            // Both lists are loaded in full once per call and reused for every header row, which
            // costs one query each instead of one per header.
            ArrayList<PromotionVariant> variantListRaw = new PromotionVariantDAO().getAllPromotionVariantsForValidation();
            ArrayList<PromotionCondition> conditionList;
            ArrayList<PromotionCondition> conditionListRaw;
            conditionListRaw = new PromotionConditionDAO().getAllPromotionConditionsForValidation();
            while (itemCursor.moveToNext()) {
                item = objectFromCursor(itemCursor);
                variantList = new ArrayList<>();
                for (PromotionVariant variant : variantListRaw) {
                    if (variant.getPromotionHeaderGuid().contains(item.getGuid())) {
                        variantList.add(variant);

                        conditionList = new ArrayList<>();
                        for (PromotionCondition condition : conditionListRaw) {
                            if (condition.getPromotionVariantGuid().contains(variant.getGuid())) {
                                conditionList.add(condition);
                            }
                        }
                        variant.setConditionList(conditionList);
                    }
                }
                item.setPromotionVariantList(variantList);
                itemList.add(item);
            }
        } catch (Exception e) {
            // A null header-guid or variant-guid on a preloaded variant or condition makes the
            // contains calls throw, which also ends here and yields null.
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(itemCursor);
        }

        return itemList;
    }

    public Cursor getPromotionHeadersCursor(String where) {
        String sql;

        // The filter is appended after the resource text, so the resource must end where an AND
        // term can follow; for example, where "type = 2" gives "<sql> AND (type = 2)". The
        // column-list replacement runs afterwards, on the combined text.
        sql = getSQL(R.string.sql_dao_all_promotion_headers);
        if (!TextUtils.isEmpty(where)) {
            sql = String.format("%s AND (%s)", sql, where);
        }

        sql = replaceColumnList(sql, "NVCDictionaryData", "Status", "stat_",
                DictionaryDataDAO.getDictionaryDataBaseColumns());
        return openRawQueryCursor(sql);
    }

    public ArrayList<PromotionHeader> getPromotionHeadersForValidation(String headerWhere, String promotionVariantWhere) {
        // The resource is formatted with headerWhere first and promotionVariantWhere repeated four
        // times, filling its format positions in that order; getPromotionHeadersCursor reads the
        // same resource with no extra arguments.
        String sql = getSQL(R.string.sql_dao_all_promotion_headers, headerWhere,
                promotionVariantWhere, promotionVariantWhere, promotionVariantWhere, promotionVariantWhere);

        sql = replaceColumnList(sql, "NVCDictionaryData", "Status", "stat_", DictionaryDataDAO.getDictionaryDataBaseColumns());
        Cursor itemCursor = openRawQueryCursor(sql);
        ArrayList<PromotionHeader> itemList;

        try {
            itemList = new ArrayList<>();
            PromotionHeader item;
            ArrayList<PromotionVariant> variantList;
            ArrayList<PromotionVariant> variantListRaw = new PromotionVariantDAO().getAllPromotionVariantsForValidation();
            ArrayList<PromotionCondition> conditionList;
            ArrayList<PromotionCondition> conditionListRaw;
            conditionListRaw = new PromotionConditionDAO().getAllPromotionConditionsForValidation();
            while (itemCursor.moveToNext()) {

                // Only the columns that validation reads are copied here, by bare name, instead of
                // going through objectFromCursor; fields such as supplierGuid or statusGuid stay
                // unset.
                item = new PromotionHeader();

                item.setCanBeUsedOnlyOnce(DbHelper.getBoolean(itemCursor,"canBeUsedOnlyOnce"));
                item.setDateFrom(DbHelper.getDate(itemCursor,"dateFrom"));
                item.setDateTo(DbHelper.getDate(itemCursor,"dateTo"));
                item.setDescription(DbHelper.getString(itemCursor,"description"));
                item.setGuid(DbHelper.getString(itemCursor,"guid"));
                item.setName(DbHelper.getString(itemCursor,"name"));
                item.setPrefilled(DbHelper.getBoolean(itemCursor,"isPrefilled"));
                item.setVersion(DbHelper.getInt(itemCursor,"version"));
                item.setType(DbHelper.getInt(itemCursor,"type"));

                // Variants and conditions are matched exactly as in getPromotionHeaders, by
                // String.contains on the preloaded lists.
                variantList = new ArrayList<>();
                for (PromotionVariant variant : variantListRaw) {
                    if (variant.getPromotionHeaderGuid().contains(item.getGuid())) {
                        variantList.add(variant);

                        conditionList = new ArrayList<>();
                        for (PromotionCondition condition : conditionListRaw) {
                            if (condition.getPromotionVariantGuid().contains(variant.getGuid())) {
                                conditionList.add(condition);
                            }
                        }
                        variant.setConditionList(conditionList);
                    }
                }
                item.setPromotionVariantList(variantList);
                itemList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(itemCursor);
        }

        return itemList;
    }

    /**
     * Returns the first row of the by-guid query fully mapped, or null when no row matches or
     * mapping throws.
     */
    public PromotionHeader getFullPromotionHeaderByGuid(String headerGuid) {
        Cursor itemCursor = openRawQueryCursor(getSQL(R.string.sql_dao_promotion_header_by_guid, headerGuid));

        try {
            if (itemCursor.moveToFirst()) {
                return objectFromCursor(itemCursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            DbHelper.closeCursor(itemCursor);
        }
        return null;
    }

    public PromotionHeader objectFromCursor(Cursor cursor) throws ParseException {
        return objectFromCursor(cursor, "");
    }

    public PromotionHeader objectFromCursor(Cursor cursor, String prefix) throws ParseException {
        PromotionHeader promotionHeader = new PromotionHeader();
        return objectFromCursor(promotionHeader, cursor, prefix);
    }

    /**
     * Fills an existing header instead of creating one, which lets PromotionDAO populate the
     * header its promotion already holds. Each column name is the prefix plus the field name, so
     * prefix "ph_" reads "ph_dateFrom", and an empty prefix reads the bare names. Common base
     * fields are filled first.
     */
    PromotionHeader objectFromCursor(PromotionHeader object, Cursor cursor, String prefix) throws ParseException {
        super.fillFromCursorCommonObject(object, cursor, prefix);

        object.setCanBeUsedOnlyOnce(DbHelper.getBoolean(cursor, prefix + "canBeUsedOnlyOnce"));
        object.setCopyReason(DbHelper.getString(cursor, prefix + "copyReason"));
        object.setDateFrom(DbHelper.getDate(cursor, prefix + "dateFrom"));
        object.setDateTo(DbHelper.getDate(cursor, prefix + "dateTo"));
        object.setDescription(DbHelper.getString(cursor, prefix + "description"));
        object.setIndividual(DbHelper.getBoolean(cursor, prefix + "isIndividual"));
        object.setName(DbHelper.getString(cursor, prefix + "name"));
        object.setNoteForSupplier(DbHelper.getString(cursor, prefix + "noteForSupplier"));
        object.setOfferGuid(DbHelper.getString(cursor, prefix + "offerGuid"));
        object.setSupplierGuid(DbHelper.getString(cursor, prefix + "supplierGuid"));
        object.setPreviousPromotionHeaderGuid(DbHelper.getString(cursor, prefix + "previousPromotionHeaderGuid"));
        object.setPreviousGuid(DbHelper.getString(cursor, prefix + "previousGuid"));
        object.setRateOfProducts(DbHelper.getInt(cursor, prefix + "rateOfProducts"));
        object.setStatusGuid(DbHelper.getString(cursor, prefix + "statusGuid"));
        object.setVersion(DbHelper.getInt(cursor, prefix + "version"));
        object.setDestinyGuid(DbHelper.getString(cursor, prefix + "destinyGuid"));
        object.setFirstGuid(DbHelper.getString(cursor, prefix + "firstGuid"));
        object.setGuid(DbHelper.getString(cursor, prefix + "guid"));
        object.setType(DbHelper.getInt(cursor, prefix + "type"));

        return object;
    }

    /**
     * Opens the writable database and delegates to insertSyncObject, so both paths write the same
     * content values.
     */
    @Override
    public long insertObject(PromotionHeader object) {
        SQLiteDatabase db = getWritableDatabase();
        return insertSyncObject(db, object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase apiDb, PromotionHeader object) {
        return apiDb.insert("NVCPromotionHeader", null, getObjectContentValues(object));
    }

    @Override
    public boolean updateObject(PromotionHeader object) {
        SQLiteDatabase db = getWritableDatabase();
        return updateSyncObject(db, object);
    }

    /**
     * Matches on guid and returns true when at least one row changed; every column from
     * getObjectContentValues is overwritten.
     */
    public boolean updateSyncObject(SQLiteDatabase apiDb, PromotionHeader object) {
        return apiDb.update("NVCPromotionHeader", getObjectContentValues(object)
                , "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    public boolean deleteObject(PromotionHeader object) {
        SQLiteDatabase db = getWritableDatabase();
        return deleteSyncObject(db, object);
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase apiDb, PromotionHeader object) {
        // Deletion is soft: the row stays in the table and only isActive is set to 0.
        ContentValues cv = new ContentValues();
        cv.put("isActive", 0);

        return apiDb.update("NVCPromotionHeader", cv
                , "guid = ?", new String[]{object.getGuid()}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(PromotionHeader object) {
        ContentValues cv = new ContentValues();
        super.putContentValuesCommonFields(cv, object);

        // offerGuid, supplierGuid and previousPromotionHeaderGuid are written here and read back by
        // objectFromCursor. An update writes whatever those getters currently hold.
        cv.put("canBeUsedOnlyOnce", object.isCanBeUsedOnlyOnce());
        cv.put("copyReason", object.getCopyReason());
        // Dates are written as text produced by DateTimeHelper.parseDateTimeToString.
        cv.put("dateFrom", DateTimeHelper.parseDateTimeToString(object.getDateFrom()));
        cv.put("dateTo", DateTimeHelper.parseDateTimeToString(object.getDateTo()));
        cv.put("description", object.getDescription());
        cv.put("isIndividual", object.isIndividual());
        cv.put("name", object.getName());
        cv.put("noteForSupplier", object.getNoteForSupplier());
        cv.put("offerGuid", object.getOfferGuid());
        cv.put("previousGuid", object.getPreviousGuid());
        cv.put("previousPromotionHeaderGuid", object.getPreviousPromotionHeaderGuid());
        cv.put("rateOfProducts", object.getRateOfProducts());
        cv.put("statusGuid", object.getStatusGuid());
        cv.put("supplierGuid", object.getSupplierGuid());
        cv.put("version", object.getVersion());
        cv.put("firstGuid", object.getFirstGuid());
        cv.put("destinyGuid", object.getDestinyGuid());
        cv.put("type", object.getType());

        return cv;
    }

    @Override
    public ArrayList<PromotionHeader> getModifiedObjectList() {
        return null;
    }
}
