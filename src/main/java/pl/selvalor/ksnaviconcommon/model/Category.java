package pl.selvalor.ksnaviconcommon.model;

/**
 * Model for Category entity.
 */
public class Category {


    /**
     * Guid of this category
     */
    private String dictionaryGuid;
    /**
     * Name of this category
     */
    private String name;
    /**
     * Proposal category
     */
    private String proposalCategory;
    /**
     * Accepted category
     */
    private String acceptedCategory;
    /**
     * Flag indicating if the category is the "main" one
     */
    private boolean isMain;
    /**
     * synchronizet at
     */
    private String synchronizetAt;

    /**
     * @return Guid of category
     */
    public String getDictionaryGuid() {
        // Unlike the other models here, Category does not extend NVCObjectBase. dictionaryGuid is
        // its only guid.
        return dictionaryGuid;
    }

    /**
     * Set Guid of category
     *
     * @param dictionaryGuid Guid of category
     */
    public void setDictionaryGuid(String dictionaryGuid) {
        this.dictionaryGuid = dictionaryGuid;
    }

    /**
     * @return Name of category
     */
    public String getName() {
        return name;
    }

    /**
     * Set Name of category
     *
     * @param name Name of category
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return String representing proposed category
     */
    public String getProposalCategory() {
        return proposalCategory;
    }

    /**
     * Set String representing proposed category
     *
     * @param proposalCategory proposed category
     */
    public void setProposalCategory(String proposalCategory) {
        // The proposed and accepted categories are independent strings; setting one does not touch
        // the other.
        this.proposalCategory = proposalCategory;
    }

    /**
     * @return String representing accepted category
     */
    public String getAcceptedCategory() {
        return acceptedCategory;
    }

    /**
     * Set String representing accepted category
     *
     * @param acceptedCategory String representing accepted category
     */
    public void setAcceptedCategory(String acceptedCategory) {
        this.acceptedCategory = acceptedCategory;
    }

    /**
     * @return flag indicating if category is the main one
     */
    public boolean isMain() {
        return isMain;
    }

    /**
     * @param isMain flag indicating if category is the main one
     */
    public void setIsMain(boolean isMain) {
        // This setter is named setIsMain while the getter is isMain(), so under JavaBeans naming
        // the two do not form a single property.
        this.isMain = isMain;
    }

    /**
     * @return The synchronizet at.
     */
    public String getSynchronizetAt() {
        return synchronizetAt;
    }

    /**
     * @param synchronizetAt The synchronizet at.
     */
    public void setSynchronizetAt(String synchronizetAt) {
        // Kept as a plain String; no parsing or format check happens here.
        this.synchronizetAt = synchronizetAt;
    }

}
