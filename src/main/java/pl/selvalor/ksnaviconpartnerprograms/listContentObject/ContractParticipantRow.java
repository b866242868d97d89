/*
 * Holds one contract participant's display fields for a list row, all public, with no methods.
 */
package pl.selvalor.ksnaviconpartnerprograms.listContentObject;

public class ContractParticipantRow {
    public String customerId;
    public String contractParticipantGuid;
    public String contractParticipantItemGuid;
    public String name;
    public String nip;
    public String address;
    public String statusText;
    public Boolean isContactNeed;
    public int statusColor;
}
