/*
 * Wraps an invitation, a company code and a user login into the request body that Gson writes.
 */
package pl.selvalor.ksnaviconcommon.modelService

import com.google.gson.annotations.SerializedName

class InvitationRequest(
	invitationSimpleObject: InvitationSimpleObject,
	companyCode: String,
	userLogin: String

) {
	@SerializedName("invitation")
	var invitation: InvitationSimpleObject = invitationSimpleObject
	@SerializedName("companyCode")
	var companyCode: String = companyCode
	/**
	 * Set to 1 by default; the constructor never sets it.
	 */
	@SerializedName("formatVer")
	var formatVer: Int = 1
	@SerializedName("userLogin")
	var userLogin: String = userLogin
	/**
	 * Written under the JSON key $schema; the backslash only stops Kotlin string templating.
	 */
	@SerializedName("\$schema")
	var schema: String = "http://schema.dev.example/nvc.contracts.participant-invitation-schema.json"
}
