package pl.selvalor.ksnaviconcommon.model;

import java.util.Date;

/**
 * Model for Alert entity.
 */
public class Alert extends NVCObjectBase {

    /**
     * variable which indicates property "my"
     */
    public static final int PROPERTY_MY = 1;

    /**
     * Property for Replacement alerts
     */
    public static final int PROPERTY_REPLACEMENT = 0;

    /**
     * variable which indicates property "foreign"
     */
    public static final int PROPERTY_FOREIGN = -1;
    /**
     * Message attached to the alert.
     */
    private String message;

    /**
     * Priority of the alert.
     */
    private String priorityGuid;

    /**
     * Details about person who sent the alert.
     */
    private String senderName;

    /**
     * Title of alert.
     */
    private String subject;

    /**
     * Type of alert.
     */
    private String typeGuid;

    /**
     * Alert sending date.
     */
    private Date alertDate;

    /**
     * Alert marking as read date.
     */
    private Date alertReadDate;

    /**
     * Guid of related customer for alert
     */
    private String customerGuid;

    /**
     * Related customer for alert.
     */
    private Customer customer;

    /**
     * Guid of related position for alert
     */
    private String positionGuid;

    /**
     * Guid of related definition for alert
     */
    private String alertDefinitionGuid;

    /**
     * Guid of related period definition for alert
     */
    private String periodDefinitionGuid;

    /**
     * Guid of related company for alert
     */
    private String companyGuid;

    /**
     * Type of alert
     */
    private DictionaryData alertType;

    /**
     * Priority of alert
     */
    private DictionaryData alertPriority;

    /**
     * Alert property from query
     */
    private int alertMembership;

    /**
     * Shortcut of the user information position
     */
    private String userInformationPositionShortcut;

    /**
     * Gets message of the alert.
     *
     * @return Message of the alert.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets message of the alert.
     *
     * @param message Message of the alert
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Gets guid of of priority of the alert.
     *
     * @return Guid of priority of the alert.
     */
    public String getPriorityGuid() {
        return priorityGuid;
    }

    /**
     * Sets guid of priority of the alert.
     *
     * @param priorityGuid Guid of priority of the alert.
     */
    public void setPriorityGuid(String priorityGuid) {
        this.priorityGuid = priorityGuid;
    }

    /**
     * Gets details about person who sent the alert.
     *
     * @return Details about person who sent the alert.
     */
    public String getSenderName() {
        return senderName;
    }

    /**
     * Sets details about person who sent the alert.
     *
     * @param senderName Details about person who sent the alert.
     */
    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    /**
     * Gets title of alert.
     *
     * @return Title of alert.
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Sets title of alert.
     *
     * @param subject Title of alert.
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Gets type of alert.
     *
     * @return Type of alert.
     */
    public String getTypeGuid() {
        return typeGuid;
    }

    /**
     * Sets type of alert.
     *
     * @param typeGuid Type of alert.
     */
    public void setTypeGuid(String typeGuid) {
        this.typeGuid = typeGuid;
    }

    /**
     * Gets alert sending date.
     *
     * @return Alert date.
     */
    public Date getAlertDate() {
        return alertDate;
    }

    /**
     * Sets alert sending date.
     *
     * @param alertDate Alert date.
     */
    public void setAlertDate(Date alertDate) {
        // The Date reference is stored as passed, not copied, so later changes to that Date object
        // change this alert's sending date too.
        this.alertDate = alertDate;
    }

    /**
     * Gets alert marking as read date.
     *
     * @return Alert date.
     */
    public Date getAlertReadDate() {
        return alertReadDate;
    }

    /**
     * Sets Alert marking as read date.
     *
     * @param alertReadDate Alert date.
     */
    public void setAlertReadDate(Date alertReadDate) {
        // Same reference rule as the sending date. Passing null here makes isRead() return false
        // again.
        this.alertReadDate = alertReadDate;
    }

    /**
     * Gets Guid of related customer for alert
     *
     * @return Guid of related customer for alert
     */
    public String getCustomerGuid() {
        return customerGuid;
    }

    /**
     * Sets Guid of related customer for alert
     *
     * @param customerGuid Guid of related customer for alert
     */
    public void setCustomerGuid(String customerGuid) {
        // Changing the guid neither clears nor reloads the customer object held alongside it.
        this.customerGuid = customerGuid;
    }

    /**
     * GetsGuid of related position for alert
     *
     * @return Guid of related position for alert
     */
    public String getPositionGuid() {
        return positionGuid;
    }

    /**
     * Sets Guid of related position for alert
     *
     * @param positionGuid Guid of related position for alert
     */
    public void setPositionGuid(String positionGuid) {
        this.positionGuid = positionGuid;
    }

    /**
     * Gets Guid of related definition for alert
     *
     * @return Guid of related definition for alert
     */
    public String getAlertDefinitionGuid() {
        return alertDefinitionGuid;
    }

    /**
     * Sets Guid of related definition for alert
     *
     * @param alertDefinitionGuid Guid of related definition for alert
     */
    public void setAlertDefinitionGuid(String alertDefinitionGuid) {
        this.alertDefinitionGuid = alertDefinitionGuid;
    }

    /**
     * Gets Guid of related period for alert
     *
     * @return Guid of related period for alert
     */
    public String getPeriodDefinitionGuid() {
        return periodDefinitionGuid;
    }

    /**
     * Sets Guid of related period for alert
     *
     * @param periodDefinitionGuid Guid of related period for alert
     */
    public void setPeriodDefinitionGuid(String periodDefinitionGuid) {
        this.periodDefinitionGuid = periodDefinitionGuid;
    }

    /**
     * Gets Guid of related company for alert
     *
     * @return Guid of related company for alert
     */
    public String getCompanyGuid() {
        return companyGuid;
    }

    /**
     * Sets Guid of related company for alert
     *
     * @param companyGuid Guid of related company for alert
     */
    public void setCompanyGuid(String companyGuid) {
        this.companyGuid = companyGuid;
    }

    /**
     * Gets type of alert
     *
     * @return Type of alert
     */
    public DictionaryData getAlertType() {
        return alertType;
    }

    /**
     * Sets type of alert
     *
     * @param alertType Type of alert
     */
    public void setAlertType(DictionaryData alertType) {
        // The dictionary objects and the plain guids typeGuid and priorityGuid are independent
        // fields; no setter here keeps them in step.
        this.alertType = alertType;
    }

    /**
     * Gets priority of alert
     *
     * @return Priority of alert
     */
    public DictionaryData getAlertPriority() {
        return alertPriority;
    }

    /**
     * Sets priority of alert
     *
     * @param alertPriority Priority of alert
     */
    public void setAlertPriority(DictionaryData alertPriority) {
        this.alertPriority = alertPriority;
    }

    /**
     * Get boolean value about read status of alert
     *
     * @return true if alert is read and false if it is not read yet
     */
    public boolean isRead() {
        // Read status has no field of its own. It is true exactly when a read date is set, so
        // clearing alertReadDate marks the alert unread.
        return alertReadDate == null ? false : true;
    }

    /**
     * Get related {@link Customer} for Alert
     *
     * @return object of {@link Customer}
     */
    public Customer getCustomer() {
        return customer;
    }

    /**
     * Set related {@link Customer} for Alert
     *
     * @param customer Instance of {@link Customer}
     */
    public void setCustomer(Customer customer) {
        // Stores only the object. customerGuid is kept separately and is not updated, so the two
        // can disagree.
        this.customer = customer;
    }

    /**
     * Set alert membership property from query
     *
     * @param alertMembership int value
     */
    public void setAlertMembership(int alertMembership) {
        // Any int is accepted here. The class's own constants are PROPERTY_MY (1),
        // PROPERTY_REPLACEMENT (0) and PROPERTY_FOREIGN (-1).
        this.alertMembership = alertMembership;
    }

    /**
     * Get alert membership property from query
     *
     * @return int value
     */
    public int getAlertMembership() {
        // A membership that was never set returns the int default 0. That is the same value as
        // PROPERTY_REPLACEMENT, so unset and replacement cannot be told apart.
        return this.alertMembership;
    }

    /**
     * Gets shortcut of the user information position
     *
     * @return User information position shortcut
     */
    public String getUserInformationPositionShortcut() {
        return userInformationPositionShortcut;
    }


    /**
     * Set a shortcut of the user information position
     *
     * @param userInformationPositionShortcut User information position shortcut
     */
    public void setUserInformationPositionShortcut(String userInformationPositionShortcut) {
        // Kept as text only. It is not derived from positionGuid, and setting one leaves the other
        // unchanged.
        this.userInformationPositionShortcut = userInformationPositionShortcut;
    }
}
