/*
 * Holds one customer record: identifier numbers (nip, pesel, regon), names, GUID references to
 * dictionary entries next to the resolved DictionaryData objects, lock and role flags, and lists
 * of addresses, contacts, client-supplier relations and notes. Most members are plain field
 * accessors with no checks. A few members derive values. getIdentifier prefers the central id over
 * the inherited guid, and getFullName picks a display name from short name, name and name ext. The
 * proposal and freeze category setters copy the entry's guid into the matching GUID field.
 * compareTo orders customers by name alone.
 */
package pl.selvalor.ksnaviconcommon.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class Customer extends NVCObjectBase implements Comparable<Customer> {

    /**
     * Fixed string codes grouped by prefix: two customer types, three cooperation types, one
     * profile type and one default proposal category.
     */
    public static final String CUSTOMER_TYPE_COMPANY = "company";
    public static final String CUSTOMER_TYPE_PERSON = "person";
    public static final String CUSTOMER_COOPERATION_TYPE_CLIENT = "client";
    public static final String CUSTOMER_COOPERATION_TYPE_SUPPLIER = "supplier";
    public static final String CUSTOMER_COOPERATION_TYPE_CLIENT_SUPPLIER = "client-supplier";
    public static final String CUSTOMER_PROFILE_TYPE_WAREHOUSE = "HF";
    public static final String CUSTOMER_PROPOSAL_CATEGORY_DEFAULT = "AP";

    /**
     * Starts as an empty string rather than null, so getIdentifier returns the inherited guid
     * until a non-empty central id is set; setCentralId accepts null, which gives the same
     * fallback.
     */
    private String centralId = new String();
    private String concessionNumber;
    private String cooperationTypeGuid;
    private String customerTypeGuid;
    private String eventVariantSymbol;
    private String freezeCategoryGuid;
    private String name;
    private String nameExt;
    private String nip;
    private String parentGuid;
    private String pesel;
    private String positionGuid;
    private String profileTypeGuid;
    /**
     * Like the other ...Guid fields, this holds only the reference, and the matching
     * DictionaryData object lives in its own field. Only setProposalCategory and setFreezeCategory
     * write a GUID from the object. For profile, type, status, territorial division and
     * cooperation type the GUID and the object can differ unless callers set both.
     */
    private String proposalCategoryGuid;
    private String proposalGuid;
    private String regon;
    private String shortName;
    private String statusGuid;
    private String territorialDivisionDictionaryGuid;
    private String typeOfRecordGuid;
    private boolean isCooperating;
    private boolean isOffice;
    private boolean isSalesLocked;
    private boolean isVisitLocked;
    private Address address;
    /**
     * The address list is stored apart from the single address field; nothing here links them, so
     * an address given to setAddress is not added to this list.
     */
    private ArrayList<Address> addressList;
    private ArrayList<Contact> contactList;
    private DictionaryData profileDictionary; // dictionary entry of customer profile
    private DictionaryData typeDictionary; // dictionary entry of customer type
    private DictionaryData statusDictionary; // dictionary entry of customer status
    private DictionaryData territorialDivisionDictionary; // dictionary entry of territorial division
    private DictionaryData proposalCategory;
    private DictionaryData freezeCategory;
    private Group group;
    private ArrayList<ClientSupplierRelation> clientSupplierRelationList;
    private DictionaryData cooperationType;
    private ArrayList<Note> notesList;

    public String getCentralId() {
        return centralId;
    }

    public void setCentralId(String centralId) {
        this.centralId = centralId;
    }

    public String getConcessionNumber() {
        return concessionNumber;
    }

    public void setConcessionNumber(String concessionNumber) {
        this.concessionNumber = concessionNumber;
    }

    public String getCooperationTypeGuid() {
        return cooperationTypeGuid;
    }

    public void setCooperationTypeGuid(String cooperationTypeGuid) {
        this.cooperationTypeGuid = cooperationTypeGuid;
    }

    public String getCustomerTypeGuid() {
        return customerTypeGuid;
    }

    public void setCustomerTypeGuid(String customerTypeGuid) {
        this.customerTypeGuid = customerTypeGuid;
    }

    public String getEventVariantSymbol() {
        return eventVariantSymbol;
    }

    public void setEventVariantSymbol(String eventVariantSymbol) {
        this.eventVariantSymbol = eventVariantSymbol;
    }

    public String getFreezeCategoryGuid() {
        return freezeCategoryGuid;
    }

    public void setFreezeCategoryGuid(String freezeCategoryGuid) {
        this.freezeCategoryGuid = freezeCategoryGuid;
    }

    /**
     * Returns centralId when it is non-null and non-empty, else guid; for example centralId ""
     * with guid "g1" yields "g1", while centralId "c7" yields "c7" whatever the guid.
     */
    public String getIdentifier() {
        if (centralId != null && centralId.length() > 0) {
            return centralId;
        } else {
            return guid;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameExt() {
        return nameExt;
    }

    public void setNameExt(String nameExt) {
        this.nameExt = nameExt;
    }

    public String getNip() {
        return nip;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public String getPesel() {
        return pesel;
    }

    public void setPesel(String pesel) {
        this.pesel = pesel;
    }

    public String getPositionGuid() {
        return positionGuid;
    }

    public void setPositionGuid(String positionGuid) {
        this.positionGuid = positionGuid;
    }

    public String getProfileTypeGuid() {
        return profileTypeGuid;
    }

    public void setProfileTypeGuid(String profileTypeGuid) {
        this.profileTypeGuid = profileTypeGuid;
    }

    public String getProposalCategoryGuid() {
        return proposalCategoryGuid;
    }

    public void setProposalCategoryGuid(String proposalCategoryGuid) {
        this.proposalCategoryGuid = proposalCategoryGuid;
    }

    public String getProposalGuid() {
        return proposalGuid;
    }

    public void setProposalGuid(String proposalGuid) {
        this.proposalGuid = proposalGuid;
    }

    public String getRegon() {
        return regon;
    }

    public void setRegon(String regon) {
        this.regon = regon;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getStatusGuid() {
        return statusGuid;
    }

    public void setStatusGuid(String statusGuid) {
        this.statusGuid = statusGuid;
    }

    public String getTerritorialDivisionDictionaryGuid() {
        return territorialDivisionDictionaryGuid;
    }

    public void setTerritorialDivisionDictionaryGuid(String territorialDivisionDictionaryGuid) {
        this.territorialDivisionDictionaryGuid = territorialDivisionDictionaryGuid;
    }

    public String getTypeOfRecordGuid() {
        return typeOfRecordGuid;
    }

    public void setTypeOfRecordGuid(String typeOfRecordGuid) {
        this.typeOfRecordGuid = typeOfRecordGuid;
    }

    public boolean isCooperating() {
        return isCooperating;
    }

    public void setCooperating(boolean cooperating) {
        isCooperating = cooperating;
    }

    public boolean isOffice() {
        return isOffice;
    }

    public void setOffice(boolean office) {
        isOffice = office;
    }

    public boolean isSalesLocked() {
        return isSalesLocked;
    }

    public void setSalesLocked(boolean salesLocked) {
        isSalesLocked = salesLocked;
    }

    public boolean isVisitLocked() {
        return isVisitLocked;
    }

    public void setVisitLocked(boolean visitLocked) {
        isVisitLocked = visitLocked;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * The list instance itself is returned, not a copy, so adding or removing items through it
     * changes this customer; the other list getters behave the same way.
     */
    public ArrayList<Contact> getContactList() {
        return contactList;
    }

    public void setContactList(ArrayList<Contact> contactList) {
        this.contactList = contactList;
    }

    public DictionaryData getProfileDictionary() {
        return profileDictionary;
    }

    public void setProfileDictionary(DictionaryData profileDictionary) {
        this.profileDictionary = profileDictionary;
    }

    public DictionaryData getTypeDictionary() {
        return typeDictionary;
    }

    public void setTypeDictionary(DictionaryData typeDictionary) {
        this.typeDictionary = typeDictionary;
    }

    public DictionaryData getStatusDictionary() {
        return statusDictionary;
    }

    public void setStatusDictionary(DictionaryData statusDictionary) {
        this.statusDictionary = statusDictionary;
    }

    public DictionaryData getTerritorialDivisionDictionary() {
        return territorialDivisionDictionary;
    }

    public void setTerritorialDivisionDictionary(DictionaryData territorialDivisionDictionary) {
        this.territorialDivisionDictionary = territorialDivisionDictionary;
    }

    public DictionaryData getProposalCategory() {
        return proposalCategory;
    }

    /**
     * Also copies the entry's guid into proposalCategoryGuid so the two stay in step; the argument
     * must be non-null because its guid is read. Setting proposalCategoryGuid directly does not
     * update this object.
     */
    public void setProposalCategory(DictionaryData proposalCategory) {
        this.proposalCategory = proposalCategory;
        this.proposalCategoryGuid = proposalCategory.getGuid();
    }

    public DictionaryData getFreezeCategory() {
        return freezeCategory;
    }

    /**
     * Same pairing as setProposalCategory: freezeCategoryGuid takes the entry's guid, so a null
     * argument cannot be passed.
     */
    public void setFreezeCategory(DictionaryData freezeCategory) {
        this.freezeCategory = freezeCategory;
        this.freezeCategoryGuid = freezeCategory.getGuid();
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public ArrayList<ClientSupplierRelation> getClientSupplierRelationList() {
        return clientSupplierRelationList;
    }

    public void setClientSupplierRelationList(ArrayList<ClientSupplierRelation> clientSupplierRelationList) {
        this.clientSupplierRelationList = clientSupplierRelationList;
    }

    public ArrayList<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(ArrayList<Address> addressList) {
        this.addressList = addressList;
    }

    public DictionaryData getCooperationType() {
        return cooperationType;
    }

    public void setCooperationType(DictionaryData cooperationType) {
        this.cooperationType = cooperationType;
    }

    /**
     * Returns short name if set, otherwise name and name ext joined with a space
     * (or whichever of them is set)
     *
     * @return full name
     */
    public String getFullName() {
        // Null and empty count alike through TextUtils.isEmpty. For example, shortName null, name
        // "Acme" and nameExt "Ltd" give "Acme Ltd", and with nameExt "" the result is "Acme". When
        // all three are empty, the last branch returns nameExt as is, which may be null or "".
        if (!TextUtils.isEmpty(shortName)) {
            return shortName;
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(nameExt)) {
            return String.format("%s %s", name, nameExt);
        } else if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return nameExt;
        }
    }

    /**
     * Orders by name alone using String's case-sensitive natural order, so "Zeta" sorts before
     * "alpha". Both names must be non-null, since a null on either side throws
     * NullPointerException. Other fields, guid included, are ignored, so two customers with the
     * same name compare as 0.
     */
    @Override
    public int compareTo(Customer another) {
        return name.compareTo(another.getName());
    }

    public ArrayList<Note> getNotesList() {
        return notesList;
    }

    public void setNotesList(ArrayList<Note> notesList) {
        this.notesList = notesList;
    }
}
