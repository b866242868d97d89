/*
 * Retrofit endpoints for usage statistics; both take the complete URL per call through @Url, so
 * MobileServiceBuilder's base URL does not apply to them.
 */
package pl.selvalor.ksnaviconcommon.webservice

import pl.selvalor.ksnaviconcommon.modelService.ApiUrlResponse
import pl.selvalor.ksnaviconcommon.modelService.ApplicationInsightsHeaderSimpleObject

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

interface ApplicationInsightsApi {

    /**
     * Posts one statistic record as the JSON body; the reply body is ignored (Void).
     */
    @POST
    fun sendStatistic(@Url url: String, @Body userData: ApplicationInsightsHeaderSimpleObject): Call<Void>

    @GET
    fun getApiURL(@Url url: String): Call<ApiUrlResponse>

}
