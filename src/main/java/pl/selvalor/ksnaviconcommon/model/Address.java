/*
 * Data holder for an address, adding three derived reads to its stored fields. getAddressType
 * takes the abbreviation from the attached type dictionary entry, getFullAddress passes this
 * object to AddressHelper, and isAddressActive combines the base object's tombstone and active
 * flags with parentGuid. A proposed version can be attached through addressProposal, and
 * containsUnsavedChanges is a flag that only its setter changes.
 */
package pl.selvalor.ksnaviconcommon.model;

import pl.selvalor.ksnaviconcommon.helper.AddressHelper;

/**
 * Address of a customer (or a proposal copy of one, linked by parentGuid).
 */
public class Address extends NVCObjectBase {
    private String buildingNumber;
    private String city;
    private String country;
    private String customerGuid;
    private String district;
    private String flatNumber;
    /**
     * A non-null parentGuid makes isAddressActive false whatever the other flags say.
     */
    private String parentGuid;
    private String proposalGuid;
    private String province;
    private String street;
    private String typeGuid;
    private String typeOfRecordGuid;
    private String zipCode;
    /**
     * Coordinates are primitives, so an address without them reads 0.0, not null.
     */
    private double latitude;
    private double longitude;
    /**
     * A primitive, so it reads 0 until it is set.
     */
    private int typeId;
    /**
     * The setter for this flag is setMainAddress, not setIsMainAddress.
     */
    private boolean isMainAddress;

    /**
     * Address type dictionary entry (the list shows its abbreviation).
     */
    private DictionaryData typeDictionaryData;

    /**
     * Proposed (not yet accepted) values of this address.
     */
    private Address addressProposal;

    /**
     * Flag indicating if the address contains some unsaved changes
     */
    private boolean containsUnsavedChanges = false;

    public Address() {
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public void setBuildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCustomerGuid() {
        return customerGuid;
    }

    public void setCustomerGuid(String customerGuid) {
        this.customerGuid = customerGuid;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getFlatNumber() {
        return flatNumber;
    }

    public void setFlatNumber(String flatNumber) {
        this.flatNumber = flatNumber;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public String getProposalGuid() {
        return proposalGuid;
    }

    public void setProposalGuid(String proposalGuid) {
        this.proposalGuid = proposalGuid;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getTypeGuid() {
        return typeGuid;
    }

    public void setTypeGuid(String typeGuid) {
        this.typeGuid = typeGuid;
    }

    public String getTypeOfRecordGuid() {
        return typeOfRecordGuid;
    }

    public void setTypeOfRecordGuid(String typeOfRecordGuid) {
        this.typeOfRecordGuid = typeOfRecordGuid;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public boolean isMainAddress() {
        return isMainAddress;
    }

    public void setMainAddress(boolean isMainAddress) {
        this.isMainAddress = isMainAddress;
    }

    /**
     * The entry set here is what getAddressType reads. It stays null unless set.
     */
    public void setTypeDictionaryData(DictionaryData typeDictionaryData) {
        this.typeDictionaryData = typeDictionaryData;
    }

    /**
     * @return abbreviation of the address type, or null when no type is attached
     */
    public String getAddressType() {
        // It is null-safe: with no entry attached it returns null instead of throwing.
        return typeDictionaryData != null ? typeDictionaryData.getDictionaryEntryAbbreviation() : null;
    }

    public Address getAddressProposal() {
        return addressProposal;
    }

    public void setAddressProposal(Address addressProposal) {
        // The proposal is another Address held by reference, so its own fields, including
        // parentGuid, are kept separately.
        this.addressProposal = addressProposal;
    }

    public boolean isContainsUnsavedChanges() {
        return containsUnsavedChanges;
    }

    public void setContainsUnsavedChanges(boolean containsUnsavedChanges) {
        this.containsUnsavedChanges = containsUnsavedChanges;
    }

    /**
     * @return zip code, city, street and building number in one line
     */
    public String getFullAddress() {
        // The formatting is delegated to AddressHelper.getFromattedAddress, whose name is spelled
        // as shown.
        return AddressHelper.getFromattedAddress(this);
    }

    /**
     * @return true if address active, otherwise false
     */
    public boolean isAddressActive() {
        // All three conditions must hold. For example, an address that is active and not
        // tombstoned but has a parentGuid returns false.
        return !isTombstone && isActive && parentGuid == null;
    }
}
