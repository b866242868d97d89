/*
 * Builds the invitation payload for one contract participant from its identifiers and the
 * localizations the DAO returns for it.
 */
package pl.selvalor.ksnaviconcommon.modelService

import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO
import pl.selvalor.ksnaviconcommon.model.ContractParticipant

class InvitationRequestHelper {

	fun createInvitationRequest(contractParticipant: ContractParticipant):
		InvitationSimpleObject {

		val contractParticipantItemDao = ContractParticipantItemDAO()
		val participantSimpleObject =
			ParticipantSimpleObject(
				contractParticipant.mainCustomerGuid,
				contractParticipant.name,
				contractParticipant.guid
			)

		// Each stored item found for the participant's guid becomes one localization carrying its
		// guid and customer guid; no items give an empty list.
		val localizationList = contractParticipantItemDao.getContractParticipantItemsWithItemList(contractParticipant.guid).map {
				localization -> LocalizationSimpleObject(localization.guid, localization.customerGuid)
		}

		return InvitationSimpleObject(
			contractParticipant.contractActionGuid,
			localizationList,
			participantSimpleObject
		)
	}
}
