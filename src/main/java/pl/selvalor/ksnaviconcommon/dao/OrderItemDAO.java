/*
 * Reads and writes order line rows in the NVCOrderItem SQLite table. On the read side, SQL text
 * comes from string resources and is narrowed by an optional selection. Joined item and promotion
 * header columns are renamed under the item_ and promh_ prefixes, and each cursor row becomes an
 * OrderItem through objectFromCursor, ItemDAO and getPromotionHeaderForOrderItem; every reader
 * closes its cursor before returning. Local edits stamp time and user and set localUpdate. The
 * sync path (insertSyncObject, updateSyncObject) merges server data and keeps local status and
 * time when the row was changed locally. Deletion mostly flags rows; only never-synchronized rows
 * of an order are physically removed.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksandroidcommon.helper.TextHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.PromotionHeader;

public class OrderItemDAO extends BaseDAO<OrderItem> {

    /**
     * Created on first use by getOrderItemPromotionActionDAO; read it only through that getter.
     */
    private OrderItemPromotionActionDAO orderItemPromotionActionDAO;

    public OrderItemDAO() {
        // Registers the table name with the base class, which keeps it in mTableName. Several
        // methods below also hard-code the same literal "NVCOrderItem".
        super("NVCOrderItem");
    }

    /**
     * Synchronized, so concurrent callers on this DAO share one lazily built instance instead of
     * racing to create two.
     */
    private synchronized OrderItemPromotionActionDAO getOrderItemPromotionActionDAO() {
        if(orderItemPromotionActionDAO == null)
        {
            orderItemPromotionActionDAO = new OrderItemPromotionActionDAO();
        }

        return orderItemPromotionActionDAO;
    }

    public ArrayList<OrderItem> getNotNullOrderItems(String order_guid) {
        return getNotNullOrderItems(order_guid, null);
    }

    /**
     * Keeps only rows with a positive orderAmount. A caller selection such as "isActive = 1" is
     * joined to that filter with AND, so it narrows the result and never widens it. Promotion
     * headers are not filled here, because only the item prefix is passed on.
     */
    public ArrayList<OrderItem> getNotNullOrderItems(String order_guid, String selection) {
        if (!TextUtils.isEmpty(selection)) {
            selection = TextHelper.concatStringsWithSeparator(" AND ", "orderAmount > 0", selection);
        } else {
            selection = "orderAmount > 0";
        }

        Cursor orderItemCursor = getOrderItemsWithItemsCursor(order_guid, selection);

        return getListFromCursor(orderItemCursor, "item_");
    }

    /**
     * Returns null both when no row matches and when reading the row throws, so callers cannot
     * tell the two apart. The cursor is closed in the finally block on every path.
     */
    public OrderItem getOrderItemByGuid(String order_item_guid) {
        Cursor orderItemCursor = getOrderItemByGuidCursor(order_item_guid);
        try {
            if (orderItemCursor.moveToFirst()) {
                return objectFromCursor(orderItemCursor);
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(orderItemCursor);
        }
    }

    /**
     * Uses the full query, which also joins item columns. The base fields come from
     * objectFromCursor, the nested Item from the item_-prefixed columns, and offerGuid from a
     * column that objectFromCursor does not read. The promotion header is never set by this
     * method.
     */
    public OrderItem getOrderItemByGuidFull(String order_item_guid) {
        Cursor orderItemCursor = getOrderItemByGuidFullCursor(order_item_guid, null);
        try {
            ItemDAO itemDAO = new ItemDAO();
            if (orderItemCursor.moveToFirst()) {
                OrderItem orderItem = objectFromCursor(orderItemCursor);
                orderItem.setItem(itemDAO.objectFromCursor(orderItemCursor, "item_"));
                orderItem.setOfferGuid(DbHelper.getString(orderItemCursor, "offerGuid"));
                return orderItem;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(orderItemCursor);
        }
    }

    /**
     * Get order items with items included
     */
    public ArrayList<OrderItem> getOrderItemsWithItems(String order_guid) {
        return getOrderItemsWithItems(order_guid, null);
    }

    /**
     * Unlike getNotNullOrderItems, this passes the promh_ prefix, so every returned item gets a
     * PromotionHeader or null.
     */
    public ArrayList<OrderItem> getOrderItemsWithItems(String order_guid, String selection) {
        Cursor orderItemCursor = getOrderItemsWithItemsCursor(order_guid, selection);
        return getListFromCursor(orderItemCursor, "item_", "promh_");
    }

    /**
     * The value is escaped and quoted by sqlEscapeString, and the filter compares it against
     * NVCOrderItem.parentGuid. A null argument becomes the quoted text "null" and therefore
     * matches nothing real.
     */
    public ArrayList<OrderItem> getOrderItemsWithItemsFullByParentItem(String order_guid, String itemGuid) {
        return getOrderItemsWithItemsFull(order_guid,
                "NVCOrderItem.parentGuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(itemGuid)));
    }

    /**
     * Get order items with items included
     */
    public ArrayList<OrderItem> getOrderItemsWithItemsFull(String order_guid) {
        return getOrderItemsWithItemsFull(order_guid, null);
    }

    /**
     * Returns null rather than an empty list if any row fails to map; a query with no rows yields
     * an empty list.
     */
    public ArrayList<OrderItem> getOrderItemsWithItemsFull(String order_guid, String selection) {
        Cursor orderItemsCursor = getOrderItemsFullCursor(order_guid, selection);
        try {
            ItemDAO itemDAO = new ItemDAO();
            ArrayList<OrderItem> list = new ArrayList<>();
            while (orderItemsCursor.moveToNext()) {
                OrderItem orderItem = objectFromCursor(orderItemsCursor);
                orderItem.setHasAdditionalPromotion(DbHelper.getBoolean(orderItemsCursor, "hasAdditionalPromotion"));
                // This overwrites the promotionActionGuid that objectFromCursor has just read, so
                // for this query the value comes from the mainPromotionActionGuid column. Swapping
                // the two steps would bring back the plain column.
                orderItem.setPromotionActionGuid(DbHelper.getString(orderItemsCursor, "mainPromotionActionGuid"));
                orderItem.setItem(itemDAO.objectFromCursor(orderItemsCursor, "item_"));
                orderItem.setOfferGuid(DbHelper.getString(orderItemsCursor, "offerGuid"));
                // A header is attached only when the joined guid is non-empty; otherwise the item
                // keeps whatever header OrderItem holds by default.
                if (!TextUtils.isEmpty(DbHelper.getString(orderItemsCursor, "promh_guid"))) {
                    orderItem.setPromotionHeader(getPromotionHeaderForOrderItem(orderItemsCursor, "promh_"));
                }

                list.add(orderItem);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(orderItemsCursor);
        }
    }

    /**
     * Must use the same prefixes that getListFromCursor reads later. item_ is used for NVCItem,
     * and promh_ is used for the PromHeader alias, restricted to the columns that
     * getPromotionHeaderForOrderItem reads.
     */
    public Cursor getOrderItemsWithItemsCursor(String order_guid, String selection) {
        String sql = getSQLWhere(R.string.sql_dao_order_items_by_order_with_items,
                selection, order_guid);

        sql = replaceColumnList(sql, "NVCItem", null,
                "item_");

        // Append PromotionHeader columns
        sql = replaceColumnList(sql, "NVCPromotionHeader", "PromHeader",
                "promh_",
                getPromotionHeaderForOrderItemColumns());

        return openRawQueryCursor(sql);
    }

    /**
     * Builds the same column rewriting as getOrderItemsWithItemsCursor, but over the full query,
     * whose extra columns (mainPromotionActionGuid, offerGuid, hasAdditionalPromotion)
     * getOrderItemsWithItemsFull reads.
     */
    public Cursor getOrderItemsFullCursor(String order_guid, String selection) {
        String sql = getSQLWhere(R.string.sql_dao_order_items_by_order_full,
                selection, order_guid);

        sql = replaceColumnList(sql, "NVCItem", null,
                "item_");

        // Append PromotionHeader columns
        sql = replaceColumnList(sql, "NVCPromotionHeader", "PromHeader",
                "promh_",
                getPromotionHeaderForOrderItemColumns());

        return openRawQueryCursor(sql);
    }

    /**
     * Adds no promotion header columns, which matches getOrderItemByGuidFull never building a
     * header.
     */
    public Cursor getOrderItemByGuidFullCursor(String order_item_guid, String selection) {
        String sql = getSQLWhere(R.string.sql_dao_order_items_by_guid_full,
                selection, order_item_guid);

        sql = replaceColumnList(sql, "NVCItem", null,
                "item_");

        return openRawQueryCursor(sql);
    }

    /**
     * Get OrderItems from cursor without PromotionHeaders
     */
    private ArrayList<OrderItem> getListFromCursor(Cursor orderItemCursor, String itemPrefix) {
        return getListFromCursor(orderItemCursor, itemPrefix, null);
    }

    /**
     * Get all order items from cursor with Items and PromotionHeaders optional
     */
    private ArrayList<OrderItem> getListFromCursor(Cursor orderItemCursor, String itemPrefix,
                                                   String promotionHeaderPrefix) {
        try {

            boolean fillItems = !TextUtils.isEmpty(itemPrefix);

            ItemDAO itemDAO = fillItems ? new ItemDAO() : null;

            boolean requestProhHeader = !TextUtils.isEmpty(promotionHeaderPrefix);

            ArrayList<OrderItem> list = new ArrayList<>();
            while (orderItemCursor.moveToNext()) {
                OrderItem orderItem = objectFromCursor(orderItemCursor);
                orderItem.setHasAdditionalPromotion(DbHelper.getBoolean(orderItemCursor, "hasAdditionalPromotion"));
                if (fillItems) {
                    orderItem.setItem(itemDAO.objectFromCursor(orderItemCursor, itemPrefix));
                }
                // When headers are requested, the result of getPromotionHeaderForOrderItem is
                // assigned even if it is null, so rows without a joined header clear the field.
                if (requestProhHeader) {
                    orderItem.setPromotionHeader(getPromotionHeaderForOrderItem(orderItemCursor, promotionHeaderPrefix));
                }

                list.add(orderItem);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(orderItemCursor);
        }
    }

    /**
     * Get PromotionHeader from cursor columns with the given prefix
     */
    private PromotionHeader getPromotionHeaderForOrderItem(Cursor promotionHeaderCursor,
                                                           String prefix) {
        // PromotionHeader exists
        String guid = DbHelper.getString(promotionHeaderCursor, prefix + "guid");
        // A LEFT-joined row with no matching header has an empty guid; in that case null is
        // returned instead of a half-filled header.
        if (TextUtils.isEmpty(guid)) {
            return null;
        }

        PromotionHeader ph = new PromotionHeader();
        ph.setGuid(guid);
        ph.setName(DbHelper.getString(promotionHeaderCursor, prefix + "name"));
        ph.setDescription(DbHelper.getString(promotionHeaderCursor, prefix + "description"));
        ph.setNoteForSupplier(DbHelper.getString(promotionHeaderCursor, prefix + "noteForSupplier"));
        ph.setIndividual(DbHelper.getBoolean(promotionHeaderCursor, prefix + "isIndividual"));
        ph.setVersion(DbHelper.getInt(promotionHeaderCursor, prefix + "version"));
        ph.setDestinyGuid(DbHelper.getString(promotionHeaderCursor, prefix + "destinyGuid"));

        return ph;
    }

    /**
     * Returns an open cursor; the caller must close it, as getOrderItemByGuid does.
     */
    public Cursor getOrderItemByGuidCursor(String sOrderItemGuid) {

        return openRawQueryCursor(getSQL(R.string.sql_dao_order_items_by_guid,
                sOrderItemGuid));
    }

    /**
     * Reads only unprefixed column names, so any query passed in must expose the order item
     * columns under their plain names. Common fields such as guid and timestamps come from the
     * base class fill. A date parse failure surfaces as a ParseException, which the list readers
     * turn into a null result.
     */
    protected OrderItem objectFromCursor(Cursor c) throws ParseException {
        OrderItem obj = new OrderItem();

        super.fillFromCursorCommonObject(obj, c);

        obj.setActualAmount(DbHelper.getInt(c,
                "actualAmount"));
        obj.setAfterDiscountValue(DbHelper.getDouble(c,
                "afterDiscountValue"));
        obj.setDiscountPercent(DbHelper.getDouble(c,
                "discountPercent"));
        obj.setItemId(DbHelper.getInt(c, "itemId"));
        obj.setItemName(DbHelper.getString(c, "itemName"));
        obj.setOfferItemGuid(DbHelper.getString(c,
                "offerItemGuid"));
        obj.setPosition(DbHelper.getInt(c, "position"));
        obj.setOrderAmount(DbHelper.getInt(c,
                "orderAmount"));
        obj.setOrderGuid(DbHelper.getString(c, "orderGuid"));
        obj.setOrderId(DbHelper.getInt(c, "orderId"));
        obj.setOrderInfo(DbHelper.getString(c, "orderInfo"));

        obj.setParentGuid(DbHelper.getString(c, "parentGuid"));
        obj.setParentId(DbHelper.getInt(c, "parentId"));
        obj.setPrice(DbHelper.getDouble(c, "price"));
        obj.setPromotionActionGuid(DbHelper.getString(c, "promotionActionGuid"));
        obj.setPromotionActionId(DbHelper.getInt(c,
                "promotionActionId"));

        obj.setRealizationInfo(DbHelper.getString(c, "realizationInfo"));
        obj.setReasonForLackGuid(DbHelper.getString(c,
                "reasonForLackGuid"));
        obj.setReturnAmount(DbHelper.getInt(c, "returnAmount"));
        obj.setStatusGuid(DbHelper.getString(c, "statusGuid"));
        obj.setSubItemAmount(DbHelper.getInt(c,
                "subItemAmount"));
        obj.setItemGuid(DbHelper.getString(c, "itemGuid"));

        return obj;
    }

    /**
     * Writes only the subItemAmount column for the row whose guid matches. It returns true when at
     * least one row changed. The caller supplies the database, so the write can join the caller's
     * transaction.
     */
    public boolean updateSubItemAmount(SQLiteDatabase database, OrderItem object) {

        Date nowDate = new Date();
        String userGuid = getCurrentUserGuid();

        object.setUpdatedAt(nowDate);
        object.setUpdatedByGuid(userGuid);
        object.setLocalUpdate(true);

        ContentValues cv = new ContentValues();
        cv.put("subItemAmount",
                object.getSubItemAmount());

        int rc = database.update(mTableName, cv, "guid = ?",
                new String[]{String.valueOf(object.getGuid())});
        if (rc > 0) {
            return true;
        }

        return false;
    }

    /**
     * Opens a writable database and delegates. The returned flag is only as meaningful as in the
     * overload below.
     */
    public boolean updateSubItemsAmount(String sOrderItemGuid) {

        SQLiteDatabase database = getWritableDatabase();

        return updateSubItemsAmount(database, sOrderItemGuid);
    }

    /**
     * The resource SQL is filled with the order item guid and run as-is. True means execSQL did
     * not throw; it says nothing about how many rows changed.
     */
    public boolean updateSubItemsAmount(SQLiteDatabase database,
                                        String sOrderItemGuid) {
        try {
            database.execSQL(getSQL(
                    R.string.sql_dao_order_item_update_subitem_amount,
                    sOrderItemGuid));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean deleteSubOrderItems(SQLiteDatabase database, String parentOrderGuid) {
        return deleteSubOrderItems(database, parentOrderGuid, null);
    }

    /**
     * Adds a zero-amount filter to the parent-order delete, so sub-order items that still have a
     * quantity survive.
     */
    public boolean deleteSubOrderItemsZeroAmount(SQLiteDatabase database, String parentOrderGuid) {
        String selection = "NVCOrderItem.orderAmount = 0";
        return deleteSubOrderItems(database, parentOrderGuid, selection);
    }

    /**
     * A null database falls back to a writable one. True only means the statement ran without an
     * exception.
     */
    private boolean deleteSubOrderItems(SQLiteDatabase database, String parentOrderGuid, String selection) {
        try {
            if (database == null) {
                database = getWritableDatabase();
            }

            String sSQL = getSQLWhere(R.string.sql_dao_order_item_delete_suborder_items_by_parent_order,
                    selection, parentOrderGuid);

            database.execSQL(sSQL);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setOrderItemsStatusCancelled(SQLiteDatabase database, String orderGuid) {
        // Mark items of the order and of its sub-orders as cancelled
        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
        // Looks up the "cancelled" entry of the order item status dictionary. If it is missing or
        // the lookup returns null, the method changes nothing and reports nothing.
        ArrayList<DictionaryData> dictionaryDatum = dictionaryDataDAO.getDictionaryDataByDictShortcut(
                "orditemst", new String[]{"cancelled"});
        if (dictionaryDatum != null && !dictionaryDatum.isEmpty()) {
            String orderStatusGuid = dictionaryDatum.get(0).getGuid();

            ContentValues values = new ContentValues();
            values.put("statusGuid", orderStatusGuid);
            values.put("localUpdate", 1);
            values.put("updatedByGuid", NaviconApplication.getInstance().getCurrentUserId());
            values.put("updatedAt", DateTimeHelper.parseDateTimeToString(new Date()));

            // Covers the order's own items plus items of orders whose parentGuid is this order,
            // one level deep. The same guid is bound to both placeholders; a null guid becomes the
            // string "null".
            String selection = "orderGuid = ? OR orderGuid IN (SELECT NVCOrderHeader.guid FROM NVCOrderHeader WHERE NVCOrderHeader.parentGuid = ?)";
            String orderGuidArg = String.valueOf(orderGuid);

            if (database == null) {
                database = getWritableDatabase();
            }
            // Also sets localUpdate to 1, so these rows count as locally modified for the next
            // sync.
            database.update("NVCOrderItem", values, selection, new String[]{orderGuidArg, orderGuidArg});
        }
    }

    @Override
    public long insertObject(OrderItem object) {
        SQLiteDatabase db = getWritableDatabase();
        // Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
        return insertSyncObject(db, object);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase database, OrderItem object) {
        // Writes the object's values unchanged, with no time or user stamping and no change to
        // localUpdate, so it suits both sync input and callers that set these themselves.
        return database.insert("NVCOrderItem", null,
                getObjectContentValues(object));
    }

    /**
     * The stamps are set on the object before the values are built, so the written row carries the
     * current time, the current user and localUpdate = 1. createdAt and createdBy are not in the
     * update map, so they are never overwritten here.
     */
    @Override
    public boolean updateObject(SQLiteDatabase database, OrderItem object) {
        if (database == null) {
            database = getWritableDatabase();
        }

        Date nowDate = new Date();
        String userGuid = getCurrentUserGuid();

        object.setUpdatedAt(nowDate);
        object.setUpdatedByGuid(userGuid);
        object.setLocalUpdate(true);

        ContentValues cv = getObjectContentValuesForUpdate(object);

        int rc = database.update("NVCOrderItem", cv, "guid = ?",
                new String[]{String.valueOf(object.getGuid())});
        if (rc > 0) {
            return true;
        }

        return false;
    }


    /**
     * If the row is absent, or exists but has no local changes, the server copy overwrites every
     * column. Otherwise only a narrow set of fields is merged, so local edits survive until they
     * are sent.
     */
    public boolean updateSyncObject(SQLiteDatabase database, OrderItem update) {
        String guid = update.getGuid();

        ContentValues cv;

        OrderItemDAO orderItemDAO = new OrderItemDAO();
        OrderItem orderItem = orderItemDAO.getOrderItemByGuid(guid);

        if (orderItem == null || !orderItem.isLocalUpdate()) {
            cv = getObjectContentValues(update);
        } else {
            // Locally modified item: update only the selected fields
            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            ArrayList<DictionaryData> dictionaries = dictionaryDataDAO.getDictionaryDataByDictShortcut("orditemst",
                    new String[]{"unknown"});

            // A server status equal to the "unknown" entry is dropped so it does not replace the
            // local status. getUpdatedObjectContentValues skips an empty status.
            if (TextUtils.equals(update.getStatusGuid(), dictionaries.get(0).getGuid())) {
                update.setStatusGuid(null);
            }
            // If the local updatedAt is later than the server's, the server time is dropped and
            // the local one stays. For example, local 12:05 against server 12:00 keeps 12:05.
            if (orderItem.getUpdatedAt().compareTo(update.getUpdatedAt()) > 0) {
                update.setUpdatedAt(null);
            }

            cv = getUpdatedObjectContentValues(update);
        }

        // Returns false when no row has this guid. The server copy is not inserted here.
        int rc = database.update("NVCOrderItem", cv,
                "guid = ?", new String[]{String.valueOf(update.getGuid())});
        if (rc > 0) {
            return true;
        }

        return false;
    }

    /**
     * Always marks the object as locally updated. An empty status is replaced by the "unknown"
     * entry before either branch runs.
     */
    public boolean insertOrUpdateObject(SQLiteDatabase database, OrderItem object) {
        object.setLocalUpdate(true);
        if (TextUtils.isEmpty(object.getStatusGuid())) {
            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            String unknownStatusGuid = dictionaryDataDAO.getDictionaryDataGuidByEntryCode("orditemst", "unknown");
            object.setStatusGuid(unknownStatusGuid);
        }

        // Only an active or locally updated row counts as existing. For a new row a guid is
        // generated if missing, and the created stamps copy the updated stamps, which the caller
        // is expected to have set.
        if (!checkRecordExistsOrLocallyUpdated(database, object.getGuid())) {
            if (!object.hasGuid()) {
                object.setNewGuid();
            }
            object.setCreatedAt(object.getUpdatedAt());
            object.setCreatedByGuid(object.getUpdatedByGuid());
            return insertObject(database, object) > 0;
        }

        return updateObject(database, object);
    }

    public boolean checkRecordExistsOrLocallyUpdated(String guid) {
        return checkRecordExistsOrLocallyUpdated(null, mTableName, guid);
    }

    public boolean checkRecordExistsOrLocallyUpdated(SQLiteDatabase db, String guid) {
        return checkRecordExistsOrLocallyUpdated(db, mTableName, guid);
    }

    /**
     * An empty guid returns false without querying. A null db falls back to a readable one. The
     * table name is formatted into the SQL, while the guid is bound as an argument. Any exception
     * while reading the cursor also yields false.
     */
    public boolean checkRecordExistsOrLocallyUpdated(SQLiteDatabase db, String tableName, String guid) {
        if (TextUtils.isEmpty(guid)) {
            return false;
        }

        if (db == null) {
            db = getReadableDatabase();
        }

        String sSQL = String.format(Locale.getDefault(), "SELECT 1 FROM %s WHERE guid = ? AND (isActive = 1 OR localUpdate = 1)",
                tableName);

        Cursor cursor = db.rawQuery(sSQL, new String[]{guid});
        try {
            if(cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return false;
    }

    /**
     * When canRemoveObjectFromDB allows it, deleteSyncObject only clears isActive. Otherwise the
     * amount and discount are zeroed, the row is deactivated and stamped, and updateObject saves
     * it, which also sets localUpdate.
     */
    @Override
    public boolean deleteObject(SQLiteDatabase database, OrderItem object) {
        if (database == null) {
            database = getWritableDatabase();
        }

        if(canRemoveObjectFromDB(object))
        {
            return deleteSyncObject(database, object);
        }
        else
        {
            object.setOrderAmount(0);
            object.setDiscountPercent(0);
            object.setActive(false);
            object.setUpdatedAt(new Date());
            object.setUpdatedByGuid(getCurrentUserGuid());

            return updateObject(database, object);
        }
    }

    @Override
    public boolean deleteObject(OrderItem object) {
        return deleteObject(null, object);
    }


    /**
     * Linked promotion actions are deleted whenever the flag is set, even if deleting the item
     * itself returned false.
     */
    public boolean deleteObject(SQLiteDatabase database, OrderItem orderItem, boolean deleteLinkedPromotions)
    {
        boolean deleted = deleteObject(database, orderItem);

        if(deleteLinkedPromotions)
        {
            OrderItemPromotionActionDAO orderItemPromotionActionDAO = getOrderItemPromotionActionDAO();
            orderItemPromotionActionDAO.deleteObjectsByOrderItem(database, orderItem.getGuid());
        }

        return deleted;
    }


    /**
     * Rows never synchronized (synchronizedAt null or empty) are physically deleted first, so the
     * following update only touches rows the server already knows; these are marked as deleted.
     * The result is true if either step affected a row. With a null orderGuid both steps match the
     * literal "null".
     */
    public boolean deleteObjectsByOrderGuid(SQLiteDatabase database, String orderGuid)
    {
        String[] whereArgs = new String[]{String.valueOf(orderGuid)};
        String where = "orderGuid = ? and (synchronizedAt IS NULL OR synchronizedAt = '')";
        boolean deleteResult = database.delete("NVCOrderItem", where, whereArgs) > 0;

        ContentValues cv = putContentValuesForMarkAsDeleted(null, new Date(), NaviconApplication.getInstance().getCurrentUserId());
        where = "orderGuid = ?";
        deleteResult = database.update("NVCOrderItem", cv, where, whereArgs) > 0 || deleteResult;

        return deleteResult;
    }

    /**
     * Deactivates without deleting. Only isActive is written, with no stamps or localUpdate
     * change, and the result is true when a row with this guid exists.
     */
    @Override
    public boolean deleteSyncObject(SQLiteDatabase database, OrderItem object) {
        ContentValues cv = new ContentValues();
        cv.put("isActive", 0);

        int rc = database.update("NVCOrderItem", cv,
                    "guid = ?", new String[]{String.valueOf(object.getGuid())});
        if (rc > 0) {
            return true;
        }

        return false;
    }

    /**
     * Full column set used for inserts and for sync overwrites. It includes the common base fields
     * and realizationAmount, which the update map below leaves out.
     */
    @Override
    protected ContentValues getObjectContentValues(OrderItem object) {
        ContentValues cv = new ContentValues();

        super.putContentValuesCommonFields(cv, object);


        cv.put("actualAmount", object.getActualAmount());
        cv.put("afterDiscountValue",
                object.getAfterDiscountValue());
        cv.put("discountPercent",
                object.getDiscountPercent());
        cv.put("offerItemGuid",
                object.getOfferItemGuid());
        cv.put("position", object.getPosition());

        cv.put("orderAmount", object.getOrderAmount());
        cv.put("orderGuid", object.getOrderGuid());
        cv.put("orderId", object.getOrderId());
        cv.put("orderInfo", object.getOrderInfo());
        cv.put("parentId", object.getParentId());
        cv.put("parentGuid", object.getParentGuid());
        cv.put("price", object.getPrice());
        cv.put("promotionActionGuid",
                object.getPromotionActionGuid());
        cv.put("promotionActionId",
                object.getPromotionActionId());


        cv.put("realizationAmount",
                object.getRealizationAmount());
        cv.put("realizationInfo",
                object.getRealizationInfo());
        cv.put("reasonForLackGuid",
                object.getReasonForLackGuid());
        cv.put("returnAmount", object.getReturnAmount());
        cv.put("statusGuid", object.getStatusGuid());
        cv.put("subItemAmount",
                object.getSubItemAmount());
        cv.put("itemGuid", object.getItemGuid());

        return cv;
    }

    /**
     * Builds the narrow sync merge. statusGuid is written only when non-empty, realizationAmount
     * only when above zero, and updatedAt only when non-null. updatedByGuid and isActive are
     * always written, even when null or false.
     */
    private ContentValues getUpdatedObjectContentValues(OrderItem object) {
        ContentValues cv = new ContentValues();

        if (!TextUtils.isEmpty(object.getStatusGuid())) {
            cv.put("statusGuid", object.getStatusGuid());
        }
        if (object.getRealizationAmount() > 0) {
            cv.put("realizationAmount",
                    object.getRealizationAmount());
        }
        if (object.getUpdatedAt() != null) {
            cv.put("updatedAt",
                    DateTimeHelper.parseDateTimeToString(object.getUpdatedAt()));
        }

        cv.put("updatedByGuid", object.getUpdatedByGuid());

        cv.put("isActive", object.isActive());

        return cv;
    }

    /**
     * Local update map. It has no created fields and no realizationAmount, but it does carry
     * isActive, the update stamps, localUpdate and isTombstone. Because updatedAt is formatted
     * unconditionally, it expects updateObject to have set a value first.
     */
    protected ContentValues getObjectContentValuesForUpdate(OrderItem object) {
        ContentValues cv = new ContentValues();

        cv.put("actualAmount", object.getActualAmount());
        cv.put("afterDiscountValue",
                object.getAfterDiscountValue());
        cv.put("discountPercent",
                object.getDiscountPercent());
        cv.put("offerItemGuid",
                object.getOfferItemGuid());
        cv.put("position", object.getPosition());

        cv.put("orderAmount", object.getOrderAmount());
        cv.put("orderGuid", object.getOrderGuid());
        cv.put("orderId", object.getOrderId());
        cv.put("orderInfo", object.getOrderInfo());
        cv.put("parentId", object.getParentId());
        cv.put("parentGuid", object.getParentGuid());
        cv.put("price", object.getPrice());
        cv.put("promotionActionGuid",
                object.getPromotionActionGuid());
        cv.put("promotionActionId",
                object.getPromotionActionId());


        cv.put("realizationInfo",
                object.getRealizationInfo());
        cv.put("reasonForLackGuid",
                object.getReasonForLackGuid());
        cv.put("returnAmount", object.getReturnAmount());
        cv.put("statusGuid", object.getStatusGuid());
        cv.put("subItemAmount",
                object.getSubItemAmount());
        cv.put("itemGuid", object.getItemGuid());

        cv.put("isActive", object.isActive());

        cv.put("updatedByGuid", object.getUpdatedByGuid());
        cv.put("updatedAt", DateTimeHelper.parseDateTimeToString(object.getUpdatedAt()));
        cv.put("localUpdate", object.isLocalUpdate());

        cv.put("isTombstone", object.isTombstone());

        return cv;
    }

    @Override
    public ArrayList<OrderItem> getModifiedObjectList() {

        String sSQL = getSQL(R.string.sql_order_item_modified_objects);

        Cursor orderItemCursor = openRawQueryCursor(sSQL);
        try {
            ArrayList<OrderItem> list = new ArrayList<>();
            while (orderItemCursor.moveToNext()) {
                OrderItem obj = new OrderItem();

                obj.setOrderGuid(DbHelper.getString(orderItemCursor, "orderGuid"));
                obj.setDiscountPercent(DbHelper.getDouble(orderItemCursor, "discountPercent"));
                obj.setOrderAmount(DbHelper.getInt(orderItemCursor, "orderAmount"));
                obj.setRealizationInfo(DbHelper.getString(orderItemCursor, "realizationInfo"));
                obj.setActualAmount(DbHelper.getInt(orderItemCursor, "actualAmount"));
                obj.setAfterDiscountValue(DbHelper.getDouble(orderItemCursor, "afterDiscountValue"));
                obj.setItemGuid(DbHelper.getString(orderItemCursor, "itemGuid"));
                obj.setPrice(DbHelper.getDouble(orderItemCursor, "price"));
                obj.setReasonForLackGuid(DbHelper.getString(orderItemCursor, "reasonForLackGuid"));
                obj.setStatusGuid(DbHelper.getString(orderItemCursor, "statusGuid"));
                obj.setReturnAmount(DbHelper.getInt(orderItemCursor, "returnAmount"));
                obj.setOrderInfo(DbHelper.getString(orderItemCursor, "orderInfo"));
                obj.setOfferItemGuid(DbHelper.getString(orderItemCursor, "offerItemGuid"));
                obj.setParentGuid(DbHelper.getString(orderItemCursor, "parentGuid"));


                obj.setCreatedByGuid(DbHelper.getString(orderItemCursor, "createdByGuid"));
                obj.setUpdatedByGuid(DbHelper.getString(orderItemCursor, "updatedByGuid"));
                obj.setCreatedAt(DbHelper.getDatetime(orderItemCursor, "createdAt"));
                obj.setUpdatedAt(DbHelper.getDatetime(orderItemCursor, "updatedAt"));


                obj.setGuid(DbHelper.getString(orderItemCursor, "guid"));
                obj.setActive(DbHelper.getBoolean(orderItemCursor, "isActive"));

                obj.setId(DbHelper.getInt(orderItemCursor, "id"));
                obj.setTombstone(DbHelper.getBoolean(orderItemCursor, "isTombstone"));

                list.add(obj);
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(orderItemCursor);
        }
    }




    /**
     * Each name here is read back as prefix + name in getPromotionHeaderForOrderItem, so the two
     * lists must change together.
     */
    private String[] getPromotionHeaderForOrderItemColumns() {
        return new String[]{"guid", "name", "description",
                "version", "noteForSupplier", "isIndividual", "destinyGuid"
        };
    }
}
