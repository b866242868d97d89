/*
 * One amount of one product in a given measure unit. It is tied to its ProductAvailability through
 * productAvailabilityGuid and can carry the resolved Item, and such entries fill
 * ProductAvailability's map.
 */
package pl.selvalor.ksnaviconcommon.model;

public class ProductAvailabilityItem extends NVCObjectBase {
    /**
     * A double, so fractional stock is possible, unlike the int amounts in OrderItem.
     */
    private double amount;
    private String itemGuid;
    private String measureUnitGuid;
    private String productAvailabilityGuid;
    /**
     * Resolved product; setting it does not change itemGuid, so the two must be kept in step by
     * the caller.
     */
    private Item item;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getItemGuid() {
        return itemGuid;
    }

    public void setItemGuid(String itemGuid) {
        this.itemGuid = itemGuid;
    }

    public String getMeasureUnitGuid() {
        return measureUnitGuid;
    }

    public void setMeasureUnitGuid(String measureUnitGuid) {
        this.measureUnitGuid = measureUnitGuid;
    }

    public String getProductAvailabilityGuid() {
        return productAvailabilityGuid;
    }

    public void setProductAvailabilityGuid(String productAvailabilityGuid) {
        this.productAvailabilityGuid = productAvailabilityGuid;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
