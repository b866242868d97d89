/*
 * Sends one usage statistic in two asynchronous steps. It first asks a lookup endpoint, read from
 * option OPC244, for the target service URL. It then builds a header and value record from the
 * application's options, its version and the current user, and posts that record to the returned
 * URL. Both steps are enqueued Retrofit calls, so sendStatisticDiagnostic returns at once and
 * nothing is reported back to the caller. If the lookup fails or yields no URL, nothing is sent.
 */
package pl.selvalor.ksnaviconcommon.webservice

import java.util.Date

import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.modelService.ApiUrlResponse
import pl.selvalor.ksnaviconcommon.modelService.ApplicationInsightsHeader
import pl.selvalor.ksnaviconcommon.modelService.ApplicationInsightsHeaderSimpleObject
import pl.selvalor.ksnaviconcommon.modelService.ApplicationInsightsValue

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ApplicationInsightsApiService {

    private var apiUrl: String? = null
    private val lastUpdateApiUrl = Date()

    /**
     * Resolves the statistics target with a GET on option OPC244 or its default. onResult gets
     * null on a network failure, and also on a non-2xx reply, because body() is then null.
     */
    private fun getApiURL(onResult: (ApiUrlResponse?) -> Unit) {
        val apiService = MobileServiceBuilder.buildService(ApplicationInsightsApi::class.java)
        val url = NaviconApplication.getInstance().getOptionString("OPC244", "https://api.pharma-service.example/ai/track-event/KS-NVC")
        return apiService.getApiURL(url).enqueue(object : Callback<ApiUrlResponse> {
            override fun onFailure(call: Call<ApiUrlResponse>, t: Throwable) {
                onResult(null)
            }

            override fun onResponse(call: Call<ApiUrlResponse>, response: Response<ApiUrlResponse>) {
                val responseBody = response.body()
                onResult(responseBody)
            }
        })
    }

    fun sendStatisticDiagnostic(
        functionality: ApplicationFunctionality,
        operation: ApplicationOperation,
        session: String,
        customValues: MutableMap<String, String>
    ) = getApiURL { response ->
        // The statistic is sent only when the service returned a target URL
        if (response?.serviceUrl != null && response.serviceUrl!!.isNotEmpty()) {
            val userData = ApplicationInsightsHeader()
            userData.name = functionality.text
            userData.operationName = operation.text
            userData.nwbr = NaviconApplication.getInstance().getOptionString("OPC106", "")
            userData.session = session
            userData.values = ApplicationInsightsValue().apply {
                // systemName gets the OPC246 option appended: OPC246 = "PL" gives "KS-NVC-PL",
                // while an empty option leaves plain "KS-NVC".
                systemName = NaviconApplication.getInstance().getOptionString("OPC246", "").let {
                    if (it.isNotEmpty()) {
                        "KS-NVC-$it"
                    } else {
                        "KS-NVC"
                    }
                }
                systemVersion = NaviconApplication.getInstance().getAppVersion()
                moduleName = ApplicationModule.Android.text
                moduleNumber = ApplicationModule.Android.number.toString()
                operatorId = NaviconApplication.getInstance().currentUserId
                this.customValues = customValues
            }

            // The record is flattened into the simple object that is actually posted. values!!
            // holds because values was assigned just above.
            val headers = ApplicationInsightsHeaderSimpleObject(
                userData.name,
                userData.operationName,
                userData.nwbr,
                userData.key,
                userData.session,
                userData.formattedDate,
                userData.values!!.values
            )

            // serviceUrl!! holds because the enclosing check already rejected null and empty URLs.
            // Send failures and status codes are not passed on to anyone.
            MobileServiceBuilder.buildService(ApplicationInsightsApi::class.java).sendStatistic(response.serviceUrl!!, headers)
                .enqueue(object : Callback<Void> {
                    override fun onFailure(call: Call<Void>, t: Throwable) {
                    }

                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        val statusCode = response.code()
                    }
                })
        }
    }
}
