/*
 * Describes one entry under a contract participant, holding the participant both as an object and
 * as a GUID, plus a customer, an address and participation data. Its status is an Integer read the
 * same way as ContractParticipant's, as an ordinal into ContractParticipantStatus. Labels come
 * from ContractParticipant.statusText, and colors come from a copy of the same color table.
 */
package pl.selvalor.ksnaviconcommon.model;

import android.graphics.Color;

import java.io.Serializable;
import java.util.Date;

public class ContractParticipantItem extends NVCObjectBase implements Serializable {

    public ContractParticipantItem() {

    }

    /**
     * Sets seven fields but not status, acceptanceDateTime or resignationDateTime. Status stays
     * null, so calling statusText or statusColor before setStatus throws NullPointerException when
     * the Integer is unboxed.
     */
    public ContractParticipantItem(Address address, ContractParticipant contractParticipant, String contractParticipantGuid, String customerGuid, Customer customer, boolean isDisabled, Integer monthsOfParticipationInContractCount) {
        this.address = address;
        this.contractParticipant = contractParticipant;
        this.contractParticipantGuid = contractParticipantGuid;
        this.customerGuid = customerGuid;
        this.customer = customer;
        this.isDisabled = isDisabled;
        this.monthsOfParticipationInContractCount = monthsOfParticipationInContractCount;
    }

    private Date acceptanceDateTime;
    private Address address;
    /**
     * Each object and its GUID, for both the participant and the customer, are set independently;
     * nothing checks that a GUID belongs to the held object.
     */
    private ContractParticipant contractParticipant;
    private String contractParticipantGuid;
    private String customerGuid;
    private Customer customer;
    private boolean isDisabled;
    /**
     * This is a boxed Integer, so it may be null, and unboxing it without a check throws
     * NullPointerException.
     */
    private Integer monthsOfParticipationInContractCount;
    private Date resignationDateTime;
    /**
     * An Integer rather than the int used in ContractParticipant. It is null until set, and
     * non-null values must be 0..8 to index ContractParticipantStatus.values().
     */
    private Integer status;

    public Date getAcceptanceDateTime() {
        return acceptanceDateTime;
    }

    public void setAcceptanceDateTime(Date acceptanceDateTime) {
        this.acceptanceDateTime = acceptanceDateTime;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public ContractParticipant getContractParticipant() {
        return contractParticipant;
    }

    public void setContractParticipant(ContractParticipant contractParticipant) {
        this.contractParticipant = contractParticipant;
    }

    public String getContractParticipantGuid() {
        return contractParticipantGuid;
    }

    public void setContractParticipantGuid(String contractParticipantGuid) {
        this.contractParticipantGuid = contractParticipantGuid;
    }

    public String getCustomerGuid() {
        return customerGuid;
    }

    public void setCustomerGuid(String customerGuid) {
        this.customerGuid = customerGuid;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    public Integer getMonthsOfParticipationInContractCount() {
        return monthsOfParticipationInContractCount;
    }

    public void setMonthsOfParticipationInContractCount(Integer monthsOfParticipationInContractCount) {
        this.monthsOfParticipationInContractCount = monthsOfParticipationInContractCount;
    }

    public Date getResignationDateTime() {
        return resignationDateTime;
    }

    public void setResignationDateTime(Date resignationDateTime) {
        this.resignationDateTime = resignationDateTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * Unboxes status, picks the constant by position and delegates to the static
     * ContractParticipant.statusText, so the labels stay shared; for example, status 6 gives the
     * AcceptedByOwner label.
     */
    public String statusText() {
        return ContractParticipant.statusText(ContractParticipant.ContractParticipantStatus.values()[this.status]);
    }

    /**
     * Repeats the status-to-color table of ContractParticipant.statusColor instead of calling it,
     * so a change to one table does not reach the other. The same null and 0..8 rules apply as in
     * statusText.
     */
    public int statusColor() {
        switch (ContractParticipant.ContractParticipantStatus.values()[this.status]) {
            case Canceled:
                return Color.parseColor("#d97687");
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
