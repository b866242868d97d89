/*
 * Gson payload naming a participant, with its main customer guid and contract participant guid.
 */
package pl.selvalor.ksnaviconcommon.modelService

import com.google.gson.annotations.SerializedName

data class ParticipantSimpleObject(
    @SerializedName("mainCustomerGuid")
    val mainCustomerGuid: String,
    @SerializedName("participantName")
    val participantName: String,
    @SerializedName("contractParticipantGuid")
    val contractParticipantGuid: String
)
