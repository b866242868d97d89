/*
 * Mirrors the fields of ApplicationInsightsHeader as immutable Gson-serializable values, with key
 * and date held as ready strings and values as a flat string map.
 */
package pl.selvalor.ksnaviconcommon.modelService

import com.google.gson.annotations.SerializedName

data class ApplicationInsightsHeaderSimpleObject(
	@SerializedName("Name")
	val name: String,
	@SerializedName("OperationName")
	val operationName: String,
	@SerializedName("NWBR")
	val nwbr: String,
	@SerializedName("Key")
	val key: String,
	@SerializedName("Session")
	val session: String,
	@SerializedName("Date")
	val date: String,
	@SerializedName("Values")
	val values: Map<String, String>
)
