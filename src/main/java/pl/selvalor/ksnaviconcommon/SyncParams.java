/*
 * Holds a company code and its sync, evo and identity server addresses, with no setters after
 * construction. The constructor's argument order (company, sync, evo, identity) differs from the
 * field order.
 */
package pl.selvalor.ksnaviconcommon;

public class SyncParams {

	private String companyCode;
	private String identityServer;
	private String syncServer;
	private String evoServer;

	public String getCompanyCode() {
		return companyCode;
	}

	public String getSyncServer() {
		return syncServer;
	}

	public String getIdentityServer() {
		return identityServer;
	}

	public String getEvoServer() {
		return evoServer;
	}

	public SyncParams(String companyCode, String syncServer, String evoServer, String identityServer) {
		this.companyCode = companyCode;
		this.identityServer = identityServer;
		this.syncServer = syncServer;
		this.evoServer = evoServer;
	}
}
