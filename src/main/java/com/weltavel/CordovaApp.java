/*
 * Cordova's main activity: it stores the application context in SDKSettings so WebService can read
 * the saved language preference, then loads the page at launchUrl.
 */
package com.weltavel;

import android.os.Bundle;

import com.calvitro.mobile.SDKSettings;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity {
	// 分享服务 (Social)
	public static final UMSocialService mController = UMServiceFactory.getUMSocialService("com.weltavel.share");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKSettings.context = getApplicationContext();
		// Set by <content src="index.html" /> in config.xml
		loadUrl(launchUrl);
	}
}
