/*
 * Retrofit endpoint for adding a contract participant, resolved against the base URL set in
 * MobileServiceBuilder.
 */
package pl.selvalor.ksnaviconcommon.webservice

import pl.selvalor.ksnaviconcommon.modelService.InvitationRequest
import pl.selvalor.ksnaviconcommon.modelService.InvitationResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface MobileApi {

    @POST("Contract/PutContractParticipant")
    @Headers(
        "accept: Application/json",
        "content-type: Application/json",
        "Accept-Encoding: gzip"
    )
    /**
     * auth must be the full header value, e.g. "Bearer abc", as MobileApiService builds it.
     */
    fun putContractParticipant(@Body userData: InvitationRequest, @Header("Authorization") auth: String): Call<InvitationResponse>

}
