// Stand-in for the OAuth2 client library of package ca.zaltavan.oauth2library, which no registry
// serves: only the members the app calls. It posts an OAuth2 token request (e.g. the password
// grant) as a form to the token URL and reads the JSON answer into an OAuthResponse.
package ca.zaltavan.oauth2library;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class OAuth2Client {

	private final String clientId;
	private final String clientSecret;
	private final String site;
	private final String grantType;
	private final String scope;
	private final String username;
	private final String password;
	private final Map<String, String> parameters;

	private OAuth2Client(Builder builder) {
		clientId = builder.clientId;
		clientSecret = builder.clientSecret;
		site = builder.site;
		grantType = builder.grantType;
		scope = builder.scope;
		username = builder.username;
		password = builder.password;
		parameters = builder.parameters;
	}

	/**
	 * Sends the token request and waits for the answer (blocking). An HTTP error status gives an
	 * unsuccessful response carrying the server's error; a failed connection throws.
	 */
	public OAuthResponse requestAccessToken() throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		put(form, "grant_type", grantType);
		put(form, "client_id", clientId);
		put(form, "client_secret", clientSecret);
		put(form, "username", username);
		put(form, "password", password);
		put(form, "scope", scope);
		if (parameters != null) {
			for (Map.Entry<String, String> entry : parameters.entrySet()) {
				put(form, entry.getKey(), entry.getValue());
			}
		}
		byte[] body = encodeForm(form).getBytes(StandardCharsets.UTF_8);

		HttpURLConnection connection = (HttpURLConnection) new URL(site).openConnection();
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "application/json");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			String answer = in == null ? "" : readAll(in);
			return new OAuthResponse(code, answer);
		} finally {
			connection.disconnect();
		}
	}

	private static void put(Map<String, String> form, String key, String value) {
		if (value != null) {
			form.put(key, value);
		}
	}

	private static String encodeForm(Map<String, String> form) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	public static class Builder {
		private final String clientId;
		private final String clientSecret;
		private final String site;
		private String grantType;
		private String scope;
		private String username;
		private String password;
		private Map<String, String> parameters;

		/** site is the full token URL. */
		public Builder(String clientId, String clientSecret, String site) {
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.site = site;
		}

		public Builder grantType(String grantType) {
			this.grantType = grantType;
			return this;
		}

		public Builder scope(String scope) {
			this.scope = scope;
			return this;
		}

		public Builder username(String username) {
			this.username = username;
			return this;
		}

		public Builder password(String password) {
			this.password = password;
			return this;
		}

		public Builder parameters(Map<String, String> parameters) {
			this.parameters = parameters;
			return this;
		}

		public OAuth2Client build() {
			return new OAuth2Client(this);
		}
	}
}
