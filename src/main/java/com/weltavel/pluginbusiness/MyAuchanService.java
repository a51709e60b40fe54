/*
 * Bridges Cordova JavaScript calls to native Android work: HTTP requests through AsyncHttpClient
 * or HttpHelper, device locale and network type, one-shot location fixes, and launching store-map,
 * route and browser activities. execute routes each action name to a private handler, and every
 * handler answers through the CallbackContext it is given. Before any dispatch, execute calls
 * getloclat, which starts a location client whose listener later writes the current position into
 * the shared currObject. showstores and routePlanService read that position, so they only see
 * coordinates once a fix has arrived. Activity results come back through onActivityResult and are
 * reported on the callbackContext field, which holds the context of the latest execute call.
 */
package com.weltavel.pluginbusiness;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.weltavel.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.HttpHelper;
import util.NetworkUtil;
import util.ResponseData;

public class MyAuchanService extends CordovaPlugin {
    /**
     * One Gson instance shared by all handlers; it serializes ResponseData into the JSON strings
     * sent back on the network-unavailable paths and the unknown-method paths.
     */
    private static final Gson gson = new Gson();
    /**
     * Overwritten at the start of every execute call. onActivityResult, checkNetwork's error path
     * and the offline checks answer through this field, so their reply goes to the most recent
     * caller.
     */
    private CallbackContext callbackContext;
    public LocationClient mLocationClient = null;
    public BDLocationListener myListener = null;
    /**
     * Shared current-position holder. The getloclat listener fills the keys crlatitude,
     * crlongitude and craddr asynchronously, and showstores and routePlanService read them. The
     * object is reused rather than replaced, so values from an earlier fix stay until a newer fix
     * overwrites them.
     */
    JSONObject currObject=new JSONObject();
    /**
     * Dispatches on the exact, case-sensitive action string. Any exception a handler throws
     * synchronously, such as a JSONException for a missing argument key, is caught and sent to
     * callbackContext.error with its message. An action that matches no branch sends no callback
     * at all, yet true is still returned.
     */
    @Override
    public boolean execute(String action, JSONArray args,CallbackContext callbackContext)
            throws JSONException {

        try {
            // Stored first so that handlers and onActivityResult using this.callbackContext reach
            // the same context as the parameter for this call.
            this.callbackContext = callbackContext;
			 
				// Runs for every action and starts a new location client each time. The returned
				// object is the same currObject field, and its coordinates appear only after a
				// later location callback, not by the time this line returns.
				currObject=getloclat();
            if (action.equals("httpJsonString")) {
                this.httpJsonString(args,callbackContext);
            }
	    else if(action.equals("login"))
		{
				this.login(args,callbackContext);
		}
            else if(action.equals("httpJSON")) {
                this.httpJSON(args, callbackContext);
            } else if(action.equals("loc")){
                this.location(args,callbackContext);
            } else if(action.equals("routePlanService")){
                this.routePlanService(args,callbackContext);
            }

            else if(action.equals("storeshow"))
            {
                this.showstores(args,callbackContext);
            }
            else if(action.equals("customerservice"))
            {
                this.onlinecustomerservice(args,callbackContext);
            }
            else if(action.equals("crmhttpJSON"))
            {
                this.httpcrmJSON(args,callbackContext);
            }
            else if(action.equals("checkNetwork"))
            {
                this.checkNetwork(callbackContext);
            }
            else if(action.equals("getLanguage"))
            {
                this.getLanguage(args,callbackContext);
            }

        } catch (Exception ex) {
            callbackContext.error(ex.getMessage());
        }
        // Returning true tells Cordova the action was handled. Results arrive later through the
        // callback.
        return true;
    }


    /**
     * Builds the tag from the default locale's language and country codes, for example "en" and
     * "US" give "en-US". A locale with no country gives a trailing dash, such as "en-".
     */
    private void getLanguage(JSONArray args,CallbackContext callbackContext)throws JSONException
    {
            String currlang=Locale.getDefault().getLanguage()+"-"+Locale.getDefault().getCountry();
            JSONObject json = new JSONObject();
           json.put("language",currlang);
            callbackContext.success(json);
    }
    private void onlinecustomerservice(JSONArray args,CallbackContext callbackContext) throws JSONException
    {
        args.getJSONObject(0).getString("customerservicetitle");
        String serviceurl=args.getJSONObject(0).getString("url");
        // The URL from the argument's "url" key is opened with an ACTION_VIEW intent, so any
        // activity that handles that URI scheme may receive it.
        Intent currintent=new Intent(Intent.ACTION_VIEW,Uri.parse(serviceurl));
        // Started with request code 6. A RESULT_OK return from that activity would also go through
        // onActivityResult, which reads a "storeid" extra.
        this.cordova.startActivityForResult(this,currintent,6);
    }

    /**
     * Expects args[0] to hold the string keys storesMapTitle and storesData; a missing key throws,
     * and execute reports the exception as an error.
     */
    private  void showstores(JSONArray args,CallbackContext callbackContext) throws JSONException
    {
        String storetitle= args.getJSONObject(0).getString("storesMapTitle");
        String storedata=args.getJSONObject(0).getString("storesData");
        String activitypackage="com.weltavel.activity.StoresDistributionActivity";
        // The activity is resolved by this action string through an implicit intent, so it must be
        // registered under that action.
        Intent intent=new Intent(activitypackage);
        intent.putExtra("storetitle",storetitle);
        intent.putExtra("storedata",storedata);
        // Sends the current-position snapshot as a JSON string. If no fix has arrived yet, the
        // string is "{}".
        intent.putExtra("latloc",currObject.toString());
        // Request code 1, the same code routePlanService uses. onActivityResult does not check the
        // code, so either activity can supply the storeId reply.
        this.cordova.startActivityForResult(this,intent,1);
    }

    /**
     * Handles results for every request code alike. Only RESULT_OK produces a reply, and that
     * reply is {"storeId": <extra "storeid">}. Cancelled or other results send nothing, so the
     * JavaScript callback stays pending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode==Activity.RESULT_OK)
        {
            // If the returning activity set no "storeid" extra, this is null, and JSONObject.put
            // with a null value removes the key, so the reply is an empty object.
            String storeid=intent.getStringExtra("storeid");
            JSONObject obj=new JSONObject();
            try {
                obj.put("storeId",storeid);
                this.callbackContext.success(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                JSONObject errobj=new JSONObject();
                this.callbackContext.error(errobj);
            }
        }
    }

    private void location(JSONArray args,CallbackContext callbackContext) throws JSONException
    {
        // Each call builds its own client and replaces the one stored in mLocationClient; the
        // listener below stops the client of its own call.
        mLocationClient=new LocationClient(cordova.getActivity().getApplicationContext());
        LocationClientOption option=new LocationClientOption();
        // Requests high-accuracy mode with GCJ-02 coordinates and GPS enabled, the same settings
        // getloclat uses.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.start();
        // The request is made before the listener below is registered, so a fix delivered before
        // registration would not reach this call's callback.
        mLocationClient.requestLocation();
        // A final copy captured by the listener, so the listener stops this call's client even if
        // a later call has already replaced mLocationClient.
        final LocationClient client = mLocationClient;
        mLocationClient.registerLocationListener(new BDLocationListener() {
            // Created once per listener and reused, so a second callback before stop overwrites
            // latitude and longitude in the same object.
            JSONObject locObject=new JSONObject();
            @Override
            public void onReceiveLocation(BDLocation location) {
                if(location!=null)
                {
                    try {
                        locObject.put("latitude",location.getLatitude());
                        locObject.put("longitude",location.getLongitude());
                        // The reply is {"latitude": <double>, "longitude": <double>}. A null
                        // location sends nothing and leaves the client running.
                        callbackContext.success(locObject);
                        client.stop();
                    } catch (JSONException e) {
                        callbackContext.error(locObject);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Starts a separate client for each call. It returns currObject at once, and currObject is
     * filled later when a fix arrives.
     */
    private JSONObject getloclat()
    {
        // A client of its own: its listener stopping the field's client would stop the one loc waits on.
        final LocationClient mLocationClient=new LocationClient(cordova.getActivity().getApplicationContext());
        LocationClientOption option=new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
		 mLocationClient.setLocOption(option);
        // No explicit requestLocation here; the fix comes from the started client's own delivery,
        // and the listener stops the client after the first non-null fix.
        mLocationClient.start();
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if(location!=null)
                {
                    try {
                        currObject.put("crlatitude",location.getLatitude());
                        currObject.put("crlongitude",location.getLongitude());
                        // craddr comes from getAddrStr and can be null if the fix carries no
                        // address. put with null removes the key, and routePlanService's
                        // getString("craddr") would then throw.
                        currObject.put("craddr",location.getAddrStr());
                        mLocationClient.stop();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLocationClient.stop();
                    }
                }
            }
        });
        // The same object each call. Callers see only what earlier listeners have already written.
        return currObject;
    }
    /**
     * Opens the route activity with start coordinates taken from currObject and end coordinates
     * from args[0]'s longitude, latitude and storeAddress. If currObject lacks crlongitude or
     * crlatitude because no fix has arrived yet, getString throws JSONException, and execute turns
     * that into an error callback.
     */
    private void routePlanService(JSONArray args,CallbackContext callbackContext) throws JSONException
    {
        String activitypackage="com.weltavel.activity.BaiduMapActivity";
        Intent intent=new Intent(activitypackage);
         if(currObject.getString("crlongitude")=="" && currObject.getString("crlatitude")=="")
         {
             // Shows the localized failedtogetcurrlatlng message and then finishes the hosting
             // Cordova activity.
             Toast.makeText(this.cordova.getActivity().getApplicationContext(),this.cordova.getActivity().getApplicationContext().getString(R.string.failedtogetcurrlatlng),Toast.LENGTH_LONG).show();
             this.cordova.getActivity().finish();
         }
        else
         {
            // getString returns numeric values as their string form, so the doubles stored by
            // getloclat become strings such as "31.2304" in the intent extras.
            String currLongitude=currObject.getString("crlongitude");
            String currLatitude=currObject.getString("crlatitude");
            String craddr=currObject.getString("craddr");
            intent.putExtra("start_longitude",currLongitude);
            intent.putExtra("start_latitude",currLatitude);
            intent.putExtra("start_addr",craddr);
            String storeLongitude= args.getJSONObject(0).getString("longitude");
            String storeLatitude=args.getJSONObject(0).getString("latitude");
            String storeaddr=args.getJSONObject(0).getString("storeAddress");
            intent.putExtra("end_longitude", storeLongitude);
            intent.putExtra("end_latitude", storeLatitude);
            intent.putExtra("end_addr", storeaddr);
            // Limits resolution of the implicit intent to this app's own package, so only the
            // app's own activity can receive the route coordinates.
            intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
            // Request code 1, shared with showstores. If this activity returns RESULT_OK,
            // onActivityResult answers with a storeId object.
            this.cordova.startActivityForResult(this,intent,1);
         }
    }
	/**
	 * Posts args[0].params as the request body to args[0].url, with the store id from
	 * args[0].header.currentstoreid sent as the MA_Store header. Every server outcome is delivered
	 * through success with a responseState of responseOK, responseFailure or responseError, so the
	 * JavaScript side must inspect that field. Only JSON-building errors use error.
	 */
	private void login(JSONArray args,CallbackContext callbackContext) throws JSONException
	{
        // When offline, replies with a Gson-serialized ResponseData string, not a JSONObject, so
        // the reply shape differs from the online path.
        if(!NetworkUtil.isNetworkAvailable(this.cordova.getActivity().getApplicationContext())) {
            this.callbackContext.success(gson.toJson(new ResponseData("responseFailure", "")));
            return;
        }
		String currstoreid=args.getJSONObject(0).getJSONObject("header").getString("currentstoreid");
        String url= args.getJSONObject(0).getString("url");
		args.getJSONObject(0).getString("method_type");
		
		String cuparams=args.getJSONObject(0).getString("params");
        AsyncHttpClient client=new AsyncHttpClient();
        // The timeout is in milliseconds, so 30000 ms is 30 seconds.
        client.setTimeout(30000);
		String releaseStr = "DEBUG_HEADER_TOKEN_PLACEHOLDER";
        StringEntity entity = null;
		try{
			// The body is encoded as UTF-8. If that throws, entity stays null and the post below
			// is still sent.
			entity = new StringEntity(cuparams, "text/plain", "UTF-8");
		} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
        }
        // These headers are set on this client instance, which is created fresh for each login
        // call, so they do not carry over to other requests.
        client.addHeader("Content-Type", "application/json");
        client.addHeader("MA_platform", "android");
        client.addHeader("MA_platformVersion",Build.VERSION.RELEASE);
        client.addHeader("MA_Store",currstoreid);
        client.addHeader("Content-Encoding", "gzip");
        client.addHeader("DEBUG", releaseStr);

        // The content-type argument of post is application/json, which replaces the text/plain
        // type given when the entity was built.
        client.post(this.cordova.getActivity(), url, entity, "application/json", new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject jsonObject) {
                JSONObject jsonobj = new JSONObject();
                try {
                    // The order of checks decides the result: status 403 gives responseError;
                    // otherwise an empty object such as {} gives responseFailure; any object with
                    // at least one key gives responseOK. The server body is passed back as
                    // responseValue in every case.
                    if (statusCode == 403) {
                        jsonobj.put("responseState", "responseError");
                        jsonobj.put("responseValue", jsonObject);
                    } else if (jsonObject.length() == 0) {
                        jsonobj.put("responseState", "responseFailure");
                        jsonobj.put("responseValue", jsonObject);
                    } else {
                        jsonobj.put("responseState", "responseOK");
                        jsonobj.put("responseValue", jsonObject);
                    }
                    callbackContext.success(jsonobj);
                } catch (JSONException e1) {
                    callbackContext.error(e1.getMessage());
                }

            }

            // Each of the three failure overloads, for a string body, an array body and an object
            // body, replies the same way: responseError with the numeric HTTP status as
            // responseValue. A status of 500 gives
            // {"responseState":"responseError","responseValue":500}.
            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                JSONObject jsonobj = new JSONObject();
                try {
                    jsonobj.put("responseState", "responseError");
                    jsonobj.put("responseValue", statusCode);
                    callbackContext.success(jsonobj);
                } catch (JSONException e1) {

                    callbackContext.error(e1.getMessage());
                }

            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONArray jsonArray) {
                JSONObject jsonobj = new JSONObject();
                try {
                    jsonobj.put("responseState", "responseError");
                    jsonobj.put("responseValue", statusCode);
                    callbackContext.success(jsonobj);
                } catch (JSONException e1) {
                    callbackContext.error(e1.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject jsonObject) {
                JSONObject jsonobj = new JSONObject();
                try {
                    jsonobj.put("responseState", "responseError");
                    jsonobj.put("responseValue", statusCode);
                    callbackContext.success(jsonobj);
                } catch (JSONException e1) {
                    callbackContext.error(e1.getMessage());
                }
            }
        });

	}
    /**
     * Sends the request through HttpHelper's variants that take the activity as a context. The
     * header value is passed as one string. method_type is matched case-insensitively, so "post"
     * and "POST" both take the POST branch. Replies use the keys state and jsonObject, not login's
     * responseState and responseValue.
     */
    public void httpcrmJSON(JSONArray args,final CallbackContext callbackContext) throws JSONException
    {
        if(!NetworkUtil.isNetworkAvailable(this.cordova.getActivity().getApplicationContext())) {
            this.callbackContext.success(gson.toJson(new ResponseData("responseFailure", "")));
            return;
        }
        String headerStr = args.getJSONObject(0).getString("header");
        String paramStr = args.getJSONObject(0).getString("params");
        String methodType = args.getJSONObject(0).getString("method_type");
        // Final because the POST failure handler reads it to detect logout URLs.
        final String url = args.getJSONObject(0).getString("url");

        if ("POST".equalsIgnoreCase(methodType)) {
            HttpHelper.post(this.cordova.getActivity(), url, headerStr, paramStr, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    JSONObject json = new JSONObject();
                    try {
                        // a failed logout request is still reported as OK
                        if(url.toLowerCase().contains("logout")) {
                            // Case-insensitive match on the whole URL, so any URL containing
                            // "logout" anywhere, for example "/api/Logout", takes this branch.
                            // Only the string-body failure overload checks this; the array and
                            // object failure overloads below always report responseFailure.
                            json.put("state","responseOK");

                            // The failure is described by throwable.toString(), which gives the
                            // exception class and its message, not the HTTP status.
                            json.put("jsonObject",throwable.toString());
                            callbackContext.success(json);
                        }
                        else {
                            json.put("state", "responseFailure");
                            json.put("jsonObject", throwable.toString());
                            callbackContext.success(json);
                        }
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("state","responseFailure");
                        json.put("jsonObject",throwable.toString());
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("state","responseFailure");
                        json.put("jsonObject",throwable.toString());
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    JSONObject json = new JSONObject();
                    try {

                        json.put("state","responseOK");
                        json.put("jsonObject",response);
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    JSONObject json = new JSONObject();
                    try {

                        json.put("state","responseOK");
                        json.put("jsonObject",response);
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
            });
        } else if ("GET".equalsIgnoreCase(methodType)) {
            // GET passes no parameter string; only url and headerStr reach HttpHelper, so
            // args[0].params is read but not sent on this path.
            HttpHelper.get(this.cordova.getActivity(), url, headerStr,new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    JSONObject json = new JSONObject();
                    try {

                        json.put("state",  "responseFailure");
                        json.put("jsonObject", throwable.toString());
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("state","responseFailure");
                        json.put("jsonObject",throwable.toString());
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("state","responseFailure");
                        json.put("jsonObject",throwable.toString());
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    JSONObject json = new JSONObject();
                    try {

                        json.put("state","responseOK");
                        json.put("jsonObject",response);
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    JSONObject json = new JSONObject();
                    try {

                        json.put("state","responseOK");
                        json.put("jsonObject",response);
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
            });
        } else {
            // An unsupported method_type such as "PUT" sends no request and replies with a
            // serialized ResponseData string marked responseFailure.
            ResponseData resData=new ResponseData("responseFailure",null);
            callbackContext.success(gson.toJson(resData));
        }
    }
	/**
	 * Returns the raw response text rather than parsed JSON. Both success and failure replies are
	 * Gson-serialized ResponseData strings, and every outcome goes through success. HttpHelper
	 * here is called without a context, unlike in httpcrmJSON.
	 */
	private void httpJsonString(JSONArray args,final CallbackContext callbackContext) throws JSONException
	{
        if(!NetworkUtil.isNetworkAvailable(this.cordova.getActivity().getApplicationContext())) {
            this.callbackContext.success(gson.toJson(new ResponseData("responseFailure", "")));
            return;
        }
        String headerStr = args.getJSONObject(0).getString("header");
        String paramStr = args.getJSONObject(0).getString("params");
        String methodType = args.getJSONObject(0).getString("method_type");
        String url = args.getJSONObject(0).getString("url");

        if ("GET".equalsIgnoreCase(methodType)) {
            HttpHelper.get(url, headerStr, paramStr, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    // Decodes the body with the platform default charset, which is UTF-8 on
                    // Android.
                    String response = new String(bytes);
                    callbackContext.success(gson.toJson(new ResponseData("responseOK", response)));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A GET failure carries state responseFailure with an empty value, and nothing
                    // from statusCode or throwable is included.
                    callbackContext.success(gson.toJson(new ResponseData("responseFailure", "")));
                }

            });
        } else if ("POST".equalsIgnoreCase(methodType)) {
            HttpHelper.post(url, headerStr, paramStr, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    String response = new String(bytes);
                    callbackContext.success(gson.toJson(new ResponseData("responseOK", response)));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A POST failure uses a fixed message in the state slot instead of
                    // responseFailure, so callers that test for responseFailure will not match
                    // this reply.
                    callbackContext.success(gson.toJson(new ResponseData("当前网络不可用！", "")));
                }

            });
        } else {
            ResponseData resData=new ResponseData("responseFailure",null);
            callbackContext.success(gson.toJson(resData));
        }
	}

    /**
     * Same request and reply shape as httpcrmJSON, but it uses HttpHelper's variants without a
     * context and sends params on GET as well. The offline check uses if/else instead of an early
     * return, so nothing after it runs when offline.
     */
    public void httpJSON(JSONArray args,final CallbackContext callbackContext) throws JSONException
    {
        if(!NetworkUtil.isNetworkAvailable(this.cordova.getActivity().getApplicationContext())) {
            this.callbackContext.success(gson.toJson(new ResponseData("responseFailure", "")));
        }
        else {
            String headerStr = args.getJSONObject(0).getString("header");
            String paramStr = args.getJSONObject(0).getString("params");
            String methodType = args.getJSONObject(0).getString("method_type");
            String url = args.getJSONObject(0).getString("url");
            if ("GET".equalsIgnoreCase(methodType)) {
                HttpHelper.get(url, headerStr,paramStr, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        JSONObject json = new JSONObject();
                        try {

                            json.put("state",  "responseFailure");
                            json.put("jsonObject", throwable.toString());
                            callbackContext.success(json);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("state","responseFailure");
                                json.put("jsonObject",throwable.toString());
                                callbackContext.success(json);
                            } catch (JSONException e) {
                                callbackContext.error(e.getMessage());
                            }
                    }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("state","responseFailure");
                            json.put("jsonObject",throwable.toString());
                            callbackContext.success(json);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    JSONObject json = new JSONObject();
                    try {

                        json.put("state","responseOK");
                        json.put("jsonObject",response);
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    JSONObject json = new JSONObject();
                    try {

                        json.put("state","responseOK");
                        json.put("jsonObject",response);
                        callbackContext.success(json);
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                }
            });
            } else if ("POST".equalsIgnoreCase(methodType)) {
                // Unlike the GET branch, this handler also overrides the string onSuccess, so a
                // POST response that is not JSON, for example plain text "ok", is returned as
                // {"state":"responseOK","jsonObject":"ok"}.
                HttpHelper.post(url, headerStr, paramStr, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        JSONObject json = new JSONObject();
                        try {

                            json.put("state",  "responseFailure");
                            json.put("jsonObject", throwable.toString());
                            callbackContext.success(json);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("state","responseFailure");
                            json.put("jsonObject",throwable.toString());
                            callbackContext.success(json);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("state","responseFailure");
                            json.put("jsonObject",throwable.toString());
                            callbackContext.success(json);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        JSONObject json = new JSONObject();
                        try {

                            json.put("state","responseOK");
                            json.put("jsonObject",response);
                            callbackContext.success(json);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        JSONObject json = new JSONObject();
                        try {

                            json.put("state","responseOK");
                            json.put("jsonObject",response);
                            callbackContext.success(json);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        JSONObject json = new JSONObject();
                        try {

                            json.put("state","responseOK");
                            json.put("jsonObject",responseString);
                            callbackContext.success(json);
                        } catch (JSONException e) {
                            callbackContext.error(e.getMessage());
                        }
                    }
                });
            } else {
                ResponseData resData=new ResponseData("responseFailure",null);
                callbackContext.success(gson.toJson(resData));
            }
        }
    }
	/**
	 * Returns the MD5 digest of the string's bytes as 32 lowercase hex characters. The input is
	 * encoded with the platform default charset, so non-ASCII input hashes to whatever bytes that
	 * charset produces. A null argument throws NullPointerException from getBytes.
	 */
	public static final String MD5(String s) {

        try {
        	
    	MessageDigest digest = MessageDigest.getInstance("MD5");
    	digest.update(s.getBytes());
    	byte messageDigest[] = digest.digest();
    	StringBuilder hexString = new StringBuilder();
    	
    	for (byte messageDig : messageDigest) {
    		// Masking with 0xFF turns a negative byte into its unsigned value, so byte -1 becomes
    		// 255 and prints as "ff" rather than a sign-extended "ffffffff".
    		String h = Integer.toHexString(0xFF & messageDig);
    		// Pads single-digit values so each byte gives exactly two characters: byte 10 gives
    		// "a", which becomes "0a", keeping the output 16 × 2 = 32 characters long.
    		while (h.length() < 2) {
    			h = "0" + h;
    		}
    		hexString.append(h);
    	}
    	return hexString.toString();

    	}
    	catch (NoSuchAlgorithmException e) {
    		e.printStackTrace();
    	}
    	// Reached only if the MD5 algorithm is unavailable. The caller then gets an empty string
    	// rather than an exception.
    	return "";
	}
	
	/**
	 * Replies {"state":"OK","jsonObject":<net type string>}, with the value produced by
	 * NetworkUtil.getCurrentNetType for the current activity.
	 */
	public  void checkNetwork(CallbackContext callbackContext) {
        try {
            String currentnettype=NetworkUtil.getCurrentNetType(this.cordova.getActivity());
            JSONObject json = new JSONObject();
            json.put("state", "OK");
            json.put("jsonObject", currentnettype);
            callbackContext.success(json);
        }
        catch(Exception ex){
            // Errors go to the callbackContext field rather than the parameter. execute sets the
            // field just before calling here, so both refer to the same context.
            this.callbackContext.error(ex.getMessage());
        }
    }
    /**
     * Builds a latitude/longitude object from each non-null fix in a local variable, so it is
     * created anew on each callback.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            JSONObject locObject=new JSONObject();
            if(location!=null) {
                try {
                    locObject.put("latitude", location.getLatitude());
                    locObject.put("longitude", location.getLongitude());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
