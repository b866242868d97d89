/*
 * Links a contract target, by GUID, to an Item, a ContractItemGroup and a
 * ContractRealizationTargetItem, as a mutable bean whose accessors store and return values
 * unchecked. Nothing here requires any of these references to be set, or limits which ones may be
 * set together.
 */
package pl.selvalor.ksnaviconcommon.model;

public class ContractTargetItem extends NVCObjectBase {
  private String contractTargetGuid;
  private ContractItemGroup contractItemGroup;
  private ContractRealizationTargetItem contractRealizationTargetItem;
  private Item item;
  private String itemGuid;

  public ContractTargetItem() {
  }

  public String getContractTargetGuid() {
    return this.contractTargetGuid;
  }

  public void setContractTargetGuid(final String pval) {
    this.contractTargetGuid = pval;
  }

  public ContractItemGroup getContractItemGroup() {
    return this.contractItemGroup;
  }

  public void setContractItemGroup(final ContractItemGroup pval) {
    this.contractItemGroup = pval;
  }

  public ContractRealizationTargetItem getContractRealizationTargetItem() {
    return this.contractRealizationTargetItem;
  }

  public void setContractRealizationTargetItem(final ContractRealizationTargetItem pval) {
    this.contractRealizationTargetItem = pval;
  }

  public Item getItem() {
    return this.item;
  }

  /**
   * Independent of itemGuid. Updating one leaves the other as it was, so the caller must keep both
   * in step.
   */
  public void setItem(final Item pval) {
    this.item = pval;
  }

  public String getItemGuid() {
    return this.itemGuid;
  }

  public void setItemGuid(final String pval) {
    this.itemGuid = pval;
  }
}
