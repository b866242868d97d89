/*
 * Requests an OAuth2 access token with the password grant from a fixed token endpoint, on the
 * calling thread.
 */
package pl.selvalor.ksnaviconcommon.webservice

import ca.zaltavan.oauth2library.OAuth2Client

class AuthService {
    fun authorization() {
        val parameters = mutableMapOf<String, String>()

        // selvalorId is sent as an extra token-request parameter alongside the grant fields.
        parameters.put("selvalorId", "000001")

        val client = OAuth2Client.Builder(
            "CLIENT_ID_PLACEHOLDER",
            "CLIENT_SECRET_PLACEHOLDER",
            "https://dev.mobile-backend.example/IdentityServer/connect/token"
        )
            .grantType("password")
            .scope("mobile")
            .username("demo_user")
            .password("PASSWORD_PLACEHOLDER")
            .parameters(parameters)
            .build()
        // requestAccessToken returns the reply directly, so the calling thread blocks on the
        // network request and must not be Android's main thread.
        val response = client.requestAccessToken()
        if (response.isSuccessful) {
            val token = response.accessToken
            val refreshToken = response.refreshToken
        } else {
            // On failure only the OAuth error object is read; its error field carries the error
            // code.
            val error = response.oAuthError
                error.error
        }
    }
}
