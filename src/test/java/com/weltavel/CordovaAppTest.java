/*
 * Starts CordovaApp under Robolectric and checks two paths. A plain launch must load the bundled
 * start page and register the named plugins. PageSession launches the app, runs text command lines
 * against its plugins and prints their outcomes to a stream. The second test also runs the page's
 * load timeout early and checks that the web view stays visible.
 */
package com.weltavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.weltavel.start.PageSession;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.PageCall;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CordovaAppTest {

    @Test
    public void startLoadsThePageAndRegistersThePlugins() {
        // setup() takes the activity through create, start and resume, so the web view and its
        // plugin manager exist before the checks.
        CordovaApp app = Robolectric.buildActivity(CordovaApp.class).setup().get();
        WebView webView = (WebView) PageCall.appView(app).getView();
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        PluginManager plugins = PageCall.appView(app).getPluginManager();
        // The service name is the assertion message, so a failure names the plugin that is
        // missing.
        for (String service : new String[] {"DatePickerPlugin", "CallActivityPlugin", "Social", "MyAuchanService", "AuchanService"}) {
            assertNotNull(service, plugins.getPlugin(service));
        }
    }

    @Test
    public void startCommandRunsLinesPressesDialogsAndNamesUnknownServices() throws Exception {
        CordovaApp app = PageSession.launch();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(out, true, "UTF-8");
        // The date call opens a dialog and gets no answer within 100 ms. Pressing the positive
        // button then delivers its result, so the output must show the timeout line directly
        // followed by the result line.
        PageSession.run(app, "DatePickerPlugin date [\"2024-03-05\"]", print, 100);
        PageSession.run(app, "press positive", print, 100);
        PageSession.run(app, "NoSuchPlugin date []", print, 100);
        String text = out.toString("UTF-8");
        assertTrue(text, text.contains("no final answer within 100 ms\nresult OK: {\"year\":2024,\"month\":3,\"day\":5}\n"));
        assertTrue(text, text.contains("unknown service: NoSuchPlugin"));
        // The launch page's load timeout, run now: the page has finished loading, so no error hides the web view.
        ExecutorService pool = PageCall.appView(app).getPluginManager().getPlugin("Social").cordova.getThreadPool();
        // shutdownNow interrupts the pool's waiting tasks, and awaitTermination gives them up to 5
        // s to end; idling the main looper then runs whatever they posted.
        pool.shutdownNow();
        pool.awaitTermination(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, PageCall.appView(app).getView().getVisibility());
    }
}
