/*
 * Implements ContractParticipantInterface for one contract participant item, which is loaded by
 * guid once at construction. Most answers are read from the item, its contractParticipant or its
 * address. Address getters return an empty string when the address or the field is missing.
 */
package pl.selvalor.ksnaviconpartnerprograms.modelView

import pl.selvalor.ksandroidcommon.helper.TextHelper
import pl.selvalor.ksnaviconcommon.dao.ContractParticipantItemDAO
import pl.selvalor.ksnaviconcommon.dao.CustomerDAO
import pl.selvalor.ksnaviconcommon.model.Address
import pl.selvalor.ksnaviconcommon.model.ContractParticipantItem

class ContractParticipantItemModel(val contractParticipantItemGuid: String) : ContractParticipantInterface{

    /**
     * The item is fetched once here, so later changes in storage are not seen by this instance.
     */
    val contractParticipantItem: ContractParticipantItem = ContractParticipantItemDAO().getContractParticipantItemByGuid(contractParticipantItemGuid)

    override fun status(): String {
        return contractParticipantItem.statusText()
    }

    override fun name(): String {
        // The customer is looked up through CustomerDAO on every call and is not cached.
        val customer = CustomerDAO().getCustomerByGuid(contractParticipantItem.customerGuid)
        return customer.fullName
    }

    override fun nip(): String {
        return contractParticipantItem.contractParticipant.nip
    }

    override fun addressText(): String {
        val address: Address = contractParticipantItem.address
        address?.let {
                val street = TextHelper.notNull(it.street)
                val buildingNumber = TextHelper.notNull(it.buildingNumber)
                val zipCode = TextHelper.notNull(it.zipCode)
                val city = TextHelper.notNull(it.city)
                // Gives two lines: street and building number, then zip code and city, each passed
                // through TextHelper.notNull.
                return String.format("%s %s\n%s %s", street, buildingNumber, zipCode, city)
        }
        return ""
    }

    override fun buildNumber(): String {
        val address: Address = contractParticipantItem.address
        address?.buildingNumber?.let {
            return it
        }
        return ""
    }

    override fun street(): String {
        val address: Address = contractParticipantItem.address
        return address?.street ?: ""
    }

    override fun city(): String {
        val address: Address = contractParticipantItem.address
        return address?.city ?: ""
    }

    override fun isRequestForContact(): Boolean {
        return contractParticipantItem.contractParticipant.isContactNeed
    }

    override fun phoneNumber(): String {
        return contractParticipantItem.contractParticipant.contactPhoneNumber
    }

    /**
     * Always false here, so contact requests are read-only for this model.
     */
    override fun canEditContactRequest(): Boolean {
        return false
    }

    /**
     * Intentionally empty: the flag comes only from contractParticipant.isContactNeed.
     */
    override fun setRequestForContact(isRequestForContact: Boolean) {
    }

}
