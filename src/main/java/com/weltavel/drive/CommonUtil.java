package com.weltavel.drive;

import android.content.Context;
import android.content.pm.PackageManager;

public class CommonUtil {

	/**
	 * The versionName of the app's manifest; "" when the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			// Flags 0 suffice, since versionName is part of the basic package information.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
