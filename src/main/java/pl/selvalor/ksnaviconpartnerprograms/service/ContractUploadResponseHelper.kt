/*
 * Handles the server's reply to uploading one contract participant. A success reply does nothing
 * more, an error reply with a code goes to the private error handler, and anything else shows a
 * fixed error dialog. The codes OBJECT_INVALID_VERSION, INVALID_DATA and ENTITY_REJECTION_DELETE
 * mark the participant inactive and not locally updated, then persist it through
 * ContractParticipantDAO. Dialogs are posted to the current activity's UI thread.
 */
package pl.selvalor.ksnaviconpartnerprograms.service

import pl.selvalor.ksandroidcommon.helper.DialogHelper
import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO
import pl.selvalor.ksnaviconcommon.model.ContractParticipant
import pl.selvalor.ksnaviconcommon.modelService.ErrorSimpleObject
import pl.selvalor.ksnaviconcommon.modelService.InvitationResponse
import pl.selvalor.ksnaviconcommon.modelService.MobileErrorCode
import pl.selvalor.ksnaviconcommon.notifications.NotificationHelper

/**
 * The participant passed in is the object that gets changed and saved when an error code calls for
 * it.
 */
class ContractUploadResponseHelper(private val contractParticipant: ContractParticipant) {
    private val mNotificationHelper = NotificationHelper(NaviconApplication.getInstance().applicationContext)

    fun processInvitationResponse(invitationResponse: InvitationResponse?) {
        when {
            invitationResponse != null && invitationResponse.isOk -> if (invitationResponse.isOk) {
            }
            // A null reply, or a failed reply whose error code is null, falls to the else branch.
            invitationResponse != null && !invitationResponse.isOk && invitationResponse.error.code != null -> processInvitationResponsError(invitationResponse.error)
            else -> NaviconApplication.getInstance().currentActivity.runOnUiThread {
                DialogHelper.showDialogOk(NaviconApplication.getInstance().currentActivity,
                        "",
                        "Podczas wysyłki uczestnika kontraktu wystąpił nieznany błąd.")
            }
        }
        // This notification is sent after every branch, success included.
        mNotificationHelper.sendNotfification("CONTRACT_PARTICIPANTS_REFRESH")
    }

    private fun processInvitationResponsError(error: ErrorSimpleObject) {
        // UNKNOWN_ERROR, MOBILE_INVALID_VERSION, SCHEMA_INVALID_VERSION and any unlisted code
        // leave the participant untouched, but the server's message dialog below is still shown
        // for every code.
        if (error.code != MobileErrorCode.UNKNOWN_ERROR.name && error.code != MobileErrorCode.MOBILE_INVALID_VERSION.name &&
                error.code != MobileErrorCode.SCHEMA_INVALID_VERSION.name) {
            if (error.code == MobileErrorCode.OBJECT_INVALID_VERSION.name) {
                contractParticipant.setLocalUpdate(false)
                contractParticipant.setActive(false)
                ContractParticipantDAO().updateObject(contractParticipant)
            } else if (error.code == MobileErrorCode.INVALID_DATA.name) {
                contractParticipant.setLocalUpdate(false)
                contractParticipant.setActive(false)
                ContractParticipantDAO().updateObject(contractParticipant)
            } else if (error.code == MobileErrorCode.ENTITY_REJECTION_DELETE.name) {
                contractParticipant.setLocalUpdate(false)
                contractParticipant.setActive(false)
                ContractParticipantDAO().updateObject(contractParticipant)
            }
        }
        NaviconApplication.getInstance().currentActivity.runOnUiThread { DialogHelper.showDialogOk(NaviconApplication.getInstance().currentActivity, "", error.messageForUser) }
    }
}
