package pl.selvalor.ksnaviconcommon.model;

/**
 * Model for ClientSupplierRelation entity.
 */
public class ClientSupplierRelation extends NVCObjectBase {

    /**
     * Supplier for this relation.
     */
    public Supplier supplier;
    /**
     * Guid of related client
     */
    private String clientGuid;
    /**
     * Guid of company for this relation.
     */
    private String companyGuid;
    /**
     * Guid of parent record for editing relation.
     */
    private String parentGuid;
    /**
     * Proposal guid for this relation
     */
    private String proposalGuid;
    /**
     * Guid of supplier
     */
    private String supplierGuid;
    /**
     * Guid of type of record
     */
    private String typeOfRecordGuid;
    /**
     * Id of change status
     */
    private int changeStatusId;
    /**
     * Is relation preferable?
     */
    private boolean isPreferable;
    /**
     * Guid of change status
     */
    private String changeStatusGuid;
    /**
     * Flag indicating if the relation contains some unsaved changes
     */
    private boolean containsUnsavedChanges = false;
    /**
     * Get guid of client for this client-supplier relation.
     *
     * @return Client guid.
     */
    public String getClientGuid() {
        return clientGuid;
    }

    /**
     * Set guid of client for this client-supplier relation.
     *
     * @param clientGuid Client guid.
     */
    public void setClientGuid(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    /**
     * Get guid of company for this client-supplier relation.
     *
     * @return Company guid.
     */
    public String getCompanyGuid() {
        return companyGuid;
    }

    /**
     * Set guid of company for this client-supplier relation.
     *
     * @param companyGuid Company guid.
     */
    public void setCompanyGuid(String companyGuid) {
        this.companyGuid = companyGuid;
    }

    /**
     * Gets guid of record to which this editing relation is associated.
     *
     * @return Guid of parent record.
     */
    public String getParentGuid() {
        return parentGuid;
    }

    /**
     * Sets guid of record to which this editing relation is associated.
     *
     * @param parentGuid Guid of parent record.
     */
    public void setParentGuid(String parentGuid) {
        // Setting a non-null parent makes isRelationActive() return false for this object.
        this.parentGuid = parentGuid;
    }

    /**
     * @return The proposalGuid.
     */
    public String getProposalGuid() {
        return proposalGuid;
    }

    /**
     * @param proposalGuid The proposalGuid.
     */
    public void setProposalGuid(String proposalGuid) {
        this.proposalGuid = proposalGuid;
    }

    /**
     * @return The supplierGuid.
     */
    public String getSupplierGuid() {
        return supplierGuid;
    }

    /**
     * @param supplierGuid The supplierGuid.
     */
    public void setSupplierGuid(String supplierGuid) {
        this.supplierGuid = supplierGuid;
    }

    /**
     * @return The typeOfRecordGuid.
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
     * @return The changeStatusId.
     */
    public int getChangeStatusId() {
        return changeStatusId;
    }

    /**
     * @param changeStatusId The changeStatusId.
     */
    public void setChangeStatusId(int changeStatusId) {
        // The int id and changeStatusGuid are separate fields; neither setter updates the other.
        this.changeStatusId = changeStatusId;
    }

    /**
     * Gets information if relation is preferable.
     *
     * @return True if relation is preferable.
     */
    public boolean isPreferable() {
        return isPreferable;
    }

    /**
     * Sets information if relation is preferable.
     *
     * @param isPreferable True if relation is preferable
     */
    public void setPreferable(boolean isPreferable) {
        this.isPreferable = isPreferable;
    }

    /**
     * Get relation's change status guid
     *
     * @return Relation's change status guid
     */
    public String getChangeStatusGuid() {
        return changeStatusGuid;
    }

    /**
     * Set relation's change status guid
     *
     * @param changeStatusGuid Relation's change status guid
     */
    public void setChangeStatusGuid(String changeStatusGuid) {
        this.changeStatusGuid = changeStatusGuid;
    }

    /**
     * Get relation's supplier
     *
     * @return supplier Instance of Supplier
     */
    public Supplier getSupplier() {
        return supplier;
    }

    /**
     * Set relation's supplier
     *
     * @param supplier Instance of Supplier
     */
    public void setSupplier(Supplier supplier) {
        // The supplier field is also public, so direct assignment bypasses this setter.
        // supplierGuid is not updated by either path.
        this.supplier = supplier;
    }

    /**
     * @return A boolean indicating if the relation contains some unsaved changes
     */
    public boolean isContainsUnsavedChanges() {
        return containsUnsavedChanges;
    }

    /**
     * Set containsUnsavedChanges
     *
     * @param containsUnsavedChanges A boolean indicating if the relation contains some unsaved changes
     */
    public void setContainsUnsavedChanges(boolean containsUnsavedChanges) {
        // Defaults to false. The flag is only stored here, and nothing in this class sets it
        // automatically.
        this.containsUnsavedChanges = containsUnsavedChanges;
    }

    /**
     * @return true if relation active, otherwise false
     */
    public boolean isRelationActive() {
        // Active only when all three hold: not a tombstone, flagged active, and no parentGuid. An
        // editing copy that points at a parent record therefore never counts as active, even with
        // isActive set. isTombstone and isActive come from NVCObjectBase.
        return !isTombstone && isActive && parentGuid == null;
    }

}
