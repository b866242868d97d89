/*
 * One row of the recommended-order list: a MainOrder or SubOrder header that carries a customer
 * guid, or an OrderItem row that carries an item guid and a recommended amount.
 * RecommendedOrderCreator reads the row type, customer guid, item guid, amount and submit flag to
 * decide which order each row opens, fills or closes. It does not override equals, so rows compare
 * by identity.
 */
package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

import java.io.Serializable;

public class RowRecommendedOrderObject implements Serializable {
    /**
     * Nullable; RecommendedOrderCreator copies it as is into the order item's amount.
     */
    Integer recommendedAmount;
    RowRecommendedOrderType rowType;
    Integer sale;
    String subtitle;
    String title;
    Integer warehouseState;
    String customerGuid;
    String itemGuid;
    /**
     * Only a SubOrder row with this flag set and a customer guid starts a sub-order; any other
     * SubOrder row closes the open order.
     */
    boolean canSubmitOrder;

    /**
     * Header-style row: only the type is set, the other references are null and submitting is off.
     */
    public RowRecommendedOrderObject(RowRecommendedOrderType rowType){
        this.rowType = rowType;
        this.canSubmitOrder = false;
    }

    /**
     * canSubbmitOrder is stored as canSubmitOrder.
     */
    public RowRecommendedOrderObject(Integer recommendedAmount, RowRecommendedOrderType rowType, Integer sale, String subtitle, String title, Integer warehouseState, String customerGuid, String itemGuid, boolean canSubbmitOrder) {
        this.recommendedAmount = recommendedAmount;
        this.rowType = rowType;
        this.sale = sale;
        this.subtitle = subtitle;
        this.title = title;
        this.warehouseState = warehouseState;
        this.customerGuid = customerGuid;
        this.itemGuid = itemGuid;
        this.canSubmitOrder = canSubbmitOrder;
    }

    public Integer getRecommendedAmount() {
        return recommendedAmount;
    }

    public void setRecommendedAmount(Integer recommendedAmount) {
        this.recommendedAmount = recommendedAmount;
    }

    public RowRecommendedOrderType getRowType() {
        return rowType;
    }

    public void setRowType(RowRecommendedOrderType rowType) {
        this.rowType = rowType;
    }

    public boolean canSubmitOrder() {
        return canSubmitOrder;
    }

    public void setCanSubmitOrder(boolean canSubmitOrder) {
        this.canSubmitOrder = canSubmitOrder;
    }

    public Integer getSale() {
        return sale;
    }

    public void setSale(Integer sale) {
        this.sale = sale;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getWarehouseState() {
        return warehouseState;
    }

    public void setWarehouseState(Integer warehouseState) {
        this.warehouseState = warehouseState;
    }

    public String getCustomerGuid() {
        return customerGuid;
    }

    public void setCustomerGuid(String customerGuid) {
        this.customerGuid = customerGuid;
    }

    public String getItemGuid() {
        return itemGuid;
    }

    public void setItemGuid(String itemGuid) {
        this.itemGuid = itemGuid;
    }
}
