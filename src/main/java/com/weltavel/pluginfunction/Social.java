/*
 * Cordova plugin with two actions: "shareSocial" copies six string arguments into static fields
 * and, on the UI thread, configures the shared CordovaApp.mController with per-platform handlers
 * and share contents before opening the share panel; "event" forwards an event ID, with or without
 * string attributes, to MobclickAgent. Every content object is built from the same description,
 * url and image path, so the static fields set in execute must be filled before the runnable runs.
 * execute returns false for any other action.
 */
package com.weltavel.pluginfunction;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.weltavel.CordovaApp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaResourceApi;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.ConstantsUtil;

/**
 * 此类，社会化分享
 */
public class Social extends CordovaPlugin {

	//url
	private static String url = "";
	//分享文字
	private static String description = "";
	//是否国内
	private static String isChina = "";
	private static String imageUrl = "";
	
	private static String title = "";
	/**
	 * Image location actually used by shareSocial; an empty value means text-only sharing.
	 */
	private static String imgUrl = "";
	
	private static HashMap<String, String> map;
	
	private static String eventID = "";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
	
		boolean result = false;

		if (action.equals("shareSocial")) {
			result = true;
			JSONObject mResponse = new JSONObject();
			// Arguments are read by position, 0 to 5; a missing index throws JSONException out of
			// execute before anything is shared.
			url = args.getString(0);
			description = args.getString(1);
			isChina = args.getString(2);
			imageUrl = args.getString(3);
			
			title = args.getString(4);
			imgUrl = args.getString(5);
			
			shareSocial();
				// Success is sent with an empty object right after the share runnable is posted,
				// before the user picks any platform.
				callbackContext.success(mResponse);
		} else if (action.equals("event")) {
			result = true;
			eventID = args.getString(0);
			map = new HashMap<String, String>();
			// A second argument equal to the string "null" selects the attribute-less event call;
			// otherwise it must be a JSON object.
			if(!args.getString(1).equals("null")){
			JSONObject jo = args.getJSONObject(1);
			Iterator<?> itr = jo.keys();
			// Each key's value is read with getString and put into a fresh map, so no attributes
			// carry over from an earlier event.
			while (itr.hasNext()) {
				String key = itr.next().toString();
				String value = jo.getString(key);
				map.put(key, value);				
			}
			eventAnalytics(eventID, map);
			}else{
				eventAnalytics(eventID);
			}
					
		}
		return result;
	}

	private synchronized void shareSocial() {

		final Context context = cordova.getActivity();
		final Activity act = cordova.getActivity();
		final CordovaResourceApi resourceApi = webView.getResourceApi();
	    Runnable runnable = new Runnable() {
	        public void run() {
		// With an empty url the runnable does nothing, so no panel opens even though execute
		// already reported success.
		if ((url != null) && (url.length() > 0)) {
			CordovaApp.mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
			CordovaApp.mController.getConfig().setMailSubject(description);
			String targetPath = "";
			if(!imgUrl.equals("")){
			// A value without a URI scheme is treated as a file path and wrapped as a file Uri;
			// after Cordova remaps it, only the path part is kept.
			Uri tmpTarget = Uri.parse(imgUrl);
			Uri targetUri = resourceApi.remapUri(
					tmpTarget.getScheme() != null ? tmpTarget
							: Uri.fromFile(new File(imgUrl)));
			targetPath = targetUri.getPath();			
			}
			
			// Default content is the description, a CRLF line break and the url.
			CordovaApp.mController.setShareContent(description+ "\r\n" + url);
			// The UMImage is built even when targetPath is empty, but it is attached to a content
			// only when imgUrl is non-empty.
			UMImage im = new UMImage(context, targetPath);
			if (!imgUrl.equals("")) {
				CordovaApp.mController.setShareMedia(im);				
			}
			UMWXHandler wxHandler = new UMWXHandler(context,"YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET");//appId：appSecret：
			wxHandler.addToSocialSDK();
			wxHandler.showCompressToast(false);
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setShareContent(description);
			weixinContent.setTargetUrl(url);
			if (!imgUrl.equals("")) {
				weixinContent.setShareImage(im);				
			}else{
				// Set to null explicitly when there is no image, unlike the QQ and QZone contents,
				// which simply skip setShareImage.
				weixinContent.setShareImage(null);
			}
			CordovaApp.mController.setShareMedia(weixinContent);


			UMWXHandler wxCircleHandler = new UMWXHandler(context,"YOUR_WECHAT_APP_ID","YOUR_WECHAT_APP_SECRET");
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.showCompressToast(false);
			wxCircleHandler.addToSocialSDK();
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setTitle(description);
			circleMedia.setShareContent(description);
			circleMedia.setTargetUrl(url);
			if (!imgUrl.equals("")) {
				circleMedia.setShareImage(im);				
			}else{
				circleMedia.setShareImage(null);
			}
				CordovaApp.mController.setShareMedia(circleMedia);
			
			new UMQQSsoHandler(act, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY").addToSocialSDK();
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(description);
			qqShareContent.setTargetUrl(url);
			if (!imgUrl.equals("")) {
				qqShareContent.setShareImage(im);				
			}
			CordovaApp.mController.setShareMedia(qqShareContent);
			
			
			
			new QZoneSsoHandler(act, "YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY").addToSocialSDK();
			QZoneShareContent qzone = new QZoneShareContent();
			qzone.setShareContent(description);
			qzone.setTargetUrl(url);
			if (!imgUrl.equals("")) {
				qzone.setShareImage(im);				
			}
			CordovaApp.mController.setShareMedia(qzone);


			CordovaApp.mController.getConfig().setSsoHandler(new SinaSsoHandler());
			SinaShareContent sinaContent = new SinaShareContent();
			if (!imgUrl.equals("")) {
				sinaContent.setShareImage(im);				
			}
			// Only the Sina text goes through ConstantsUtil.tranSpecialCharacters before the url
			// is appended.
			String sinaCont = ConstantsUtil.tranSpecialCharacters(description);
			sinaContent.setShareContent(sinaCont+ "\r\n" + url);
			CordovaApp.mController.setShareMedia(sinaContent);

			EmailHandler emailHandler = new EmailHandler();
			emailHandler.addToSocialSDK();
			CordovaApp.mController.getConfig().removeSsoHandler(SHARE_MEDIA.TENCENT);
			// Opened only after every handler and content above has been registered on the
			// controller.
			CordovaApp.mController.openShare(act, false);



		}
	        }};
	        this.cordova.getActivity().runOnUiThread(runnable);
	}
	

	/**
	 * Used when the event carries attributes; the map holds only string values.
	 */
	private void eventAnalytics(String eventId, HashMap<String, String> map){
		Context context= cordova.getActivity();
		MobclickAgent.onEvent(context, eventId,map);
	}
	
	/**
	 * Used when the second argument was the string "null".
	 */
	private void eventAnalytics(String eventId){
		Context context= cordova.getActivity();
		MobclickAgent.onEvent(context, eventId);
	}
	
}
