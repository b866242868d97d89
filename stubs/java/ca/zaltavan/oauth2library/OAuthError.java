// Stand-in for the OAuth2 client library of package ca.zaltavan.oauth2library, which no registry
// serves: the error of a failed token request (OAuth2 "error" and "error_description").
package ca.zaltavan.oauth2library;

public class OAuthError {

	private final String error;
	private final String errorDescription;

	OAuthError(String error, String errorDescription) {
		this.error = error;
		this.errorDescription = errorDescription;
	}

	public String getError() {
		return error;
	}

	public String getErrorDescription() {
		return errorDescription;
	}
}
