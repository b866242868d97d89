/*
 * Gson payload for an invitation: an action guid, its localizations and one participant, mapped by
 * SerializedName keys.
 */
package pl.selvalor.ksnaviconcommon.modelService

import com.google.gson.annotations.SerializedName

data class InvitationSimpleObject(
    @SerializedName("actionGuid")
    val actionGuid: String,
    @SerializedName("localizations")
    val localizations: List<LocalizationSimpleObject>,
    @SerializedName("participant")
    val participant: ParticipantSimpleObject
)
