package com.weltavel.drive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.calvitro.mobile.SDKSettings;
import com.weltavel.CordovaApp;
import com.weltavel.drive.plugin.AuchanService;

/**
 * 推送: when the user opens a push notification, its message is stored under
 * DriveConstants.KEY_PUSH_MESSAGE (getPushMessage hands it to the page once), handed to a page
 * that is already running through AuchanService.transmitOpen, and the app is opened.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other JPush broadcasts reaching this receiver are ignored.
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String message = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			// Stored before the app is opened, so a page that only starts now can still fetch it.
			SDKSettings.setSharedPreferenceString(context.getApplicationContext(), DriveConstants.KEY_PUSH_MESSAGE, message);
			AuchanService.transmitOpen(message);
			Intent open = new Intent(context, CordovaApp.class);
			// NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP with
			// SINGLE_TOP reuses a running CordovaApp instead of stacking a new one.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(open);
		}
	}
}
