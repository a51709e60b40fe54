/*
 * Cordova plugin that handles "startActivity": it loads the activity class named in
 * args[0].activity from the app's activity package, starts it for a result with a bundle holding
 * fixed longitude and latitude values under "store_lat_lng", and reports success to JavaScript
 * without waiting for that activity to finish.
 */
package com.weltavel.pluginfunction;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 此类，导航定位
 */
public class CallActivityPlugin extends CordovaPlugin {

	/**
	 * Class names from JavaScript are appended to this prefix, the app's activity package, so only
	 * activities in that package can be resolved.
	 */
	private static final String ACTIVITY_PACKAGE_NAME = "com.weltavel.activity.";

	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {

		if (action.equals("startActivity")) {
			try {
				// A missing argument or an unknown class name throws into the catch, where execute
				// returns false and Cordova treats the call as an invalid action.
				Class<?> activityClass = Class.forName(ACTIVITY_PACKAGE_NAME
						+ args.getJSONObject(0).getString("activity"));
				Intent intent = new Intent().setClass(
						this.cordova.getActivity(), activityClass);
				Bundle bundle = new Bundle();
				bundle.putDouble("longitude", 121.543556);
				bundle.putDouble("latitude", 31.276477);
				intent.putExtra("store_lat_lng", bundle);
				// Started with request code 1 and this plugin as the receiver of the result.
				this.cordova.startActivityForResult(this, intent, 1);
				PluginResult pluginResult = new PluginResult(
						PluginResult.Status.NO_RESULT);
				pluginResult.setKeepCallback(true);
				callbackContext.sendPluginResult(pluginResult);
				callbackContext.success("success");
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}
		// Any other action returns true without sending a callback.
		return true;
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch(resultCode) {
            default:
        }
    } 
	
}
