/*
 * Holds the header values of a contract as private fields, each with one getter and one setter
 * that store or return the value unchanged. No method validates, converts or derives anything. The
 * class is Serializable and is referenced by ContractRealization, so serializing a realization
 * also writes its header. Fields that are never set keep Java defaults: null for dates and
 * strings, 0 for ints and false for booleans.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.io.Serializable;
import java.util.Date;

public class ContractHeader extends NVCObjectBase implements Serializable {

    /**
     * The setters store the caller's Date instance itself, so later changes to that instance show
     * here. Nothing checks that dateFrom precedes dateTo, and either may be null.
     */
    private Date dateFrom;
    private Date dateTo;
    /**
     * Day counts accept any int, including zero and negative values, and read as 0 until set.
     */
    private int daysForResignationAfterRuleChangeCount;
    private int daysForSettlementCount;
    private String description;
    private String externalNumber;
    /**
     * firstGuid, parentGuid and previousGuid are free strings with no format check, and no method
     * here resolves them to other headers.
     */
    private String firstGuid;
    /**
     * The four flags default to false. Unlike ContractParticipant, their accessors keep the Is
     * prefix, as in getIsNewActionAutoAccepted and setIsNewActionAutoAccepted.
     */
    private boolean isIndividualProposalEditableByOwner;
    private boolean isNewActionAutoAccepted;
    private boolean isRotationEnabledWhenAcceptedValueIsSet;
    private boolean isSettlementRequestedEnabled;
    /**
     * itemRestrictionType, offerMode, reportDataSourceType, targetPeriodType and status are raw
     * int codes with no enum in this class, so any int is accepted and 0 is held until a setter
     * runs.
     */
    private int itemRestrictionType;
    private int level;
    /**
     * Only stored; nothing here compares it with a number of items.
     */
    private int minimumAmountOfItems;
    private String name;
    private int offerMode;
    private String parentGuid;
    private String periodTypeGuid;
    /**
     * This is an int while the other identifiers here are strings, so an unset value reads as 0
     * rather than null.
     */
    private int programActionExternalId;
    private String programActionName;
    private String previousGuid;
    /**
     * Set independently of previousGuid, so nothing keeps the two pointing at the same record.
     */
    private int previousId;
    private int reportDataSourceType;
    private int targetPeriodType;
    private int status;
    private int supplierSelectionForSettlementCount;
    /**
     * Only stored; no method here increments or compares it.
     */
    private int version;

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public int getDaysForResignationAfterRuleChangeCount() {
        return daysForResignationAfterRuleChangeCount;
    }

    public int getDaysForSettlementCount() {
        return daysForSettlementCount;
    }

    public void setDaysForSettlementCount(int daysForSettlementCount) {
        this.daysForSettlementCount = daysForSettlementCount;
    }

    /**
     * Each accessor touches only its own field, so this setter sitting apart from its getter has
     * no effect on behavior.
     */
    public void setDaysForResignationAfterRuleChangeCount(int daysForResignationAfterRuleChangeCount) {
        this.daysForResignationAfterRuleChangeCount = daysForResignationAfterRuleChangeCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExternalNumber() {
        return externalNumber;
    }

    public void setExternalNumber(String externalNumber) {
        this.externalNumber = externalNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstGuid() {
        return firstGuid;
    }

    public void setFirstGuid(String firstGuid) {
        this.firstGuid = firstGuid;
    }

    public boolean getIsIndividualProposalEditableByOwner() {
        return isIndividualProposalEditableByOwner;
    }

    public void setIsIndividualProposalEditableByOwner(boolean isIndividualProposalEditableByOwner) {
        this.isIndividualProposalEditableByOwner = isIndividualProposalEditableByOwner;
    }

    public boolean getIsNewActionAutoAccepted() {
        return isNewActionAutoAccepted;
    }

    public void setIsNewActionAutoAccepted(boolean isNewActionAutoAccepted) {
        this.isNewActionAutoAccepted = isNewActionAutoAccepted;
    }

    public boolean getIsRotationEnabledWhenAcceptedValueIsSet() {
        return isRotationEnabledWhenAcceptedValueIsSet;
    }

    public void setIsRotationEnabledWhenAcceptedValueIsSet(boolean isRotationEnabledWhenAcceptedValueIsSet) {
        this.isRotationEnabledWhenAcceptedValueIsSet = isRotationEnabledWhenAcceptedValueIsSet;
    }

    public boolean getIsSettlementRequestedEnabled() {
        return isSettlementRequestedEnabled;
    }

    public void setIsSettlementRequestedEnabled(boolean isSettlementRequestedEnabled) {
        this.isSettlementRequestedEnabled = isSettlementRequestedEnabled;
    }

    public int getItemRestrictionType() {
        return itemRestrictionType;
    }

    public void setItemRestrictionType(int itemRestrictionType) {
        this.itemRestrictionType = itemRestrictionType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMinimumAmountOfItems() {
        return minimumAmountOfItems;
    }

    public void setMinimumAmountOfItems(int minimumAmountOfItems) {
        this.minimumAmountOfItems = minimumAmountOfItems;
    }

    public int getOfferMode() {
        return offerMode;
    }

    public void setOfferMode(int offerMode) {
        this.offerMode = offerMode;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public String getPeriodTypeGuid() {
        return periodTypeGuid;
    }

    public void setPeriodTypeGuid(String periodTypeGuid) {
        this.periodTypeGuid = periodTypeGuid;
    }

    public int getProgramActionExternalId() {
        return programActionExternalId;
    }

    public void setProgramActionExternalId(int programActionExternalId) {
        this.programActionExternalId = programActionExternalId;
    }

    public String getProgramActionName() {
        return programActionName;
    }

    public void setProgramActionName(String programActionName) {
        this.programActionName = programActionName;
    }

    public String getPreviousGuid() {
        return previousGuid;
    }

    public void setPreviousGuid(String previousGuid) {
        this.previousGuid = previousGuid;
    }

    public int getPreviousId() {
        return previousId;
    }

    public void setPreviousId(int previousId) {
        this.previousId = previousId;
    }

    public int getReportDataSourceType() {
        return reportDataSourceType;
    }

    public void setReportDataSourceType(int reportDataSourceType) {
        this.reportDataSourceType = reportDataSourceType;
    }

    public int getTargetPeriodType() {
        return targetPeriodType;
    }

    public void setTargetPeriodType(int targetPeriodType) {
        this.targetPeriodType = targetPeriodType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSupplierSelectionForSettlementCount() {
        return supplierSelectionForSettlementCount;
    }

    public void setSupplierSelectionForSettlementCount(int supplierSelectionForSettlementCount) {
        this.supplierSelectionForSettlementCount = supplierSelectionForSettlementCount;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
