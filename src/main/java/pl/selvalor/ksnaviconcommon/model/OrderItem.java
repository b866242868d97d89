/*
 * Holds one row of an order: the product, how many were ordered, delivered and returned, its price
 * and discount, its status and the promotions applied to it. The money values depend on each
 * other. setOrderAmount and setDiscountPercent call recalculateItemValue, which derives
 * afterDiscountValue from price, discountPercent and orderAmount. getDiscount then compares that
 * value with price times amount. setPrice and setAfterDiscountValue do not recalculate, so price
 * must be set before amount or discount, or recalculateItemValue called afterwards. Promotion
 * state is a header, a list of OrderItemPromotionAction links, flags and a lazily created set of
 * invalid action guids, and two static lookups find a row in a list by product guid.
 */
package pl.selvalor.ksnaviconcommon.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.ConvertHelper;

public class OrderItem extends NVCObjectBase {
    private String orderGuid;
    private String itemGuid;
    private String itemName;
    private String offerItemGuid;
    private String orderInfo;
    private String parentGuid;
    private String promotionActionGuid;
    private String realizationInfo;
    private String reasonForLackGuid;
    private String statusGuid;
    private int orderAmount;
    private int originalOrderAmount;  // używane aby zapamiętać ilość, która została wprowadzona przed zmianą,
    // w przypadku gdy nowa ilość jest ustalana automatycznie
    private int actualAmount;
    private int returnAmount;
    private int subItemAmount;     // ilosc dodanych podproduktow
    private double price;
    /**
     * Line value after discount. recalculateItemValue rewrites it whenever amount or discount is
     * set, and getDiscount subtracts it from getValue.
     */
    private double afterDiscountValue;
    /**
     * Percent on a 0 to 100 scale, since it is divided by 100.0 when the discount is computed.
     */
    private double discountPercent;
    private double realizationAmount;
    private int itemId;
    private int position;
    private int orderId;
    private int parentId;
    private int promotionActionId;
    private boolean changedRecently;
    private String mOfferGuid;
    /**
     * Optional linked product; when present, getItemNameEx takes the name from it instead of
     * itemName.
     */
    private Item item;
    /**
     * Non-null means the row is promoted: hasPromotion and the promotion-excluding lookup both
     * test only this field.
     */
    private PromotionHeader promotionHeader;
    private ArrayList<OrderItemPromotionAction> promotionActionList;
    private boolean hasAdditionalPromotion;
    private double itemAvailabilityAmount;
    private boolean hasInvalidPromotion;
    /**
     * Created on first call to getInvalidActionGuids and dropped by clearInvalidPromotionFlag; a
     * non-empty set is what hasInvalidAdditionalPromotion reports.
     */
    private HashSet<String> invalidActionGuids;
    private DictionaryData reasonForLackDictionaryData;

    /**
     * Status names kept as plain strings; statusGuid is stored separately and this class does not
     * map between them.
     */
    public final static String ORDER_ITEM_STATUS_UNKNOWN = "unknown";
    public final static String ORDER_ITEM_STATUS_ON_REALIZATION = "onrealization";
    public final static String ORDER_ITEM_STATUS_PARTIALLY_REALIZED = "partiallyrealized";
    public final static String ORDER_ITEM_STATUS_REALIZED = "realized";
    public final static String ORDER_ITEM_STATUS_CANCELLED = "cancelled";
    public final static String ORDER_ITEM_STATUS_HELD = "held";
    public final static String ORDER_ITEM_STATUS_REJECTED = "rejected";

    /**
     * Struktura zamówienia
     */
    public OrderItem() {

    }

    /**
     * Konstruktor kopiujący
     *
     * @param source source
     */
    public OrderItem(OrderItem source) {
        // Copies field by field. item, promotionHeader and promotionActionList are assigned by
        // reference, so the copy and its source share those objects and the same action list. With
        // a null source only the base constructor runs and every field here keeps its default.
        super(source);
        if (source != null) {
            orderGuid = source.orderGuid;
            itemGuid = source.itemGuid;
            itemName = source.itemName;
            offerItemGuid = source.offerItemGuid;
            orderInfo = source.orderInfo;
            parentGuid = source.parentGuid;
            promotionActionGuid = source.promotionActionGuid;
            realizationInfo = source.realizationInfo;
            reasonForLackGuid = source.reasonForLackGuid;
            statusGuid = source.statusGuid;
            orderAmount = source.orderAmount;
            originalOrderAmount = source.originalOrderAmount;
            actualAmount = source.actualAmount;
            returnAmount = source.returnAmount;
            subItemAmount = source.subItemAmount;
            price = source.price;
            afterDiscountValue = source.afterDiscountValue;
            discountPercent = source.discountPercent;
            realizationAmount = source.realizationAmount;
            itemId = source.itemId;
            position = source.position;
            orderId = source.orderId;
            parentId = source.parentId;
            promotionActionId = source.promotionActionId;
            changedRecently = source.changedRecently;
            mOfferGuid = source.mOfferGuid;
            item = source.item;
            promotionHeader = source.promotionHeader;
            promotionActionList = source.promotionActionList;
            hasAdditionalPromotion = source.hasAdditionalPromotion;
        }
    }

    /**
     * @see NVCObjectBase#clone()
     */
    @Override
    public OrderItem clone() {
        // Returns a copy built by the copy constructor, so it shares the same referenced objects
        // as this row.
        return new OrderItem(this);
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public String getOfferGuid() {
        return mOfferGuid;
    }

    public void setOfferGuid(String offerGuid) {
        this.mOfferGuid = offerGuid;
    }

    /**
     * Czy pozycja ma promocję?
     *
     * @return true lub false
     */
    public boolean hasPromotion() {
        return promotionHeader != null;
    }

    public PromotionHeader getPromotionHeader() {
        return promotionHeader;
    }

    public void setPromotionHeader(PromotionHeader promotionHeader) {
        this.promotionHeader = promotionHeader;
    }

    public String getPromotionHeaderGuid() {
        // Returns an empty string rather than null when there is no header, so callers can compare
        // the result without a null check.
        return (promotionHeader != null ? promotionHeader.getGuid() : "");
    }

    public boolean hasAdditionalPromotion() {
        return hasAdditionalPromotion;
    }

    public void setHasAdditionalPromotion(boolean hasAdditionalPromotion) {
        this.hasAdditionalPromotion = hasAdditionalPromotion;
    }

    public ArrayList<OrderItemPromotionAction> getPromotionActionList() {
        return promotionActionList;
    }

    public void setPromotionActionList(ArrayList<OrderItemPromotionAction> promotionActionList) {
        this.promotionActionList = promotionActionList;
    }

    // get/set

    /**
     * the "itemName" field.
     */
    public String getItemName() {
        return this.itemName;
    }

    public String getItemNameEx() {
        // Prefers the linked item's extended name and falls back to the stored itemName only when
        // no item is attached.
        if (this.item != null)
            return this.item.getNameEx();
        else
            return this.itemName;
    }

    public void setItemName(String value) {
        this.itemName = value;
    }

    /**
     * the "offerItemGuid" field.
     */
    public String getOfferItemGuid() {
        return this.offerItemGuid;
    }

    public void setOfferItemGuid(String value) {
        this.offerItemGuid = value;
    }

    /**
     * the "orderGuid" field.
     */
    public String getOrderGuid() {
        return this.orderGuid;
    }

    public void setOrderGuid(String value) {
        this.orderGuid = value;
    }

    /**
     * the "orderInfo" field.
     */
    public String getOrderInfo() {
        return this.orderInfo;
    }

    public void setOrderInfo(String value) {
        this.orderInfo = value;
    }

    /**
     * the "parentGuid" field.
     */
    public String getParentGuid() {
        return this.parentGuid;
    }

    public void setParentGuid(String value) {
        this.parentGuid = value;
    }

    public String getPromotionActionGuid() {
        return promotionActionGuid;
    }

    public void setPromotionActionGuid(String promotionActionGuid) {
        this.promotionActionGuid = promotionActionGuid;
    }

    /**
     * the "realizationInfo" field.
     */
    public String getRealizationInfo() {
        return this.realizationInfo;
    }


    public void setRealizationInfo(String value) {
        this.realizationInfo = value;
    }

    /**
     * the "reasonForLackGuid" field.
     */
    public String getReasonForLackGuid() {
        return this.reasonForLackGuid;
    }

    public void setReasonForLackGuid(String value) {
        this.reasonForLackGuid = value;
    }


    public String getStatusGuid() {
        return statusGuid;
    }

    public void setStatusGuid(String statusGuid) {
        this.statusGuid = statusGuid;
    }

    public int getActualAmount() {
        return this.actualAmount;
    }

    public void setActualAmount(int value) {
        this.actualAmount = value;
    }

    public double getItemAvailabilityAmount() {
        return itemAvailabilityAmount;
    }

    public void setItemAvailabilityAmount(double itemAvailabilityAmount) {
        this.itemAvailabilityAmount = itemAvailabilityAmount;
    }

    public int getItemId() {
        return this.itemId;
    }

    public void setItemId(int value) {
        this.itemId = value;
    }

    /**
     * the "position" field.
     */
    public int getPosition() {
        return this.position;
    }

    public void setPosition(int value) {
        this.position = value;
    }

    public int getOrderAmount() {
        return orderAmount;
    }

    /**
     * Setting the amount recalculates afterDiscountValue, so price and discountPercent should
     * already hold their final values.
     */
    public void setOrderAmount(int orderAmount) {
        this.orderAmount = orderAmount;

        recalculateItemValue();
    }

    /**
     * the "orderId" field.
     */
    public int getOrderId() {
        return this.orderId;
    }

    public void setOrderId(int value) {
        this.orderId = value;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getPromotionActionId() {
        return promotionActionId;
    }

    public void setPromotionActionId(int promotionActionId) {
        this.promotionActionId = promotionActionId;
    }

    /**
     * the "returnAmount" field.
     */
    public int getReturnAmount() {
        return this.returnAmount;
    }

    public void setReturnAmount(int value) {
        this.returnAmount = value;
    }

    /**
     * the "subItemAmount" field.
     */
    public int getSubItemAmount() {
        return this.subItemAmount;
    }

    public void setSubItemAmount(int value) {
        this.subItemAmount = value;
    }

    public double getAfterDiscountValue() {
        return afterDiscountValue;
    }

    /**
     * Stored as given, without recalculation; the next setOrderAmount or setDiscountPercent
     * overwrites it whenever price is above 0.
     */
    public void setAfterDiscountValue(double afterDiscountValue) {
        this.afterDiscountValue = afterDiscountValue;

    }

    /**
     * the "discountPercent" field.
     */
    public double getDiscountPercent() {
        return this.discountPercent;
    }

    /**
     * Recalculates afterDiscountValue with the new percent and the current price and amount.
     */
    public void setDiscountPercent(double value) {
        this.discountPercent = value;

        recalculateItemValue();
    }

    public double getPrice() {
        return price;
    }

    /**
     * Does not recalculate, so afterDiscountValue keeps the value from the old price until amount
     * or discount is set or recalculateItemValue is called.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * the "realizationAmount" field.
     */
    public double getRealizationAmount() {
        return this.realizationAmount;
    }

    public void setRealizationAmount(double value) {
        this.realizationAmount = value;
    }

    public String getItemGuid() {
        return itemGuid;
    }

    public void setItemGuid(String itemGuid) {
        this.itemGuid = itemGuid;
    }

    // ------------------------------------------------------------------------------------
    // pomocme
    // ------------------------------------------------------------------------------------

    /**
     * Pobierz cenę pozycji po rabacie
     *
     * @return price - rabat (rabat nie mniejszy niż 0)
     */
    public double getPriceAfterDiscount() {
        // The per-unit discount is clamped at 0, so a negative percent never raises the price. A
        // percent above 100 can still push the result below 0: price 10 at 120% gives a discount
        // of 12 and a result of -2.
        double discount = ConvertHelper.roundCurrency(price * discountPercent / 100.0);
        if (discount < 0) {
            discount = 0;
        }

        return price - discount;
    }

    /**
     * Pobierz wartość przed rabatem
     *
     * @return price * orderAmount
     */
    public double getValue() {
        // Uses orderAmount, not actualAmount or returnAmount, so this is the value of what was
        // ordered.
        return ConvertHelper.roundCurrency(price * orderAmount);
    }

    /**
     * Oblicz ile jest rabatu
     *
     * @return wartość - wartość po rabacie lub 0
     */
    public double getDiscount() {
        // Example: price 10 and amount 3 give a value of 30; with afterDiscountValue 25.5 the
        // discount is 4.5. If afterDiscountValue was set by hand above the value, the result is
        // clamped to 0.
        double discount = ConvertHelper.roundCurrency(getValue() - afterDiscountValue);
        if (discount < 0) {
            discount = 0;
        }
        return discount;
    }

    /**
     * Example before ConvertHelper.roundCurrency is applied: price 10 and discountPercent 15 give
     * a unit discount of 1.5 and a unit price of 8.5, and with orderAmount 3 afterDiscountValue
     * becomes 25.5.
     */
    public void recalculateItemValue() {
        // When the discounted price is 0 or below, as with a 100% discount, afterDiscountValue
        // becomes 0. With no price yet (0, as while a row is read), it keeps its value.
        if (getPriceAfterDiscount() > 0) {
            afterDiscountValue = ConvertHelper.roundCurrency(getPriceAfterDiscount() * orderAmount);
        } else if (price > 0) {
            afterDiscountValue = 0;
        }

    }

    public boolean wasChangedRecently() {
        return changedRecently;
    }

    public void setChangedRecently(boolean changedRecently) {
        this.changedRecently = changedRecently;
    }

    public int getOriginalOrderAmount() {
        return originalOrderAmount;
    }

    public void setOriginalOrderAmount(int originalOrderAmount) {
        this.originalOrderAmount = originalOrderAmount;
    }

    public static OrderItem getOrderItemByItemGuid(List<OrderItem> orderItemList, String itemGuid) {
        // An empty guid or a null list returns null straight away; otherwise the first row in list
        // order whose item guid matches wins, so a duplicate later in the list is never returned.
        if (!TextUtils.isEmpty(itemGuid) && orderItemList != null) {
            for (OrderItem orderItem : orderItemList) {
                // Calling equals on the argument lets a row with a null item guid simply not
                // match, but a null element in the list would throw.
                if (itemGuid.equals(orderItem.getItemGuid())) {
                    return orderItem;
                }
            }
        }
        return null;
    }

    public static OrderItem getOrderItemByItemGuidWithoutPromotion(List<OrderItem> orderItemList, String itemGuid) {
        if (!TextUtils.isEmpty(itemGuid) && orderItemList != null) {
            for (OrderItem orderItem : orderItemList) {
                // Rows with a promotion header are skipped, so a plain row for the product is
                // found even when a promoted row for it comes first.
                if (!orderItem.hasPromotion() && itemGuid.equals(orderItem.getItemGuid())) {
                    return orderItem;
                }
            }
        }
        return null;
    }

    public boolean hasInvalidPromotion() {
        return hasInvalidPromotion;
    }

    public void setHasInvalidPromotion(boolean hasInvalidPromotion) {
        this.hasInvalidPromotion = hasInvalidPromotion;
    }

    public boolean hasInvalidAdditionalPromotion() {
        // Depends only on the guid set, not on the hasInvalidPromotion flag, which is set
        // separately through its setter.
        return invalidActionGuids != null && invalidActionGuids.size() > 0;
    }

    public void clearInvalidPromotionFlag() {
        hasInvalidPromotion = false;
        // Dropping the set means the next getInvalidActionGuids returns a fresh empty set; a
        // reference a caller kept to the old set no longer affects hasInvalidAdditionalPromotion.
        invalidActionGuids = null;
    }

    /**
     * Returns the live set, creating it if needed; callers add guids to it directly, and any
     * addition makes hasInvalidAdditionalPromotion true.
     */
    synchronized public HashSet<String> getInvalidActionGuids() {
        if (invalidActionGuids == null)
            invalidActionGuids = new HashSet<>();

        return invalidActionGuids;
    }

    public DictionaryData getReasonForLackDictionaryData() {
        return reasonForLackDictionaryData;
    }

    public void setReasonForLackDictionaryData(DictionaryData reasonForLackDictionaryData) {
        this.reasonForLackDictionaryData = reasonForLackDictionaryData;
    }
}
