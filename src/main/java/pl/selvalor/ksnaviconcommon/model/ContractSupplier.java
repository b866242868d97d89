/*
 * Links a contract header to a supplier purely by two GUID strings, stored and returned as given
 * and null until set.
 */
package pl.selvalor.ksnaviconcommon.model;

public class ContractSupplier extends NVCObjectBase {
  private String contractHeaderGuid;
  private String supplierGuid;

  public ContractSupplier() {
  }

  public String getContractHeaderGuid() {
    return this.contractHeaderGuid;
  }

  public void setContractHeaderGuid(final String pval) {
    this.contractHeaderGuid = pval;
  }

  public String getSupplierGuid() {
    return this.supplierGuid;
  }

  public void setSupplierGuid(final String pval) {
    this.supplierGuid = pval;
  }
}
