/*
 * Holds a contract item group's name, the guid of the contract header it belongs to, and a default
 * flag, on top of NVCObjectBase.
 */
package pl.selvalor.ksnaviconcommon.model;

/**
 * Group of contract items within a contract header.
 */
public class ContractItemGroup extends NVCObjectBase {
    private String name;
    private String contractHeaderGuid;
    /**
     * A primitive flag, false until setDefault is called.
     */
    private boolean isDefault;

    public ContractItemGroup() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContractHeaderGuid() {
        return contractHeaderGuid;
    }

    public void setContractHeaderGuid(String contractHeaderGuid) {
        this.contractHeaderGuid = contractHeaderGuid;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
