/*
 * Wraps one contract participant, loaded by GUID, as the text and flags a participant view needs
 * through ContractParticipantInterface. The participant is read once when the object is built and
 * then cached, so name, NIP, phone, status and contact flag all come from that one snapshot. The
 * address getters work differently: each call queries AddressDAO again for the main address of the
 * participant's main customer. Every text getter returns an empty string instead of null when the
 * value is missing. Changing the contact flag writes the cached participant back through
 * ContractParticipantDAO.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView

import pl.selvalor.ksandroidcommon.helper.TextHelper
import pl.selvalor.ksnaviconcommon.dao.AddressDAO
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantDAO
import pl.selvalor.ksnaviconcommon.model.ContractParticipant

class ContractParticipantModelView
constructor(
    val contractParticipantGuid: String
) : ContractParticipantInterface {
        // Set once in init and never reloaded, so changes made elsewhere after construction are
        // not seen here.
        val contractParticipant: ContractParticipant

        init {
                this.contractParticipant = ContractParticipantDAO()
                    .getContractParticipantByGuid(contractParticipantGuid)

        }

        // Joins street and building number on the first line and zip code and city on the second,
        // each passed through TextHelper.notNull; for example "Main", "5", "00-001", "Town" gives
        // "Main 5\n00-001 Town". With no main address the result is "".
        override fun addressText(): String {

            val addressDAO = AddressDAO()
            val address = addressDAO.getCustomerMainAddresses(contractParticipant.getMainCustomerGuid())

            return if (address != null) {
                String.format(
                    "%s %s\n%s %s",
                    TextHelper.notNull(address.street),
                    TextHelper.notNull(address.buildingNumber),
                    TextHelper.notNull(address.zipCode),
                    TextHelper.notNull(address.city))
            } else {
                ""
            }
        }

        // Like city() and street(), this runs its own address query, so filling several fields
        // means one database read per getter.
        override fun buildNumber(): String {
            val addressDAO = AddressDAO()
            val address = addressDAO.getCustomerMainAddresses(contractParticipant.getMainCustomerGuid())

            return if (address != null && address.buildingNumber != null) {
                address.buildingNumber!!
            } else {
                ""
            }
        }

        override fun city(): String {
                val addressDAO = AddressDAO()
                val address = addressDAO.getCustomerMainAddresses(contractParticipant.getMainCustomerGuid())

                return if (address != null && address.city != null) {
                    address.city!!
                } else {
                    ""
                }
        }

        override fun isRequestForContact(): Boolean {
                return contractParticipant.isContactNeed()
        }

        override fun name(): String {
                return contractParticipant.getName()
        }

        override fun nip(): String {
                return contractParticipant.getNip()
        }

        // A null contact phone number becomes "", so callers can show the result without a null
        // check.
        override fun phoneNumber(): String {
                return if (contractParticipant.getContactPhoneNumber() != null)
                        contractParticipant.getContactPhoneNumber()
                else
                        ""
        }

        // Changes the cached participant first and then persists that same object, so a later
        // isRequestForContact() already returns the new value without a reload.
        override fun setRequestForContact(isRequestForContact: Boolean) {
            contractParticipant.setContactNeed(isRequestForContact)

            val contractParticipantDAO = ContractParticipantDAO()
            contractParticipantDAO.updateObject(contractParticipant)
        }

        override fun status(): String {
                return contractParticipant.statusText()
        }

        override fun street(): String {
                val addressDAO = AddressDAO()
                val address = addressDAO.getCustomerMainAddresses(contractParticipant.getMainCustomerGuid())

                return if (address != null && address.street != null) {
                    address.street!!
                } else {
                    ""
                }
        }

        // Always true, so this view model always allows the contact request to be edited.
        override fun canEditContactRequest(): Boolean {
            return true
        }

}
