package pl.selvalor.ksnaviconcommon.model;

import java.util.HashMap;

/**
 * Holds product availability at one supplier: a supplier guid, the resolved Supplier, a default
 * flag and a map of ProductAvailabilityItem entries. Instances sort by supplier name through
 * compareTo.
 */
public class ProductAvailability extends NVCObjectBase implements Comparable<ProductAvailability> {
    private boolean isDefault;
    private String supplierGuid;
    private Supplier supplier;
    /**
     * String keys are chosen by whoever fills the map; this class neither fills nor checks it.
     */
    private HashMap<String, ProductAvailabilityItem> productAvailabilityItemHashMap;

    public String getSupplierGuid() {
        return supplierGuid;
    }

    public void setSupplierGuid(String supplierGuid) {
        this.supplierGuid = supplierGuid;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    public HashMap<String, ProductAvailabilityItem> getProductAvailabilityItemHashMap() {
        return productAvailabilityItemHashMap;
    }

    public void setProductAvailabilityItemHashMap(HashMap<String, ProductAvailabilityItem> productAvailabilityItemHashMap) {
        this.productAvailabilityItemHashMap = productAvailabilityItemHashMap;
    }

    @Override
    public int compareTo(ProductAvailability otherObject) {
        // Both this object and the other must have a supplier set, or the call throws
        // NullPointerException; ordering follows the compareTo of the supplier name.
        return this.supplier.getName().compareTo(otherObject.getSupplier().getName());
    }
}
