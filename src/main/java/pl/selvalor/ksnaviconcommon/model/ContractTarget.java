/*
 * Describes one contract target as a mutable bean. GUID strings tie it to a contract header, a
 * parent and conditional targets, while text, dates, int codes, double amounts and boolean flags
 * carry its settings. The accessors only store and return values, so no rule linking fields, such
 * as dates being in order or a percent matching an amount, is enforced in this class.
 * realizationTarget holds a ContractRealizationTarget, which can point back through its own
 * contractTarget field, but the two links are set separately. Primitive fields default to 0, 0.0
 * and false, so an unset value reads as zero or off.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.util.Date;

public class ContractTarget extends NVCObjectBase {
  /**
   * These GUID fields are plain strings that are not resolved to objects here, so a null or
   * unmatched GUID is accepted.
   */
  private String conditionalTargetGuid;
  private String contractHeaderGuid;
  private String parentGuid;
  private String displayGroupName;
  private String targetName;
  private String targetDescription;
  private String externalNumber;
  /**
   * Date is mutable and the getter returns the stored instance itself, so a caller that changes
   * the returned Date also changes this target's date.
   */
  private Date dateFrom;
  private Date dateTo;
  /**
   * Type, format and level codes are held as raw ints, and this class accepts any int value.
   */
  private int targetType;
  private int operationType;
  private int targetValidationType;
  private int valueFormatType;
  private int verificationLevel;
  private int variantType;
  private int monthsCount;
  /**
   * Amounts here use double, unlike the BigDecimal amounts on ContractRealizationTarget. Moving
   * values between the two needs an explicit conversion and can carry binary rounding: 0.1, for
   * example, is not held exactly as a double.
   */
  private double percentValue;
  private double value;
  private double discountOfTargetValue;
  private double mainTargetPercent;
  private double discountValue;
  private double saleAmount;
  private double saleMoneyValue;
  private double discountOfTargetRealizationValue;
  private double realizationPercentValue;
  /**
   * Each flag uses an isX field name with isX()/setX() accessors, so bean-style tools name the
   * properties without the "is" prefix, e.g. targetDisabled.
   */
  private boolean isTargetDisabled;
  private boolean isObligatory;
  private boolean isRotationDisabled;
  private boolean isMinimalStateDisabled;
  /**
   * Only a stored flag. Nothing in this class computes value from items or checks it against them.
   */
  private boolean isValueDefinedByItems;
  private String discountConditionalTargetGuid;
  private ContractRealizationTarget realizationTarget;


  /**
   * All fields start at defaults: null strings, dates and realizationTarget, zero numbers and
   * false flags.
   */
  public ContractTarget() {
  }

  public String getConditionalTargetGuid() {
    return this.conditionalTargetGuid;
  }

  public void setConditionalTargetGuid(final String pval) {
    this.conditionalTargetGuid = pval;
  }

  public String getContractHeaderGuid() {
    return this.contractHeaderGuid;
  }

  public void setContractHeaderGuid(final String pval) {
    this.contractHeaderGuid = pval;
  }

  public String getParentGuid() {
    return this.parentGuid;
  }

  public void setParentGuid(final String pval) {
    this.parentGuid = pval;
  }

  public String getDisplayGroupName() {
    return this.displayGroupName;
  }

  public void setDisplayGroupName(final String pval) {
    this.displayGroupName = pval;
  }

  public String getTargetName() {
    return this.targetName;
  }

  public void setTargetName(final String pval) {
    this.targetName = pval;
  }

  public String getTargetDescription() {
    return this.targetDescription;
  }

  public void setTargetDescription(final String pval) {
    this.targetDescription = pval;
  }

  public String getExternalNumber() {
    return this.externalNumber;
  }

  public void setExternalNumber(final String pval) {
    this.externalNumber = pval;
  }

  public Date getDateFrom() {
    return this.dateFrom;
  }

  public void setDateFrom(final Date pval) {
    this.dateFrom = pval;
  }

  public Date getDateTo() {
    return this.dateTo;
  }

  /**
   * There is no check that dateTo falls after dateFrom, and either date may stay null.
   */
  public void setDateTo(final Date pval) {
    this.dateTo = pval;
  }

  public int getTargetType() {
    return this.targetType;
  }

  public void setTargetType(final int pval) {
    this.targetType = pval;
  }

  public int getOperationType() {
    return this.operationType;
  }

  public void setOperationType(final int pval) {
    this.operationType = pval;
  }

  public int getTargetValidationType() {
    return this.targetValidationType;
  }

  public void setTargetValidationType(final int pval) {
    this.targetValidationType = pval;
  }

  public int getValueFormatType() {
    return this.valueFormatType;
  }

  public void setValueFormatType(final int pval) {
    this.valueFormatType = pval;
  }

  public int getVerificationLevel() {
    return this.verificationLevel;
  }

  public void setVerificationLevel(final int pval) {
    this.verificationLevel = pval;
  }

  public int getVariantType() {
    return this.variantType;
  }

  public void setVariantType(final int pval) {
    this.variantType = pval;
  }

  public int getMonthsCount() {
    return this.monthsCount;
  }

  public void setMonthsCount(final int pval) {
    this.monthsCount = pval;
  }

  public double getPercentValue() {
    return this.percentValue;
  }

  public void setPercentValue(final double pval) {
    this.percentValue = pval;
  }

  public double getValue() {
    return this.value;
  }

  /**
   * Stored as given. percentValue is not recalculated when value changes, nor the reverse.
   */
  public void setValue(final double pval) {
    this.value = pval;
  }

  public double getDiscountOfTargetValue() {
    return this.discountOfTargetValue;
  }

  public void setDiscountOfTargetValue(final double pval) {
    this.discountOfTargetValue = pval;
  }

  public double getMainTargetPercent() {
    return this.mainTargetPercent;
  }

  public void setMainTargetPercent(final double pval) {
    this.mainTargetPercent = pval;
  }

  public double getDiscountValue() {
    return this.discountValue;
  }

  public void setDiscountValue(final double pval) {
    this.discountValue = pval;
  }

  public double getSaleAmount() {
    return this.saleAmount;
  }

  public void setSaleAmount(final double pval) {
    this.saleAmount = pval;
  }

  public double getSaleMoneyValue() {
    return this.saleMoneyValue;
  }

  public void setSaleMoneyValue(final double pval) {
    this.saleMoneyValue = pval;
  }

  public double getDiscountOfTargetRealizationValue() {
    return this.discountOfTargetRealizationValue;
  }

  public void setDiscountOfTargetRealizationValue(final double pval) {
    this.discountOfTargetRealizationValue = pval;
  }

  public double getRealizationPercentValue() {
    return this.realizationPercentValue;
  }

  public void setRealizationPercentValue(final double pval) {
    this.realizationPercentValue = pval;
  }

  public boolean isTargetDisabled() {
    return this.isTargetDisabled;
  }

  public void setTargetDisabled(final boolean pval) {
    this.isTargetDisabled = pval;
  }

  public boolean isObligatory() {
    return this.isObligatory;
  }

  public void setObligatory(final boolean pval) {
    this.isObligatory = pval;
  }

  public boolean isRotationDisabled() {
    return this.isRotationDisabled;
  }

  public void setRotationDisabled(final boolean pval) {
    this.isRotationDisabled = pval;
  }

  public boolean isMinimalStateDisabled() {
    return this.isMinimalStateDisabled;
  }

  public void setMinimalStateDisabled(final boolean pval) {
    this.isMinimalStateDisabled = pval;
  }

  public boolean isValueDefinedByItems() {
    return this.isValueDefinedByItems;
  }

  public void setValueDefinedByItems(final boolean pval) {
    this.isValueDefinedByItems = pval;
  }

  public String getDiscountConditionalTargetGuid() {
    return this.discountConditionalTargetGuid;
  }

  /**
   * Separate from conditionalTargetGuid. The two may hold different or identical GUIDs without any
   * check.
   */
  public void setDiscountConditionalTargetGuid(final String pval) {
    this.discountConditionalTargetGuid = pval;
  }

  public ContractRealizationTarget getRealizationTarget() {
    return this.realizationTarget;
  }

  /**
   * Does not set the given object's contractTarget back to this target. A caller that wants both
   * directions linked must set each one.
   */
  public void setRealizationTarget(final ContractRealizationTarget pval) {
    this.realizationTarget = pval;
  }  
}
