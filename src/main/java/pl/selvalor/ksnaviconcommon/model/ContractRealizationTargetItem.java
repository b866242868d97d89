/*
 * Mutable bean for one item line within a contract realization target. The parent is referenced
 * only by contractRealizationTargetGuid, and the item both by itemGuid and by an Item object. The
 * accessors store and return values without checks. The BigDecimal amounts start as null, but the
 * int and boolean fields start at 0 and false, so an unset count cannot be told apart from an
 * explicit zero.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.math.BigDecimal;

public class ContractRealizationTargetItem extends NVCObjectBase {
  private String itemGuid;
  /**
   * Plain string link to the parent realization target. This class holds no object reference to
   * the parent.
   */
  private String contractRealizationTargetGuid;
  private BigDecimal acceptedValue;
  private BigDecimal realizedPercentValue;
  private BigDecimal realizedValue;
  /**
   * Counts are int with no range check, so negative values pass through unchanged.
   */
  private int minimalState;
  private int stateAmount;
  private BigDecimal suggestedValue;
  /**
   * The accessors drop the "is" prefix (isItemFileExists(), setItemFileExists()). Bean-style tools
   * therefore see the property as itemFileExists, not as the field name.
   */
  private boolean isItemFileExists;
  private boolean isVmiEnabled;
  private Item item;

  public ContractRealizationTargetItem() {
  }

  public String getItemGuid() {
    return this.itemGuid;
  }

  public void setItemGuid(final String pval) {
    this.itemGuid = pval;
  }


  public String getContractRealizationTargetGuid() {
    return this.contractRealizationTargetGuid;
  }

  public void setContractRealizationTargetGuid(final String pval) {
    this.contractRealizationTargetGuid = pval;
  }

  public BigDecimal getAcceptedValue() {
    return this.acceptedValue;
  }

  public void setAcceptedValue(final BigDecimal pval) {
    this.acceptedValue = pval;
  }

  public BigDecimal getRealizedPercentValue() {
    return this.realizedPercentValue;
  }

  public void setRealizedPercentValue(final BigDecimal pval) {
    this.realizedPercentValue = pval;
  }

  public BigDecimal getRealizedValue() {
    return this.realizedValue;
  }

  public void setRealizedValue(final BigDecimal pval) {
    this.realizedValue = pval;
  }

  public int getMinimalState() {
    return this.minimalState;
  }

  public void setMinimalState(final int pval) {
    this.minimalState = pval;
  }

  public int getStateAmount() {
    return this.stateAmount;
  }

  public void setStateAmount(final int pval) {
    this.stateAmount = pval;
  }

  public BigDecimal getSuggestedValue() {
    return this.suggestedValue;
  }

  public void setSuggestedValue(final BigDecimal pval) {
    this.suggestedValue = pval;
  }

  public boolean isItemFileExists() {
    return this.isItemFileExists;
  }

  public void setItemFileExists(final boolean pval) {
    this.isItemFileExists = pval;
  }

  public boolean isVmiEnabled() {
    return this.isVmiEnabled;
  }

  public void setVmiEnabled(final boolean pval) {
    this.isVmiEnabled = pval;
  }

  public Item getItem() {
    return this.item;
  }

  /**
   * Not tied to itemGuid. Setting the Item leaves itemGuid as it was.
   */
  public void setItem(final Item pval) {
    this.item = pval;
  }
}
