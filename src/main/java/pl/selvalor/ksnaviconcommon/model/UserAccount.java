package pl.selvalor.ksnaviconcommon.model;

import java.util.Date;

/**
 * User account of a company, stored locally for offline login.
 */
public class UserAccount extends NVCObjectBase {
    private String companyGuid;
    private String companyName;
    private String defaultLanguage;
    private String login;
    private String password;
    private String personGuid;
    private String reasonForLock;
    private Date lastSuccessfullLoginAt;
    private Date lastUnsuccessfullLoginAt;
    private Date lockedAt;
    private Date validFrom;
    private Date validTo;
    private boolean isLocked;

    public UserAccount() {
    }

    public String getCompanyGuid() {
        return companyGuid;
    }

    public void setCompanyGuid(String companyGuid) {
        this.companyGuid = companyGuid;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPersonGuid() {
        return personGuid;
    }

    public void setPersonGuid(String personGuid) {
        this.personGuid = personGuid;
    }

    public String getReasonForLock() {
        return reasonForLock;
    }

    public void setReasonForLock(String reasonForLock) {
        this.reasonForLock = reasonForLock;
    }

    public Date getLastSuccessfullLoginAt() {
        return lastSuccessfullLoginAt;
    }

    public void setLastSuccessfullLoginAt(Date lastSuccessfullLoginAt) {
        this.lastSuccessfullLoginAt = lastSuccessfullLoginAt;
    }

    public Date getLastUnsuccessfullLoginAt() {
        return lastUnsuccessfullLoginAt;
    }

    public void setLastUnsuccessfullLoginAt(Date lastUnsuccessfullLoginAt) {
        this.lastUnsuccessfullLoginAt = lastUnsuccessfullLoginAt;
    }

    public Date getLockedAt() {
        return lockedAt;
    }

    public void setLockedAt(Date lockedAt) {
        this.lockedAt = lockedAt;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public void setValidTo(Date validTo) {
        this.validTo = validTo;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}
