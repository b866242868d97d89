/*
 * Holds one shared Retrofit instance, built once on first access, from which every API interface
 * here is created.
 */
package pl.selvalor.ksnaviconcommon.webservice

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import pl.selvalor.ksnaviconcommon.NaviconApplication

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object MobileServiceBuilder {
    val interceptor: HttpLoggingInterceptor
    val client: OkHttpClient
    private val retrofit: Retrofit

    /**
     * Request and response bodies are logged, but the Authorization header value is redacted, so
     * bearer tokens stay out of the log.
     */
    init {
        interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY
        interceptor.redactHeader("Authorization")
            var myBuilder = OkHttpClient.Builder()

            myBuilder.addInterceptor(interceptor)

            client = myBuilder.build()


        // The base URL is read from option OPC235 only once, at initialisation, and gets the
        // trailing slash Retrofit requires. Later option changes are not picked up.
        retrofit = Retrofit.Builder()
            .baseUrl("${NaviconApplication.getInstance().getOptionString("OPC235", "https://dev.mobile-backend.example/Services/Mobile/api")}/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }

    fun <T> buildService(service: Class<T>): T {
        return retrofit.create(service)
    }

}
