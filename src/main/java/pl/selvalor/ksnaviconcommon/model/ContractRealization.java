/*
 * Holds a participant's realization of a contract: discount and purchase amounts as BigDecimal,
 * percentage figures, pharmacy counts, report dates and references to the header and target
 * objects. Every method is a plain getter or setter with no checks or calculation, so values that
 * look derived, such as the percentages, are stored only as supplied. The ten-argument constructor
 * fills the link, amount and date fields, while the percentage, count, flag and status fields are
 * set only through setters. ContractParticipant holds an instance of this class and this class
 * holds a ContractHeader, so serializing a participant writes all three.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class ContractRealization extends NVCObjectBase implements Serializable {

    public ContractRealization() {

    }

    /**
     * Fills the ten link, amount and date fields in argument order, storing each argument as
     * given, so a null argument stays null. The remaining fields keep their defaults: null
     * BigDecimals, counts and status at 0, flags false, and contractParticipantItemGuid and
     * modificationReason null.
     */
    public ContractRealization( String contractHeaderGuid, String contractParticipantGuid, BigDecimal grantedTotalDiscountValue, BigDecimal grantedTotalDiscountPercent, BigDecimal purchaseFromSuppliersSumValue, Date lastRequestDateTime, Date reportDateTime, ContractHeader contractHeader, ContractRealizationTarget contractRealizationTarget, ContractTarget contractTarget) {
        this.contractHeaderGuid = contractHeaderGuid;
        this.contractParticipantGuid = contractParticipantGuid;
        this.grantedTotalDiscountValue = grantedTotalDiscountValue;
        this.grantedTotalDiscountPercent = grantedTotalDiscountPercent;
        this.purchaseFromSuppliersSumValue = purchaseFromSuppliersSumValue;
        this.lastRequestDateTime = lastRequestDateTime;
        this.reportDateTime = reportDateTime;
        this.contractHeader = contractHeader;
        this.contractRealizationTarget = contractRealizationTarget;
        this.contractTarget = contractTarget;
    }

    /**
     * These four BigDecimals are set only through setters and stay null after either constructor,
     * so any arithmetic on them must handle null first.
     */
    private BigDecimal discountFactor;
    private BigDecimal expectedPercentValue;
    private BigDecimal forecastPercentValue;
    private BigDecimal realizedPercentValue;
    /**
     * The flags default to false. As in ContractParticipant, their accessors use the isX/setX form
     * without the Is prefix.
     */
    private boolean isProspect;
    private boolean isSendNeed;
    /**
     * Counts are plain ints with no range check, so a stored 0 cannot be told apart from a count
     * that was never set.
     */
    private int pharmaciesFromNipCount;
    private int pharmaciesInContractCount;
    private int pharmaciesMonthsOfParticipationInContractCount;
    private int pharmaciesWithProgramActionCount;
    /**
     * A raw int with no enum here; nothing in this class reads it through
     * ContractParticipantStatus the way ContractParticipant.status is read.
     */
    private int status;

    /**
     * contractHeaderGuid and contractHeader are separate fields with separate setters. Changing
     * one leaves the other as it was, so callers must keep the two consistent themselves.
     */
    private String contractHeaderGuid;
    private String contractParticipantGuid;
    private String contractParticipantItemGuid;
    /**
     * The discount value and discount percent are stored side by side; neither is computed from
     * the other or from purchaseFromSuppliersSumValue.
     */
    private BigDecimal grantedTotalDiscountValue;
    private BigDecimal grantedTotalDiscountPercent;
    private BigDecimal purchaseFromSuppliersSumValue;
    /**
     * Like contractParticipantItemGuid, this is left out of the constructor and is set only
     * through its setter.
     */
    private String modificationReason;
    private Date lastRequestDateTime;
    private Date reportDateTime;
    private ContractHeader contractHeader;
    private ContractRealizationTarget contractRealizationTarget;
    private ContractTarget contractTarget;

    public String getContractParticipantItemGuid() {
        return contractParticipantItemGuid;
    }

    public void setContractParticipantItemGuid(String contractParticipantItemGuid) {
        this.contractParticipantItemGuid = contractParticipantItemGuid;
    }

    public String getModificationReason() {
        return modificationReason;
    }

    public void setModificationReason(String modificationReason) {
        this.modificationReason = modificationReason;
    }

    public BigDecimal getDiscountFactor() {
        return discountFactor;
    }

    public void setDiscountFactor(BigDecimal discountFactor) {
        this.discountFactor = discountFactor;
    }

    public BigDecimal getExpectedPercentValue() {
        return expectedPercentValue;
    }

    public void setExpectedPercentValue(BigDecimal expectedPercentValue) {
        this.expectedPercentValue = expectedPercentValue;
    }

    public BigDecimal getForecastPercentValue() {
        return forecastPercentValue;
    }

    public void setForecastPercentValue(BigDecimal forecastPercentValue) {
        this.forecastPercentValue = forecastPercentValue;
    }

    public BigDecimal getRealizedPercentValue() {
        return realizedPercentValue;
    }

    public void setRealizedPercentValue(BigDecimal realizedPercentValue) {
        this.realizedPercentValue = realizedPercentValue;
    }

    public boolean isProspect() {
        return isProspect;
    }

    public void setProspect(boolean prospect) {
        isProspect = prospect;
    }

    public boolean isSendNeed() {
        return isSendNeed;
    }

    public void setSendNeed(boolean sendNeed) {
        isSendNeed = sendNeed;
    }

    public int getPharmaciesFromNipCount() {
        return pharmaciesFromNipCount;
    }

    public void setPharmaciesFromNipCount(int pharmaciesFromNipCount) {
        this.pharmaciesFromNipCount = pharmaciesFromNipCount;
    }

    public int getPharmaciesInContractCount() {
        return pharmaciesInContractCount;
    }

    public void setPharmaciesInContractCount(int pharmaciesInContractCount) {
        this.pharmaciesInContractCount = pharmaciesInContractCount;
    }

    public int getPharmaciesMonthsOfParticipationInContractCount() {
        return pharmaciesMonthsOfParticipationInContractCount;
    }

    public void setPharmaciesMonthsOfParticipationInContractCount(int pharmaciesMonthsOfParticipationInContractCount) {
        this.pharmaciesMonthsOfParticipationInContractCount = pharmaciesMonthsOfParticipationInContractCount;
    }

    public int getPharmaciesWithProgramActionCount() {
        return pharmaciesWithProgramActionCount;
    }

    public void setPharmaciesWithProgramActionCount(int pharmaciesWithProgramActionCount) {
        this.pharmaciesWithProgramActionCount = pharmaciesWithProgramActionCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ContractHeader getContractHeader() {
        return contractHeader;
    }

    public void setContractHeader(ContractHeader contractHeader) {
        this.contractHeader = contractHeader;
    }

    public String getContractHeaderGuid() {
        return contractHeaderGuid;
    }

    public void setContractHeaderGuid(String contractHeaderGuid) {
        this.contractHeaderGuid = contractHeaderGuid;
    }

    public String getContractParticipantGuid() {
        return contractParticipantGuid;
    }

    public void setContractParticipantGuid(String contractParticipantGuid) {
        this.contractParticipantGuid = contractParticipantGuid;
    }

    public ContractRealizationTarget getContractRealizationTarget() {
        return contractRealizationTarget;
    }

    public void setContractRealizationTarget(ContractRealizationTarget contractRealizationTarget) {
        this.contractRealizationTarget = contractRealizationTarget;
    }

    public ContractTarget getContractTarget() {
        return contractTarget;
    }

    public void setContractTarget(ContractTarget contractTarget) {
        this.contractTarget = contractTarget;
    }

    /**
     * Both report-related dates are returned as the stored Date instance, so a caller that changes
     * it also changes this object.
     */
    public Date getLastRequestDateTime() {
        return lastRequestDateTime;
    }

    public void setLastRequestDateTime(Date lastRequestDateTime) {
        this.lastRequestDateTime = lastRequestDateTime;
    }

    public Date getReportDateTime() {
        return reportDateTime;
    }

    public void setReportDateTime(Date reportDateTime) {
        this.reportDateTime = reportDateTime;
    }

    public BigDecimal getGrantedTotalDiscountValue() {
        return grantedTotalDiscountValue;
    }

    public void setGrantedTotalDiscountValue(BigDecimal grantedTotalDiscountValue) {
        this.grantedTotalDiscountValue = grantedTotalDiscountValue;
    }

    public BigDecimal getGrantedTotalDiscountPercent() {
        return grantedTotalDiscountPercent;
    }

    public void setGrantedTotalDiscountPercent(BigDecimal grantedTotalDiscountPercent) {
        this.grantedTotalDiscountPercent = grantedTotalDiscountPercent;
    }

    public BigDecimal getPurchaseFromSuppliersSumValue() {
        return purchaseFromSuppliersSumValue;
    }

    /**
     * Writes purchaseFromSuppliersSumValue even though the method name lacks Sum. No setter named
     * setPurchaseFromSuppliersSumValue exists, so callers must use this name.
     */
    public void setPurchaseFromSuppliersValue(BigDecimal purchaseFromSuppliersSumValue) {
        this.purchaseFromSuppliersSumValue = purchaseFromSuppliersSumValue;
    }
}
