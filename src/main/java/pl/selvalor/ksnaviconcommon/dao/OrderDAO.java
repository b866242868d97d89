/*
 * Reads and writes order headers stored in NVCOrderHeader. Raw SQL is taken from string resources,
 * related column groups are expanded with prefixes, and each cursor row is mapped into an Order
 * with its related dictionary, customer, supplier and address objects. New orders are filled with
 * default dictionary entries and a default supplier, then saved at once. Sub-orders of a parent
 * order are loaded, and in-memory placeholders are built for group customers that have none yet.
 * Saving an order with its items, deleting sub-orders and cascading a status change all run on a
 * caller-supplied SQLiteDatabase, so callers can group them in one transaction.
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
import java.util.HashSet;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksandroidcommon.helper.DbHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.R;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.Customer;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.EventActivity;
import pl.selvalor.ksnaviconcommon.model.Group;
import pl.selvalor.ksnaviconcommon.model.GroupItem;
import pl.selvalor.ksnaviconcommon.model.ObjectDictionaryData;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.Supplier;

/**
 * The constructor passes the table name to BaseDAO. Queries here mostly use string-resource SQL,
 * and writes use either mTableName or the literal table name.
 */
public class OrderDAO extends BaseDAO<Order> {

    public OrderDAO() {
        super("NVCOrderHeader");
    }

    /**
     * Uses the expected-sending-info entry code "now" as the default.
     */
    public Order insertNewOrder(String personGuid, String customerGuid) {
        return insertNewOrder(personGuid, customerGuid, "now");
    }

    /**
     * Builds the header in memory and then persists it. It gets a fresh guid, the creator and the
     * customer with its position. Status "open", type "simple", destiny "supplier" and the
     * requested expected-sending-info code are looked up in their dictionaries, and a default
     * supplier is chosen. The save happens only after all of this, so the stored row already holds
     * those guids. The same Order instance is returned after the save has also stamped timestamps
     * and recalculated values on it.
     */
    public Order insertNewOrder(String personGuid, String customerGuid, String expectedSendingInfoCode) {

        Order newOrder = new Order();

        newOrder.setNewGuid();
        newOrder.setCreatedByGuid(personGuid);

        Customer customer = loadCustomer(customerGuid);

        newOrder.setClient(customer);
        newOrder.setPositionGuid(customer.getPositionGuid());

        DictionaryDataDAO dictDAO = new DictionaryDataDAO();

        // Status and type are set even when the lookup finds nothing, unlike destiny below.
        DictionaryData status = dictDAO.getDictionaryDataByEntryCode("orderstat", "open");
        newOrder.setStatus(status);

        DictionaryData orderType = dictDAO.getDictionaryDataByEntryCode("ordertype", "simple");
        newOrder.setOrderType(orderType);

        DictionaryData destiny = dictDAO.getDictionaryDataByEntryCode("orderdest", "supplier");
        if (destiny != null)
            newOrder.setDestiny(destiny);

        DictionaryData expectedSendingInfo = new DictionaryDataDAO().getDictionaryDataByEntryCode(
                "expsendinf", expectedSendingInfoCode);
        newOrder.setExpectedSendingInfo(expectedSendingInfo);

        ClientSupplierRelationDAO csrDAO = new ClientSupplierRelationDAO();
        // Supplier choice: the first relation returned by the query with true wins. If there is
        // none, the query with false is used, but only when it returns exactly one relation.
        // Example: no relation for true and two for false gives no default supplier; one relation
        // for false picks that supplier.
        ArrayList<ClientSupplierRelation> csrs = csrDAO.getCooperatingCustomers(customerGuid, true);

        String defaultSupplierGuid = null;
        if (csrs != null && csrs.size() > 0) {
            ClientSupplierRelation clientSupplierRelation = csrs.get(0);
            defaultSupplierGuid = clientSupplierRelation.getSupplierGuid();
        } else {
            csrs = csrDAO.getCooperatingCustomers(customerGuid, false);
            if (csrs != null && csrs.size() == 1) {
                ClientSupplierRelation clientSupplierRelation = csrs.get(0);
                defaultSupplierGuid = clientSupplierRelation.getSupplierGuid();
            }
        }

        // The supplier is attached only when a guid was found and SupplierDAO resolves it, so a
        // new order can be saved without a supplier.
        if (!TextUtils.isEmpty(defaultSupplierGuid)) {
            Supplier supplier = loadSupplier(defaultSupplierGuid);
            if (supplier != null) {
                newOrder.setSupplier(supplier);
            }
        }

        // Passing a null db makes saveOrderWithItems open the writable database and its own
        // transaction. When no row with this guid exists yet, that save stamps createdAt and
        // createdByGuid with the current user id, replacing the personGuid set above.
        saveOrderWithItems(null, newOrder, false);
        return newOrder;
    }

    /**
     * Uses the customer lookup variant meant for orders. Its result is used directly by
     * insertNewOrder.
     */
    private Customer loadCustomer(String customerGuid) {
        CustomerDAO customerDao = new CustomerDAO();
        return customerDao.getCustomerForOrderByGuid(customerGuid);
    }

    private Supplier loadSupplier(String supplierGuid) {
        return new SupplierDAO().getSupplierForOrderByGuid(supplierGuid);
    }

    /**
     * A null query adds no extra condition to the base SQL in getOrdersCursor.
     */
    public ArrayList<Order> getAllOrders() {
        return getOrders(null);
    }

    /**
     * Each row is mapped only to header fields by objectFromCursor, with no related objects. Any
     * exception during the scan returns null instead of a partial list, so callers must tell null
     * apart from an empty list. The cursor is closed in every case.
     */
    public ArrayList<Order> getOrders(String query) {
        Cursor cursor = getOrdersCursor(query);
        try {
            ArrayList<Order> orders = new ArrayList<Order>();
            while (cursor.moveToNext()) {
                orders.add(objectFromCursor(cursor));
            }
            return orders;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Lighter listing path: rows come from getOrderListCursor and are mapped by
     * objectListFromCursor. The only full dictionary object attached is the order type, read from
     * the columns that cursor expands with the "type_" prefix.
     */
    public ArrayList<Order> getOrderList(String query) {
        Cursor cursor = getOrderListCursor(query);
        try {
            ArrayList<Order> orders = new ArrayList<Order>();
            while (cursor.moveToNext()) {
                Order order = objectListFromCursor(cursor);
                DictionaryData orderType = new DictionaryDataDAO().objectFromCursor(cursor, "type_");
                order.setOrderType(orderType);
                orders.add(order);
            }
            return orders;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * The guid is bound through getSQLWhere. The Status, OrderType and Destiny dictionary aliases
     * are expanded to prefixed base columns so that DictionaryDataDAO can rebuild each object from
     * the same row. Only the first row is used. No row or any exception gives null.
     */
    public Order getOrderForPromotion(String guidOrder) {
        String sql = getSQLWhere(R.string.sql_dao_order_for_promotion, null, guidOrder);
        String[] dictionaryDataBaseColumns = DictionaryDataDAO.getDictionaryDataBaseColumns();
        sql = replaceColumnList(sql, "NVCDictionaryData", "Status", "stat_", dictionaryDataBaseColumns);
        sql = replaceColumnList(sql, "NVCDictionaryData", "OrderType", "type_", dictionaryDataBaseColumns);
        sql = replaceColumnList(sql, "NVCDictionaryData", "Destiny", "destiny_", dictionaryDataBaseColumns);
        Cursor cursor = openRawQueryCursor(sql);
        try {
            if (cursor.moveToFirst()) {
                Order order = objectFromCursor(cursor);
                DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
                DictionaryData status = dictionaryDataDAO.objectFromCursor(cursor, "stat_");
                DictionaryData orderType = dictionaryDataDAO.objectFromCursor(cursor, "type_");
                DictionaryData destiny = dictionaryDataDAO.objectFromCursor(cursor, "destiny_");
                order.setDestiny(destiny);
                order.setStatus(status);
                order.setOrderType(orderType);
                return order;
            }
            return null;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * The guid is concatenated into the clause, so it is quoted with
     * DatabaseUtils.sqlEscapeString. For example, ab'c becomes 'ab''c', so a quote cannot end the
     * literal. The first matching order is returned, or null when nothing matches or the query
     * failed.
     */
    public Order getOrderDetailsByGuid(String orderGuid) {
        String clause = "NVCOrderHeader.guid = " + DatabaseUtils.sqlEscapeString(orderGuid) + " ";

        ArrayList<Order> orders = getOrderDetails(clause);
        if (orders != null && orders.size() > 0) {
            return orders.get(0);
        }

        return null;
    }

    /**
     * Returns null both when the query yields no row and when reading fails. A row with a missing
     * value gives whatever DbHelper.getDatetime returns for it.
     */
    public Date getMaximumValidDateForOrder(String orderGuid) {

        Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_order_maximum_valid_date_by_order_guid,
                orderGuid));
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            return DbHelper.getDatetime(cursor, "maximumValidDate");

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return null;
    }

    /**
     * The clause is merged into the details SQL by getSQLWhere. Each row gets header fields from
     * objectFromCursor and then related objects from getAdditionalOrderDataFromCursor, which
     * depends on the prefixes set in getOrderDetailsCursor. An exception gives null.
     */
    public ArrayList<Order> getOrderDetails(String clause) {
        Cursor cursor = getOrderDetailsCursor(clause);
        try {
            ArrayList<Order> orders = new ArrayList<Order>();
            while (cursor.moveToNext()) {
                Order order = objectFromCursor(cursor);
                order = getAdditionalOrderDataFromCursor(cursor, order);
                orders.add(order);
            }

            return orders;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    public ArrayList<Order> getSubOrdersWithEmpty(Order order, String groupPharmanetGuid) {
        return getSubOrdersWithEmpty(order, null, groupPharmanetGuid, null);
    }

    public ArrayList<Order> getSubOrdersWithEmpty(Order order, OrderItem currentOrderItem) {
        return getSubOrdersWithEmpty(order, currentOrderItem, null, null);
    }

    public ArrayList<Order> getSubOrdersWithEmpty(Order order, OrderItem currentOrderItem, String groupPharmanetGuid) {
        return getSubOrdersWithEmpty(order, currentOrderItem, groupPharmanetGuid, null);
    }

    /**
     * Builds the working set of sub-orders for a network parent order. It starts with the stored
     * ones. When an item is being edited, each stored sub-order's item list is replaced by only
     * the items derived from that parent item, with a zero-amount placeholder when there are none.
     * Group customers without a sub-order are then appended as unsaved placeholders. Nothing is
     * written to the database here. The whereClause is used both for the stored sub-orders and for
     * the group-item query.
     */
    public ArrayList<Order> getSubOrdersWithEmpty(final Order networkParentOrder, final OrderItem currentOrderItem,
            final String groupPharmanetGuidParam, String whereClause) {

        String orderParentGuid = networkParentOrder.getGuid();
        OrderItemDAO orderItemDAO = new OrderItemDAO();

        ArrayList<Order> subOrdersFromDb = getSubOrdersDetails(orderParentGuid, whereClause);
        if (currentOrderItem != null) {
            String currentOrderItemGuid = currentOrderItem.getGuid();
            for (Order subOrderFromDb : subOrdersFromDb) {
                // Items are fetched per sub-order by the parent item's guid, so each sub-order
                // shows only its share of the current item.
                ArrayList<OrderItem> subItemsFromDb = orderItemDAO.getOrderItemsWithItemsFullByParentItem(
                        subOrderFromDb.getGuid(), currentOrderItemGuid);
                if (subItemsFromDb == null || subItemsFromDb.size() == 0) {
                    if (subItemsFromDb == null)
                        subItemsFromDb = new ArrayList<OrderItem>();

                    subItemsFromDb.add(createSubOrderItem(subOrderFromDb, currentOrderItem));
                }
                // This replaces any items the sub-order already held with just the ones tied to
                // the current item.
                subOrderFromDb.setOrderItems(subItemsFromDb);
            }
        }

        String groupPharmanetGuid = groupPharmanetGuidParam;
        // When no group guid is passed, the group is looked up from the parent order's client
        // guid.
        if (TextUtils.isEmpty(groupPharmanetGuid)) {
            GroupDAO groupDao = new GroupDAO();
            groupPharmanetGuid = groupDao.getGroupPharmanetByCustomerGuid(networkParentOrder.getClientGuid())
                    .getGuid();
        }

        return appendEmptySubOrders(subOrdersFromDb, networkParentOrder, currentOrderItem, groupPharmanetGuid,
                whereClause);
    }

    /**
     * Same mapping as getOrderDetails, but rows are limited to orders whose parent is
     * parentOrderGuid, plus the optional whereClause. An exception gives null.
     */
    public ArrayList<Order> getSubOrdersDetails(String parentOrderGuid, String whereClause) {
        Cursor cursor = getSubOrdersDetailsCursor(parentOrderGuid, whereClause);
        try {
            ArrayList<Order> orders = new ArrayList<Order>();
            while (cursor.moveToNext()) {
                Order order = objectFromCursor(cursor);
                order = getAdditionalOrderDataFromCursor(cursor, order);
                orders.add(order);
            }
            return orders;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Adds one in-memory sub-order for each group customer that has none yet, and returns the same
     * list it was given after changing it. The set of client guids covers both existing sub-orders
     * and ones added during the loop. Example: existing sub-orders for A and B, and group items
     * for A, B, C and C, add a single new sub-order for C.
     */
    public ArrayList<Order> appendEmptySubOrders(ArrayList<Order> existingSubOrders, Order parentOrder,
            OrderItem currentOrderItem, String groupPharmanetGuid, String whereClause) {

        HashSet<String> orderCustomerGuids = new HashSet<String>();
        for (Order existingOrder : existingSubOrders) {
            orderCustomerGuids.add(existingOrder.getClientGuid());
        }

        CustomerDAO customerDAO = new CustomerDAO();
        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
        GroupItemDAO groupItemDAO = new GroupItemDAO();
        List<GroupItem> groupItems = groupItemDAO.getGroupItemsWithCustomerAddressByGroupGuid(
                groupPharmanetGuid, whereClause);

        if (groupItems != null && groupItems.size() > 0) {
            for (GroupItem groupItem : groupItems) {

                String customerGuid = groupItem.getCustomerGuid();
                if (!orderCustomerGuids.contains(customerGuid)) {
                    // Recording the guid here stops a second group item for the same customer from
                    // creating a duplicate sub-order.
                    orderCustomerGuids.add(customerGuid);

                    Customer customer = customerDAO.getCustomerByGuid(customerGuid);

                    // No guid is assigned in this method. saveOrderWithItems creates one when it
                    // is empty and rewrites each item's orderGuid, so the item created below takes
                    // whatever newSubOrder.getGuid() returns at this point.
                    Order newSubOrder = new Order();
                    newSubOrder.setParentGuid(parentOrder.getGuid());
                    // The "suborder" type is looked up again for every new sub-order.
                    DictionaryData orderType = dictionaryDataDAO.getDictionaryDataByEntryCode(
                            "ordertype", "suborder");
                    newSubOrder.setOrderType(orderType);

                    newSubOrder.setClient(customer);
                    newSubOrder.setClientId(customer.getId());

                    // Supplier guid, id and object are all copied. Status, expected sending info
                    // and destiny are copied only as guids, so their DictionaryData objects stay
                    // unset on the placeholder.
                    newSubOrder.setSupplierGuid(parentOrder.getSupplierGuid());
                    newSubOrder.setSupplierId(parentOrder.getSupplierId());
                    newSubOrder.setSupplier(parentOrder.getSupplier());

                    newSubOrder.setStatusGuid(parentOrder.getStatusGuid());
                    newSubOrder.setExpectedSendingInfoGuid(parentOrder.getExpectedSendingInfoGuid());

                    newSubOrder.setInfoForClient(parentOrder.getInfoForClient());
                    newSubOrder.setInfoForSupplier(parentOrder.getInfoForSupplier());
                    newSubOrder.setInfoForInternalUse(parentOrder.getInfoForInternalUse());
                    newSubOrder.setOrderDate(parentOrder.getOrderDate());
                    newSubOrder.setSendDate(parentOrder.getSendDate());
                    newSubOrder.setPositionGuid(parentOrder.getPositionGuid());

                    newSubOrder.setDestinyGuid(parentOrder.getDestinyGuid());


                    if (currentOrderItem != null) {
                        OrderItem newSubOrderItem = createSubOrderItem(newSubOrder, currentOrderItem);

                        newSubOrder.getOrderItems().add(newSubOrderItem);
                    }

                    existingSubOrders.add(newSubOrder);
                }
            }
        }

        return existingSubOrders;
    }

    /**
     * Makes a placeholder item for a sub-order by cloning the parent item. Guid and synchronizedAt
     * are cleared so it reads as new and never synced. It is made active and not a tombstone,
     * stamped with the current user and time, linked to the sub-order and to the source item
     * through parentGuid, and given zeroed amounts and discount value. Left at amount 0,
     * saveOrderWithItems deletes it instead of storing it, because it has no synchronizedAt. A
     * null source item gives null.
     */
    public OrderItem createSubOrderItem(Order newSubOrder, OrderItem currentOrderItem) {
        if (currentOrderItem != null) {
            OrderItem newSubOrderItem = currentOrderItem.clone();
            newSubOrderItem.setGuid(null);
            newSubOrderItem.setSynchronizedAt(null);
            newSubOrderItem.setActive(true);
            newSubOrderItem.setTombstone(false);
            newSubOrderItem.setLocalUpdate(true);
            newSubOrderItem.setCreatedAt(new Date());
            newSubOrderItem.setUpdatedAt(new Date());
            newSubOrderItem.setCreatedByGuid(getCurrentUserGuid());
            newSubOrderItem.setUpdatedByGuid(getCurrentUserGuid());
            newSubOrderItem.setOrderGuid(newSubOrder.getGuid());
            // parentGuid points at the source item. This is the link
            // getOrderItemsWithItemsFullByParentItem queries by.
            newSubOrderItem.setParentGuid(currentOrderItem.getGuid());
            newSubOrderItem.setOrderAmount(0);
            newSubOrderItem.setOriginalOrderAmount(0);
            newSubOrderItem.setSubItemAmount(0);
            newSubOrderItem.setAfterDiscountValue(0);

            return newSubOrderItem;
        }
        return null;
    }

    /**
     * Counts default to 0 when there is no row or the query fails, so 0 does not prove the
     * customer has no orders. getSupplierOrdersCount follows the same rule.
     */
    public int getCustomerOrdersCount(String customerGuid) {
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_orders_of_customer_counts, customerGuid));
        int result = 0;
        try {
            if (c.moveToFirst()) {
                result = DbHelper.getInt(c, "cnt", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return result;
    }

    public int getSupplierOrdersCount(String supplierGuid) {
        Cursor c = openRawQueryCursor(getSQL(R.string.sql_dao_orders_of_supplier_counts, supplierGuid));
        try {
            if (c.moveToFirst()) {
                return DbHelper.getInt(c, "cnt", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }

        return 0;
    }

    /**
     * Only the OrderType alias is expanded, with the "type_" prefix that getOrderList reads back.
     * Other related data in the list comes from columns named directly in the list SQL.
     */
    private Cursor getOrderListCursor(String query) {
        String sql = getSQLWhere(R.string.sql_dao_order_list, query);
        sql = replaceColumnList(sql, "NVCDictionaryData", "OrderType", "type_",
                DictionaryDataDAO.getDictionaryDataBaseColumns());
        return openRawQueryCursor(sql);
    }

    /**
     * Client and Supplier both come from NVCCustomer and are expanded with the default column list
     * under "client_" and "supp_". The dictionary aliases use DictionaryData base columns. These
     * prefixes must match those read in getAdditionalOrderDataFromCursor; renaming one here
     * without changing it there leaves those objects unfilled.
     */
    private Cursor getOrderDetailsCursor(String clause) {
        String sql = getSQLWhere(R.string.sql_dao_order_details, clause);
        String[] dictionaryDataBaseColumns = DictionaryDataDAO.getDictionaryDataBaseColumns();

        sql = replaceColumnList(sql, "NVCCustomer", "Client", "client_");
        sql = replaceColumnList(sql, "NVCCustomer", "Supplier", "supp_");
        sql = replaceColumnList(sql, "NVCDictionaryData", "Status", "stat_", dictionaryDataBaseColumns);
        sql = replaceColumnList(sql, "NVCDictionaryData", "OrderType", "type_",
                dictionaryDataBaseColumns);
        sql = replaceColumnList(sql, "NVCDictionaryData", "Destiny", "destiny_",
                dictionaryDataBaseColumns);
        sql = replaceColumnList(sql, "NVCDictionaryData", "ExpectedSendingInfo", "expsi_",
                dictionaryDataBaseColumns);
        sql = replaceColumnList(sql, "NVCDictionaryData", "ClientTerritorial", "terr_",
                dictionaryDataBaseColumns);

        return openRawQueryCursor(sql);
    }

    /**
     * Uses the same expansions as getOrderDetailsCursor, because getSubOrdersDetails maps rows
     * with the same getAdditionalOrderDataFromCursor. The two lists must be changed together.
     */
    private Cursor getSubOrdersDetailsCursor(String parentOrderGuid, String whereClause) {
        String sql = getSQLWhere(R.string.sql_dao_orders_suborders, whereClause, parentOrderGuid);
        String[] dictionaryDataBaseColumns = DictionaryDataDAO.getDictionaryDataBaseColumns();

        sql = replaceColumnList(sql, "NVCCustomer", "Client", "client_");
        sql = replaceColumnList(sql, "NVCCustomer", "Supplier", "supp_");
        sql = replaceColumnList(sql, "NVCDictionaryData", "Status", "stat_", dictionaryDataBaseColumns);
        sql = replaceColumnList(sql, "NVCDictionaryData", "OrderType", "type_",
                dictionaryDataBaseColumns);
        sql = replaceColumnList(sql, "NVCDictionaryData", "Destiny", "destiny_",
                dictionaryDataBaseColumns);
        sql = replaceColumnList(sql, "NVCDictionaryData", "ExpectedSendingInfo", "expsi_",
                dictionaryDataBaseColumns);
        sql = replaceColumnList(sql, "NVCDictionaryData", "ClientTerritorial", "terr_",
                dictionaryDataBaseColumns);

        return openRawQueryCursor(sql);
    }

    /**
     * Returns header fields plus a minimal status built from the statusCode and statusDescr
     * columns, reusing the order's statusGuid. updateSyncObject relies on this to read the stored
     * localUpdate flag and updatedAt. No row or an exception gives null.
     */
    public Order getOrderByGuid(String guid) {
        Cursor cursor = getOrderByGuidCursor(guid);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Order order = objectFromCursor(cursor);
            DictionaryData status = new DictionaryData();
            status.setGuid(order.getStatusGuid());
            // Only guid, entry code and abbreviation are set. The other dictionary fields of this
            // status stay unset.
            status.setDictionaryEntryCode(DbHelper.getString(cursor, "statusCode"));
            status.setDictionaryEntryAbbreviation(DbHelper.getString(cursor, "statusDescr"));
            order.setStatus(status);
            return order;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DbHelper.closeCursor(cursor);
        }
    }

    /**
     * Reads the item-based totals through the given db, so it sees item changes made earlier in
     * the same transaction. If the query returns no row, or reading fails, the order keeps its
     * current totals. The discountValue and afterDiscountValue columns map to the order's total
     * discount and total after discount.
     */
    public Order setOrderValuesFromItemsInDB(SQLiteDatabase db, Order order) {
        Cursor c = openRawQueryCursor(db, getSQL(R.string.sql_dao_order_values, order.getGuid()));
        try {
            if (c.moveToFirst()) {
                double total = DbHelper.getDouble(c, "totalValue");
                double totalAfterDiscount = DbHelper.getDouble(c, "afterDiscountValue");
                double discount = DbHelper.getDouble(c, "discountValue");

                order.setTotalValue(total);
                order.setTotalDiscountValue(discount);
                order.setTotalAfterDiscountValue(totalAfterDiscount);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            DbHelper.closeCursor(c);
        }
        return order;
    }

    /**
     * The order's update metadata is set first, then its totals are recomputed from the items.
     * Only these six columns are written back, so other header fields in the database are left as
     * they are. The same db serves both steps and the update writes the just-computed totals, so
     * reading and writing stay in the caller's transaction.
     */
    public Order updateOrderValuesFromItemsInDB(SQLiteDatabase db, Order order) {

        Date now = new Date();
        String userGuid = getCurrentUserGuid();
        order.setUpdatedAt(now);
        order.setUpdatedByGuid(userGuid);
        order.setLocalUpdate(true);

        setOrderValuesFromItemsInDB(db, order);

        ContentValues cv = new ContentValues();
        // Dates are stored as strings produced by DateTimeHelper, the same format the other writes
        // here use.
        cv.put("updatedAt", DateTimeHelper.parseDateTimeToString(now));
        cv.put("updatedByGuid", userGuid);
        cv.put("localUpdate", true);
        cv.put("totalValue", order.getTotalValue());
        cv.put("totalAfterDiscountValue", order.getTotalAfterDiscountValue());
        cv.put("totalDiscountValue", order.getTotalDiscountValue());

        String clause = "guid = ?";

        db.update(mTableName, cv, clause, new String[] { order.getGuid() });

        return order;
    }

    /**
     * The caller owns the returned cursor and must close it. A non-empty query is appended as "
     * AND (query)". The parentheses keep an OR inside it from loosening the base conditions. For
     * example, a OR b becomes "... AND (a OR b)".
     */
    public Cursor getOrdersCursor(String query) {

        String sql = getSQL(R.string.sql_dao_orders);

        if (!TextUtils.isEmpty(query))
            sql = String.format("%s AND (%s)", sql, query);

        return openRawQueryCursor(sql);
    };

    private Cursor getOrderByGuidCursor(String guid) {
        return openRawQueryCursor(getSQL(R.string.sql_dao_order_by_guid, guid));
    }

    /**
     * Builds the related objects from one details row using the prefixes set by the details
     * cursors: stat_, type_, destiny_, expsi_ and terr_ for dictionaries, client_ for the customer
     * and supp_ for the supplier. Addresses and the freeze category come from unprefixed columns.
     * All of them are attached to the passed order, which is also returned.
     */
    protected Order getAdditionalOrderDataFromCursor(Cursor cursor, Order order) throws ParseException {

        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();

        DictionaryData status = dictionaryDataDAO.objectFromCursor(cursor, "stat_");
        DictionaryData orderType = dictionaryDataDAO.objectFromCursor(cursor, "type_");
        DictionaryData destiny = dictionaryDataDAO.objectFromCursor(cursor, "destiny_");
        DictionaryData expectedSendingInfo = dictionaryDataDAO.objectFromCursor(cursor, "expsi_");

        CustomerDAO customerDAO = new CustomerDAO();
        SupplierDAO supplierDAO = new SupplierDAO();

        Customer customer = customerDAO.objectFromCursor(cursor, "client_");
        Supplier supplier = supplierDAO.objectFromCursor(cursor, "supp_");

        ObjectDictionaryData od = new ObjectDictionaryData();
        DictionaryData dictionaryData = new DictionaryData();
        dictionaryData.setDictionaryEntry(DbHelper.getString(cursor, "freezeEntry"));
        od.setDictionaryData(dictionaryData);

        // Only the entry text is filled on this DictionaryData, so the freeze category guid is
        // whatever a fresh DictionaryData reports.
        customer.setFreezeCategoryGuid(dictionaryData.getGuid());
        customer.setFreezeCategory(dictionaryData);

        Address customerAddress = new Address();
        customerAddress.setZipCode(DbHelper.getString(cursor, "clientZipCode"));
        customerAddress.setBuildingNumber(DbHelper.getString(cursor, "clientBuildingNumber"));
        customerAddress.setStreet(DbHelper.getString(cursor, "clientStreet"));
        customerAddress.setCity(DbHelper.getString(cursor, "clientCity"));

        customer.setAddress(customerAddress);

        Address supplierAddress = new Address();
        supplierAddress.setZipCode(DbHelper.getString(cursor, "supplierZipCode"));
        supplierAddress.setBuildingNumber(DbHelper.getString(cursor, "supplierBuildingNumber"));
        supplierAddress.setStreet(DbHelper.getString(cursor, "supplierStreet"));
        supplierAddress.setCity(DbHelper.getString(cursor, "supplierCity"));

        supplier.setAddress(supplierAddress);

        DictionaryData territoryDivisionDictionary = dictionaryDataDAO.objectFromCursor(cursor, "terr_");
        customer.setTerritorialDivisionDictionary(territoryDivisionDictionary);

        order.setClient(customer);
        order.setSupplier(supplier);
        order.setDestiny(destiny);
        order.setStatus(status);
        order.setOrderType(orderType);
        order.setExpectedSendingInfo(expectedSendingInfo);

        return order;
    }

    /**
     * Maps the lighter list query. Its column names differ from the details query (client_zipcode
     * here, clientZipCode there), so each mapper only fits its own SQL. The status object carries
     * only abbreviation and code, the customer guid, names and address, and the supplier guid and
     * name. The column orderMembership fills the orderProperty field.
     */
    protected Order objectListFromCursor(Cursor cursor) throws ParseException {
        Order order = new Order();
        fillFromCursorCommonObject(order, cursor);

        order.setClientGuid(DbHelper.getString(cursor, "clientGuid"));
        order.setClientId(DbHelper.getInt(cursor, "clientId"));
        order.setRealizationInfo(DbHelper.getString(cursor, "realizationInfo"));
        order.setExpectedSendingInfoGuid(DbHelper.getString(cursor, "expectedSendingInfoGuid"));
        order.setSynchronizedAt(DbHelper.getDatetime(cursor, "synchronizedAt"));
        order.setOrderDate(DbHelper.getDatetime(cursor, "orderDate"));
        order.setOrderNumber(DbHelper.getString(cursor, "orderNumber"));
        order.setStatusGuid(DbHelper.getString(cursor, "statusGuid"));
        order.setSupplierGuid(DbHelper.getString(cursor, "supplierGuid"));
        order.setSupplierId(DbHelper.getInt(cursor, "supplierId"));
        order.setTotalAfterDiscountValue(DbHelper.getDouble(cursor, "totalAfterDiscountValue"));
        order.setTotalDiscountValue(DbHelper.getDouble(cursor, "totalDiscountValue"));
        order.setTotalValue(DbHelper.getDouble(cursor, "totalValue"));
        order.setOrderProperty(DbHelper.getInt(cursor, "orderMembership"));

        DictionaryData dd = new DictionaryData();
        dd.setDictionaryEntryAbbreviation(DbHelper.getString(cursor, "stat_dictionaryEntryAbbreviation"));
        dd.setDictionaryEntryCode(DbHelper.getString(cursor, "stat_dictionaryEntryCode"));
        Customer customer = new Customer();
        customer.setGuid(DbHelper.getString(cursor, "client_guid"));
        customer.setName(DbHelper.getString(cursor, "client_name"));
        customer.setNameExt(DbHelper.getString(cursor, "client_nameExt"));

        Supplier supplier = new Supplier();
        supplier.setGuid(DbHelper.getString(cursor, "supp_guid"));
        supplier.setName(DbHelper.getString(cursor, "supp_name"));

        DictionaryData freezeCategory = new DictionaryData();
        freezeCategory.setDictionaryEntry(DbHelper.getString(cursor, "freezeEntry"));
        customer.setFreezeCategory(freezeCategory);

        Address customerAddress = new Address();
        customerAddress.setZipCode(DbHelper.getString(cursor, "client_zipcode"));
        customerAddress.setBuildingNumber(DbHelper.getString(cursor, "client_buildingNumber"));
        customerAddress.setStreet(DbHelper.getString(cursor, "client_street"));
        customerAddress.setCity(DbHelper.getString(cursor, "client_city"));
        customer.setAddress(customerAddress);

        order.setClient(customer);
        order.setSupplier(supplier);

        order.setStatus(dd);

        return order;
    }

    /**
     * Maps every header column of the current row. Shared fields come from the inherited
     * fillFromCursorCommonObject. No related objects are attached; callers add them from prefixed
     * columns when the query provides them.
     */
    protected Order objectFromCursor(Cursor cursor) throws ParseException {

        Order order = new Order();
        fillFromCursorCommonObject(order, cursor);

        order.setClientGuid(DbHelper.getString(cursor, "clientGuid"));
        order.setClientId(DbHelper.getInt(cursor, "clientId"));
        order.setContactToTelemarketing(DbHelper.getString(cursor, "contactToTelemarketing"));
        order.setEventRealizationActivityGuid(DbHelper.getString(cursor,
                "eventRealizationActivityGuid"));
        order.setEventRealizationActivityId(DbHelper.getInt(cursor, "eventRealizationActivityId"));
        order.setExpectedSendingInfoGuid(DbHelper.getString(cursor, "expectedSendingInfoGuid"));
        order.setInfoForClient(DbHelper.getString(cursor, "infoForClient"));
        order.setInfoForInternalUse(DbHelper.getString(cursor, "infoForInternalUse"));
        order.setInfoForSupplier(DbHelper.getString(cursor, "infoForSupplier"));
        order.setAccepted(DbHelper.getBoolean(cursor, "isAccepted"));
        order.setProspect(DbHelper.getBoolean(cursor, "isProspect"));
        order.setOrderDate(DbHelper.getDatetime(cursor, "orderDate"));
        order.setOrderNumber(DbHelper.getString(cursor, "orderNumber"));
        order.setOrderTypeGuid(DbHelper.getString(cursor, "orderTypeGuid"));
        order.setOrderTypeId(DbHelper.getInt(cursor, "orderTypeId"));
        order.setParentGuid(DbHelper.getString(cursor, "parentGuid"));
        order.setParentId(DbHelper.getInt(cursor, "parentId"));
        order.setPersonGuid(DbHelper.getString(cursor, "personGuid"));
        order.setPersonId(DbHelper.getInt(cursor, "personId"));
        order.setPositionGuid(DbHelper.getString(cursor, "positionGuid"));
        order.setPositionId(DbHelper.getInt(cursor, "positionId"));
        order.setRealizationDate(DbHelper.getDatetime(cursor, "realizationDate"));
        order.setRealizationInfo(DbHelper.getString(cursor, "realizationInfo"));
        order.setSendDate(DbHelper.getDatetime(cursor, "sendDate"));
        order.setStatusGuid(DbHelper.getString(cursor, "statusGuid"));
        order.setSupplierGuid(DbHelper.getString(cursor, "supplierGuid"));
        order.setSupplierId(DbHelper.getInt(cursor, "supplierId"));
        order.setTotalAfterDiscountValue(DbHelper.getDouble(cursor, "totalAfterDiscountValue"));
        order.setTotalDiscountValue(DbHelper.getDouble(cursor, "totalDiscountValue"));
        order.setTotalRealizedAfterDiscountValue(DbHelper.getDouble(cursor,
                "totalRealizedAfterDiscountValue"));
        order.setTotalRealizedDiscountValue(DbHelper.getDouble(cursor, "totalRealizedDiscountValue"));
        order.setTotalValue(DbHelper.getDouble(cursor, "totalValue"));
        order.setBaseOrderGuid(DbHelper.getString(cursor, "baseOrderGuid"));
        order.setDestinyGuid(DbHelper.getString(cursor, "destinyGuid"));

        return order;
    }

    /**
     * Runs on the writable database without its own transaction.
     */
    @Override
    public long insertObject(Order object) {
        SQLiteDatabase db = getWritableDatabase();
        return insertSyncObject(db, object);
    }

    /**
     * Writes the full column set, common fields included. SQLiteDatabase.insert returns the new
     * row id, or -1 when the insert fails.
     */
    @Override
    public long insertSyncObject(SQLiteDatabase db, Order object) {
        return db.insert("NVCOrderHeader", null, getObjectContentValues(object));

    }

    /**
     * Stamps the current user, time and localUpdate before building the values, so the stored row
     * and the passed object agree. It returns true when at least one row with the guid was
     * updated.
     */
    @Override
    public boolean updateObject(Order object) {

        SQLiteDatabase db = getWritableDatabase();

        object.setUpdatedAt(new Date());
        object.setUpdatedByGuid(getCurrentUserGuid());
        object.setLocalUpdate(true);

        ContentValues contentValues = getObjectContentValuesForUpdate(object);

        String clause = "guid = ?";
        int count = db.update(mTableName, contentValues, clause, new String[] { object.getGuid() });

        return count > 0;
    }

    /**
     * Merges an order received during sync. If the stored row is locally modified, only the
     * limited field set of getUpdatedObjectContentValues is written. An incoming "open" or
     * "accepted" status is dropped there, and so is an incoming updatedAt older than the stored
     * one. Otherwise every column is overwritten. The stored row is read by getOrderByGuid, not
     * through db. The return value is the number of updated rows.
     */
    public int updateSyncObject(SQLiteDatabase db, Order object) {
        Order orderInDB = getOrderByGuid(object.getGuid());
        ContentValues cv = null;

        if (orderInDB != null && orderInDB.isLocalUpdate()) {
            // Locally modified order: keep the local status if the incoming one is open/accepted
            // and keep the local timestamp if it is newer
            DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
            ArrayList<DictionaryData> statuses = dictionaryDataDAO.getDictionaryDataByDictShortcut(
                    "orderstat", new String[] {
                            "open",
                            "accepted",
                    });
            // Either of the two looked-up entries counts. Example: an incoming status equal to the
            // "open" entry is nulled, so getUpdatedObjectContentValues leaves the stored
            // statusGuid in place.
            if (object.getStatusGuid().equals(statuses.get(0).getGuid())
                    || object.getStatusGuid().equals(statuses.get(1).getGuid())) {
                object.setStatusGuid(null);
            }

            // Example: stored updatedAt 10:05 and incoming 10:00 give compareTo > 0, so the
            // incoming time is nulled and not written.
            if (orderInDB.getUpdatedAt().compareTo(object.getUpdatedAt()) > 0) {
                object.setUpdatedAt(null);
            }

            cv = getUpdatedObjectContentValues(object);
        } else {
            cv = getObjectContentValues(object);
        }

        String where = "guid = ?";
        return db.update("NVCOrderHeader", cv, where, new String[] { object.getGuid() });
    }

    @Override
    public boolean deleteObject(Order object) {
        return super.deleteObject(object);
    }

    /**
     * Item rows and then the header are deleted on one transaction. Exceptions are not caught
     * here. The finally block calls DbHelper.transactionRollback whether or not the commit ran.
     */
    public boolean deleteObjectWithItems(Order object) {
        SQLiteDatabase db = DbHelper.transactionBegin(getWritableDatabase());

        try {
            OrderItemDAO orderItemDAO = new OrderItemDAO();
            orderItemDAO.deleteObjectsByOrderGuid(db, object.getGuid());

            boolean result = deleteObject(db, object);
            DbHelper.transactionCommit(db);
            return result;
        } finally {
            DbHelper.transactionRollback(db);
        }
    }

    /**
     * A soft delete: the row stays with isActive set to 0 and its items are not touched. It
     * returns true when a row with the guid was updated.
     */
    @Override
    public boolean deleteSyncObject(SQLiteDatabase db, Order object) {
        ContentValues cv = new ContentValues();
        cv.put("isActive", 0);

        String where = "guid = ?";
        return db.update("NVCOrderHeader", cv, where, new String[] { object.getGuid() }) > 0;
    }

    /**
     * The full column set used for inserts and for sync overwrites. It adds the inherited common
     * fields through putContentValuesCommonFields. Each date is converted with DateTimeHelper
     * before storing.
     */
    @Override
    protected ContentValues getObjectContentValues(Order object) {
        ContentValues cv = new ContentValues();
        putContentValuesCommonFields(cv, object);

        cv.put("clientGuid", object.getClientGuid());
        cv.put("clientId", object.getClientId());
        cv.put("contactToTelemarketing", object.getContactToTelemarketing());
        cv.put("eventRealizationActivityGuid", object.getEventRealizationActivityGuid());
        cv.put("eventRealizationActivityId", object.getEventRealizationActivityId());
        cv.put("expectedSendingInfoGuid", object.getExpectedSendingInfoGuid());
        cv.put("infoForClient", object.getInfoForClient());
        cv.put("infoForInternalUse", object.getInfoForInternalUse());
        cv.put("infoForSupplier", object.getInfoForSupplier());
        cv.put("isAccepted", object.isAccepted());
        cv.put("isProspect", object.isProspect());
        cv.put("orderDate", DateTimeHelper.parseDateTimeToString(object.getOrderDate()));
        cv.put("orderNumber", object.getOrderNumber());
        cv.put("orderTypeGuid", object.getOrderTypeGuid());
        cv.put("orderTypeId", object.getOrderTypeId());
        cv.put("parentGuid", object.getParentGuid());
        cv.put("parentId", object.getParentId());
        cv.put("personGuid", object.getPersonGuid());
        cv.put("personId", object.getPersonId());
        cv.put("positionGuid", object.getPositionGuid());
        cv.put("positionId", object.getPositionId());
        cv.put("realizationDate", DateTimeHelper.parseDateTimeToString(object.getRealizationDate()));
        cv.put("realizationInfo", object.getRealizationInfo());
        cv.put("sendDate", DateTimeHelper.parseDateTimeToString(object.getSendDate()));
        cv.put("statusGuid", object.getStatusGuid());
        cv.put("supplierGuid", object.getSupplierGuid());
        cv.put("totalAfterDiscountValue", object.getTotalAfterDiscountValue());
        cv.put("totalDiscountValue", object.getTotalDiscountValue());
        cv.put("totalRealizedAfterDiscountValue", object.getTotalRealizedAfterDiscountValue());
        cv.put("totalRealizedDiscountValue", object.getTotalRealizedDiscountValue());
        cv.put("totalValue", object.getTotalValue());
        cv.put("baseOrderGuid", object.getBaseOrderGuid());
        cv.put("destinyGuid", object.getDestinyGuid());

        return cv;
    }

    /**
     * The column set for local edits. Unlike getObjectContentValues, it leaves out the common
     * fields except updatedByGuid, updatedAt, localUpdate and isTombstone, and it does not write
     * isProspect or the realized totals. Those columns keep their stored values after
     * updateObject.
     */
    protected ContentValues getObjectContentValuesForUpdate(Order object) {

        ContentValues cv = new ContentValues();

        cv.put("clientGuid", object.getClientGuid());
        cv.put("clientId", object.getClientId());
        cv.put("contactToTelemarketing", object.getContactToTelemarketing());
        cv.put("eventRealizationActivityGuid", object.getEventRealizationActivityGuid());
        cv.put("eventRealizationActivityId", object.getEventRealizationActivityId());
        cv.put("expectedSendingInfoGuid", object.getExpectedSendingInfoGuid());
        cv.put("infoForClient", object.getInfoForClient());
        cv.put("infoForInternalUse", object.getInfoForInternalUse());
        cv.put("infoForSupplier", object.getInfoForSupplier());
        cv.put("isAccepted", object.isAccepted());
        cv.put("orderDate", DateTimeHelper.parseDateTimeToString(object.getOrderDate()));
        cv.put("orderNumber", object.getOrderNumber());
        cv.put("orderTypeGuid", object.getOrderTypeGuid());
        cv.put("orderTypeId", object.getOrderTypeId());
        cv.put("parentGuid", object.getParentGuid());
        cv.put("parentId", object.getParentId());
        cv.put("personGuid", object.getPersonGuid());
        cv.put("personId", object.getPersonId());
        cv.put("positionGuid", object.getPositionGuid());
        cv.put("positionId", object.getPositionId());
        cv.put("realizationDate", DateTimeHelper.parseDateTimeToString(object.getRealizationDate()));
        cv.put("realizationInfo", object.getRealizationInfo());
        cv.put("sendDate", DateTimeHelper.parseDateTimeToString(object.getSendDate()));
        cv.put("statusGuid", object.getStatusGuid());
        cv.put("supplierGuid", object.getSupplierGuid());
        cv.put("totalAfterDiscountValue", object.getTotalAfterDiscountValue());
        cv.put("totalDiscountValue", object.getTotalDiscountValue());
        cv.put("totalValue", object.getTotalValue());
        cv.put("baseOrderGuid", object.getBaseOrderGuid());
        cv.put("destinyGuid", object.getDestinyGuid());
        cv.put("updatedByGuid", object.getUpdatedByGuid());

        cv.put("updatedAt", DateTimeHelper.parseDateTimeToString(object.getUpdatedAt()));
        cv.put("localUpdate", object.isLocalUpdate());
        cv.put("isTombstone", object.isTombstone());

        return cv;
    }

    /**
     * Field set for merging into a locally modified row. A null or empty status and a null
     * updatedAt are left out, which is how updateSyncObject keeps the local values. updatedByGuid,
     * isActive, orderNumber, isProspect and the realized totals are always written.
     */
    private ContentValues getUpdatedObjectContentValues(Order object) {
        ContentValues cv = new ContentValues();

        if (!TextUtils.isEmpty(object.getStatusGuid())) {
            cv.put("statusGuid", object.getStatusGuid());
        }
        if (object.getUpdatedAt() != null) {
            cv.put("updatedAt", DateTimeHelper.parseDateTimeToString(object.getUpdatedAt()));
        }
        cv.put("updatedByGuid", object.getUpdatedByGuid());
        cv.put("isActive", object.isActive());

        cv.put("orderNumber", object.getOrderNumber());
        cv.put("isProspect", object.isProspect());
        cv.put("totalRealizedAfterDiscountValue", object.getTotalRealizedAfterDiscountValue());
        cv.put("totalRealizedDiscountValue", object.getTotalRealizedDiscountValue());

        return cv;
    }

    /**
     * Uses the writable database, with no transaction around the status update and its cascade.
     */
    public boolean changeOrderStatus(Order order, String dictionaryEntryCode) {
        SQLiteDatabase db = getWritableDatabase();
        return changeOrderStatus(db, order, dictionaryEntryCode);
    }

    /**
     * Looks up the "orderstat" entry for the given code and writes its guid with fresh update
     * metadata. Only when a row was updated is the in-memory order changed as well. For the code
     * "canceled", its items are marked cancelled through OrderItemDAO and any linked event
     * activity gets the "unrealized" status. This method starts no transaction, so callers who
     * need the cascade to be atomic must pass a db that already has one.
     */
    public boolean changeOrderStatus(SQLiteDatabase db, Order order, String dictionaryEntryCode) {

        ContentValues cv = new ContentValues();

        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
        DictionaryData status = dictionaryDataDAO.getDictionaryDataByEntryCode(
                "orderstat", dictionaryEntryCode);

        Date now = new Date();
        String userGuid = NaviconApplication.getInstance().getCurrentUserId();

        cv.put("statusGuid", status.getGuid());
        cv.put("updatedByGuid", userGuid);
        cv.put("updatedAt", DateTimeHelper.parseDateTimeToString(now));
        cv.put("localUpdate", true);

        String clause = "guid = ?";
        int rows = db.update("NVCOrderHeader", cv, clause, new String[] { order.getGuid() });

        boolean result = rows > 0;

        if (result) {
            order.setStatusGuid(status.getGuid());
            order.setStatus(status);

            order.setUpdatedAt(now);
            order.setUpdatedByGuid(userGuid);
            order.setLocalUpdate(true);

            // The cascade runs only for the exact code "canceled". Any other code changes only the
            // header.
            if (dictionaryEntryCode.equals("canceled")) {
                OrderItemDAO orderItemDAO = new OrderItemDAO();
                orderItemDAO.setOrderItemsStatusCancelled(db, order.getGuid());

                EventActivityDAO eventActivityDAO = new EventActivityDAO();
                EventActivity eventActivity = eventActivityDAO.getEventActivityForOrder(order.getGuid());
                if (eventActivity != null) {
                    DictionaryDataDAO dictionaryDataDao = new DictionaryDataDAO();
                    DictionaryData statusUnrealized = dictionaryDataDao.getDictionaryDataByEntryCode(
                            "activitystatus",
                            "unrealized");
                    eventActivity.setStatusGuid(statusUnrealized.getGuid());
                    eventActivityDAO.updateObject(eventActivity);
                }

                for (OrderItem orderItem : order.getOrderItems()) {
                    ArrayList<DictionaryData> orderItemStatus = new DictionaryDataDAO()
                            .getDictionaryDataByDictShortcut("orditemst",
                                    new String[] { "cancelled" });
                    String orderStatusCancelled = orderItemStatus.get(0).getGuid();
                }
            }
        }

        return result;
    }

    public boolean saveOrderWithItems(SQLiteDatabase db, Order order) {
        return saveOrderWithItems(db, order, false);
    }

    /**
     * Saves the header and then its items. When db is null, the writable database is used. A
     * transaction is started only if none is active. The guid is ensured, the totals recalculated
     * and the update metadata stamped. The row is inserted or updated depending on
     * checkRecordExist, and items are processed only when that write succeeded. With onlyChanged
     * true, items not marked as recently changed are skipped.
     */
    public boolean saveOrderWithItems(SQLiteDatabase db, Order order, boolean onlyChanged) {

        if (db == null) {
            db = getWritableDatabase();
        }
        // Transaction ownership: if a caller already opened one, this is false and commit or
        // rollback is left to the caller. Example: deleteSubOrders and saveOrderWithItems run in
        // one caller transaction and commit together.
        boolean transaction = !DbHelper.inTransaction(db);

        if (transaction) {
            db = DbHelper.transactionBegin(db);
        }
        try {

            String orderGuid = order.getGuid();
            if (TextUtils.isEmpty(orderGuid)) {
                orderGuid = order.setNewGuid();
            }
            // Totals are recalculated before the write, so the stored header matches the items
            // held in memory at this point.
            order.recalculateValues();

            boolean saved = false;
            // The two-argument insertObject and updateObject are inherited overloads that run on
            // this db, so the header write stays in the same transaction.
            boolean isRecordExist = checkRecordExist(db, orderGuid);

            Date now = new Date();
            String personGuid = NaviconApplication.getInstance().getCurrentUserId();

            order.setUpdatedAt(now);
            order.setUpdatedByGuid(personGuid);
            order.setLocalUpdate(true);

            if (!isRecordExist) {
                order.setCreatedAt(now);
                order.setCreatedByGuid(personGuid);
                saved = insertObject(db, order) > 0;
            } else {
                saved = updateObject(db, order);
            }

            if (saved) {

                OrderItemDAO orderItemDAO = new OrderItemDAO();
                for (OrderItem orderItem : order.getOrderItems()) {
                    if (onlyChanged && !orderItem.wasChangedRecently())
                        continue;

                    orderItem.setOrderGuid(orderGuid);

                    // Amount decides the item's fate. Example: amount 3 is made active and
                    // upserted. Amount 0 with no synchronizedAt is deleted outright. Amount 0 with
                    // synchronizedAt set is kept as an inactive, locally updated row with zeroed
                    // amount, discount value and discount percent.
                    boolean saveItem = orderItem.getOrderAmount() > 0;
                    if (saveItem) {
                        orderItem.setActive(true);
                        orderItem.setUpdatedAt(now);
                        orderItem.setUpdatedByGuid(personGuid);
                        orderItemDAO.insertOrUpdateObject(db, orderItem);

                    } else {

                        if (orderItem.getSynchronizedAt() == null) {
                            orderItemDAO.deleteObject(db, orderItem);
                        } else {
                            orderItem.setActive(false);
                            orderItem.setLocalUpdate(true);
                            orderItem.setOrderAmount(0);

                            orderItem.setAfterDiscountValue(0);
                            orderItem.setDiscountPercent(0);
                            orderItemDAO.insertOrUpdateObject(db, orderItem);
                        }
                    }
                    // Cleared for every processed item, including deleted ones, so the next
                    // onlyChanged save skips items that have not changed again.
                    orderItem.setChangedRecently(false);
                }
            }

            if (transaction) {
                DbHelper.transactionCommit(db);
            }
        } finally {
            if (transaction) {
                DbHelper.transactionRollback(db);
            }
        }

        // Runs after the transaction block, so when an outer transaction exists the flag is
        // cleared before that transaction commits.
        order.setContainsUnsavedChanges(false);
        return true;
    }

    public boolean deleteSubOrders(SQLiteDatabase db, String orderParentGuid) {
        return deleteSubOrders(db, orderParentGuid, false);
    }

    public boolean deleteEmptySubOrders(SQLiteDatabase db, String orderParentGuid) {
        return deleteSubOrders(db, orderParentGuid, true);
    }

    /**
     * Hard-deletes sub-order headers whose parentGuid matches. With onlyEmpty,
     * orderItemDAO.deleteSubOrderItemsZeroAmount runs first, then only headers with no remaining
     * NVCOrderItem rows are removed. The item deletion has to come first so that the NOT EXISTS
     * test sees sub-orders emptied by it. Without onlyEmpty, all sub-order headers are deleted,
     * then their items, but only when at least one header was removed. Exceptions roll back an
     * owned transaction and return false.
     */
    public boolean deleteSubOrders(SQLiteDatabase db, String orderParentGuid, boolean onlyEmpty) {
        if (db == null) {
            db = getWritableDatabase();
        }
        boolean transaction = !DbHelper.inTransaction(db);

        if (transaction) {
            db = DbHelper.transactionBegin(db);
        }

        OrderItemDAO orderItemDAO = new OrderItemDAO();
        try {

            if (onlyEmpty) {
                orderItemDAO.deleteSubOrderItemsZeroAmount(db, orderParentGuid);
            }

            // Example: with onlyEmpty false the clause is "NVCOrderHeader.parentGuid = ?". With
            // true, it also requires that no item row references the header's guid.
            String clause = String.format(
                    "NVCOrderHeader.parentGuid = ?%s",
                    onlyEmpty
                            ? " AND NOT EXISTS (SELECT 1 FROM NVCOrderItem WHERE NVCOrderItem.orderGuid = NVCOrderHeader.guid)"
                            : "");

            boolean result = true;

            int r = db.delete(mTableName, clause, new String[] { orderParentGuid });

            // No deleted header gives false, but an owned transaction is still committed, so any
            // item deletions above are kept.
            if (r <= 0) {
                result = false;
            }

            if (result && !onlyEmpty) {
                orderItemDAO.deleteSubOrderItems(db, orderParentGuid);
            }

            if (transaction) {
                DbHelper.transactionCommit(db);
            }
            return result;
        } catch (Exception e) {
            if (transaction) {
                DbHelper.transactionRollback(db);
            }
            return false;
        }
    }

    /**
     * Returns false when the customer has no group or its sales network is disabled, and true when
     * no manager is required. Otherwise it returns true only if the current user's position has a
     * group position record for that group.
     */
    public boolean canBeNetworkOrder(String customerForOrder) {
        GroupDAO groupDAO = new GroupDAO();
        Group groupPharmanet = groupDAO.getGroupPharmanetByCustomerGuid(customerForOrder);
        if (groupPharmanet == null) {
            return false;
        }

        boolean hasAuthorization = groupPharmanet.isSalesNetworkEnabled();
        if (!hasAuthorization) {
            return false;
        }

        if (!groupPharmanet.isNetOrderManagerRequired())
            return true;

        String groupGuid = groupPharmanet.getGuid();

        UserInformationDAO userDAO = new UserInformationDAO();
        String positionGuid = userDAO.getPositionGuidForCurrentUser();
        GroupPositionDAO groupPositionDAO = new GroupPositionDAO();

        if (groupPositionDAO.getUserGroupPositionByGroupGuid(positionGuid, groupGuid) == null)
            return false;

        return true;
    }

    /**
     * Builds each order column by column instead of through objectFromCursor. It fills the header
     * fields listed below plus guid, id, active flag, tombstone and the created and updated audit
     * fields. An exception returns null, and the cursor is closed in every case.
     */
    @Override
    public ArrayList<Order> getModifiedObjectList() {
        Cursor cursor = openRawQueryCursor(getSQL(R.string.sql_order_modified_objects));
        try {
            ArrayList<Order> orders = new ArrayList<Order>();
            while (cursor.moveToNext()) {

                Order order = new Order();
                order.setOrderTypeGuid(DbHelper.getString(cursor, "orderTypeGuid"));
                order.setRealizationInfo(DbHelper.getString(cursor, "realizationInfo"));
                order.setSupplierGuid(DbHelper.getString(cursor, "supplierGuid"));
                order.setClientGuid(DbHelper.getString(cursor, "clientGuid"));
                order.setStatusGuid(DbHelper.getString(cursor, "statusGuid"));

                order.setTotalAfterDiscountValue(DbHelper.getDouble(cursor, "totalAfterDiscountValue"));
                order.setPositionGuid(DbHelper.getString(cursor, "positionGuid"));
                order.setOrderDate(DbHelper.getDatetime(cursor, "orderDate"));
                order.setProspect(DbHelper.getBoolean(cursor, "isProspect"));
                order.setTotalRealizedDiscountValue(DbHelper.getDouble(cursor,
                        "totalRealizedDiscountValue"));
                order.setDestinyGuid(DbHelper.getString(cursor, "destinyGuid"));
                order.setRealizationDate(DbHelper.getDatetime(cursor, "realizationDate"));
                order.setTotalRealizedAfterDiscountValue(DbHelper.getDouble(cursor,
                        "totalRealizedAfterDiscountValue"));
                order.setTotalValue(DbHelper.getDouble(cursor, "totalValue"));
                order.setSendDate(DbHelper.getDatetime(cursor, "sendDate"));
                order.setContactToTelemarketing(DbHelper.getString(cursor, "contactToTelemarketing"));
                order.setTotalDiscountValue(DbHelper.getDouble(cursor, "totalDiscountValue"));
                order.setOrderNumber(DbHelper.getString(cursor, "orderNumber"));
                order.setEventRealizationActivityGuid(DbHelper.getString(cursor,
                        "eventRealizationActivityGuid"));
                order.setParentGuid(DbHelper.getString(cursor, "parentGuid"));
                order.setExpectedSendingInfoGuid(DbHelper.getString(cursor, "expectedSendingInfoGuid"));
                order.setInfoForInternalUse(DbHelper.getString(cursor, "infoForInternalUse"));
                order.setInfoForSupplier(DbHelper.getString(cursor, "infoForSupplier"));
                order.setInfoForClient(DbHelper.getString(cursor, "infoForClient"));

                order.setCreatedByGuid(DbHelper.getString(cursor, "createdByGuid"));
                order.setUpdatedByGuid(DbHelper.getString(cursor, "updatedByGuid"));

                order.setCreatedAt(DbHelper.getDatetime(cursor, "createdAt"));
                order.setUpdatedAt(DbHelper.getDatetime(cursor, "updatedAt"));

                order.setGuid(DbHelper.getString(cursor, "guid"));
                order.setActive(DbHelper.getBoolean(cursor, "isActive"));
                order.setId(DbHelper.getInt(cursor, "id"));
                order.setTombstone(DbHelper.getBoolean(cursor, "isTombstone"));

                orders.add(order);
            }

            return orders;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbHelper.closeCursor(cursor);
        }
        return null;
    }
}
