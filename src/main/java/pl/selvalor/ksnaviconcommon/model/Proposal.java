/*
 * Holds one proposal record. It names the object concerned by guid and type guid, a parent guid
 * and an operation type guid, and holds the current status as a guid with the time it changed and
 * a rejection reason. All members are plain getters and setters with no checks or derived values.
 * The status code constants are not used inside this class.
 */
package pl.selvalor.ksnaviconcommon.model;

import java.util.Date;

public class Proposal extends NVCObjectBase {

    /**
     * Status code strings; this class never compares anything against them, since it holds the
     * status only as statusGuid.
     */
    public static final String PROPOSAL_STATUS_SENT = "sent";
    public static final String PROPOSAL_STATUS_ERROR = "error";
    public static final String PROPOSAL_STATUS_PROCESSING_IN_PROGRESS = "inprogress";
    public static final String PROPOSAL_STATUS_PROCESSING_ERROR = "cbderror";
    public static final String PROPOSAL_STATUS_ACCEPTED_BY_CBD = "acceptcbd";
    public static final String PROPOSAL_STATUS_REJECTED_BY_CBD = "rejectcbd";
    public static final String PROPOSAL_STATUS_ACCEPTED_BY_NVC = "acceptnvc";
    public static final String PROPOSAL_STATUS_REJECTED_BY_NVC = "rejectnvc";
    public static final String PROPOSAL_STATUS_READY_FOR_SEND = "readyforsend";

    /**
     * Set separately from statusGuid; changing the status does not update this timestamp
     * automatically.
     */
    private Date statusChangedAt;

    private String objectGuid;

    private String objectTypeGuid;

    private String parentGuid;

    /**
     * Free text stored as given; nothing here ties it to a rejected status.
     */
    private String reasonForRejection;

    private String statusGuid;

    private String typeOfOperationGuid;

    public Date getStatusChangedAt() {
        return statusChangedAt;
    }

    public void setStatusChangedAt(Date statusChangedAt) {
        this.statusChangedAt = statusChangedAt;
    }

    public String getObjectGuid() {
        return objectGuid;
    }

    public void setObjectGuid(String objectGuid) {
        this.objectGuid = objectGuid;
    }

    public String getObjectTypeGuid() {
        return objectTypeGuid;
    }

    public void setObjectTypeGuid(String objectTypeGuid) {
        this.objectTypeGuid = objectTypeGuid;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public String getReasonForRejection() {
        return reasonForRejection;
    }

    public void setReasonForRejection(String reasonForRejection) {
        this.reasonForRejection = reasonForRejection;
    }

    public String getStatusGuid() {
        return statusGuid;
    }

    public void setStatusGuid(String statusGuid) {
        this.statusGuid = statusGuid;
    }

    public String getTypeOfOperationGuid() {
        return typeOfOperationGuid;
    }

    public void setTypeOfOperationGuid(String typeOfOperationGuid) {
        this.typeOfOperationGuid = typeOfOperationGuid;
    }
}
