/*
 * Describes one participant of a contract, with its status kept as an int that is read as the
 * ordinal of the nested ContractParticipantStatus enum. statusText and statusColor both turn that
 * int into a constant through values()[status] and then switch on it: one returns a display label
 * and the other an Android color int. The static statusText overload is shared with
 * ContractParticipantItem, which reuses it for its own status. The participant refers to a
 * ContractRealization object, so serializing a participant writes the realization, and that
 * realization's header, along with it.
 */
package pl.selvalor.ksnaviconcommon.model;

import android.graphics.Color;

import java.io.Serializable;
import java.util.Date;

public class ContractParticipant extends NVCObjectBase implements Serializable {

    public ContractParticipant() {

    }

    /**
     * Sets only the two GUIDs, the realization, the name and the nip. Every other field keeps its
     * Java default, including status 0, which statusText reads as Canceled.
     */
    public ContractParticipant(String contractGuid, String contractActionGuid, ContractRealization contractRealization, String name, String nip) {
        this.contractGuid = contractGuid;
        this.contractActionGuid = contractActionGuid;
        this.contractRealization = contractRealization;
        this.name = name;
        this.nip = nip;
    }

    /**
     * Constants are matched to stored ints by position: 0 is Canceled, 1 is New, and so on up to 8
     * for Resigned. Inserting or reordering constants changes what every stored status means, here
     * and in ContractParticipantItem.
     */
    public enum ContractParticipantStatus {
        Canceled,
        New,
        Invited,
        WaitingForIndividualProposition,
        IndividualPropositionSent,
        AcceptedByParticipant,
        AcceptedByOwner,
        RejectedByOwner,
        Resigned
    }

    private Date acceptanceDateTime;
    private String contactPhoneNumber;
    private String contractActionGuid;
    private String contractGuid;
    /**
     * Unlike contractGuid and contractActionGuid, this is an object reference. The constructor and
     * setter store it as passed, so the participant and any other holder share one instance.
     */
    private ContractRealization contractRealization;
    private int editMode;
    private boolean isContactNeed;
    private boolean isSendNeed;
    private String mainCustomerGuid;
    private String name;
    private String nip;
    private int participantType;
    private Date resignationDateTime;
    /**
     * Read as an index into ContractParticipantStatus.values(), so statusText and statusColor need
     * it in the range 0..8.
     */
    private int status;

    public Date getAcceptanceDateTime() {
        return acceptanceDateTime;
    }

    public void setAcceptanceDateTime(Date acceptanceDateTime) {
        this.acceptanceDateTime = acceptanceDateTime;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public String getContractActionGuid() {
        return contractActionGuid;
    }

    public void setContractActionGuid(String contractActionGuid) {
        this.contractActionGuid = contractActionGuid;
    }

    public String getContractGuid() {
        return contractGuid;
    }

    public void setContractGuid(String contractGuid) {
        this.contractGuid = contractGuid;
    }

    public ContractRealization getContractRealization() {
        return contractRealization;
    }

    public void setContractRealization(ContractRealization contractRealization) {
        this.contractRealization = contractRealization;
    }

    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * The contact and send flags use the isX/setX form, so the setter names drop the Is prefix.
     */
    public boolean isContactNeed() {
        return isContactNeed;
    }

    public void setContactNeed(boolean contactNeed) {
        isContactNeed = contactNeed;
    }

    public boolean isSendNeed() {
        return isSendNeed;
    }

    public void setSendNeed(boolean sendNeed) {
        isSendNeed = sendNeed;
    }

    public String getMainCustomerGuid() {
        return mainCustomerGuid;
    }

    public void setMainCustomerGuid(String mainCustomerGuid) {
        this.mainCustomerGuid = mainCustomerGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNip() {
        return nip;
    }

    public void setNip(String nip) {
        this.nip = nip;
    }

    public int getParticipantType() {
        return participantType;
    }

    public void setParticipantType(int participantType) {
        this.participantType = participantType;
    }

    public Date getResignationDateTime() {
        return resignationDateTime;
    }

    public void setResignationDateTime(Date resignationDateTime) {
        this.resignationDateTime = resignationDateTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Maps the stored int through values(); for example, status 5 picks AcceptedByParticipant and
     * returns its label. A status below 0 or above 8 throws ArrayIndexOutOfBoundsException before
     * the switch is reached.
     */
    public String statusText() {
        return statusText(ContractParticipantStatus.values()[this.status]);
    }

    /**
     * Static so that ContractParticipantItem can reuse the same labels. The labels are fixed
     * string literals, not resource lookups. Passing null throws NullPointerException, because a
     * switch on an enum reads its ordinal.
     */
    public static String statusText(ContractParticipantStatus status) {
        switch (status) {
            case Canceled:
                return "Anulowany";
            case New:
                return "Nowy";
            case Invited:
                return "Zaproszony";
            case WaitingForIndividualProposition:
                return "Wniosek";
            case IndividualPropositionSent:
                return "Propozycja";
            case AcceptedByParticipant:
                return "Deklaracja";
            case AcceptedByOwner:
                return "Zaakceptowany";
            case RejectedByOwner:
                return "Odrzucony";
            case Resigned:
                return "Rezygnacja";
            // Reached only by a constant that has no case of its own; every current constant has
            // one.
            default:
                return "Nieobsługiwany";
        }
    }

    /**
     * Uses the same index rule and bounds as statusText. Each hex literal goes through
     * Color.parseColor, which returns a packed ARGB int, and the parsing is repeated on every call
     * rather than cached.
     */
    public int statusColor() {
        switch (ContractParticipantStatus.values()[this.status]) {
            case Canceled:
                return Color.parseColor("#d97687");
            // New, Invited, WaitingForIndividualProposition, IndividualPropositionSent and
            // AcceptedByParticipant all return this same color. Canceled and AcceptedByOwner each
            // have their own, and RejectedByOwner shares one with Resigned.
            case New:
                return Color.parseColor("#e6ab57");
            case Invited:
                return Color.parseColor("#e6ab57");
            case WaitingForIndividualProposition:
                return Color.parseColor("#e6ab57");
            case IndividualPropositionSent:
                return Color.parseColor("#e6ab57");
            case AcceptedByParticipant:
                return Color.parseColor("#e6ab57");
            case AcceptedByOwner:
                return Color.parseColor("#6aaf44");
            case RejectedByOwner:
                return Color.parseColor("#68607b");
            case Resigned:
                return Color.parseColor("#68607b");
            default:
                return Color.parseColor("#ffffff");
        }
    }
}
