/*
 * Holds one realization record for a contract target as a mutable bean. A caller builds it with
 * the no-argument constructor and fills it through setters, and each getter returns exactly what
 * was stored, with no calculation, check or copy. The target is held two ways, as a ContractTarget
 * object and as its GUID string, and nothing here keeps the two in step. All amounts are
 * BigDecimal, so a field that was never set reads as null rather than zero.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.math.BigDecimal;

public class ContractRealizationTarget extends NVCObjectBase{
  private String contractRealizationGuid;
  /**
   * Set independently of contractTargetGuid below. Assigning one leaves the other untouched, so a
   * caller that changes the target must update both itself.
   */
  private ContractTarget contractTarget;
  private String contractTargetGuid;
  /**
   * Every BigDecimal field starts as null. A caller doing arithmetic on a getter result must
   * handle null, because an unset amount is null, not BigDecimal.ZERO.
   */
  private BigDecimal acceptedValue;
  /**
   * Each percent field is stored separately from its matching value field, and no method derives
   * one from the other. For example, setting expectedValue does not change expectedPercentValue.
   */
  private BigDecimal expectedPercentValue;
  private BigDecimal expectedValue;
  private BigDecimal forecastPercentValue;
  private BigDecimal forecastValue;
  private BigDecimal grantedDiscountPercent;
  private BigDecimal grantedDiscountValue;
  private BigDecimal realizedValue;
  private BigDecimal realizedPercentValue;
  private BigDecimal suggestedValue;
  private BigDecimal unconfirmedRealizedValue;

  /**
   * Leaves every field null, so the object holds only what the caller sets afterwards.
   */
  public ContractRealizationTarget() {
  }

  public String getContractRealizationGuid() {
    return this.contractRealizationGuid;
  }

  public void setContractRealizationGuid(final String pval) {
    this.contractRealizationGuid = pval;
  }

  public ContractTarget getContractTarget() {
    return this.contractTarget;
  }

  /**
   * Stores the reference as given, including null. The given ContractTarget's own
   * realizationTarget link is not set in return.
   */
  public void setContractTarget(final ContractTarget pval) {
    this.contractTarget = pval;
  }

  public String getContractTargetGuid() {
    return this.contractTargetGuid;
  }

  public void setContractTargetGuid(final String pval) {
    this.contractTargetGuid = pval;
  }

  public BigDecimal getAcceptedValue() {
    return this.acceptedValue;
  }

  public void setAcceptedValue(final BigDecimal pval) {
    this.acceptedValue = pval;
  }

  public BigDecimal getExpectedPercentValue() {
    return this.expectedPercentValue;
  }

  public void setExpectedPercentValue(final BigDecimal pval) {
    this.expectedPercentValue = pval;
  }

  public BigDecimal getExpectedValue() {
    return this.expectedValue;
  }

  public void setExpectedValue(final BigDecimal pval) {
    this.expectedValue = pval;
  }

  public BigDecimal getForecastPercentValue() {
    return this.forecastPercentValue;
  }

  public void setForecastPercentValue(final BigDecimal pval) {
    this.forecastPercentValue = pval;
  }

  public BigDecimal getForecastValue() {
    return this.forecastValue;
  }

  public void setForecastValue(final BigDecimal pval) {
    this.forecastValue = pval;
  }

  public BigDecimal getGrantedDiscountPercent() {
    return this.grantedDiscountPercent;
  }

  public void setGrantedDiscountPercent(final BigDecimal pval) {
    this.grantedDiscountPercent = pval;
  }

  public BigDecimal getGrantedDiscountValue() {
    return this.grantedDiscountValue;
  }

  public void setGrantedDiscountValue(final BigDecimal pval) {
    this.grantedDiscountValue = pval;
  }

  public BigDecimal getRealizedValue() {
    return this.realizedValue;
  }

  public void setRealizedValue(final BigDecimal pval) {
    this.realizedValue = pval;
  }

  public BigDecimal getRealizedPercentValue() {
    return this.realizedPercentValue;
  }

  public void setRealizedPercentValue(final BigDecimal pval) {
    this.realizedPercentValue = pval;
  }

  public BigDecimal getSuggestedValue() {
    return this.suggestedValue;
  }

  public void setSuggestedValue(final BigDecimal pval) {
    this.suggestedValue = pval;
  }
  
  public BigDecimal getUnconfirmedRealizedValue() {
    return this.unconfirmedRealizedValue;
  }

  /**
   * Accepts null or any value, negative included, without a check.
   */
  public void setUnconfirmedRealizedValue(final BigDecimal pval) {
    this.unconfirmedRealizedValue = pval;
  }
}
