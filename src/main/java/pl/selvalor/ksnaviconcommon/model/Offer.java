/*
 * Holds an offer's name, status guid, previous order guid, version number and validity dates on
 * top of NVCObjectBase. Each field is read and written only through its plain getter and setter.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.util.Date;

/**
 * Offer header: name, version and validity period.
 */
public class Offer extends NVCObjectBase {
    private String name;
    private String previousOrderGuid;
    private String statusGuid;
    /**
     * A primitive, so an offer whose version was never set reads 0.
     */
    private int version;
    /**
     * The start and end dates are kept as given, and nothing here checks that dateTimeFrom comes
     * before dateTimeTo.
     */
    private Date dateTimeFrom;
    private Date dateTimeTo;

    public Offer() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreviousOrderGuid() {
        return previousOrderGuid;
    }

    public void setPreviousOrderGuid(String previousOrderGuid) {
        this.previousOrderGuid = previousOrderGuid;
    }

    public String getStatusGuid() {
        return statusGuid;
    }

    public void setStatusGuid(String statusGuid) {
        this.statusGuid = statusGuid;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Date getDateTimeFrom() {
        return dateTimeFrom;
    }

    public void setDateTimeFrom(Date dateTimeFrom) {
        this.dateTimeFrom = dateTimeFrom;
    }

    public Date getDateTimeTo() {
        return dateTimeTo;
    }

    public void setDateTimeTo(Date dateTimeTo) {
        // The Date object is stored as passed in.
        this.dateTimeTo = dateTimeTo;
    }
}
