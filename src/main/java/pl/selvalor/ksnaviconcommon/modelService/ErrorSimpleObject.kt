/*
 * Gson model of an error: a code, a message meant for the user, a reason and inner details.
 */
package pl.selvalor.ksnaviconcommon.modelService

import com.google.gson.annotations.SerializedName

data class ErrorSimpleObject(
	@SerializedName("code")
	val code: String,
	@SerializedName("messageForUser")
	val messageForUser: String,
	@SerializedName("reason")
	val reason: String,
	@SerializedName("innerDetails")
	val innerDetails: String
)
