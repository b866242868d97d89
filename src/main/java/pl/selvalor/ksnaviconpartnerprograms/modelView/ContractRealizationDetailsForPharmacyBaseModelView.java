/*
 * Prepares the header text for a pharmacy's contract realization details: contract name, customer
 * name and a one-line customer address. The one-argument constructor stores the participant-item
 * GUID and calls prepareModelDatas, which loads the participant item and derives every display
 * string from it and its related records. The six-argument constructor sets all fields directly
 * with no DAO access. Missing texts are shown as "b.d.", and the loaded item and header are kept
 * so subclasses can reach them through the protected accessors.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView;

import android.text.TextUtils;

import java.io.Serializable;

import pl.selvalor.ksnaviconcommon.dao.ContractHeaderDAO;
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO;
import pl.selvalor.ksnaviconcommon.model.Address;
import pl.selvalor.ksnaviconcommon.model.ContractHeader;
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem;

public class ContractRealizationDetailsForPharmacyBaseModelView implements Serializable {

    private String contractName;
    private String customerAddress;
    private String customerName;

    private ContractParticipantItem contractParticipantItem;
    private ContractHeader contractHeader;

    /**
     * Key for the DAO lookup in prepareModelDatas, so it must be set before that call.
     */
    private String contractParticipantItemGuid;


    public ContractRealizationDetailsForPharmacyBaseModelView(String contractParticipantItemGuid) {
        this.contractParticipantItemGuid = contractParticipantItemGuid;
        prepareModelDatas();

    }

    public ContractRealizationDetailsForPharmacyBaseModelView(ContractHeader contractHeader, String contractName, ContractParticipantItem contractParticipantItem, String customerAddress, String customerName, String contractParticipantItemGuid) {
        this.contractHeader = contractHeader;
        this.contractName = contractName;
        this.contractParticipantItem = contractParticipantItem;
        this.customerAddress = customerAddress;
        this.customerName = customerName;
        this.contractParticipantItemGuid = contractParticipantItemGuid;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }


    /**
     * Assumes the item, its address, customer, participant and header are all present, because
     * each is dereferenced without a null check.
     */
    void prepareModelDatas() {
        contractParticipantItem = new ContractParticipantItemDAO().getContractParticipantItemByGuid(contractParticipantItemGuid);

        //customer address
        Address address = contractParticipantItem.getAddress();
        // Each address part is normalised to "" first, so String.format never prints "null"; zip
        // Z, city C, street S and an empty flat number give "Z C, S " with a trailing space.
        String zipCode = TextUtils.isEmpty(address.getZipCode()) ? "" : address.getZipCode();
        String city = TextUtils.isEmpty(address.getCity()) ? "" : address.getCity();
        String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
        String flatNumber = TextUtils.isEmpty(address.getFlatNumber()) ? "" : address.getFlatNumber();
        // "b.d." is used only when all four parts are empty; otherwise the fixed pattern is kept
        // even if some parts are blank, for example only a city C gives " C,  ".
        setCustomerAddress(
                TextUtils.isEmpty(zipCode) && TextUtils.isEmpty(city) && TextUtils.isEmpty(street) && TextUtils.isEmpty(flatNumber) ?
                        "b.d." : String.format("%s %s, %s %s", zipCode, city, street, flatNumber));

        //customer name
        setCustomerName(TextUtils.isEmpty(contractParticipantItem.getCustomer().getFullName()) ? "b.d." : contractParticipantItem.getCustomer().getFullName());

        //contract name
        ContractHeaderDAO contractHeaderDAO = new ContractHeaderDAO();
        // The header is found through the item's participant rather than by a GUID of its own, and
        // it must be set before the next line reads the contractHeader field.
        setContractHeader(contractHeaderDAO.getContractHeaderByGuid(contractParticipantItem.getContractParticipant().getContractActionGuid()));
        setContractName(TextUtils.isEmpty(contractHeader.getName()) ? "b.d." : contractHeader.getName());
    }

    protected ContractHeader getContractHeader() {
        return contractHeader;
    }

    protected void setContractHeader(ContractHeader contractHeader) {
        this.contractHeader = contractHeader;
    }

    protected ContractParticipantItem getContractParticipantItem() {
        return contractParticipantItem;
    }

    protected void setContractParticipantItem(ContractParticipantItem contractParticipantItem) {
        this.contractParticipantItem = contractParticipantItem;
    }
}
