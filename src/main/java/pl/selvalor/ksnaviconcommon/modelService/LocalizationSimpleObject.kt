/*
 * Gson payload linking a contract participant item guid to a customer guid.
 */
package pl.selvalor.ksnaviconcommon.modelService

import com.google.gson.annotations.SerializedName

data class LocalizationSimpleObject(
    @SerializedName("contractParticipantItemGuid")
    val contractParticipantItemGuid: String,
    @SerializedName("customerGuid")
    val customerGuid: String
)
