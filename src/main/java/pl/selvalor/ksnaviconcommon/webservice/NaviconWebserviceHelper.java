/*
 * Static helpers for the sync web service. One method builds the request JSON from stored
 * preferences, device build data and optional sync identifiers. Two methods write and read dates
 * in the "/Date(millis+offset)/" form, and one unwraps the login response body. The application
 * singleton must already exist, because the builder reads preferences and the context from it.
 */
package pl.selvalor.ksnaviconcommon.webservice;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import pl.selvalor.ksandroidcommon.helper.JsonHelper;
import pl.selvalor.ksnaviconcommon.NaviconApplication;
import pl.selvalor.ksnaviconcommon.NaviconPreferences;

public class NaviconWebserviceHelper {

	public static JSONObject getSyncJsonObject() {
		return getSyncJsonObject(null, null, null);
	}

	/**
	 * A JSONException stops the filling partway and is only printed, so the caller gets the object
	 * with whatever keys were already put; null arguments, as from the no-argument overload, leave
	 * their keys out because org.json removes a key that is put with null.
	 */
	public static JSONObject getSyncJsonObject(String serverBlob, String instanceGuid, String synchronizationPackageGuid) {
		JSONObject jsonObject = new JSONObject();
		try {
			NaviconPreferences preferences = NaviconApplication.getInstance().getPreferences();

			String version = Build.VERSION.RELEASE;
			int sdkVersion = android.os.Build.VERSION.SDK_INT;
			String manufacturer = android.os.Build.MANUFACTURER;
			String model = android.os.Build.MODEL;
			String androidId = Settings.Secure.getString(NaviconApplication.getInstance().getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);

			jsonObject.put("appVersion", NaviconApplication.getInstance().getAppVersion());
			jsonObject.put("date", getCurrentUnixDate());
			jsonObject.put("instanceGuid", instanceGuid);
			jsonObject.put("moreChangesAvailable", false);
			jsonObject.put("serverBlob", serverBlob);
			jsonObject.put("synchronizationPackageGuid",
					synchronizationPackageGuid);
			jsonObject.put("userId", preferences.getUserId());

			jsonObject.put("appVersion", NaviconApplication.getInstance().getAppVersion());
			jsonObject.put("platform", "Android");
			jsonObject.put("systemVersion", version + " (" + sdkVersion + ")");
			jsonObject.put("deviceModel", manufacturer + " " + model);
			jsonObject.put("companyCode", preferences.getCompanyCode());
			jsonObject.put("deviceId", androidId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * Example: at 1000 ms after the epoch this yields "/Date(1000+0100)/"; the offset text never
	 * changes.
	 */
	private static String getCurrentUnixDate() {
		return String.format("/Date(%s+0100)/", System.currentTimeMillis());
	}

	public static Date parseStringToDate(String date) {
		if (!TextUtils.isEmpty(date)) {
			try {
				// Stripping turns "/Date(1000+0100)/" into "1000+0100", the literal split keeps
				// "1000", and the result is a Date 1000 ms after the epoch; any parse error is
				// printed and gives null, as does null or empty input.
				date = date.replace("Date(", "").replace(")", "").replace("/", "");
				String[] split = date.split(Pattern.quote("+"));
				return new Date(Long.parseLong(split[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The body comes either as JSON text or as an object, and any other type gives null; a missing
	 * "body" or "LoginResponse" key throws JSONException to the caller.
	 */
	public static JSONObject parseLoginAnswer(JSONObject loginResponse) throws JSONException {
		JSONObject jsonResponse = null;

		Object object = loginResponse.get("body");
		if (object instanceof String) {
			jsonResponse = (JSONObject) JsonHelper.parseJsonString(object.toString());
		} else if (object instanceof JSONObject) {
			jsonResponse = (JSONObject) object;
		}

		return jsonResponse != null ?
				jsonResponse.getJSONObject("LoginResponse"): null;
	}
}
