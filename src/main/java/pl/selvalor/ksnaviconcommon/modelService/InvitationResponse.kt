/*
 * Gson model of an invitation reply: a success flag plus error details.
 */
package pl.selvalor.ksnaviconcommon.modelService

import com.google.gson.annotations.SerializedName

data class InvitationResponse(
	@SerializedName("isOk")
	val isOk: Boolean,
	@SerializedName("error")
	val error: ErrorSimpleObject
)
