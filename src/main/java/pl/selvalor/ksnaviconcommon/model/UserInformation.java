/*
 * Carries a user's assignment to a position: the position and its name and shortcut, the region,
 * the reporting line, a dictionary category, a date range on the position and whether it is the
 * main one. All fields are public and each also has accessors, so callers may use either route and
 * see the same value.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.util.Date;

public class UserInformation extends NVCObjectBase {

    /**
     * Public fields let any caller write them directly, bypassing the setters, so no code path
     * here can enforce rules on these values.
     */
    public String positionGuid;
    public boolean isMainPosition;
    public String representationForUserGuid;
    /**
     * Both dates are stored by reference without checking that onPositionFrom precedes
     * onPositionTo; either may be null.
     */
    public Date onPositionFrom;
    public Date onPositionTo;
    public String userGuid;
    public String positionName;
    public String positionShortcut;
    public String regionName;
    public String regionGuid;
    public String reportingToGuid;
    public String dictionaryCategoryGuid;

    public Date getOnPositionFrom() {
        return onPositionFrom;
    }

    public void setOnPositionFrom(Date fromDate) {
        this.onPositionFrom = fromDate;
    }

    public Date getOnPositionTo() {
        return onPositionTo;
    }

    public void setOnPositionTo(Date toDate) {
        this.onPositionTo = toDate;
    }

    public String getDictionaryCategoryGuid() {
        return dictionaryCategoryGuid;
    }

    public void setDictionaryCategoryGuid(String dictionaryCategoryGuid) {
        this.dictionaryCategoryGuid = dictionaryCategoryGuid;
    }

    public String getPositionGuid() {
        return positionGuid;
    }

    public void setPositionGuid(String positionGuid) {
        this.positionGuid = positionGuid;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getPositionShortcut() {
        return positionShortcut;
    }

    public void setPositionShortcut(String positionShortcut) {
        this.positionShortcut = positionShortcut;
    }

    public String getRegionGuid() {
        return regionGuid;
    }

    public void setRegionGuid(String regionGuid) {
        this.regionGuid = regionGuid;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getReportingToGuid() {
        return reportingToGuid;
    }

    public void setReportingToGuid(String reportingToGuid) {
        this.reportingToGuid = reportingToGuid;
    }

    public String getRepresentationForUserGuid() {
        return representationForUserGuid;
    }

    public void setRepresentationForUserGuid(String representationForUserGuid) {
        this.representationForUserGuid = representationForUserGuid;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * Writes the same isMainPosition field as setMainPostion below, so the two setters are
     * interchangeable.
     */
    public void setMainPosition(boolean mainPosition) {
        isMainPosition = mainPosition;
    }

    public boolean isMainPosition() {
        return isMainPosition;
    }

    /**
     * Alternative setter for the same flag; a call here overrides any value from setMainPosition
     * and vice versa.
     */
    public void setMainPostion(boolean isMain) {
        this.isMainPosition = isMain;
    }
}
