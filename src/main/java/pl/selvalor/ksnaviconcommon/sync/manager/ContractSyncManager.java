package pl.selvalor.ksnaviconcommon.sync.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.sync.SyncListener;

/**
 * Organizes & manages contract realization synchronization processes.
 */
public class ContractSyncManager implements SyncListener
{
    /**
     * The head of this queue is the running download. Entries stay in the queue until onSyncFinish
     * or onSyncError removes them.
     */
    private ArrayList<ContractRealizationDownloadObject> contractRealizationDownloadQueue;
    private Set<ContractSyncListener> contractSyncListeners;
    private Context context;
    private ContractRealizationDownloadObject currentContractRealizationDownloadObject;

    public ContractSyncManager(Context context)
    {
        // Null means no download is running, and canDownloadNextContractRealization relies on
        // that.
        this.currentContractRealizationDownloadObject = null;
        this.contractRealizationDownloadQueue = new ArrayList<>();
        this.contractSyncListeners = new HashSet<>();
        // Only the application context is kept, so the manager does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Plans download of detailed contract realization for specified contract participant.
     *
     * @param contractParticipantGuid guid of contract participant.
     * @param lastRequestDate date of last webservice request.
     */
    public void downloadDetailedContractRealization(String contractParticipantGuid, Date lastRequestDate)
    {
        // A guid that is already queued or running is ignored, and so is the lastRequestDate
        // passed with it.
        if(!isPlannedDownloadDetailedContractRealization(contractParticipantGuid))
        {
            // Schedule contract realization download
            ContractRealizationDownloadObject object = new ContractRealizationDownloadObject();
            object.contractParticipantGuid = contractParticipantGuid;
            object.lastRequestDate = lastRequestDate;
            this.contractRealizationDownloadQueue.add(object);
            if(canDownloadNextContractRealization())
            {
                // Starts only when idle. Otherwise the new entry is started later from
                // onSyncFinish or onSyncError, in first-in, first-out order.
                downloadNextContractRealization();
            }
        }
    }

    /**
     * Checks if download of a specified contract realization has been scheduled or is currently in progress.
     *
     * @param contractParticipantGuid guid of contract participant to check if download is in progress.
     */
    public boolean isPlannedDownloadDetailedContractRealization(String contractParticipantGuid)
    {
        for(ContractRealizationDownloadObject object : this.contractRealizationDownloadQueue)
        {
            // A null argument simply gives false, but a queued entry with a null guid throws here.
            if(object.contractParticipantGuid.equals(contractParticipantGuid))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers change listener. Changes will be informed when synchronization ends.
     */
    public void registerContactSyncListener(ContractSyncListener contractSyncListener)
    {
        // The listeners are kept in a HashSet, so registering the same listener twice still
        // notifies it only once.
        this.contractSyncListeners.add(contractSyncListener);
    }

    /**
     * Removes change listener. Changes will no longer be informed when synchronization ends.
     */
    public void unregisterContactSyncListener(ContractSyncListener contractSyncListener)
    {
        this.contractSyncListeners.remove(contractSyncListener);
    }

    /**
     * Method checks if next contract realization download task can start.
     *
     * @return true if no contract realization download is in progress and the queue is not empty.
     */
    private synchronized boolean canDownloadNextContractRealization()
    {
        // Together these allow one download at a time and stop when the queue is empty.
        return currentContractRealizationDownloadObject == null && contractRealizationDownloadQueue.size() > 0;
    }

    /**
     * Method starts next available contract realization download task.
     */
    private void downloadNextContractRealization()
    {
        // The head is read but not removed, so while it runs
        // isPlannedDownloadDetailedContractRealization still reports its guid as planned.
        this.currentContractRealizationDownloadObject = contractRealizationDownloadQueue.get(0);
        NaviconApplication.getInstance().getSync(context).getContractRealization(this, currentContractRealizationDownloadObject.contractParticipantGuid, currentContractRealizationDownloadObject.lastRequestDate);
    }

    /*
     * SyncListener methods
     */

    /**
     * When current task is done remove it from queue and call next one.
     */
    @Override
    public void onSyncFinish()
    {
        // ContractRealizationDownloadObject does not override equals, so this removes exactly the
        // running entry.
        this.contractRealizationDownloadQueue.remove(this.currentContractRealizationDownloadObject);
        this.currentContractRealizationDownloadObject = null;
        // Listeners run after the current entry is cleared, so a listener that asks about the
        // finished guid gets false. Listeners must not register or unregister inside this
        // callback, because the set is being iterated.
        for(ContractSyncListener listener : this.contractSyncListeners)
        {
            listener.didEndDownloadDetailedContractRealization();
        }
        if(canDownloadNextContractRealization())
        {
            downloadNextContractRealization();
        }
    }

    /**
     * When current task ends with error remove it from queue and call next one.
     */
    @Override
    public void onSyncError()
    {
        // An error is handled like a finish. The entry is dropped without retry, and listeners get
        // the same callback, so they cannot tell the two apart.
        this.contractRealizationDownloadQueue.remove(this.currentContractRealizationDownloadObject);
        this.currentContractRealizationDownloadObject = null;
        for(ContractSyncListener listener : this.contractSyncListeners)
        {
            listener.didEndDownloadDetailedContractRealization();
        }
        if(canDownloadNextContractRealization())
        {
            downloadNextContractRealization();
        }
    }
}
