package com.weltavel;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class CordovaApp extends CordovaActivity {
	public static final com.umeng.socialize.controller.UMSocialService mController = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.weltavel.share");
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set by <content src="index.html" /> in config.xml
		loadUrl(launchUrl);
	}
}
