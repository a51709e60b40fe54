package org.apache.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * Runs one plugin action of a launched CordovaApp the way PluginManager.exec does for
 * cordova.exec, and keeps every result that reaches the page.
 */
public class PageCall extends CallbackContext {
    private static int count;
    public final List<PluginResult> results = new CopyOnWriteArrayList<>();

    private PageCall(CordovaActivity app) {
        // The counter gives each call its own callback id.
        super("PageCall" + (++count), app.appView);
    }

    public static CordovaWebView appView(CordovaActivity app) {
        return app.appView;
    }

    /** Null when the app has no plugin of that service name. */
    public static PageCall exec(CordovaActivity app, String service, String action, String rawArgs) {
        CordovaPlugin plugin = app.appView.getPluginManager().getPlugin(service);
        if (plugin == null) {
            return null;
        }
        PageCall call = new PageCall(app);
        try {
            // A false return means an unknown action, reported as INVALID_ACTION in the way
            // PluginManager does.
            if (!plugin.execute(action, rawArgs, call)) {
                call.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            // Argument parse errors become JSON_EXCEPTION; any other exception reaches the page as
            // an error carrying its message.
            call.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            call.error(e.getMessage());
        }
        return call;
    }

    @Override
    public void sendPluginResult(PluginResult pluginResult) {
        // A result sent after the call is finished is not kept, so the list holds only what
        // reaches the page.
        if (!isFinished()) {
            results.add(pluginResult);
        }
        super.sendPluginResult(pluginResult);
    }

    /** Keeps the main looper running until the page has its final answer or the time is up. */
    public PageCall await(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!isFinished() && System.currentTimeMillis() < end) {
            // Idling runs tasks posted to the main thread, such as dialogs and callbacks; the
            // sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                break;
            }
        }
        // One last idle runs tasks posted just before finishing, even when millis is 0.
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** The message of the last result: the text itself for a string, else its JSON; null if none. */
    public String last() {
        return results.isEmpty() ? null : message(results.get(results.size() - 1));
    }

    public static String message(PluginResult result) {
        // A string result comes back unquoted; any other type comes back as JSON text.
        return result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING
                ? result.getStrMessage() : result.getMessage();
    }

    public static String status(PluginResult result) {
        // The status number is the enum's position in values().
        return PluginResult.Status.values()[result.getStatus()].name();
    }
}
