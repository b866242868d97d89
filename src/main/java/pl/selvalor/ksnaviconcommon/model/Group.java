/*
 * Holds one group record with its name, central guidelines, several guid references, a publication
 * time and two quantities. Its flags cover central, frozen, public, published, system, sales
 * network and order permissions. Next to some guids it keeps resolved objects, a customer office
 * Customer and a group type DictionaryData, which are set independently of their guids. Every
 * member is a plain accessor with no validation, so callers must keep each guid and object in step
 * themselves.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.util.Date;

public class Group extends NVCObjectBase {

    private boolean isCentral;
    private boolean isFrozen;
    private boolean isManagerStandardOrderAllowed;
    private boolean isNetOrderManagerRequired;
    private boolean isPublic;
    private boolean isPublished;
    private boolean isSalesNetworkEnabled;
    private boolean isSalesRepresentativeStandardOrderAllowed;
    private boolean isSystem;

    private String centralGuidelines;
    private String name;
    private String objectTypeGuid;
    private String responsiblePositionGuid;
    private String statusGuid;
    private String customerOfficeGuid;
    private String groupTypeGuid;

    /**
     * The Date reference is stored and returned as is, not copied, so changing the Date obtained
     * from getPublicationTime changes this group's time too.
     */
    private Date publicationTime;
    /**
     * quantity and localQuantity are separate fields with no link in this class; both start at 0
     * and neither setter touches the other.
     */
    private int quantity;

    /**
     * Customer keeps a Group and Group keeps a Customer, so the two objects can point at each
     * other; code that walks both references should expect cycles.
     */
    private Customer customerOffice;
    private DictionaryData groupTypeDictionaryData;
    private int localQuantity;

    public String getCentralGuidelines() {
        return centralGuidelines;
    }

    public void setCentralGuidelines(String centralGuidelines) {
        this.centralGuidelines = centralGuidelines;
    }

    public String getCustomerOfficeGuid() {
        return customerOfficeGuid;
    }

    /**
     * Writing this guid does not clear or reload customerOffice, and setCustomerOffice does not
     * update the guid, unlike Customer's category setters, which copy the guid across.
     */
    public void setCustomerOfficeGuid(String customerOfficeGuid) {
        this.customerOfficeGuid = customerOfficeGuid;
    }

    public String getGroupTypeGuid() {
        return groupTypeGuid;
    }

    public void setGroupTypeGuid(String groupTypeGuid) {
        this.groupTypeGuid = groupTypeGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getObjectTypeGuid() {
        return objectTypeGuid;
    }

    public void setObjectTypeGuid(String objectTypeGuid) {
        this.objectTypeGuid = objectTypeGuid;
    }

    public String getResponsiblePositionGuid() {
        return responsiblePositionGuid;
    }

    public void setResponsiblePositionGuid(String responsiblePositionGuid) {
        this.responsiblePositionGuid = responsiblePositionGuid;
    }

    public String getStatusGuid() {
        return statusGuid;
    }

    public void setStatusGuid(String statusGuid) {
        this.statusGuid = statusGuid;
    }

    public Date getPublicationTime() {
        return publicationTime;
    }

    public void setPublicationTime(Date publicationTime) {
        this.publicationTime = publicationTime;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isCentral() {
        return isCentral;
    }

    public void setCentral(boolean central) {
        isCentral = central;
    }

    public boolean isFrozen() {
        return isFrozen;
    }

    public void setFrozen(boolean frozen) {
        isFrozen = frozen;
    }

    public boolean isManagerStandardOrderAllowed() {
        return isManagerStandardOrderAllowed;
    }

    public void setManagerStandardOrderAllowed(boolean managerStandardOrderAllowed) {
        isManagerStandardOrderAllowed = managerStandardOrderAllowed;
    }

    public boolean isNetOrderManagerRequired() {
        return isNetOrderManagerRequired;
    }

    public void setNetOrderManagerRequired(boolean netOrderManagerRequired) {
        isNetOrderManagerRequired = netOrderManagerRequired;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * The parameter shares the field's name, so the this. prefix is what makes the assignment
     * reach the field; without it the setter would assign the parameter to itself.
     */
    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public void setPublished(boolean published) {
        isPublished = published;
    }

    public boolean isSalesNetworkEnabled() {
        return isSalesNetworkEnabled;
    }

    public void setSalesNetworkEnabled(boolean salesNetworkEnabled) {
        isSalesNetworkEnabled = salesNetworkEnabled;
    }

    public boolean isSalesRepresentativeStandardOrderAllowed() {
        return isSalesRepresentativeStandardOrderAllowed;
    }

    public void setSalesRepresentativeStandardOrderAllowed(boolean salesRepresentativeStandardOrderAllowed) {
        isSalesRepresentativeStandardOrderAllowed = salesRepresentativeStandardOrderAllowed;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    /**
     * As with the customer office, storing the dictionary entry leaves groupTypeGuid unchanged.
     */
    public void setGroupTypeDictionaryData(DictionaryData groupTypeDictionaryData) {
        this.groupTypeDictionaryData = groupTypeDictionaryData;
    }

    public DictionaryData getGroupTypeDictionaryData() {
        return groupTypeDictionaryData;
    }

    public void setLocalQuantity(int localQuantity) {
        this.localQuantity = localQuantity;
    }

    public int getLocalQuantity() {
        return localQuantity;
    }

    public Customer getCustomerOffice() {
        return customerOffice;
    }

    public void setCustomerOffice(Customer customerOffice) {
        this.customerOffice = customerOffice;
    }
}
