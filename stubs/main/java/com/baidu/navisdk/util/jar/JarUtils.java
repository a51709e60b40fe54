package com.baidu.navisdk.util.jar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the navigation SDK's loader of its own packed resources. Here they are the app's
 * own (com.baidu.navisdk.R), read through the application of the activity last inflated with.
 */
public class JarUtils {
	private static Context sContext;

	public static View inflate(Activity activity, int layoutId, ViewGroup root) {
		sContext = activity.getApplicationContext();
		return LayoutInflater.from(activity).inflate(layoutId, root);
	}

	public static Resources getResources() {
		return sContext.getResources();
	}
}
