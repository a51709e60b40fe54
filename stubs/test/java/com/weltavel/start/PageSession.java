package com.weltavel.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltavel.CordovaApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.apache.cordova.PageCall;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The page stand-in's session: reads lines "Service action [json-args]" from standard input, runs
 * each through the launched app's PluginManager as cordova.exec would, and prints every callback
 * result as it comes and each activity the app starts, with its extras. A line "press positive"
 * or "press negative" presses that button of the dialog on screen and prints what the call that
 * opened it answers. It first starts the shop server replacement (ShopServer) and points the app's
 * base-URL setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSession {
    static final long WAIT_MILLIS = 5000;
    /* The call that opened the latest dialog, which a press on it answers. */
    private static PageCall opened;

    @Test
    public void session() throws Exception {
        System.out.println("Shop server replacement at " + ShopServer.startForApp().baseUrl());
        CordovaApp app = launch();
        System.out.println("CordovaApp started; enter lines: Service action [json-args]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                run(app, line.trim(), System.out, WAIT_MILLIS);
            }
        }
    }

    /**
     * Launches CordovaApp and, as a device's WebView does once the launch page has loaded, tells
     * the app's web view client that the page started and finished loading.
     */
    public static CordovaApp launch() {
        CordovaApp app = Robolectric.buildActivity(CordovaApp.class).setup().get();
        WebView webView = (WebView) PageCall.appView(app).getView();
        String url = shadowOf(webView).getLastLoadedUrl();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        return app;
    }

    public static void run(CordovaApp app, String line, PrintStream out, long waitMillis) {
        String[] parts = line.split("\\s+", 3);
        if (parts.length < 2) {
            out.println("expected: Service action [json-args]");
            return;
        }
        PageCall call;
        int printed = 0;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (parts[0].equals("press") && parts[1].matches("positive|negative")) {
            if (opened == null || dialog == null || !dialog.isShowing()) {
                out.println("no dialog on screen");
                return;
            }
            call = opened;
            printed = call.results.size();
            dialog.getButton(parts[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else {
            call = PageCall.exec(app, parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
        }
        if (call == null) {
            out.println("unknown service: " + parts[0]);
            return;
        }
        long end = System.currentTimeMillis() + waitMillis;
        do {
            call.await(50);
            for (; printed < call.results.size(); printed++) {
                PluginResult result = call.results.get(printed);
                if (result.getStatus() == PluginResult.Status.INVALID_ACTION.ordinal()) {
                    out.println("unknown action: " + parts[1]);
                } else if (result.getStatus() != PluginResult.Status.NO_RESULT.ordinal()) {
                    out.println("result " + PageCall.status(result) + ": " + result.getMessage());
                }
            }
        } while (!call.isFinished() && System.currentTimeMillis() < end);
        if (!call.isFinished()) {
            out.println("no final answer within " + waitMillis + " ms");
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
            opened = call;
        }
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            out.println("activity started: " + intent + describe(intent.getExtras()));
        }
    }

    private static String describe(Bundle extras) {
        if (extras == null) {
            return "";
        }
        StringBuilder text = new StringBuilder(" extras:");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            text.append(' ').append(key).append('=').append(value instanceof Bundle ? describe((Bundle) value) : value);
        }
        return text.toString();
    }
}
