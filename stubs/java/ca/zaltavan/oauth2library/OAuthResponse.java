// Stand-in for the OAuth2 client library of package ca.zaltavan.oauth2library, which no registry
// serves: the answer of a token request, read from the server's JSON (tokens, or error and
// error_description).
package ca.zaltavan.oauth2library;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthResponse {

	private final int code;
	private String accessToken;
	private String refreshToken;
	private OAuthError oAuthError;

	OAuthResponse(int code, String body) {
		this.code = code;
		JSONObject json = null;
		try {
			json = new JSONObject(body);
		} catch (JSONException e) {
			// not JSON: no tokens, the body becomes the error below
		}
		if (isSuccessful() && json != null) {
			accessToken = json.optString("access_token", null);
			refreshToken = json.optString("refresh_token", null);
		}
		if (!isSuccessful() || accessToken == null) {
			if (json != null && json.has("error")) {
				oAuthError = new OAuthError(json.optString("error", null), json.optString("error_description", null));
			} else {
				oAuthError = new OAuthError("http_" + code, body);
			}
		}
	}

	public boolean isSuccessful() {
		return code >= 200 && code < 300 && (oAuthError == null);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public OAuthError getOAuthError() {
		return oAuthError;
	}
}
