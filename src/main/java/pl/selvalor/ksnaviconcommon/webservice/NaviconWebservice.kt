/*
 * Sends the app's synchronization and contract requests to a sync web API and reports each outcome
 * to a listener. Every public request method returns at once in demo mode; otherwise it passes a
 * QueryId and JSON through safeExecute to a single Engine AsyncTask. For LOGIN the Engine gets a
 * token from SecureService and turns its JWT claims into a LoginResponse JSON. For every other
 * query it POSTs the JSON, wrapped in a device envelope, to the proxy address plus the QueryId
 * path and user id, then unwraps the encoded "body" of the reply. Errors go out through
 * publishProgress and results through onPostExecute, so listener callbacks arrive on the main
 * thread.
 */
package pl.selvalor.ksnaviconcommon.webservice

import android.os.AsyncTask
import android.os.Build
import android.provider.Settings
import android.text.TextUtils

import com.auth0.android.jwt.JWT

import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.UUID
import java.util.zip.GZIPInputStream

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import pl.selvalor.ksandroidcommon.helper.CryptHelper
import pl.selvalor.ksandroidcommon.helper.JsonHelper
import pl.selvalor.ksnaviconcommon.NaviconApplication

class NaviconWebservice(apiProxyAddress: String) {
    companion object {
        /**
         * Exact host names that isTrustedHostname accepts, each only while the configured sync
         * server also contains it.
         */
        private const val TRUSTED_DEV_SYNC_HOSTNAME = "sl.dev.sync.example"
        private const val TRUSTED_TEST_SYNC_HOSTNAME = "sl.test.sync.example"
        private const val TRUSTED_TEST_BOEHRINGER_SYNC_HOSTNAME = "sl.client.test.sync.example"
        private const val METHOD_POST = "POST"
        private const val MINUTE = 60 * 10000
        @JvmField
        val LOG_DATA = false
        var DECODE_BODY_PARTIALLY = true
    }

    /**
     * Each entry holds a path relative to the proxy address; value appends the user-id query key,
     * so the caller must append the id itself, e.g. UPLOAD.value is
     * "/Synchronization/SL-PutChanges?userid=".
     */
    enum class QueryId(private val queryId: String) {
        LOGIN("/Synchronization/Login"),
        DOWNLOAD("/Synchronization/SL-GetChanges"),
        CONFIRM_DOWNLOAD("/Synchronization/SL-PutConfirmChanges"),
        UPLOAD("/Synchronization/SL-PutChanges"),
        UPDATE_PRODUCT_AVAILABILITY("/Synchronization/SL-GetProductAvailability"),
        GET_CONTRACT_REALIZATION("/Contract/SL-GetContractRealization"),
        GET_CUSTOMER_CATEGORIES("/Synchronization/SL-GetCustomerCategories"),
        UPLOAD_CONTRACT_PARTICIPANT("/Contract/PutContractParticipant");

        private val param: String = "?userid="

        val value: String
            get() = "$queryId$param"
    }

    /**
     * Callbacks are made from onProgressUpdate and onPostExecute, so they run on the main thread;
     * queryId is the query the Engine was started with.
     */
    interface NaviconWebserviceListener {
        fun onSendQuery(queryId: QueryId?)
        fun onReceiveAnswer(queryId: QueryId?, answer: JSONObject)
        fun onError(queryId: QueryId?, e: Exception)
    }

    /**
     * Holds the last Engine; an AsyncTask can execute only once, so safeExecute swaps in a new one
     * after the old one has finished.
     */
    private var mEngine: Engine? = null
    private val mApiProxyAddress: String

    /**
     * An empty proxy address is accepted only in demo mode, where every request method returns
     * before any URL is built from it.
     */
    init {
        if (TextUtils.isEmpty(apiProxyAddress)) {
            if (!NaviconApplication.getInstance().preferences.isDemoMode) {
                throw IllegalArgumentException("apiProxyAddress is empty")
            }
        }
        mApiProxyAddress = apiProxyAddress
    }

    /**
     * Builds {"AuthRequest":{"CompanyCode","Login","Password"}}, the shape the Engine's LOGIN
     * branch reads back with getString; a JSONException is only printed and no request is sent.
     */
    fun login(progressListener: NaviconWebserviceListener?,
              companyCode: String?, userLogin: String?, password: String?) {
        val authRequest: JSONObject
        try {
            authRequest = JSONObject()
            authRequest.put("CompanyCode", companyCode)
            authRequest.put("Login", userLogin)
            authRequest.put("Password", password)
            val json = JSONObject()
            json.put("AuthRequest", authRequest)
            login(progressListener, json)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * In demo mode this and every request method below return without calling the listener at all,
     * so callers get no answer and no error.
     */
    fun login(progressListener: NaviconWebserviceListener?, json: JSONObject) {
        if (NaviconApplication.getInstance().preferences.isDemoMode) {
            return
        }
        safeExecute(QueryId.LOGIN, progressListener, json)
    }

    fun uploadChanges(progressListener: NaviconWebserviceListener?, json: JSONObject) {
        if (NaviconApplication.getInstance().preferences.isDemoMode) {
            return
        }
        safeExecute(QueryId.UPLOAD, progressListener, json)
    }

    fun downloadChanges(progressListener: NaviconWebserviceListener?, json: JSONObject) {
        if (NaviconApplication.getInstance().preferences.isDemoMode) {
            return
        }
        safeExecute(QueryId.DOWNLOAD, progressListener, json)
    }

    fun confirmDownloadChanges(progressListener: NaviconWebserviceListener?, json: JSONObject) {
        if (NaviconApplication.getInstance().preferences.isDemoMode) {
            return
        }
        safeExecute(QueryId.CONFIRM_DOWNLOAD, progressListener, json)
    }

    fun updateProductAvailability(progressListener: NaviconWebserviceListener?, json: JSONObject) {
        if (NaviconApplication.getInstance().preferences.isDemoMode) {
            return
        }
        safeExecute(QueryId.UPDATE_PRODUCT_AVAILABILITY, progressListener, json)
    }

    fun getContractRealization(progressListener: NaviconWebserviceListener?, json: JSONObject) {
        if (NaviconApplication.getInstance().preferences.isDemoMode) {
            return
        }
        safeExecute(QueryId.GET_CONTRACT_REALIZATION, progressListener, json)
    }

    fun getCustomerCategories(progressListener: NaviconWebserviceListener?, json: JSONObject) {
        if (NaviconApplication.getInstance().preferences.isDemoMode) {
            return
        }
        safeExecute(QueryId.GET_CUSTOMER_CATEGORIES, progressListener, json)
    }

    fun uploadContractParticipant(progressListener: NaviconWebserviceListener?, json: JSONObject) {
        if (NaviconApplication.getInstance().preferences.isDemoMode) {
            return
        }
        safeExecute(QueryId.UPLOAD_CONTRACT_PARTICIPANT, progressListener, json)
    }


    /**
     * cancel(true) may interrupt the running request; AsyncTask then skips onPostExecute, so the
     * listener gets neither an answer nor the "Null response!" error.
     */
    fun cancel() {
        if (mEngine != null) {
            mEngine!!.cancel(true)
        }
    }

    /**
     * A PENDING or RUNNING Engine is kept. If it is RUNNING, Engine.safeExecute drops the new
     * call, and that call's listener is never notified.
     */
    private fun safeExecute(queryId: QueryId, progressListener: NaviconWebserviceListener?,
                            json: JSONObject) {
        if (mEngine == null || mEngine!!.status == AsyncTask.Status.FINISHED) {
            mEngine = Engine()
        }
        mEngine!!.safeExecute(queryId, progressListener, json)
    }

    /**
     * Runs one request. queryId and progressListener are set on the background thread in
     * doInBackground and read later on the main thread by the notify methods.
     */
    internal inner class Engine : AsyncTask<Any, Exception, JSONObject>() {

        private var queryId: QueryId? = null
        private var progressListener: NaviconWebserviceListener? = null
        private var errorNotified = false

        internal fun safeExecute(vararg param: Any?) {
            if (status != AsyncTask.Status.RUNNING) {
                execute(*param)
            }
        }

        /**
         * params are positional as passed by safeExecute: [0] QueryId, [1] listener or null, [2]
         * request JSON. A null return means failure; if no error was published first,
         * onPostExecute reports "Null response!".
         */
        override fun doInBackground(vararg params: Any?): JSONObject? {

            queryId = params[0] as QueryId
            progressListener = params[1] as NaviconWebserviceListener?
            val json = params[2] as JSONObject

            val urlPart = queryId!!.value ?: return null

            val url = mApiProxyAddress + urlPart + NaviconApplication.getInstance().currentUserId

            var response: JSONObject?

            val secureService: SecureService = SecureService()

            // Login never opens the HTTP connection below; SecureService produces the token, and
            // any exception, including a missing AuthRequest key, is published as an error.
            if (queryId == QueryId.LOGIN) {
                try {
                val authRequest = json.getJSONObject("AuthRequest")
                val login = authRequest.getString("Login")
                val password = authRequest.getString("Password")
                val companyCode = authRequest.getString("CompanyCode")
                val securetoken = secureService.getToken(login,password,companyCode)
                if(securetoken.accessToken != null){
                    // A present access token counts as a valid login; otherwise the error
                    // description becomes an IsValid=false response, which is still delivered
                    // through onReceiveAnswer rather than onError.
                    return processJWTToken(securetoken.accessToken!!)
                }
                return processAuthenticationError(securetoken.errorDescription!!)
                } catch (e: Exception) {
                    publishProgress(e)
                    return null
                }
            }else{
                var con: HttpURLConnection? = null

                try {
                    // Other queries call getToken with no credentials; the Authorization header is
                    // sent only if that yields an access token.
                    val securetoken = secureService.getToken()
                    val res = StringBuilder()

                    con = URL(url).openConnection() as HttpURLConnection

                    if(securetoken?.accessToken != null) {
                        con.setRequestProperty("Authorization", "Bearer " + securetoken?.accessToken)
                    }

                    // Certificate checks are relaxed only for the trusted dev/test sync hosts
                    if (con is HttpsURLConnection && isTrustedHostname(con.url.host)) {

                        val trustAllCerts = arrayOf<TrustManager>(object : X509TrustManager {
                            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()

                            @Throws(CertificateException::class)
                            override fun checkClientTrusted(certs: Array<X509Certificate>, authType: String) {

                            }

                            @Throws(CertificateException::class)
                            override fun checkServerTrusted(certs: Array<X509Certificate>, authType: String) {

                            }
                        })

                        val sslContext: SSLContext = SSLContext.getInstance("TLSv1.2")
                        sslContext.init(null, trustAllCerts, SecureRandom())
                        con.sslSocketFactory = sslContext.socketFactory

                        // Names accepted by isTrustedHostname pass; any other name falls back to
                        // the platform's default verification.
                        val hostnameVerifier = HostnameVerifier { hostname, session ->
                            if (isTrustedHostname(hostname)) {
                                true
                            } else HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)

                        }

                        con.hostnameVerifier = hostnameVerifier
                    }

                    // setRequestProperties must run before outputStream is opened, because headers
                    // can no longer be changed once the body is being written.
                    con.requestMethod = METHOD_POST
                    setRequestProperties(con)
                    con.doOutput = true

                    val wr = BufferedOutputStream(con.outputStream)
                    // encodeJson returns null on failure, so !! throws here; the outer catch then
                    // publishes that exception as the error.
                    wr.write(encodeJson(json)!!.toByteArray(charset("UTF-8")))
                    wr.close()

                    val responseCode = con.responseCode
                    val responseMessage = con.responseMessage

                    // Only 200 counts as success; any other code is published as "Status: <code>"
                    // and null is returned, e.g. a 401 reaches onError as "Status: 401".
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // The body is gunzipped only when the server declares gzip encoding, which
                        // it may do because setRequestProperties sends Accept-Encoding: gzip.
                        val inputStream = if ("gzip".equals(con.contentEncoding, ignoreCase = true)) GZIPInputStream(con.inputStream) else con.inputStream
                        val rd = BufferedReader(InputStreamReader(inputStream, "UTF-8"))

                        var line: String?

                        while (true) {
                            line = rd.readLine()
                            if (line == null)
                                break
                            res.append(line)
                        }
                        inputStream.close()

                        if (queryId == QueryId.LOGIN) {
                            response = JsonHelper.parseJsonString(res.toString()) as JSONObject
                        } else {
                            // decodeJson returns null on a malformed reply, and onPostExecute then
                            // reports "Null response!".
                            response = decodeJson(res.toString())
                        }

                        return response
                    } else {
                        publishProgress(Exception(String.format("Status: %d", responseCode)))
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    publishProgress(e)
                } finally {
                    // finally runs on every path, including the early return after a 200, so the
                    // connection is always released.
                    if (con != null) {
                        con.disconnect()
                    }
                }

                return null
            }
        }

        /**
         * Maps JWT claims to the LoginResponse shape and wraps it as
         * {"body":{"LoginResponse":{...}}}.
         */
        private fun processJWTToken(token: String): JSONObject {
            val jwt = JWT(token)

            val claims = jwt.claims // Returns a map of the given claims
            print(claims)

            val IsValid = jwt.getClaim("")

            val LoginResponse = JSONObject()
            LoginResponse.put("IsValid",true)
            LoginResponse.put("ValidFrom", jwt.getClaim("validFrom").asString())
            LoginResponse.put("ValidTo", jwt.getClaim("validTo").asString())

            // A missing errorCode claim becomes 0, so success responses always carry a numeric
            // ErrorCode.
            val errorCode = jwt.getClaim("errorCode").asInt()
            if (errorCode != null) {
                LoginResponse.put("ErrorCode",errorCode)
            } else {
                LoginResponse.put("ErrorCode",0)
            }

            LoginResponse.put("UserGuid", jwt.getClaim("userGuid").asString())
            val rights = JSONArray()
            // Each "Right" string becomes one right with a fresh upper-case random Guid and that
            // string as both Name and Shortcut, e.g. ["ORDERS"] gives
            // [{"Guid":"<random>","Name":"ORDERS","Shortcut":"ORDERS"}]; Guids therefore change on
            // every login.
            val permModels = jwt.getClaim("Right").asArray(String::class.java)
            for (permModel in permModels) {
                val right = JSONObject()
                right.put("Guid", UUID.randomUUID().toString().uppercase(Locale.getDefault()))
                right.put("Name", permModel)
                right.put("Shortcut", permModel)
                rights.put(right)
            }
            LoginResponse.put("Rights",rights)

            val body = JSONObject().put("LoginResponse",LoginResponse)
            return JSONObject().put("body",body)
        }

        /**
         * Same wrapper as processJWTToken, but ErrorCode holds the description text instead of a
         * number, so readers of ErrorCode must accept both types.
         */
        private fun processAuthenticationError(errorDescription: String): JSONObject {
            val LoginResponse = JSONObject()
            LoginResponse.put("IsValid",false)
            LoginResponse.put("ErrorCode", errorDescription)
            val body = JSONObject().put("LoginResponse",LoginResponse)
            return JSONObject().put("body",body)
        }

        protected fun isTrustedHostname(hostname: String): Boolean {
            if (hostname == TRUSTED_DEV_SYNC_HOSTNAME && NaviconApplication.getInstance().preferences.syncServer.uppercase(Locale.getDefault()).contains(hostname.uppercase(Locale.getDefault()))) {
                return true
            }
            if (hostname == TRUSTED_TEST_SYNC_HOSTNAME && NaviconApplication.getInstance().preferences.syncServer.uppercase(Locale.getDefault()).contains(hostname.uppercase(Locale.getDefault()))) {
                return true
            }
            return if (hostname == TRUSTED_TEST_BOEHRINGER_SYNC_HOSTNAME && NaviconApplication.getInstance().preferences.syncServer.uppercase(Locale.getDefault()).contains(hostname.uppercase(Locale.getDefault()))) {
                true
            } else false

        }

        /**
         * The user-login header is added only when a user name is known; the Authorization header
         * is set separately in doInBackground.
         */
        private fun setRequestProperties(con: HttpURLConnection) {
            con.setRequestProperty("Accept", "Application/json")
            con.setRequestProperty("Accept-Encoding", "gzip")
            con.setRequestProperty("Content-Type", "application/json")

            val userName = NaviconApplication.getInstance().userName
            if (!TextUtils.isEmpty(userName)) {
                con.setRequestProperty("user-login", userName)
            }
        }

        /**
         * Wraps the request as the envelope's "body" field, encoded by
         * CryptHelper.getEncodedBase64String, next to device metadata; any failure yields null.
         */
        private fun encodeJson(jsonObject: JSONObject): String? {
            try {

                val jsonEncoded = CryptHelper.getEncodedBase64String(jsonObject.toString())

                val jsonBodyRequest = JSONObject()
                val androidId = Settings.Secure.getString(NaviconApplication.getInstance().applicationContext.contentResolver, Settings.Secure.ANDROID_ID)
                val mOSLevel = Build.VERSION.RELEASE
                val mOSApiLevel = Build.VERSION.SDK_INT
                val mOSManufacturer = Build.MANUFACTURER
                val mOSModel = Build.MODEL

                jsonBodyRequest.put("body",jsonEncoded)
                jsonBodyRequest.put("\$schema","http://schema.dev.sync.example/nvc.contracts.individual-offer-proposal-schema.json")
                jsonBodyRequest.put("formatVer",1.0)
                // Each call gets a new upper-case random requestId, so a resent payload carries a
                // different id.
                jsonBodyRequest.put("requestId",UUID.randomUUID().toString().uppercase(Locale.getDefault()))
                jsonBodyRequest.put("deviceId", androidId)
                jsonBodyRequest.put("appVersion", NaviconApplication.getInstance().appVersion)
                jsonBodyRequest.put("model",mOSModel)
                jsonBodyRequest.put("platform", "Android")
                jsonBodyRequest.put("systemVersion", "$mOSLevel ($mOSApiLevel)")

                // toString(4) pretty-prints the envelope with four-space indents.
                return jsonBodyRequest.toString(4)
            } catch (ce: Exception) {
                ce.printStackTrace()
            }
            return null
        }

        /**
         * Reverses encodeJson for replies: reads "body", decodes it with
         * CryptHelper.getDecodedBase64String and parses the result; a missing field or invalid
         * JSON returns null.
         */
        private fun decodeJson(jsonString: String): JSONObject? {
            try {
                val json = JSONObject(jsonString)
                val base64 = json.getString("body")
                val plain = CryptHelper.getDecodedBase64String(base64)
                return JSONObject(plain)
            } catch (ce: Exception) {
                ce.printStackTrace()
            }
            return null
        }

        /**
         * An empty progress call means the query was sent; a first exception is forwarded as an
         * error and errorNotified is set, so onPostExecute does not add a second "Null response!"
         * error.
         */
        override fun onProgressUpdate(vararg e: Exception?) {
            if (e.isNullOrEmpty()) {
                notifySendQuery(queryId)
            } else if (e[0] != null) {
                errorNotified = true
                notifyError(queryId, e[0]!!)
            }
            super.onProgressUpdate(*e)
        }

        /**
         * Runs on the main thread after doInBackground, with its return value: non-null goes to
         * onReceiveAnswer; null produces an error only if none was published earlier.
         */
        override fun onPostExecute(response: JSONObject?) {
            if (response != null) {
                notifyReceiveAnswer(queryId, response)
            } else if (!errorNotified) {
                notifyError(queryId, Exception("Null response!"))
            }
            super.onPostExecute(response)
        }

        private fun notifySendQuery(queryId: NaviconWebservice.QueryId?) {
            if (progressListener != null) {
                progressListener!!.onSendQuery(queryId)
            }
        }

        private fun notifyReceiveAnswer(queryId: NaviconWebservice.QueryId?,
                                        answer: JSONObject) {
            if (progressListener != null) {
                progressListener!!.onReceiveAnswer(queryId, answer)
            }
        }

        private fun notifyError(queryId: NaviconWebservice.QueryId?, e: Exception) {
            if (progressListener != null) {
                progressListener!!.onError(queryId, e)
            }
        }

    }
}
