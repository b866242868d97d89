/*
 * Read access to a contract participant's status, identity, address parts, phone and
 * contact-request flag, plus a setter guarded by canEditContactRequest.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView

interface ContractParticipantInterface {
    fun status(): String
    fun name(): String
    fun nip(): String
    fun addressText(): String
    fun buildNumber(): String
    fun street(): String
    fun city(): String
    fun isRequestForContact(): Boolean
    fun phoneNumber(): String
    fun setRequestForContact(isRequestForContact: Boolean)
    fun canEditContactRequest(): Boolean
}
