/*
 * Plain data holder for one category record: four string fields (accepted category, name line,
 * proposal category, update date) read and written through getters and setters, with no validation
 * or conversion, so any value including null is stored as given.
 */
package pl.selvalor.ksnaviconfiles.model;

public class CategoryObject {

    String acceptedCategory;
    String nameLine;
    String proposalCategory;
    String updateDate;

    public String getAcceptedCategory()
    {
        return acceptedCategory;
    }

    public void setAcceptedCategory(String acceptedCategory)
    {
        this.acceptedCategory = acceptedCategory;
    }

    public String getNameLine()
    {
        return nameLine;
    }

    public void setNameLine(String nameLine)
    {
        this.nameLine = nameLine;
    }

    public String getProposalCategory()
    {
        return proposalCategory;
    }

    public void setProposalCategory(String proposalCategory)
    {
        this.proposalCategory = proposalCategory;
    }

    public String getUpdateDate()
    {
        return updateDate;
    }

    public void setUpdateDate(String updateDate)
    {
        this.updateDate = updateDate;
    }
}
