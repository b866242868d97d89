package pl.selvalor.ksnaviconcommon.sync.manager;

import java.util.Date;

/**
 * Encapsulates information about contract realization download request.
 */
class ContractRealizationDownloadObject
{
    /**
     * Duplicate requests are detected by calling equals on this field, so a null here throws on
     * the next lookup.
     */
    String contractParticipantGuid;
    Date lastRequestDate;
}
