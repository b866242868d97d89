/*
 * Builds and saves orders from the rows of a recommended-order list, taking each item's price and
 * identity from the current offer. createChainOrder walks the rows in order as a state machine. A
 * MainOrder row opens a chain order and the OrderItem rows after it fill that order. Each
 * submittable SubOrder row saves the open order and starts a sub-order linked to the main one, and
 * its items are copied from the main order's items with the same item guid. createSimpleOrder
 * builds one order from a chosen row. Both get defaults and a supplier from initNewOrder and item
 * data from orderItemFromOfferItem.
 */
package pl.selvalor.ksnaviconpartnerprograms.helpers;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.dao.ClientSupplierRelationDAO;
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO;
import pl.selvalor.ksnaviconcommon.dao.DictionaryDataDAO;
import pl.selvalor.ksnaviconcommon.dao.OfferDAO;
import pl.selvalor.ksnaviconcommon.dao.OfferItemDAO;
import pl.selvalor.ksnaviconcommon.dao.OrderDAO;
import pl.selvalor.ksnaviconcommon.dao.SupplierDAO;
import pl.selvalor.ksnaviconcommon.dao.UserInformationDAO;
import pl.selvalor.ksnaviconcommon.model.ClientSupplierRelation;
import pl.selvalor.ksnaviconcommon.model.DictionaryData;
import pl.selvalor.ksnaviconcommon.model.Item;
import pl.selvalor.ksnaviconcommon.model.Offer;
import pl.selvalor.ksnaviconcommon.model.OfferItem;
import pl.selvalor.ksnaviconcommon.model.Order;
import pl.selvalor.ksnaviconcommon.model.OrderItem;
import pl.selvalor.ksnaviconcommon.model.Supplier;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowRecommendedOrderObject;
import pl.selvalor.ksnaviconpartnerprograms.listContentObject.RowRecommendedOrderType;
import pl.selvalor.ksnaviconpartnerprograms.modelView.RecommendedOrderModelView;

public class RecommendedOrderCreator {

    /**
     * Returns null and saves nothing when there is no current offer; otherwise returns the main
     * order, which is null if no MainOrder row appears. The rows are expected to begin with a
     * MainOrder row, because sub-order rows read its supplier, guid and id. Example, with X, Y and
     * Z all in the offer: MainOrder A, X×5, Y×2, submittable SubOrder B, X×3, Z×1, non-submittable
     * SubOrder C, X×4. A is saved with X5 and Y2 when B's row arrives. B is saved with X3 only
     * when C's row arrives, since Z has no prototype in A. X×4 is ignored.
     */
    public Order createChainOrder(RecommendedOrderModelView modelView) {
        Offer currentOffer = new OfferDAO().getCurrentOffer();
        OrderDAO orderDAO = new OrderDAO();
        CustomerDAO customerDAO = new CustomerDAO();
        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();

        Order currentOrderSubmit = null;
        Order currentMainOrder = null;
        if (currentOffer == null) return null;
        // Keyed by item guid, so when the offer lists an item twice the later offer item wins;
        // every item branch skips rows whose item guid is not in this map.
        Map<String, OfferItem> recommendedOrderItemHashMap = new HashMap<>();
        ArrayList<OfferItem> offerItems = new OfferItemDAO().getOfferItemsByOffer(currentOffer.getGuid());
        for (OfferItem offerItem : offerItems) {
            recommendedOrderItemHashMap.put(offerItem.getItemGuid(), offerItem);
        }
        // Holds the items of the order that is open now; a new list is started for each sub-order,
        // so no two orders share one.
        ArrayList<OrderItem> items = new ArrayList<>();
        // items of the main order serve as prototypes for the sub-order items
        Map<String, OrderItem> itemsPrototype = new HashMap<>();
        for (RowRecommendedOrderObject rowObject : modelView.getRowRecommendedOrderObjects()) {
            if (rowObject.getRowType() == RowRecommendedOrderType.MainOrder) {
                currentOrderSubmit = initNewOrder(rowObject.getCustomerGuid());
                currentOrderSubmit.setOrderType(dictionaryDataDAO.getDictionaryDataByEntryCode("ordertype", "chain"));
                currentMainOrder = currentOrderSubmit;
            } else if (currentOrderSubmit != null && currentOrderSubmit.equals(currentMainOrder) && rowObject.getRowType() == RowRecommendedOrderType.OrderItem && recommendedOrderItemHashMap.containsKey(rowObject.getItemGuid())) {
                OrderItem orderItem = orderItemFromOfferItem(recommendedOrderItemHashMap.get(rowObject.getItemGuid()));
                orderItem.setOrderGuid(currentMainOrder.getGuid());
                orderItem.setOrderId(currentMainOrder.getId());
                orderItem.setOrderAmount(rowObject.getRecommendedAmount());
                items.add(orderItem);
                itemsPrototype.put(rowObject.getItemGuid(), orderItem);
            } else if (currentOrderSubmit != null && rowObject.getRowType() == RowRecommendedOrderType.OrderItem && recommendedOrderItemHashMap.containsKey(rowObject.getItemGuid())) {
                OrderItem itemProtoObject = itemsPrototype.get(rowObject.getItemGuid());
                if (itemProtoObject != null) {
                    OrderItem newOrderItem = orderDAO.createSubOrderItem(currentOrderSubmit, itemProtoObject);
                    newOrderItem.setOrderAmount(rowObject.getRecommendedAmount());
                    items.add(newOrderItem);
                }
            } else if (rowObject.getRowType() == RowRecommendedOrderType.SubOrder && rowObject.getCustomerGuid() != null && rowObject.canSubmitOrder()) {
                if (currentOrderSubmit != null) {
                    currentOrderSubmit.setOrderItems(items);
                    orderDAO.saveOrderWithItems(null, currentOrderSubmit, false);
                }
                items = new ArrayList<>();
                currentOrderSubmit = initNewOrder(rowObject.getCustomerGuid());
                // Takes the main order's supplier when initNewOrder left this customer's order
                // without a supplier guid.
                if (currentOrderSubmit.getSupplierGuid() == null) {
                    currentOrderSubmit.setSupplier(currentMainOrder.getSupplier());
                    currentOrderSubmit.setSupplierGuid(currentMainOrder.getSupplierGuid());
                }
                currentOrderSubmit.setOrderType(dictionaryDataDAO.getDictionaryDataByEntryCode("ordertype", "suborder"));
                // The parent guid and id link the sub-order to the main order.
                currentOrderSubmit.setParentGuid(currentMainOrder.getGuid());
                currentOrderSubmit.setParentId(currentMainOrder.getId());
            } else if (currentOrderSubmit != null && rowObject.getRowType() == RowRecommendedOrderType.SubOrder) {
                currentOrderSubmit.setOrderItems(items);
                orderDAO.saveOrderWithItems(null, currentOrderSubmit, false);
                currentOrderSubmit = null;
            }
        }
        // Saves the order that is still open after the last row.
        if (currentOrderSubmit != null) {
            currentOrderSubmit.setOrderItems(items);
            orderDAO.saveOrderWithItems(null, currentOrderSubmit, false);
        }
        return currentMainOrder;
    }

    /**
     * Builds one order from the chosen row and the OrderItem rows after it, stopping at the next
     * SubOrder row; rows before the chosen one are ignored. Returns null when there is no current
     * offer. The chosen row is expected to be in the list, because the order is used without a
     * check after the loop.
     */
    public Order createSimpleOrder(RecommendedOrderModelView modelView, RowRecommendedOrderObject creatingObjectPosition) {
        Offer currentOffer = new OfferDAO().getCurrentOffer();
        OrderDAO orderDAO = new OrderDAO();
        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();

        Order currentOrderSubmit = null;
        if (currentOffer == null) return null;
        Map<String, OfferItem> recommendedOrderItemHashMap = new HashMap<>();
        ArrayList<OfferItem> offerItems = new OfferItemDAO().getOfferItemsByOffer(currentOffer.getGuid());
        for (OfferItem offerItem : offerItems) {
            recommendedOrderItemHashMap.put(offerItem.getItemGuid(), offerItem);
        }
        ArrayList<OrderItem> items = new ArrayList<>();
        for (RowRecommendedOrderObject rowObject : modelView.getRowRecommendedOrderObjects()) {
            // RowRecommendedOrderObject does not override equals, so this matches only the same
            // instance.
            if (rowObject.equals(creatingObjectPosition)) {
                currentOrderSubmit = initNewOrder(rowObject.getCustomerGuid());
                currentOrderSubmit.setOrderType(dictionaryDataDAO.getDictionaryDataByEntryCode("ordertype", "simple"));
            } else if (currentOrderSubmit != null && rowObject.getRowType() == RowRecommendedOrderType.OrderItem && recommendedOrderItemHashMap.containsKey(rowObject.getItemGuid())) {
                OrderItem orderItem = orderItemFromOfferItem(recommendedOrderItemHashMap.get(rowObject.getItemGuid()));
                orderItem.setOrderGuid(currentOrderSubmit.getGuid());
                orderItem.setOrderId(currentOrderSubmit.getId());
                orderItem.setOrderAmount(rowObject.getRecommendedAmount());
                items.add(orderItem);
            } else if (currentOrderSubmit != null && rowObject.getRowType() == RowRecommendedOrderType.SubOrder) {
                break;
            }
        }
        // The order is saved even with an empty item list when no item rows follow the chosen row.
        currentOrderSubmit.setOrderItems(items);
        orderDAO.saveOrderWithItems(null, currentOrderSubmit, false);
        return currentOrderSubmit;
    }

    /**
     * Creates an unsaved order with a fresh guid for the given customer. The current user is set
     * as creator, along with that user's position. The defaults are open status, simple type and
     * send-now, plus supplier destination when that dictionary entry exists. Callers override the
     * type as they need.
     */
    Order initNewOrder(String customerGuid) {
        String createdByGuid = NaviconApplication.getInstance().getCurrentUserId();
        CustomerDAO customerDAO = new CustomerDAO();
        SupplierDAO supplierDAO = new SupplierDAO();
        Order newOrder = new Order();
        newOrder.setNewGuid();
        newOrder.setCreatedByGuid(createdByGuid);
        newOrder.setPositionGuid(new UserInformationDAO().getPositionGuidForUser(createdByGuid));
        newOrder.setClient(customerDAO.getCustomerForOrderByGuid(customerGuid));
        DictionaryDataDAO dictionaryDataDAO = new DictionaryDataDAO();
        DictionaryData dictionaryData = dictionaryDataDAO.getDictionaryDataByEntryCode("orderstat", "open");
        newOrder.setStatus(dictionaryData);
        dictionaryData = dictionaryDataDAO.getDictionaryDataByEntryCode("ordertype", "simple");
        newOrder.setOrderType(dictionaryData);
        dictionaryData = dictionaryDataDAO.getDictionaryDataByEntryCode("orderdest", "supplier");
        if (dictionaryData != null) {
            newOrder.setDestiny(dictionaryData);
        }
        dictionaryData = dictionaryDataDAO.getDictionaryDataByEntryCode("expsendinf", "now");
        newOrder.setExpectedSendingInfo(dictionaryData);
        // Supplier choice: the first relation from the true query wins. Otherwise the false query
        // is used only when it returns exactly one relation, so two candidates leave the order
        // without a supplier.
        String noChainSupplierGuid = null;
        ClientSupplierRelationDAO clientSupplierRelationDAO = new ClientSupplierRelationDAO();
        ArrayList<ClientSupplierRelation> cooperatingCustomers = clientSupplierRelationDAO.getCooperatingCustomers(customerGuid, true);
        if (cooperatingCustomers != null && cooperatingCustomers.size() > 0) {
            noChainSupplierGuid = cooperatingCustomers.get(0).getSupplierGuid();
        } else {
            cooperatingCustomers = clientSupplierRelationDAO.getCooperatingCustomers(customerGuid, false);
            if (cooperatingCustomers != null && cooperatingCustomers.size() == 1) {
                noChainSupplierGuid = cooperatingCustomers.get(0).getSupplierGuid();
            }
        }
        // TextUtils.isEmpty treats a null guid and an empty guid alike; the supplier is set only
        // when the lookup finds one.
        if (!TextUtils.isEmpty(noChainSupplierGuid)) {
            Supplier supplier = supplierDAO.getSupplierForOrderByGuid(noChainSupplierGuid);
            if (supplier != null) {
                newOrder.setSupplier(supplier);
            }
        }
        return newOrder;
    }

    /**
     * Copies the offer item's guid, offer guid, price, item guid, item and item name; the caller
     * sets the order link and the amount. The offer item must carry its Item, because the item's
     * name is read.
     */
    public OrderItem orderItemFromOfferItem(OfferItem offerItem) {
        OrderItem orderItem = new OrderItem();
        orderItem.setOfferItemGuid(offerItem.getGuid());
        orderItem.setOfferGuid(offerItem.getOfferGuid());
        orderItem.setPrice(offerItem.getPrice());
        Item item = offerItem.getItem();
        orderItem.setItemGuid(offerItem.getItemGuid());
        orderItem.setItemName(item.getName());
        orderItem.setItem(item);
        return orderItem;
    }
}
