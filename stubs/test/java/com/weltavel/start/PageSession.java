package com.weltavel.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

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

/**
 * The page stand-in's session: reads lines "Service action [json-args]" from standard input, runs
 * each through the launched app's PluginManager as cordova.exec would, and prints every callback
 * result as it comes and each activity the app starts, with its extras. It first starts the shop
 * server replacement (ShopServer) and points the app's base-URL setting at it.
 */
@RunWith(RobolectricTestRunner.class)
public class PageSession {
    static final long WAIT_MILLIS = 5000;

    @Test
    public void session() throws Exception {
        System.out.println("Shop server replacement at " + ShopServer.startForApp().baseUrl());
        CordovaApp app = Robolectric.buildActivity(CordovaApp.class).setup().get();
        System.out.println("CordovaApp started; enter lines: Service action [json-args]");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                run(app, line.trim(), System.out, WAIT_MILLIS);
            }
        }
    }

    public static void run(CordovaApp app, String line, PrintStream out, long waitMillis) {
        String[] parts = line.split("\\s+", 3);
        if (parts.length < 2) {
            out.println("expected: Service action [json-args]");
            return;
        }
        PageCall call = PageCall.exec(app, parts[0], parts[1], parts.length > 2 ? parts[2] : "[]");
        if (call == null) {
            out.println("unknown service: " + parts[0]);
            return;
        }
        long end = System.currentTimeMillis() + waitMillis;
        int printed = 0;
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
