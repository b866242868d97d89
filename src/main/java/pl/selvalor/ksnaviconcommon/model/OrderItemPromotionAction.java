/*
 * Links an order row to one promotion action by guid: the order, the order item, the action and
 * its promotion header. The resolved PromotionAction can be attached, and two flags record whether
 * the promotion is an additional one and whether it has a main driver condition. OrderItem keeps a
 * list of these, and the copy constructor passes that list on by reference.
 */
package pl.selvalor.ksnaviconcommon.model;

public class OrderItemPromotionAction extends NVCObjectBase {

    private String orderGuid;
    private String orderItemGuid;
    private String promotionActionGuid;
    private String promotionHeaderGuid;

    /**
     * Has no access modifier, so other classes in this package can read and write it directly as
     * well as through the accessors.
     */
    boolean isAdditionalPromotion;
    private boolean hasMainDriverCondition;

    /**
     * Resolved action object, kept next to promotionActionGuid; setting one does not update the
     * other.
     */
    private PromotionAction promotionAction;

    public String getOrderGuid() {
        return orderGuid;
    }

    public void setOrderGuid(String orderGuid) {
        this.orderGuid = orderGuid;
    }

    public String getOrderItemGuid() {
        return orderItemGuid;
    }

    public void setOrderItemGuid(String orderItemGuid) {
        this.orderItemGuid = orderItemGuid;
    }

    public String getPromotionActionGuid() {
        return promotionActionGuid;
    }

    public void setPromotionActionGuid(String promotionActionGuid) {
        this.promotionActionGuid = promotionActionGuid;
    }

    public String getPromotionHeaderGuid() {
        return promotionHeaderGuid;
    }

    public void setPromotionHeaderGuid(String promotionHeaderGuid) {
        this.promotionHeaderGuid = promotionHeaderGuid;
    }

    public boolean isAdditionalPromotion() {
        return isAdditionalPromotion;
    }

    public void setAdditionalPromotion(boolean additionalPromotion) {
        isAdditionalPromotion = additionalPromotion;
    }

    public PromotionAction getPromotionAction() {
        return promotionAction;
    }

    public void setPromotionAction(PromotionAction promotionAction) {
        this.promotionAction = promotionAction;
    }

    public boolean isHasMainDriverCondition() {
        return hasMainDriverCondition;
    }

    public void setHasMainDriverCondition(boolean hasMainDriverCondition) {
        this.hasMainDriverCondition = hasMainDriverCondition;
    }
}
