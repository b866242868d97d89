/*
 * Holds one publication receiver record as a mutable bean: a from/to date window, a period flag,
 * and string GUIDs that link the receiver to a publication, a receiver type, various definitions
 * and headers, and the business unit, region, customer or position it targets. Every field has a
 * matching getter and setter that read or assign it directly, with no validation or defaulting, so
 * unset strings and dates stay null and the flag stays false. Fields can be filled in any order,
 * and nothing here checks that they agree with each other.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.util.Date;

/**
 * Publication receiver definition
 *
 * @see NVCObjectBase
 */
public class PublicationReceiver extends NVCObjectBase {

    /**
     * Start of the receiver's date window; the setter keeps the caller's Date object itself, so
     * changing that object later also changes what getDateTimeFrom returns.
     */
    private Date dateTimeFrom;
    /**
     * End of the window; nothing checks that it falls after dateTimeFrom, so a caller must compare
     * the two if order matters.
     */
    private Date dateTimeTo;
    /**
     * Each GUID below is kept as an opaque String; none is parsed or checked for format, and an
     * empty string is stored as given.
     */
    private String budgetHeaderGuid;
    private String categoryStandardHeaderValueGuid;
    private String customerCategoryGuid;
    private String eventCategoryGuid;
    private String groupGuid;
    private String offerGuid;
    private String positionGuid;
    private String promotionHeaderGuid;
    private String publicationGuid;
    private String receiverTypeGuid;
    private String reportDefinitionGuid;
    private String standardDefinitionGuid;
    private String targetBusinessUnitGuid;
    /**
     * Display name held apart from targetBusinessUnitGuid; calling one setter leaves the other
     * untouched, so a caller changing the target must set both.
     */
    private String targetBusinessUnitName;
    private String targetCustomerCategoryGuid;
    private String targetCustomerGroupGuid;
    private String targetCustomerGuid;
    private String targetPositionGroupGuid;
    private String targetPositionGuid;
    private String targetRegionGuid;
    /**
     * Same pairing as the business unit: the region name is not derived from targetRegionGuid and
     * can drift from it if only one is set.
     */
    private String targetRegionName;
    private String taskDefinitionGuid;
    private String trainingDefinitionGuid;
    /**
     * Primitive flag, so it is false on a new object rather than null, and setting either date
     * does not change it.
     */
    private boolean isPublicationPeriodSet;

    public Date getDateTimeFrom() {
        return dateTimeFrom;
    }

    /**
     * Accepts null, which clears the start of the window.
     */
    public void setDateTimeFrom(Date dateTimeFrom) {
        this.dateTimeFrom = dateTimeFrom;
    }

    public Date getDateTimeTo() {
        return dateTimeTo;
    }

    public void setDateTimeTo(Date dateTimeTo) {
        this.dateTimeTo = dateTimeTo;
    }

    public String getBudgetHeaderGuid() {
        return budgetHeaderGuid;
    }

    public void setBudgetHeaderGuid(String budgetHeaderGuid) {
        this.budgetHeaderGuid = budgetHeaderGuid;
    }

    public String getCategoryStandardHeaderValueGuid() {
        return categoryStandardHeaderValueGuid;
    }

    public void setCategoryStandardHeaderValueGuid(String categoryStandardHeaderValueGuid) {
        this.categoryStandardHeaderValueGuid = categoryStandardHeaderValueGuid;
    }

    public String getCustomerCategoryGuid() {
        return customerCategoryGuid;
    }

    public void setCustomerCategoryGuid(String customerCategoryGuid) {
        this.customerCategoryGuid = customerCategoryGuid;
    }

    public String getEventCategoryGuid() {
        return eventCategoryGuid;
    }

    public void setEventCategoryGuid(String eventCategoryGuid) {
        this.eventCategoryGuid = eventCategoryGuid;
    }

    public String getGroupGuid() {
        return groupGuid;
    }

    public void setGroupGuid(String groupGuid) {
        this.groupGuid = groupGuid;
    }

    public String getOfferGuid() {
        return offerGuid;
    }

    public void setOfferGuid(String offerGuid) {
        this.offerGuid = offerGuid;
    }

    public String getPositionGuid() {
        return positionGuid;
    }

    public void setPositionGuid(String positionGuid) {
        this.positionGuid = positionGuid;
    }

    public String getPromotionHeaderGuid() {
        return promotionHeaderGuid;
    }

    public void setPromotionHeaderGuid(String promotionHeaderGuid) {
        this.promotionHeaderGuid = promotionHeaderGuid;
    }

    /**
     * Returns the publication link as last set, or null if the setter has not been called.
     */
    public String getPublicationGuid() {
        return publicationGuid;
    }

    public void setPublicationGuid(String publicationGuid) {
        this.publicationGuid = publicationGuid;
    }

    public String getReceiverTypeGuid() {
        return receiverTypeGuid;
    }

    /**
     * Overwrites any earlier receiver type without checking it against the target fields set on
     * this object.
     */
    public void setReceiverTypeGuid(String receiverTypeGuid) {
        this.receiverTypeGuid = receiverTypeGuid;
    }

    public String getReportDefinitionGuid() {
        return reportDefinitionGuid;
    }

    public void setReportDefinitionGuid(String reportDefinitionGuid) {
        this.reportDefinitionGuid = reportDefinitionGuid;
    }

    public String getStandardDefinitionGuid() {
        return standardDefinitionGuid;
    }

    public void setStandardDefinitionGuid(String standardDefinitionGuid) {
        this.standardDefinitionGuid = standardDefinitionGuid;
    }

    public String getTargetBusinessUnitGuid() {
        return targetBusinessUnitGuid;
    }

    public void setTargetBusinessUnitGuid(String targetBusinessUnitGuid) {
        this.targetBusinessUnitGuid = targetBusinessUnitGuid;
    }

    public String getTargetBusinessUnitName() {
        return targetBusinessUnitName;
    }

    public void setTargetBusinessUnitName(String targetBusinessUnitName) {
        this.targetBusinessUnitName = targetBusinessUnitName;
    }

    public String getTargetCustomerCategoryGuid() {
        return targetCustomerCategoryGuid;
    }

    public void setTargetCustomerCategoryGuid(String targetCustomerCategoryGuid) {
        this.targetCustomerCategoryGuid = targetCustomerCategoryGuid;
    }

    public String getTargetCustomerGroupGuid() {
        return targetCustomerGroupGuid;
    }

    public void setTargetCustomerGroupGuid(String targetCustomerGroupGuid) {
        this.targetCustomerGroupGuid = targetCustomerGroupGuid;
    }

    public String getTargetCustomerGuid() {
        return targetCustomerGuid;
    }

    public void setTargetCustomerGuid(String targetCustomerGuid) {
        this.targetCustomerGuid = targetCustomerGuid;
    }

    public String getTargetPositionGroupGuid() {
        return targetPositionGroupGuid;
    }

    public void setTargetPositionGroupGuid(String targetPositionGroupGuid) {
        this.targetPositionGroupGuid = targetPositionGroupGuid;
    }

    public String getTargetPositionGuid() {
        return targetPositionGuid;
    }

    public void setTargetPositionGuid(String targetPositionGuid) {
        this.targetPositionGuid = targetPositionGuid;
    }

    public String getTargetRegionGuid() {
        return targetRegionGuid;
    }

    public void setTargetRegionGuid(String targetRegionGuid) {
        this.targetRegionGuid = targetRegionGuid;
    }

    public String getTargetRegionName() {
        return targetRegionName;
    }

    public void setTargetRegionName(String targetRegionName) {
        this.targetRegionName = targetRegionName;
    }

    public String getTaskDefinitionGuid() {
        return taskDefinitionGuid;
    }

    public void setTaskDefinitionGuid(String taskDefinitionGuid) {
        this.taskDefinitionGuid = taskDefinitionGuid;
    }

    public String getTrainingDefinitionGuid() {
        return trainingDefinitionGuid;
    }

    public void setTrainingDefinitionGuid(String trainingDefinitionGuid) {
        this.trainingDefinitionGuid = trainingDefinitionGuid;
    }

    /**
     * Getter and setter follow the JavaBeans boolean pattern, so bean tools see a property named
     * publicationPeriodSet even though the field carries an is prefix.
     */
    public boolean isPublicationPeriodSet() {
        return isPublicationPeriodSet;
    }

    public void setPublicationPeriodSet(boolean publicationPeriodSet) {
        this.isPublicationPeriodSet = publicationPeriodSet;
    }
}
