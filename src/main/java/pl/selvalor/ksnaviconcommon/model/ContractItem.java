/*
 * Links a contract header to an item through two GUID strings and may also hold the Item object.
 * It has plain accessors only and, unlike its sibling contract classes, is not declared
 * Serializable.
 */
package pl.selvalor.ksnaviconcommon.model;

public class ContractItem extends NVCObjectBase {
    private String contractHeaderGuid;
    private String itemGuid;
    private Item item;

    public String getContractHeaderGuid() {
        return contractHeaderGuid;
    }

    public void setContractHeaderGuid(String contractHeaderGuid) {
        this.contractHeaderGuid = contractHeaderGuid;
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

    public void setItem(Item item) {
        this.item = item;
    }
}
