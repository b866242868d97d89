/*
 * Answers questions about the device's current connection from ConnectivityManager's active
 * network, and reads the Wi-Fi SSID and a local IPv4 address. Each isNetwork* check fetches the
 * active NetworkInfo afresh and needs it to be both connected and available before it tests
 * roaming or type. The boolean checks and string getters turn a missing network, Wi-Fi info or
 * address into false or an empty string.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkConnectionHelper {

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active default network; every caller below checks for that.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo;
	}
	
	public static boolean isNetworkConnection(Context context) {
		NetworkInfo connectionInfo = getActiveNetworkInfo(context);
		boolean connection = false;
		if (connectionInfo != null) {
			boolean conn = connectionInfo.isConnected();
			boolean ava = connectionInfo.isAvailable();
			if (conn && ava) {
				connection = true;
			}
		}
		return connection;
	}

	public static boolean isNetworkRoaming(Context context) {
		NetworkInfo connectionInfo = getActiveNetworkInfo(context);
		boolean roaming = false;
		if (connectionInfo != null) {
			boolean conn = connectionInfo.isConnected();
			boolean ava = connectionInfo.isAvailable();
			boolean roam = connectionInfo.isRoaming();
			// Roaming counts only while that network is also connected and available, so a
			// disconnected roaming network gives false.
			if (conn && ava && roam) {
				roaming = true;
			}
		}
		return roaming;
	}

	public static boolean isNetworkConnection3G(Context context) {
		NetworkInfo connectionInfo = getActiveNetworkInfo(context);
		boolean is3G = false;
		if (connectionInfo != null) {
			boolean conn = connectionInfo.isConnected();
			boolean ava = connectionInfo.isAvailable();
			// Any TYPE_MOBILE connection passes; the radio generation is not checked, so 4G counts
			// as well.
			boolean mobile = (connectionInfo.getType() == ConnectivityManager.TYPE_MOBILE);
			if (conn && ava && mobile) {
				is3G = true;
			}
		}
		return is3G;
	}

	public static boolean isNetworkConnectionWiFi(Context context) {
		NetworkInfo connectionInfo = getActiveNetworkInfo(context);
		boolean isWiFi = false;
		if (connectionInfo != null) {
			boolean conn = connectionInfo.isConnected();
			boolean ava = connectionInfo.isAvailable();
			boolean wifi = (connectionInfo.getType() == ConnectivityManager.TYPE_WIFI);
			if (conn && ava && wifi) {
				isWiFi = true;
			}
		}
		return isWiFi;
	}

	public static String getWifiSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Returns "" rather than null when the Wi-Fi service or its connection info is missing.
		if (wifiManager == null)
			return "";
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		if (connectionInfo != null) {
			return connectionInfo.getSSID();
		} else
			return "";
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Takes the first non-loopback IPv4 address in interface enumeration order, so
					// when Wi-Fi and mobile are both up the result depends on that order. IPv6
					// addresses are skipped.
					if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "";
	}

}
