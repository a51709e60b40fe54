package com.calvitro.mobile;

import android.content.Context;
import android.preference.PreferenceManager;

import com.weltavel.drive.DriveConstants;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the shop web service: values set at run time (the current store's code, the base
 * URL) and the app's shared preferences.
 */
public final class SDKSettings {

	public static final String BASE_URL = "BASE_URL";

	/**
	 * ConcurrentHashMap takes no null keys or values, so setSettingValue removes a key rather than
	 * storing null.
	 */
	private static final ConcurrentHashMap<String, String> settings = new ConcurrentHashMap<String, String>();

	/* The application context that CordovaApp's start and the preference calls hand over; WebService reads the language through it. */
	public static Context context;

	static {
		settings.put(BASE_URL, DriveConstants.PRE_BASE_URL);
	}

	public static void setSettingValue(String key, String value) {
		// A null value removes the key, after which getSettingValue returns null.
		if (value == null) {
			settings.remove(key);
		} else {
			settings.put(key, value);
		}
	}

	/* Null when the key was never set. */
	public static String getSettingValue(String key) {
		return settings.get(key);
	}

	/* A missing key reads as "". */
	public static String getSharedPreferenceString(Context ctx, String key) {
		// Each preference call also replaces the shared context that WebService reads.
		context = ctx;
		return PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, "");
	}

	public static void setSharedPreferenceString(Context ctx, String key, String value) {
		context = ctx;
		// commit() writes synchronously on the calling thread before returning.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
	}
}
