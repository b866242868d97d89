/*
 * Requests OAuth2 access tokens from the identity server's /connect/token endpoint with the
 * password grant and "mobile" scope, sending the company code as an extra "selvalorId" parameter.
 * One getToken overload rebuilds the credentials from the saved preferences and the stored account
 * of the last logged user; the other takes login, password and company code from the caller. Both
 * build a client, request the token and pass the result to processResponse, which turns it into a
 * TokentResponse.
 */
package pl.selvalor.ksnaviconcommon.webservice

import ca.zaltavan.oauth2library.OAuth2Client
import ca.zaltavan.oauth2library.OAuthResponse

import java.io.IOException
import java.util.HashMap

import pl.selvalor.ksandroidcommon.helper.CryptHelper
import pl.selvalor.ksnaviconcommon.NaviconApplication
import pl.selvalor.ksnaviconcommon.dao.UserAccountDAO

class SecureService {
    @Throws(Exception::class)
    fun getToken(): TokentResponse {
        val app = NaviconApplication.getInstance()
        val prefs = app.preferences

        val parameters = HashMap<String, String>()
        parameters["selvalorId"] = prefs.companyCode

        // The account is looked up by the same company code and user name that are later sent, so
        // the decrypted password matches the user name sent in the request.
        val account = UserAccountDAO().getUserAccount(prefs.companyCode, prefs.lastLoggedUser)
        // The stored password of the last logged user is AES-encrypted
        val password = CryptHelper.getDecodedAESString(account.password, "KSNAVICON_KEY_16")

        // The base address comes from getOptionString with the preferences' identity server as its
        // second argument, and "/connect/token" is appended without checking for a trailing slash.
        val identityServer = NaviconApplication.getInstance().getOptionString("OPC234", NaviconApplication.getInstance().preferences.identityServer) + "/connect/token"
        // The company code travels as the extra "selvalorId" parameter.
        val oauthClient = OAuth2Client.Builder("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", identityServer)
                .grantType("password")
                .scope("mobile")
                .username(prefs.lastLoggedUser)
                .password(password)
                .parameters(parameters)
                .build()

        // The token request runs synchronously, and any exception it throws leaves getToken
        // uncaught.
        val response = oauthClient.requestAccessToken()

        return processResponse(response)
    }

    @Throws(IOException::class)
    fun getToken(login: String, password: String, companyCode: String): TokentResponse {
        val parameters = HashMap<String, String>()
        parameters["selvalorId"] = companyCode

        val identityServer = NaviconApplication.getInstance().getOptionString("OPC234", NaviconApplication.getInstance().preferences.identityServer) + "/connect/token"

        val oauthClient = OAuth2Client.Builder("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", identityServer)
                .grantType("password")
                .scope("mobile")
                .username(login)
                .password(password)
                .parameters(parameters)
                .build()

        val response = oauthClient.requestAccessToken()

        return processResponse(response)
    }

    /**
     * The result holds either the access and refresh tokens or a single message.
     */
    fun processResponse(response: OAuthResponse): TokentResponse {
        if (response.isSuccessful) {
            val access_token = response.accessToken
            val refresh_token = response.refreshToken
            return TokentResponse(access_token, refresh_token)

        } else {
            // A server error description is preferred when present.
            if (response.oAuthError != null && response.oAuthError.errorDescription != null) {

                val errorDescription = response.oAuthError.errorDescription

                return TokentResponse(errorDescription)


            } else {
                // Any failure without a server description gets this fixed message.
                return TokentResponse("Błąd połączenia")
            }
        }
    }

}
