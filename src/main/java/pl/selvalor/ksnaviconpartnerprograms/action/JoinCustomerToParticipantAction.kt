/*
 * Joins a customer to a contract action as an individual participant in the local database, sends
 * a contract-details refresh notification, then uploads the invitation on a background thread. The
 * upload builds a participant object and one localization object per participant item. It wraps
 * them with the company code and last logged user from preferences, and passes the server reply to
 * ContractUploadResponseHelper. The activity finishes right after the thread starts and does not
 * wait for the upload.
 */
package pl.selvalor.ksnaviconpartnerprograms.action

import android.app.Activity

import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.action.NaviconAction
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO
import pl.selvalor.ksnaviconcommon.modelService.InvitationRequest
import pl.selvalor.ksnaviconcommon.modelService.InvitationSimpleObject
import pl.selvalor.ksnaviconcommon.modelService.LocalizationSimpleObject
import pl.selvalor.ksnaviconcommon.modelService.ParticipantSimpleObject
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelper
import pl.selvalor.ksnaviconcommon.webservice.MobileApiService
import pl.selvalor.ksnaviconpartnerprograms.service.ContractUploadResponseHelper

class JoinCustomerToParticipantAction(val contractActionGuid: String) : NaviconAction() {

    override fun invoke(activity: Activity, customerGuid: String) {
        // Runs synchronously on the calling thread, so the refresh notification is sent only after
        // the join returns.
        val participant =
            ContractParticipantDAO().joinIndividualContractParticipant(contractActionGuid, customerGuid)

        NotificationHelper(activity).sendNotfification("CONTRACT_DETAILS_REFRESH")

        // The item lookup and the network call run off the calling thread and use the participant
        // captured here.
        Thread {
            val apiService = MobileApiService()
            val participantObject = ParticipantSimpleObject(
                participant.mainCustomerGuid,
                participant.name,
                participant.guid)

            val dao = ContractParticipantItemDAO()
            val cpi = dao.getContractParticipantItemsWithItemList(participant.guid)
            val cpiObjectList = arrayListOf<LocalizationSimpleObject>()
            // Each item adds its own guid and customer guid; with no items the invitation carries
            // an empty list.
            cpi.forEach {
                cpiObjectList.add(LocalizationSimpleObject(it.guid, it.customerGuid))
            }

            val preferences = NaviconApplication.getInstance().preferences
            val invitationObject = InvitationSimpleObject(contractActionGuid, cpiObjectList, participantObject)
            val invitationRequest = InvitationRequest(invitationObject, preferences.companyCode, preferences.lastLoggedUser)
            // The reply is handled by the same participant's response helper, independently of the
            // already finished activity.
            apiService.putContractParticipant(invitationRequest) { response ->
                ContractUploadResponseHelper(participant).processInvitationResponse(response)
            }
        }.start()

        activity.finish()
    }
}
