package util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.weltavel.drive.DriveConstants;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's HTTP calls: header is the page's header object as JSON text, each member a request
 * header; params is JSON text, sent as query parameters by a GET and as a JSON body by a POST.
 */
public class HttpHelper {

	public static void get(String url, String header, String params, AsyncHttpResponseHandler handler) throws JSONException {
		// Blank params count as "{}". Text that is not a JSON object throws JSONException before
		// any request is made.
		JSONObject json = json(params);
		RequestParams query = new RequestParams();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			// Numbers and nested values are sent as their JSON text.
			query.put(key, json.optString(key));
		}
		client(header).get(url, query, handler);
	}

	public static void post(String url, String header, String params, AsyncHttpResponseHandler handler) throws JSONException {
		post(null, url, header, params, handler);
	}

	public static void get(Context context, String url, String header, AsyncHttpResponseHandler handler) throws JSONException {
		// This form sends no parameters, only the headers.
		client(header).get(context, url, handler);
	}

	public static void post(Context context, String url, String header, String params, AsyncHttpResponseHandler handler) throws JSONException {
		// loopj sends the entity's own content type, not the one passed beside it
		StringEntity body = new StringEntity(params, ContentType.APPLICATION_JSON);
		// params is sent as written, without being parsed as JSON.
		client(header).post(context, url, body, ContentType.APPLICATION_JSON.getMimeType(), handler);
	}

	/** A client per call, so one call's headers do not stay for the next. */
	private static AsyncHttpClient client(String header) throws JSONException {
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is in milliseconds and applies to connecting and to reading.
		client.setTimeout(DriveConstants.CONNECTION_TIMEOUT);
		JSONObject json = json(header);
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			client.addHeader(key, json.optString(key));
		}
		return client;
	}

	private static JSONObject json(String text) throws JSONException {
		// null, "" and whitespace all read as "{}".
		return new JSONObject(StringUtils.defaultIfBlank(text, "{}"));
	}
}
