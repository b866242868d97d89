/*
 * Gson response model in which localizations reads the InstrumentationKey field and participant
 * reads service-is-on.
 */
package pl.selvalor.ksnaviconcommon.modelService

import com.google.gson.annotations.SerializedName

data class ApiUrlResponse(
	@SerializedName("service-url")
	val serviceUrl: String,
	@SerializedName("InstrumentationKey")
	val localizations: String,
	@SerializedName("service-is-on")
	val participant: Boolean
)
