package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device's network state, from the ConnectivityManager's active network. */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// A network that is still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	/** "wifi", "mobile", another type's lower-case name, or "none" when not connected. */
	public static String getCurrentNetType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI: return "wifi";
			case ConnectivityManager.TYPE_MOBILE: return "mobile";
			// String.valueOf turns a null type name into "null". An ethernet link gives
			// "ethernet".
			default: return String.valueOf(info.getTypeName()).toLowerCase();
		}
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Needs the ACCESS_NETWORK_STATE permission. Returns null when there is no active network.
		return manager.getActiveNetworkInfo();
	}
}
