/*
 * Collects mutable header fields and derives key from nwbr and a date fixed when the object is
 * built.
 */
package pl.selvalor.ksnaviconcommon.modelService

import java.util.Date

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper
import pl.selvalor.ksnaviconcommon.helper.sha1

class ApplicationInsightsHeader {
	var values: ApplicationInsightsValue? = null
	var name: String = ""
	var operationName: String = ""
	var nwbr: String = ""
	var session: String = ""
	private val date = Date()

	/**
	 * Recomputed on every read, so it follows later changes to nwbr.
	 */
	val key: String
		get() = "ap$nwbr$formattedDate".sha1

	val formattedDate: String
		get() = DateTimeHelper.parseDateWithoutSeparatorToString(date)
}
