package pl.selvalor.ksnaviconcommon.model;

import android.os.Parcel;

/**
 * Model for Contact entity.
 */
public class Contact extends NVCObjectBase {

    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_PHONE = "phone";
    public static final String TYPE_FAX = "fax";
    public static final String TYPE_EMAIL = "email";

    /**
     * Contact address or phone number.
     */
    private String contact;


    /**
     * Guid of related customer for contact.
     */
    private String customerGuid;

    /**
     * Optional description of contact.
     */
    private String description;

    /**
     * Guid of parent record for editing contact.
     */
    private String parentGuid;

    /**
     * Guid of related person for contact.
     */
    private String personGuid;


    /**
     * Proposal guid for this contact
     */
    private String proposalGuid;

    /**
     * Guid of type of contact.
     */
    private String typeGuid;

    /**
     * Guid of type of record.
     */
    private String typeOfRecordGuid;

    /**
     * Information if the contact is main contact for customer.
     */
    private boolean isMainContact;

    /**
     * Flag indicating if the contact contains some unsaved changes
     */
    private boolean containsUnsavedChanges = false;

    /**
     * New contact to update temporarily
     */
    private String newContact;

    /**
     * Constructor
     */
    public Contact() {
    }

    /**
     * Optional constructor from Parcel
     *
     * @param in Parcel
     */
    public Contact(Parcel in) {
        // Parcel.readStringArray fills this array in place and throws when the parcel's array
        // length differs. The writing side has to send exactly eight strings, in the order they
        // are read below.
        String[] data = new String[8];
        boolean[] booleanData = new boolean[1];
        in.readStringArray(data);
        // Index order must match the writing side: contact, customerGuid, description, parentGuid,
        // personGuid, proposalGuid, typeGuid, typeOfRecordGuid.
        this.contact = data[0];
        this.customerGuid = data[1];
        this.description = data[2];
        this.parentGuid = data[3];
        this.personGuid = data[4];
        this.proposalGuid = data[5];
        this.typeGuid = data[6];
        this.typeOfRecordGuid = data[7];
        // The boolean array is read after the strings and must have length 1. newContact,
        // containsUnsavedChanges and typeDictionary are not restored, so they come back as null,
        // false and null.
        in.readBooleanArray(booleanData);
        this.isMainContact = booleanData[0];
    }

    /**
     * @return Contact address or phone number.
     */
    public String getContact() {
        return contact;
    }

    /**
     * @param contact address or phone number.
     */
    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * @return Customer guid for this contact
     */
    public String getCustomerGuid() {
        return customerGuid;
    }

    /**
     * @param customerGuid Customer guid for this contact
     */
    public void setCustomerGuid(String customerGuid) {
        this.customerGuid = customerGuid;
    }

    /**
     * @return Contact description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description for this contact
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets guid of record to which this editing contact is associated.
     *
     * @return Guid of parent record.
     */
    public String getParentGuid() {
        return parentGuid;
    }

    /**
     * Sets guid of record to which this editing contact is associated.
     *
     * @param parentGuid Guid of parent record.
     */
    public void setParentGuid(String parentGuid) {
        // A non-null parent makes isContactActive() return false.
        this.parentGuid = parentGuid;
    }

    /**
     * @return Guid of related person for this contact
     */
    public String getPersonGuid() {
        return personGuid;
    }

    /**
     * @param personGuid for this contact
     */
    public void setPersonGuid(String personGuid) {
        this.personGuid = personGuid;
    }

    /**
     * @return The Proposal Guid.
     */
    public String getProposalGuid() {
        return proposalGuid;
    }

    /**
     * @param proposalGuid The Proposal Guid.
     */
    public void setProposalGuid(String proposalGuid) {
        this.proposalGuid = proposalGuid;
    }

    /**
     * @return The typeGuid.
     */
    public String getTypeGuid() {
        return typeGuid;
    }

    /**
     * @param typeGuid Guid of type of contact
     */
    public void setTypeGuid(String typeGuid) {
        this.typeGuid = typeGuid;
    }

    /**
     * @return The typeOfRecord.
     */
    public String getTypeOfRecordGuid() {
        return typeOfRecordGuid;
    }

    /**
     * @param typeOfRecordGuid The typeOfRecordGuid.
     */
    public void setTypeOfRecordGuid(String typeOfRecordGuid) {
        this.typeOfRecordGuid = typeOfRecordGuid;
    }

    /**
     * Information if contact is main
     *
     * @return boolean
     */
    public boolean isMainContact() {
        return isMainContact;
    }

    public void setMainContact(boolean isMainContact) {
        this.isMainContact = isMainContact;
    }

    /**
     * @return Contact type dictionary
     */
    public DictionaryData getTypeDictionary() {
        return typeDictionary;
    }

    /**
     * @param typeDictionary The contact type dictionary
     */
    public void setTypeDictionary(DictionaryData typeDictionary) {
        this.typeDictionary = typeDictionary;
    }

    /**
     * Get enum type code
     *
     * @return Contact type code
     */
    public String getTypeCode() {
        // Returns an empty string instead of null when no type dictionary is attached, so callers
        // can compare the code without checking the dictionary first.
        return typeDictionary != null ? typeDictionary.getDictionaryEntryCode() : "";
    }

    /**
     * Declared after the methods that use it; field position has no effect in Java.
     */
    private DictionaryData typeDictionary;

    /**
     * @return A boolean indicating if the contact contains some unsaved changes
     */
    public boolean isContainsUnsavedChanges() {
        return containsUnsavedChanges;
    }

    /**
     * Set containsUnsavedChanges
     *
     * @param containsUnsavedChanges A boolean indicating if the contact contains some unsaved changes
     */
    public void setContainsUnsavedChanges(boolean containsUnsavedChanges) {
        this.containsUnsavedChanges = containsUnsavedChanges;
    }

    /**
     * @return true if contact active, otherwise false
     */
    public boolean isContactActive() {
        // Same rule as for relations. A tombstone, an inactive contact, or an editing copy with
        // parentGuid set is never active.
        return !isTombstone && isActive && parentGuid == null;
    }

    public String getNewContact() {
        return newContact;
    }

    /**
     * A pending value kept apart from contact; setting it leaves the stored contact unchanged.
     */
    public void setNewContact(String newContact) {
        this.newContact = newContact;
    }
}
