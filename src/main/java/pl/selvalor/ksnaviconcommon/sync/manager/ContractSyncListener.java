package pl.selvalor.ksnaviconcommon.sync.manager;

/**
 * This interface informs about changes of contract sync process.
 */
public interface ContractSyncListener
{
    /**
     * Method that will be called when current contract realization download has ended.
     */
    void didEndDownloadDetailedContractRealization();
}
