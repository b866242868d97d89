/*
 * Sends a contract invitation on behalf of the last logged-in user while an ongoing notification
 * shows progress. putContractParticipant posts the notification first. It then fetches a fresh
 * OAuth2 token using the stored user's decoded password, and only after that enqueues the Retrofit
 * call with the token as a Bearer header. On network failure, a rejected token request or an
 * exception, it calls hideNotification and hands null to onResult, so callers see null rather than
 * an exception.
 */
package pl.selvalor.ksnaviconcommon.webservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat

import ca.zaltavan.oauth2library.OAuth2Client

import pl.selvalor.ksandroidcommon.helper.CryptHelper
import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.R
import pl.selvalor.ksnaviconcommon.dao.UserAccountDAO
import pl.selvalor.ksnaviconcommon.modelService.InvitationRequest
import pl.selvalor.ksnaviconcommon.modelService.InvitationResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MobileApiService {

    /**
     * A fixed id, so repeated sends replace the progress notification instead of stacking new
     * ones.
     */
    private val NOTIFICATION_ID = 345

    /**
     * The token request runs synchronously on the caller's thread before the invitation is
     * enqueued. onResult gets the response body, or null on any failure, including non-2xx
     * replies.
     */
    fun putContractParticipant(invitation: InvitationRequest, onResult: (InvitationResponse?) -> Unit) {
        showNotification()
        // An exception from the account lookup, the password decryption or the token request, or
        // the !! on a null response, ends in onResult(null).
        try {
            var client: OAuth2Client? = null
            val userPreferences = NaviconApplication.getInstance().getPreferences()
            val parameters = mutableMapOf<String, String>()
            // The company code travels as the extra selvalorId token parameter, the same field
            // AuthService sets.
            parameters.put("selvalorId", userPreferences.companyCode)

            val userAcc = UserAccountDAO().getUserAccount(userPreferences!!.companyCode, userPreferences!!.lastLoggedUser)
            // The stored account password is decoded with CryptHelper only to feed the password
            // grant.
            val decodedPass = CryptHelper.getDecodedAESString(userAcc.password, "KSNAVICON_KEY_16")

            // The token endpoint is option OPC234, falling back to the identity server from
            // preferences, with "/connect/token" appended.
            client = OAuth2Client.Builder(
                "CLIENT_ID_PLACEHOLDER",
                "CLIENT_SECRET_PLACEHOLDER",
                NaviconApplication.getInstance().getOptionString("OPC234", NaviconApplication.getInstance().getPreferences().getIdentityServer()) + "/connect/token"
            )
                .grantType("password")
                .scope("mobile")
                .username(userPreferences.lastLoggedUser)
                .password(decodedPass)
                .parameters(parameters)
                .build()
            val response = client?.requestAccessToken()

            // isSuccessful!! turns a null response into an exception, which the catch below
            // reports as null.
            if (response?.isSuccessful!!) {
                val token = response?.accessToken
                val refreshToken = response?.refreshToken
                val apiService = MobileServiceBuilder.buildService(MobileApi::class.java)
                // Both callbacks call onResult before hideNotification, so the notification is
                // still showing while the caller handles the result.
                apiService.putContractParticipant(invitation, "Bearer " + token).enqueue(object : Callback<InvitationResponse> {
                    override fun onFailure(call: Call<InvitationResponse>, t: Throwable) {
                        onResult(null)
                        hideNotification()
                    }

                    override fun onResponse(call: Call<InvitationResponse>, response: Response<InvitationResponse>) {
                        val responseBody = response.body()
                        onResult(responseBody)
                        hideNotification()
                    }
                })

            } else {
                // A rejected token request hides the notification and reports null.
                val error = response.oAuthError
                val strError = error.error
                hideNotification()
                onResult(null)
            }
        } catch (ex: Exception) {
            hideNotification()
            onResult(null)
        }


    }

    /**
     * Posts an ongoing progress notification that the user cannot swipe away, built from the
     * current activity's context. On Android O and later the channel my_channel_01 must exist
     * before posting, so it is created first. Calling createNotificationChannel again with the
     * same id does not duplicate the channel.
     */
    private fun showNotification() {
        val mNotificationManager: NotificationManager =
            NaviconApplication.getInstance().getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notifyBuilder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "NaviCon"
            val mChannel = NotificationChannel("my_channel_01", name, NotificationManager.IMPORTANCE_HIGH)
            mChannel.description = "Trwa wysyłka zaproszenia..."
            mChannel.enableLights(false)
            mChannel.lightColor = Color.RED
            mChannel.enableVibration(false)
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            mChannel.setShowBadge(false)
            mNotificationManager.createNotificationChannel(mChannel)

            val activity: Context = NaviconApplication.getInstance().getCurrentActivity() as Context
            notifyBuilder = NotificationCompat.Builder(activity, "my_channel_01")
                .setContentTitle("NaviCon")
                .setContentText("Trwa wysyłka zaproszenia...").setSmallIcon(R.drawable.ic_sync).setOngoing(true)
        } else {
            val activity: Context = NaviconApplication.getInstance().getCurrentActivity() as Context
            notifyBuilder = NotificationCompat.Builder(activity, "my_channel_01")
                .setContentTitle("NaviCon")
                .setContentText("Trwa wysyłka zaproszenia...").setSmallIcon(R.drawable.ic_sync).setOngoing(true)
        }
        val notification: Notification
        // Below Jelly Bean the builder's older notification property is used instead of build().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = notifyBuilder.notification
        } else {
            notification = notifyBuilder.build()
        }
        mNotificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Delegates to NaviconApplication.hideNotifications rather than cancelling NOTIFICATION_ID
     * directly.
     */
    private fun hideNotification() {
        NaviconApplication.getInstance().hideNotifications()
    }

}
