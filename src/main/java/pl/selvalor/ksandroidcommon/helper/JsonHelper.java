/*
 * Null-tolerant reads from org.json objects and arrays, plus conversions between JSON arrays and
 * Java string arrays. The typed getters return null, 0 or false when a key is missing or holds
 * JSON null, and let a present value of the wrong type throw JSONException. Date reading and
 * whole-text parsing catch their own parse errors and return null instead.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHelper {

	public static String getString(JSONObject jObject,
			String valueName) throws JSONException {
		// isNull is true both for an absent key and for JSONObject.NULL, so either case falls
		// through to the default value.
		if (!jObject.isNull(valueName))
			return jObject.getString(valueName);

		return null;
	}

	public static int getInt(JSONObject jObject,
			String valueName) throws JSONException {
		if (!jObject.isNull(valueName))
			return jObject.getInt(valueName);

		return 0;
	}

	public static long getLong(JSONObject jObject,
			String valueName) throws JSONException {
		if (!jObject.isNull(valueName))
			return jObject.getLong(valueName);

		return 0;
	}

	public static double getDouble(JSONObject jObject,
			String valueName) throws JSONException {
		if (!jObject.isNull(valueName))
			return jObject.getDouble(valueName);

		return 0;
	}

	public static boolean getBoolean(JSONObject jObject,
			String valueName) throws JSONException {
		if (!jObject.isNull(valueName))
			return jObject.getBoolean(valueName);

		return false;
	}

	public static Date getDateFromJsonObject(JSONObject jObject, String dateName) throws JSONException {
		// Unlike the getters above, an absent key throws JSONException here; only a failure inside
		// DateTimeHelper.parseDateTime is caught, and it yields null.
		String dateString = jObject.getString(dateName);
		Date d = null;
		try {
			d = DateTimeHelper.parseDateTime(dateString);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return d;
	}

	public static String[] getStrArrayFromJson(JSONArray jArray)
			throws JSONException {
		String array[];
		// A null array gives an empty array rather than null, so callers can iterate over the
		// result directly.
		if (jArray != null) {
			int len = jArray.length();
			array = new String[len];
			for (int i = 0; i < len; ++i) {
				array[i] = jArray.getString(i);
			}
		} else
			array = new String[] {};

		return array;
	}

	/**
	 * Puste wartosci zamieniane sa na NULLe.
	 */
	public static JSONArray getStringArrayAsJson(String[] values) throws JSONException {
		JSONArray jsonA = new JSONArray();
		for (String v : values) {
			if (TextUtils.isEmpty(v))
				jsonA.put(JSONObject.NULL);
			else
				jsonA.put(v);
		}
		return jsonA;
	}

	public static String[] getAttributeNames(JSONObject jobj) throws JSONException {
		JSONArray names = jobj.names();
		// names() returns null for an object with no keys.
		if (names == null)
			return new String[] {};
		String[] arr = new String[names.length()];
		for (int i = 0; i < names.length(); i++) {
            arr[i] = names.getString(i);
        }
		return arr;
	}

	/** Przetwarza podany napis jako JSON. W razie bledu zwraca null. */
	public static Object parseJsonString(String text) {
		JSONTokener tokener = new JSONTokener(text);
		Object result = null;
		try {
            // Only the first value in the text is read, so "[1] x" yields the array. The result
            // may also be a String, Number, Boolean or JSONObject.NULL.
            result = tokener.nextValue();
        } catch (JSONException e) {
			e.printStackTrace();
        }
		return result;
	}

}
