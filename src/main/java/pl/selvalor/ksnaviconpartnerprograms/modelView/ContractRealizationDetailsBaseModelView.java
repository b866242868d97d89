/*
 * Collects the contract and participant data needed by a realization details screen, and is
 * Serializable so an instance can be passed along as a whole. The one-argument constructor loads
 * the participant by GUID, then the contract header through the participant's contract action
 * GUID, then the realization with its dependencies, and derives the two display names from them.
 * The other constructor sets all values directly and makes no DAO call. The protected entity
 * fields and accessors give subclasses and the same package access to the loaded objects.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView;

import java.io.Serializable;

import pl.selvalor.ksnaviconcommon.dao.ContractHeaderDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractRealizationDAO;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconcommon.model.ContractParticipant;
import pl.selvalor.ksnaviconcommon.model.ContractRealization;

public class ContractRealizationDetailsBaseModelView implements Serializable {

    private String contractName;
    private String participantName;

    protected ContractParticipant contractParticipant;
    protected ContractHeader contractHeader;
    protected ContractRealization contractRealization;

    public String contractParticipantGuid;


    /**
     * The order is required: the header lookup reads the contractParticipant field set on the line
     * before it, so a participant not found by the DAO causes a failure at that lookup.
     */
    public ContractRealizationDetailsBaseModelView(String contractParticipantGuid) {
        this.contractParticipantGuid = contractParticipantGuid;
        setContractParticipant(new ContractParticipantDAO().getContractParticipantByGuid(contractParticipantGuid));
        ContractHeaderDAO contractHeaderDAO = new ContractHeaderDAO();
        setContractHeader(contractHeaderDAO.getContractHeaderByGuid(contractParticipant.getContractActionGuid()));

        setContractRealization(new ContractRealizationDAO().getContractRealizationWithAllDependenciesByContractParticipantGuid(contractParticipantGuid));
        // A null header name becomes "", while the participant name is stored as returned, even
        // when null.
        setContractName(contractHeader.getName() != null ? contractHeader.getName() : "");
        setParticipantName(contractParticipant.getName());
    }

    /**
     * Copies the given values as they are, with no lookup or null handling, so the caller must
     * supply consistent objects.
     */
    public ContractRealizationDetailsBaseModelView(String contractParticipantGuid, String contractName,
                                                   String participantName, ContractParticipant contractParticipant, ContractHeader contractHeader, ContractRealization contractRealization) {
        this.contractParticipantGuid = contractParticipantGuid;
        this.contractName = contractName;
        this.participantName = participantName;
        this.contractParticipant = contractParticipant;
        this.contractHeader = contractHeader;
        this.contractRealization = contractRealization;
    }

    public String getContractParticipantGuid() {
        return contractParticipantGuid;
    }

    public void setContractParticipantGuid(String contractParticipantGuid) {
        this.contractParticipantGuid = contractParticipantGuid;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getParticipantName() {
        return participantName;
    }

    public void setParticipantName(String participantName) {
        this.participantName = participantName;
    }

    protected ContractParticipant getContractParticipant() {
        return contractParticipant;
    }

    protected void setContractParticipant(ContractParticipant contractParticipant) {
        this.contractParticipant = contractParticipant;
    }

    protected ContractHeader getContractHeader() {
        return contractHeader;
    }

    protected void setContractHeader(ContractHeader contractHeader) {
        this.contractHeader = contractHeader;
    }

    protected ContractRealization getContractRealization() {
        return contractRealization;
    }

    protected void setContractRealization(ContractRealization contractRealization) {
        this.contractRealization = contractRealization;
    }
}
