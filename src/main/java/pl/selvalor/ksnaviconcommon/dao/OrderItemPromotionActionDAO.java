/*
 * Reads and writes rows of NVCOrderItemPromotionAction, each linking an order, and optionally one
 * of its items, to a promotion action and promotion header. Every read opens a raw SQL cursor,
 * built from a string resource or inline SQL with GUIDs quote-escaped by escapeLiteral, then maps
 * each row and closes the cursor in finally. If mapping throws, the read returns null instead of a
 * partial list. The order-scoped reads also attach a PromotionAction built from prefixed columns
 * of the same row. Writes use ContentValues from getObjectContentValues, and deleteSyncObject only
 * sets isActive to 0.
 */
package pl.selvalor.ksnaviconcommon.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.OrderItemPromotionAction;
import pl.selvalor.ksnaviconcommon.model.PromotionAction;

public class OrderItemPromotionActionDAO extends BaseDAO<OrderItemPromotionAction> {

    public OrderItemPromotionActionDAO() {
        super("NVCOrderItemPromotionAction");
    }

    public Cursor getAllOrderItemPromotionActionsCursor() {
        String sql = String.format("SELECT * FROM NVCOrderItemPromotionAction WHERE isActive = 1");
        return openRawQueryCursor(sql);
    }

    /**
     * Returns an empty list when no active row exists and null if mapping any row throws; the
     * cursor is closed in both cases.
     */
    public List<OrderItemPromotionAction> getAllOrderItemPromotionActions() {
        List<OrderItemPromotionAction> actionList = null;

        Cursor cursor = getAllOrderItemPromotionActionsCursor();
        try {
            actionList = new ArrayList<>();
            while (cursor.moveToNext()) {
                OrderItemPromotionAction action = objectFromCursor(cursor);
                actionList.add(action);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return actionList;
    }

    /**
     * Zwraca promocje przypisane do zamówienia - wszystkie promocje dodatkowe oraz promocje do wybranych pozycji
     *
     * @param orderGuid - obecne zamówienie
     */
    public ArrayList<OrderItemPromotionAction> getOrderItemPromotionActionsForOrder(String orderGuid) {
        ArrayList<OrderItemPromotionAction> orderItemPromotionActions = null;

        // The GUID is escaped before it is placed in the SQL text, so a value such as O'Neil
        // becomes O''Neil and stays one literal.
        String sql = getSQL(R.string.sql_dao_order_item_promotion_action_by_order, escapeLiteral(orderGuid));
        // The joined promotion-action columns are renamed here with the prefix action_, which must
        // match the prefix read by PromotionActionDAO.objectFromCursor below.
        sql = replaceColumnList(sql, "NVCPromotionAction", "PAction", "action_");
        Cursor cursor = openRawQueryCursor(sql);

        // Used only to map the action_ columns of each row; it does not run a query of its own.
        PromotionActionDAO promotionActionDAO = new PromotionActionDAO();

        try {
            orderItemPromotionActions = new ArrayList<>();
            while (cursor.moveToNext()) {
                OrderItemPromotionAction action = objectFromCursor(cursor);
                PromotionAction promotionAction = promotionActionDAO.objectFromCursor(cursor, "action_");
                // The header GUID, the additional flag and actionTypeCode come from the link row,
                // not from the prefixed action columns, so they override whatever the nested
                // mapping set.
                promotionAction.setPromotionHeaderGuid(action.getPromotionHeaderGuid());
                promotionAction.setAdditionalPromotion(action.isAdditionalPromotion());
                promotionAction.setActionTypeCode(DbHelper.getString(cursor, "actionTypeCode"));
                action.setPromotionAction(promotionAction);

                orderItemPromotionActions.add(action);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return orderItemPromotionActions;
    }

    /**
     * Zwraca promocje przypisane do pozycji zamówienia (orderItemGuid)
     * Wybiera tylko promocje (pozycje) przypisane do orderItemGuid lub promocje dodatkowe (dla pustego orderItemGuid)
     *
     * @param orderGuid - obecne zamówienie
     */
    public ArrayList<OrderItemPromotionAction> getOrderItemPromotionActionsForOrderItem(String orderGuid, String orderItemGuid) {
        // The cast selects the overload that takes a String whereClause; null adds no restriction
        // beyond order and item.
        return getOrderItemPromotionActionsForOrderItem(orderGuid, orderItemGuid, (String) null);
    }

    public ArrayList<OrderItemPromotionAction> getOrderItemPromotionActionsForOrderItem(String orderGuid, String orderItemGuid, boolean isAdditionalPromotion) {
        // With false no extra filter is applied, so additional and item-bound promotions are both
        // returned.
        return getOrderItemPromotionActionsForOrderItem(orderGuid, orderItemGuid, isAdditionalPromotion ? "OrderItemPromAction.isAdditionalPromotion = 1" : null);
    }

    /**
     * Zwraca promocje przypisane do pozycji zamówienia (orderItemGuid)
     * Wybiera tylko promocje (pozycje) przypisane do orderItemGuid lub promocje dodatkowe (dla pustego orderItemGuid)
     *
     * @param orderGuid - obecne zamówienie
     * @param whereClause - dodatkowe ograniczenia
     */
    public ArrayList<OrderItemPromotionAction> getOrderItemPromotionActionsForOrderItem(String orderGuid, String orderItemGuid, String whereClause) {
        // The same query serves single items and the whole order; the resource decides how an
        // empty orderItemGuid is matched.
        return getOrderItemPromotionActionsForOrder(orderGuid, orderItemGuid, whereClause);
    }

    /**
     * Zwraca promocje przypisane do nagłówka promocji
     *
     * @param orderGuid - obecne zamówienie
     */
    public ArrayList<OrderItemPromotionAction> getOrderItemPromotionActionsForOrder(String orderGuid, String promotionHeaderGuid) {

        // An empty or null header GUID gives no filter, so every promotion of the order is
        // returned.
        String whereClause = !TextUtils.isEmpty(promotionHeaderGuid) ? String.format("OrderItemPromAction.promotionHeaderGuid = '%s'", escapeLiteral(promotionHeaderGuid)) : null;
        // An empty item GUID is passed so that the GUID placeholder is replaced by an empty
        // literal.
        return getOrderItemPromotionActionsForOrder(orderGuid, "", whereClause);
    }

    public ArrayList<OrderItemPromotionAction> getOrderItemPromotionActionsForOrder(String orderGuid, String orderItemGuid, String whereClause) {
        ArrayList<OrderItemPromotionAction> orderItemPromotionActions = null;

        // String.replace throws NullPointerException for a null replacement, so orderGuid and
        // orderItemGuid must not be null; this happens before the try, so the exception reaches
        // the caller.
        String sql = getSQLWhere(R.string.sql_dao_order_item_promotion_action_by_order_item, whereClause)
            .replace("/*ORDER_GUID*/", escapeLiteral(orderGuid)).replace("/*ORDERITEM_GUID*/", escapeLiteral(orderItemGuid));

        Cursor cursor = openRawQueryCursor(sql);

        try {
            orderItemPromotionActions = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Rows are mapped by getOrderItemPromotionActionWitAction because this resource
                // returns promAction_ prefixed columns instead of the full common columns.
                orderItemPromotionActions.add(getOrderItemPromotionActionWitAction(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return orderItemPromotionActions;
    }

    /**
     * Zwraca promocje przypisane do pozycji zamówienia (orderItemGuid) jeśli zawierają podany promotionHeaderGuid
     */
    public ArrayList<OrderItemPromotionAction> getOrderItemPromotionActionsForOrderContainsPromHeader(String orderGuid, String promotionHeaderGuid) {
        ArrayList<OrderItemPromotionAction> orderItemPromotionActions = null;

        // Both GUIDs must be non-null for the same reason as in
        // getOrderItemPromotionActionsForOrder; no extra where clause is added.
        String sql = getSQLWhere(R.string.sql_dao_order_item_promotion_action_contains_promheader, null)
            .replace("/*ORDER_GUID*/", escapeLiteral(orderGuid)).replace("/*PROMHEADER_GUID*/", escapeLiteral(promotionHeaderGuid));

        Cursor cursor = openRawQueryCursor(sql);

        try {
            orderItemPromotionActions = new ArrayList<>();
            while (cursor.moveToNext()) {
                orderItemPromotionActions.add(getOrderItemPromotionActionWitAction(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return orderItemPromotionActions;
    }

    /**
     * Doubles every single quote so the value can sit between quotes in SQL text; null is returned
     * as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the link object and a minimal PromotionAction from one row; the action reuses the
     * link's promotionActionGuid, header GUID and additional flag, and only name, itemGuid and
     * default value come from promAction_ columns. Common fields other than guid are not filled.
     */
    private OrderItemPromotionAction getOrderItemPromotionActionWitAction(Cursor cursor) {
        OrderItemPromotionAction orderItemPromotionAction = new OrderItemPromotionAction();

        orderItemPromotionAction.setGuid(DbHelper.getString(cursor, "guid"));
        orderItemPromotionAction.setOrderGuid(DbHelper.getString(cursor, "orderGuid"));
        orderItemPromotionAction.setOrderItemGuid(DbHelper.getString(cursor, "orderItemGuid"));

        String promotionActionGuid = DbHelper.getString(cursor, "promotionActionGuid");
        String promotionHeaderGuid = DbHelper.getString(cursor, "promotionHeaderGuid");
        boolean isAdditionalPromotion = DbHelper.getBoolean(cursor, "isAdditionalPromotion");

        orderItemPromotionAction.setPromotionActionGuid(promotionActionGuid);
        orderItemPromotionAction.setPromotionHeaderGuid(promotionHeaderGuid);
        orderItemPromotionAction.setAdditionalPromotion(isAdditionalPromotion);
        orderItemPromotionAction.setHasMainDriverCondition(DbHelper.getBoolean(cursor, "hasMainDriverCondition"));

        PromotionAction promotionAction = new PromotionAction();
        promotionAction.setGuid(promotionActionGuid);
        promotionAction.setPromotionHeaderGuid(promotionHeaderGuid);
        promotionAction.setAdditionalPromotion(isAdditionalPromotion);
        promotionAction.setPromotionName(DbHelper.getString(cursor, "promAction_" + "promotionName"));
        promotionAction.setItemGuid(DbHelper.getString(cursor, "promAction_" + "itemGuid"));
        promotionAction.setDefaultDecimalValue(DbHelper.getDouble(cursor, "promAction_" + "defaultDecimalValue"));

        orderItemPromotionAction.setPromotionAction(promotionAction);

        return orderItemPromotionAction;
    }

    public Cursor getOrderItemPromotionActionsCursor(String whereClause) {
        // whereClause is appended after AND as raw SQL, so it must already be a complete, escaped
        // condition.
        String sql = String.format("SELECT * FROM NVCOrderItemPromotionAction WHERE isActive = 1 AND %s", whereClause);
        return openRawQueryCursor(sql);
    }

    public List<OrderItemPromotionAction> getOrderItemPromotionActions(String whereClause) {
        List<OrderItemPromotionAction> actionList = null;

        Cursor cursor = getOrderItemPromotionActionsCursor(whereClause);
        try {
            actionList = new ArrayList<>();
            while (cursor.moveToNext()) {
                OrderItemPromotionAction action = objectFromCursor(cursor);
                actionList.add(action);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return actionList;
    }

    /**
     * Fills common fields through the base class, then the link-specific columns;
     * hasMainDriverCondition and the nested action are left unset.
     */
    protected OrderItemPromotionAction objectFromCursor(Cursor cursor) throws ParseException {
        OrderItemPromotionAction orderItemPromotionAction = new OrderItemPromotionAction();
        super.fillFromCursorCommonObject(orderItemPromotionAction, cursor);

        orderItemPromotionAction.setOrderGuid(DbHelper.getString(cursor, "orderGuid"));
        orderItemPromotionAction.setOrderItemGuid(DbHelper.getString(cursor, "orderItemGuid"));
        orderItemPromotionAction.setPromotionActionGuid(DbHelper.getString(cursor, "promotionActionGuid"));
        orderItemPromotionAction.setPromotionHeaderGuid(DbHelper.getString(cursor, "promotionHeaderGuid"));
        orderItemPromotionAction.setAdditionalPromotion(DbHelper.getBoolean(cursor, "isAdditionalPromotion"));

        return orderItemPromotionAction;
    }

    @Override
    public long insertObject(OrderItemPromotionAction o) {
        return insertSyncObject(getWritableDatabase(), o);
    }

    @Override
    public long insertSyncObject(SQLiteDatabase db, OrderItemPromotionAction o) {
        return db.insert("NVCOrderItemPromotionAction", null, getObjectContentValues(o));
    }

    @Override
    public boolean updateObject(OrderItemPromotionAction o) {
        return updateSyncObject(getWritableDatabase(), o);
    }

    public boolean updateSyncObject(SQLiteDatabase db, OrderItemPromotionAction o) {
        // Returns true only when at least one row with the object's guid was changed.
        return db.update("NVCOrderItemPromotionAction", getObjectContentValues(o), "guid = ?", new String[]{o.getGuid()}) > 0;
    }

    /**
     * Stamps update info first so that a new record's createdAt and createdByGuid copy the same
     * values; a guid is generated only for a record that does not exist yet and has none.
     */
    public boolean insertOrUpdateObject(SQLiteDatabase db, OrderItemPromotionAction o) {

        o.setUpdateObjectInformation(getCurrentUserGuid());
        if (!checkRecordExist(db, o.getGuid())) {
            if (!o.hasGuid()) o.setNewGuid();
            o.setCreatedAt(o.getUpdatedAt());
            o.setCreatedByGuid(o.getUpdatedByGuid());
            return insertObject(db, o) > 0;
        } else {
            return updateObject(db, o);
        }
    }

    @Override
    public boolean deleteObject(OrderItemPromotionAction o) {
        return super.deleteObject(getWritableDatabase(), o);
    }

    public boolean deleteObjectsByOrderItem(SQLiteDatabase db, String orderItemGuid) {
        // The item GUID is quote-escaped because it is inserted directly into the condition.
        return deleteObjects(db, String.format("orderItemGuid = '%s'", escapeLiteral(orderItemGuid)));
    }

    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, OrderItemPromotionAction o) {
        // Soft delete: the row stays in the table with isActive 0, which the inline active queries
        // skip.
        ContentValues values = new ContentValues();
        values.put("isActive", 0);
        return db.update("NVCOrderItemPromotionAction", values, "guid = ?", new String[]{o.getGuid()}) > 0;
    }

    @Override
    protected ContentValues getObjectContentValues(OrderItemPromotionAction o) {
        ContentValues values = new ContentValues();

        super.putContentValuesCommonFields(values, o);
        // Only the link columns are written here; hasMainDriverCondition and the nested
        // PromotionAction are not stored.
        values.put("isAdditionalPromotion", o.isAdditionalPromotion());
        values.put("orderGuid", o.getOrderGuid());
        values.put("orderItemGuid", o.getOrderItemGuid());
        values.put("promotionActionGuid", o.getPromotionActionGuid());
        values.put("promotionHeaderGuid", o.getPromotionHeaderGuid());

        return values;
    }

    @Override
    public ArrayList<OrderItemPromotionAction> getModifiedObjectList() {
        // Each column is mapped explicitly, including id, isActive and isTombstone, so every field
        // of the row is carried into the returned objects.
        String sql = getSQL(R.string.sql_order_item_promotion_action_modified_objects);
        Cursor cursor = openRawQueryCursor(sql);

        ArrayList<OrderItemPromotionAction> objects = new ArrayList<OrderItemPromotionAction>();

        try {
            while (cursor.moveToNext()) {
                OrderItemPromotionAction o = new OrderItemPromotionAction();

                o.setOrderGuid(DbHelper.getString(cursor, "orderGuid"));
                o.setOrderItemGuid(DbHelper.getString(cursor, "orderItemGuid"));
                o.setPromotionActionGuid(DbHelper.getString(cursor, "promotionActionGuid"));
                o.setPromotionHeaderGuid(DbHelper.getString(cursor, "promotionHeaderGuid"));

                o.setAdditionalPromotion(DbHelper.getBoolean(cursor, "isAdditionalPromotion"));
                o.setCreatedByGuid(DbHelper.getString(cursor, "createdByGuid"));
                o.setUpdatedByGuid(DbHelper.getString(cursor, "updatedByGuid"));
                o.setCreatedAt(DbHelper.getDatetime(cursor, "createdAt"));
                o.setUpdatedAt(DbHelper.getDatetime(cursor, "updatedAt"));
                o.setGuid(DbHelper.getString(cursor, "guid"));

                o.setActive(DbHelper.getBoolean(cursor,"isActive"));
                o.setId(DbHelper.getInt(cursor, "id"));
                o.setTombstone(DbHelper.getBoolean(cursor, "isTombstone"));

                objects.add(o);
            }

        } catch (Exception e) {
            // On failure the whole list is dropped and null is returned.
            e.printStackTrace();
            DbHelper.closeCursor(cursor);
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }

        return objects;
    }
}
