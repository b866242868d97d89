package pl.selvalor.ksnaviconcommon.model;

/**
 * Model for Attribute entity.
 */
public class Attribute extends NVCObjectBase {

    /**
     * Attribute property when not updating the value.
     */
    public static final int EDIT_PROPERTY_NO_UPDATE = 0;

    /**
     * Attribute property when updating via proposal.
     */
    public static final int EDIT_PROPERTY_PROPOSAL_UPDATE = 1;

    /**
     * Attribute property when updating locally.
     */
    public static final int EDIT_PROPERTY_LOCAL_UPDATE = 2;

    //Customer attributes
    public static final String ATTRIBUTE_CUSTOMER_IDENTIFIER = "Identifier";
    //Customer attributes set by server
    public static final String ATTRIBUTE_CUSTOMER_FULL_NAME = "FullName";
    /**
     * Only the constant names can be renamed freely; the string values are what any comparison
     * sees.
     */
    public static final String ATTRIBUTE_CUSTOMER_CONCESSION_NUMBER = "ConcessionNumber";
    /**
     * This key and the next start with a lower-case letter, unlike the others. A case-sensitive
     * match needs them exactly as written.
     */
    public static final String ATTRIBUTE_CUSTOMER_IS_SALES_LOCKED = "isSalesLocked";
    public static final String ATTRIBUTE_CUSTOMER_IS_VISIT_LOCKED = "isVisitLocked";
    public static final String ATTRIBUTE_CUSTOMER_PROFILE_TYPE = "ProfileType";
    public static final String ATTRIBUTE_CUSTOMER_PROPOSAL_CATEGORY = "ProposalCategory";
    public static final String ATTRIBUTE_CUSTOMER_COOPERATION_TYPE = "CooperationType";
    public static final String ATTRIBUTE_CUSTOMER_FREEZE_CATEGORY = "FreezeCategory";
    //Customer attributes contact
    public static final String ATTRIBUTE_CUSTOMER_CONTACT_PHONE = "Phone";
    public static final String ATTRIBUTE_CUSTOMER_CONTACT_FAX = "Fax";
    public static final String ATTRIBUTE_CUSTOMER_CONTACT_MOBILE = "Mobile";
    public static final String ATTRIBUTE_CUSTOMER_CONTACT_EMAIL = "Email";
    //Customer attributes address
    public static final String ATTRIBUTE_CUSTOMER_ADDRESS_CITY = "City";
    public static final String ATTRIBUTE_CUSTOMER_ADDRESS_STREET = "Street";
    public static final String ATTRIBUTE_CUSTOMER_ADDRESS_BUILDING_NUMBER = "BuildingNumber";
    public static final String ATTRIBUTE_CUSTOMER_ADDRESS_FLAT_NUMBER = "FlatNumber";
    public static final String ATTRIBUTE_CUSTOMER_ADDRESS_COUNTRY = "Country";
    public static final String ATTRIBUTE_CUSTOMER_ADDRESS_ZIP_CODE = "ZipCode";
    public static final String ATTRIBUTE_CUSTOMER_ADDRESS_LONGITUDE = "Longitude";
    public static final String ATTRIBUTE_CUSTOMER_ADDRESS_LATITUDE = "Latitude";
    // Attributes from ppp server not process
    public static final String ATTRIBUTE_CUSTOMER_NAME = "Name";
    public static final String ATTRIBUTE_CUSTOMER_NAME_EXT = "NameExt";
    public static final String ATTRIBUTE_CUSTOMER_SHORT_NAME = "ShortName";
    public static final String ATTRIBUTE_CUSTOMER_NIP = "NIP";
    public static final String ATTRIBUTE_CUSTOMER_REGON = "REGON";
    public static final String ATTRIBUTE_CUSTOMER_PESEL = "Pesel";
    public static final String ATTRIBUTE_CUSTOMER_STATUS = "Status";
    public static final String ATTRIBUTE_CUSTOMER_CUSTOMER_TYPE = "CustomerType";
    // Attributes from ppp for supplier/client relation
    public static final String ATTRIBUTE_CLIENT_SUPPLIER_RELATION_IS_PREFERABLE = "IsPreferable";
    public static final String ATTRIBUTE_CLIENT_SUPPLIER_RELATION_SUPPLIER_GUID = "SupplierGuid";
    public static final String ATTRIBUTE_CLIENT_SUPPLIER_RELATION_CLIENT_GUID = "ClientGuid";
    // Attributes for supplier/client relations
    public static final String ATTRIBUTE_IS_PREFERABLE = "IsPreferable";
    /**
     * ATTRIBUTE_IS_PREFERABLE and this constant hold the same strings as
     * ATTRIBUTE_CLIENT_SUPPLIER_RELATION_IS_PREFERABLE and
     * ATTRIBUTE_CLIENT_SUPPLIER_RELATION_SUPPLIER_GUID, so a test on the value cannot tell which
     * constant was meant.
     */
    public static final String ATTRIBUTE_SUPPLIER_GUID = "SupplierGuid";

    /**
     * Name of the attribute.
     */
    private String attributeName;

    /**
     * Guid of the dictionary entry for attribute's value.
     */
    private String dictionaryGuid;

    /**
     * Format of the attribute's value.
     */
    private String format;

    /**
     * Conditions for editing the attribute from CBD.
     */
    private String isEditableMobileCBDCondition;

    /**
     * Conditions for editing the attribute from the mobile device.
     */
    private String isEditableMobileCondition;

    /**
     * Guid of attribute's owner object type.
     * For example: Contact, Location or Customer.
     */
    private String objectTypeGuid;

    /**
     * Max length of the value after update from the mobile device.
     */
    private int maxLengthMobile;

    /**
     * Flag indicating if the attribute can be edited by the mobile device.
     */
    private boolean isEditableMobile;

    /**
     * Flag indicating if the attribute can be edited from CBD.
     */
    private boolean isEditableMobileCBD;

    /**
     * Flag indicating if the attribute can be edited when updating NVC.
     */
    private boolean isEditableNVC;

    /**
     * Flag indicating if the attribute can be edited using proposal.
     */
    private boolean isProposalNVCRequired;

    /**
     * Flag indicating if the value is required.
     */
    private boolean isRequired;

    /**
     * Get attribute name.
     *
     * @return Attribute's name
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * Set attribute name
     *
     * @param attributeName Attribute's name
     */
    public void setAttributeName(String attributeName) {
        // The name is stored as given and is not checked against the ATTRIBUTE_ constants.
        this.attributeName = attributeName;
    }

    /**
     * Get Guid of attribute's dictionary entity
     *
     * @return Guid of attribute's dictionary entity
     */
    public String getDictionaryGuid() {
        return dictionaryGuid;
    }

    /**
     * Set Guid of attribute's dictionary entity
     *
     * @param dictionaryGuid Guid of attribute's dictionary entity
     */
    public void setDictionaryGuid(String dictionaryGuid) {
        this.dictionaryGuid = dictionaryGuid;
    }

    /**
     * Get format of attribute's value
     *
     * @return Format of attribute's value
     */
    public String getFormat() {
        return format;
    }

    /**
     * Set format of attribute's value
     *
     * @param format Format of attribute's value
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Get conditions for CBD that must be met to allow editing
     *
     * @return String representing mandatory conditions for editing attribute from CBD
     */
    public String getIsEditableMobileCBDCondition() {
        return isEditableMobileCBDCondition;
    }

    /**
     * Set conditions for CBD that must be met to allow editing
     *
     * @param isEditableMobileCBDCondition String representing mandatory conditions for editing attribute from CBD
     */
    public void setIsEditableMobileCBDCondition(String isEditableMobileCBDCondition) {
        // The condition string and the isEditableMobileCBD flag are separate fields; setting one
        // never changes the other.
        this.isEditableMobileCBDCondition = isEditableMobileCBDCondition;
    }

    /**
     * Get conditions for Android that must be met to allow editing
     *
     * @return String representing mandatory conditions for editing attribute from Android
     */
    public String getIsEditableMobileCondition() {
        return isEditableMobileCondition;
    }

    /**
     * Set conditions for Android that must be met to allow editing
     *
     * @param isEditableMobileCondition String representing mandatory conditions for editing attribute from Android
     */
    public void setIsEditableMobileCondition(String isEditableMobileCondition) {
        // Likewise independent of the isEditableMobile flag, which has its own setter.
        this.isEditableMobileCondition = isEditableMobileCondition;
    }

    /**
     * Get Guid of the attribute's owner
     *
     * @return Guid of the attribute's owner
     */
    public String getObjectTypeGuid() {
        return objectTypeGuid;
    }

    /**
     * Set Guid of the attribute's owner
     *
     * @param objectTypeGuid Guid of the attribute's owner
     */
    public void setObjectTypeGuid(String objectTypeGuid) {
        this.objectTypeGuid = objectTypeGuid;
    }

    /**
     * Get Max length of the value after update from the mobile device.
     *
     * @return Max length of the attribute's value
     */
    public int getMaxLengthMobile() {
        return maxLengthMobile;
    }

    /**
     * Set Max length of the value after update from the mobile device.
     *
     * @param maxLengthMobile Max length of the attribute's value
     */
    public void setMaxLengthMobile(int maxLengthMobile) {
        // Any int is accepted, zero and negatives included. An attribute that was never given a
        // limit reads 0.
        this.maxLengthMobile = maxLengthMobile;
    }

    /**
     * Get information if attribute can be updated on the mobile device
     *
     * @return A boolean indicating if the attribute can be edited on the mobile device
     */
    public boolean isEditableMobile() {
        return isEditableMobile;
    }

    /**
     * Set information if attribute can be updated on the mobile device
     *
     * @param isEditableMobile A boolean indicating if the attribute can be edited on the mobile device
     */
    public void setEditableMobile(boolean isEditableMobile) {
        // Under JavaBeans naming this pair exposes the property editableMobile, not
        // isEditableMobile. The same holds for the other boolean flags below.
        this.isEditableMobile = isEditableMobile;
    }

    /**
     * Get information if attribute can be updated on CBD
     *
     * @return A boolean indicating if the attribute can be edited on CBD
     */
    public boolean isEditableMobileCBD() {
        return isEditableMobileCBD;
    }

    /**
     * Set information if attribute can be updated on CBD
     *
     * @param isEditableMobileCBD A boolean indicating if the attribute can be edited on CBD
     */
    public void setEditableMobileCBD(boolean isEditableMobileCBD) {
        this.isEditableMobileCBD = isEditableMobileCBD;
    }

    /**
     * Get information if attribute can be updated via NVC
     *
     * @return A boolean indicating if the attribute can be edited via NVC
     */
    public boolean isEditableNVC() {
        return isEditableNVC;
    }

    /**
     * Set information if attribute can be updated via NVC
     *
     * @param isEditableNVC A boolean indicating if the attribute can be edited via NVC
     */
    public void setEditableNVC(boolean isEditableNVC) {
        this.isEditableNVC = isEditableNVC;
    }

    /**
     * Get information if attribute requires a NVC proposal to be updated
     *
     * @return A boolean indicating if the attribute's edition requires a proposal
     */
    public boolean isProposalNVCRequired() {
        return isProposalNVCRequired;
    }

    /**
     * Set information if attribute requires a NVC proposal to be updated
     *
     * @param isProposalNVCRequired A boolean indicating if the attribute's edition requires a proposal
     */
    public void setProposalNVCRequired(boolean isProposalNVCRequired) {
        this.isProposalNVCRequired = isProposalNVCRequired;
    }

    /**
     * Get information if attribute's value is required
     *
     * @return A boolean indicating if attribute's value is required
     */
    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Set information if attribute's value is required
     *
     * @param isRequired A boolean indicating if attribute's value is required
     */
    public void setRequired(boolean isRequired) {
        // All boolean flags default to false, so an attribute built without calling the setters is
        // neither required nor editable anywhere.
        this.isRequired = isRequired;
    }

}
