/*
 * Holds one item line of a promotion: links to the catalog item, offer item and order items, plus
 * quantity, price, discount percent, limits and actions. Setting the price or the discount percent
 * recomputes a cached price after discount, so both must go through their setters for
 * getPriceAfterDiscount to stay current. getValue, getValueAfterDiscount and getDiscount build on
 * that cached price. getValue alone falls back to the undiscounted order item's amount when
 * quantity is not positive. Items sort by their catalog item's name.
 */
package pl.selvalor.ksnaviconcommon.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.ConvertHelper;

public class PromotionItem extends NVCObjectBase implements Comparable<PromotionItem> {
    private List<OrderItem> allOrderItems;
    private OfferItem offerItem;
    private OrderItem otherOrderItem;
    /**
     * Flag only stored here; no calculation in this class sets or reads it.
     */
    private boolean wrongDiscountPercent = false;
    private boolean isDriverItem = false;

    /**
     * Starts as an empty list, so getActionList is non-null unless setActionList(null) is called.
     */
    private ArrayList<PromotionAction> actionList = new ArrayList<PromotionAction>();

    private int quantity = 0;
    private double discountPercent = 0.0;
    private double price = 0.0;
    private double mPriceAfterDiscount=0.0;
    /**
     * These bounds start at -1; this class only stores them and never checks quantity or discount
     * against them.
     */
    private double minDiscountPercent = -1.0;
    private double maxDiscountPercent = -1.0;
    private int minQuantity = -1;
    private int maxQuantity = -1;
    private int acceptedQuantity = -1;
    private double quantityOnOrder;
    private double valueOnOrder;

    private String promotionHeaderGuid = null;
    private String itemGuid = null;

    private Item item = null;
    private OrderItem orderItem = null;
    /**
     * Its order amount is the quantity getValue falls back on when quantity is zero or negative.
     */
    private OrderItem orderItemWithoutDiscount = null;

    /**
     * Zero or negative means unset; getOrderAmount then returns quantity instead.
     */
    private int orderAmount = 0;

    //grouping PromotionItem by PromotionVariant object
    private PromotionVariant promotionVariant = null;

    public PromotionItem() {
    }

    /**
     * Chains to the no-argument constructor, so every field default above applies before the
     * header guid is set.
     */
    public PromotionItem(String promotionHeaderGuid) {
        this();
        this.promotionHeaderGuid = promotionHeaderGuid;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
        // Keeps the cached discounted price in step with the new price; writing the field directly
        // would leave it stale.
        calculatePriceAfterDiscount();

    }

    public double getPriceAfterDiscount() {
        return mPriceAfterDiscount;
    }

    /**
     * Rounds the discount amount with ConvertHelper.roundCurrency and clamps it at zero, so a
     * negative percent never raises the price. Example: price 10.00 at 15 percent gives 1.50 off
     * and 8.50. At -5 percent the amount -0.50 is clamped and the price stays 10.00.
     */
    private void calculatePriceAfterDiscount() {
        double discountAmount = ConvertHelper.roundCurrency(this.price * this.discountPercent / 100.0d);
        if (discountAmount < 0){
            discountAmount = 0;
        }
        this.mPriceAfterDiscount = price - discountAmount;
    }

    public double getDiscountPercent() {
        return discountPercent;
    }

    public void setDiscountPercent(double discountPercent) {
        this.discountPercent = discountPercent;
        calculatePriceAfterDiscount();
    }

    public double getValue() {
        // Price times quantity, or times the undiscounted order item's amount when quantity is not
        // positive. Example: price 8, quantity 0, fallback amount 3 gives 24. With no such order
        // item the fallback is 0 and the value is 0.
        return ConvertHelper.roundCurrency(this.price * (quantity <= 0 ? getOrderItemWithoutDiscountOrderedAmount() : quantity));
    }

    private int getOrderItemWithoutDiscountOrderedAmount() {
        if (orderItemWithoutDiscount != null) {
            return orderItemWithoutDiscount.getOrderAmount();
        }
        return 0;
    }

    /**
     * Uses quantity only, without getValue's fallback. With quantity 0 it is 0 even when getValue
     * is positive.
     */
    public double getValueAfterDiscount() {
        return ConvertHelper.roundCurrency(this.mPriceAfterDiscount * this.quantity);
    }

    public double getDiscount() {

        // With price 10, 15 percent, quantity 0 and fallback amount 3, this gives 30 - 0 = 30.
        // With quantity 3 it gives 30 - 25.5 = 4.5.
        double discount = this.getValue() - this.getValueAfterDiscount();
        // Clamped so rounding differences never report a negative discount.
        if (discount < 0.0d){
            discount = 0.0d;
        }

        return discount;
    }

    public double getMinDiscountPercent() {
        return minDiscountPercent;
    }

    public void setMinDiscountPercent(double minDiscountPercent) {
        this.minDiscountPercent = minDiscountPercent;
    }

    public double getMaxDiscountPercent() {
        return maxDiscountPercent;
    }

    public void setMaxDiscountPercent(double maxDiscountPercent) {
        this.maxDiscountPercent = maxDiscountPercent;
    }

    public int getMinQuantity() {
        return minQuantity;
    }

    public void setMinQuantity(int minQuantity) {
        this.minQuantity = minQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public void setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    public int getAcceptedQuantity() {
        return acceptedQuantity;
    }

    public void setAcceptedQuantity(int acceptedQuantity) {
        this.acceptedQuantity = acceptedQuantity;
    }

    public double getQuantityOnOrder() {
        return quantityOnOrder;
    }

    public void setQuantityOnOrder(double quantityOnOrder) {
        this.quantityOnOrder = quantityOnOrder;
    }

    public double getValueOnOrder() {
        return valueOnOrder;
    }

    public void setValueOnOrder(double valueOnOrder) {
        this.valueOnOrder = valueOnOrder;
    }

    public String getPromotionHeaderGuid() {
        return promotionHeaderGuid;
    }

    public void setPromotionHeaderGuid(String promotionHeaderGuid) {
        this.promotionHeaderGuid = promotionHeaderGuid;
    }

    public String getItemGuid() {
        return itemGuid;
    }

    public void setItemGuid(String itemGuid) {
        this.itemGuid = itemGuid;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Copies the item's guid only when itemGuid is still empty, so an explicitly set itemGuid is
     * kept.
     */
    public void setItem(Item item) {
        this.item = item;
        if (item != null && TextUtils.isEmpty(itemGuid)) {
            this.itemGuid = item.getGuid();
        }
    }

    public OfferItem getOfferItem() {
        return offerItem;
    }

    public void setOfferItem(OfferItem offerItem) {
        this.offerItem = offerItem;
    }

    public OrderItem getOrderItem() {
        return orderItem;
    }

    public void setOrderItem(OrderItem orderItem) {
        this.orderItem = orderItem;
    }

    public OrderItem getOrderItemWithoutDiscount() {
        return orderItemWithoutDiscount;
    }

    /**
     * A null field yields a new empty list each call; additions to that list are not stored on
     * this item.
     */
    public List<OrderItem> getAllOrderItems() {
        if (allOrderItems == null) {
            return new ArrayList<OrderItem>();
        }
        return allOrderItems;
    }

    public void setAllOrderItems(List<OrderItem> allOrderItems) {
        this.allOrderItems = allOrderItems;
    }

    public void setOrderItemWithoutDiscount(OrderItem orderItemWithoutDiscount) {
        this.orderItemWithoutDiscount = orderItemWithoutDiscount;
    }

    public int getOrderAmount() {
        if (this.orderAmount <= 0) {
            return quantity;
        }
        return orderAmount;
    }

    public void setOrderAmount(int orderAmount) {
        this.orderAmount = orderAmount;
    }

    public PromotionVariant getPromotionVariant() {
        return promotionVariant;
    }

    public void setPromotionVariant(PromotionVariant promotionVariant) {
        this.promotionVariant = promotionVariant;
    }

    /**
     * Collects actions on the linked order item whose header guid differs from this item's. A null
     * promotionHeaderGuid here makes every action count as other. The result is empty when no
     * order item is linked.
     */
    public ArrayList<PromotionAction> getOtherPromotionActionList() {
        ArrayList<PromotionAction> list = new ArrayList<PromotionAction>();
        if (orderItem != null) {
            for (OrderItemPromotionAction orderItemPromotionAction : orderItem.getPromotionActionList()) {
                if (!orderItemPromotionAction.getPromotionHeaderGuid().equals(this.promotionHeaderGuid)) {
                    list.add(orderItemPromotionAction.getPromotionAction());
                }
            }
        }
        return list;
    }

    public ArrayList<PromotionAction> getActionList() {
        return actionList;
    }

    public void setActionList(ArrayList<PromotionAction> actionList) {
        this.actionList = actionList;
    }

    /**
     * Linear search returning the first action with a matching guid. It returns null for an empty
     * guid, a null list or no match.
     */
    public PromotionAction getActionByGuid(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return null;
        }

        if (this.actionList != null) {
            for (PromotionAction action : this.actionList) {
                if (guid.equals(action.getGuid())) {
                    return action;
                }
            }
        }

        return null;
    }

    public boolean isWrongDiscountPercent() {
        return wrongDiscountPercent;
    }

    public void setWrongDiscountPercent(boolean wrongDiscountPercent) {
        this.wrongDiscountPercent = wrongDiscountPercent;
    }

    public OrderItem getOtherOrderItem() {
        return otherOrderItem;
    }

    public void setOtherOrderItem(OrderItem otherOrderItem) {
        this.otherOrderItem = otherOrderItem;
    }


    public boolean isDriverItem() {
        return isDriverItem;
    }

    public void setDriverItem(boolean driverItem) {
        isDriverItem = driverItem;
    }

    /**
     * Orders by the catalog item's name; both items must have setItem called with a non-null item
     * before sorting.
     */
    @Override
    public int compareTo(PromotionItem another) {
        return this.item.getName().compareTo(another.getItem().getName());
    }
}
