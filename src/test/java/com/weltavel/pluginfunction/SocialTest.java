/*
 * Robolectric tests of the Social plugin. shareSocial answers the page at once and shows a board
 * listing one entry per share target, event logs an analytics event, and missing arguments become
 * JSON errors.
 */
package com.weltavel.pluginfunction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.weltavel.CordovaApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PageCall;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private static final String LINK = "http://127.0.0.1/item/7";
    private CordovaApp app;

    @Before
    public void launch() {
        app = Robolectric.buildActivity(CordovaApp.class).setup().get();
    }

    @Test
    public void shareSocialListsEachPlatformWithItsTextLinkAndImage() {
        // Six arguments: link, text with HTML entities, a flag, an empty value, a title and an
        // image path.
        PageCall call = PageCall.exec(app, "Social", "shareSocial",
                "[\"" + LINK + "\", \"Tea &amp; cake &lt;new&gt;\", \"true\", \"\", \"Tea\", \"/sdcard/tea.png\"]");
        // The page gets {} straight away while the board stays open.
        assertEquals("{}", call.await(100).last());
        CharSequence[] board = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems();
        String raw = "Tea &amp; cake &lt;new&gt;";
        String image = "\nimage: /sdcard/tea.png";
        assertArrayEquals(new String[] {
                "WeChat: " + raw + "\n" + LINK + image,
                "WeChat moments: " + raw + "\n" + LINK + image,
                "QQ: " + raw + "\n" + LINK + image,
                "Qzone: " + raw + "\n" + LINK + image,
                "Sina Weibo: Tea & cake <new>\r\n" + LINK + image,
                "E-mail: " + raw + "\n" + raw + "\r\n" + LINK + image}, board);
    }

    @Test
    public void eventHandsTheIdAndAttributesToAnalytics() {
        PageCall.exec(app, "Social", "event", "[\"checkout\", {\"step\":2,\"store\":\"S1\"}]");
        // The string "null" as attributes logs the event with no attributes.
        PageCall.exec(app, "Social", "event", "[\"open\", \"null\"]");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("event checkout {step=2, store=S1}", "event open"), logged);
    }

    @Test
    public void emptyUrlOpensNoBoardAndMissingArgumentsAreErrors() {
        // An empty link still answers {} but opens no board.
        PageCall call = PageCall.exec(app, "Social", "shareSocial", "[\"\", \"Tea\", \"true\", \"\", \"Tea\", \"\"]");
        assertEquals("{}", call.await(100).last());
        assertNull(ShadowDialog.getLatestDialog());
        // Five arguments instead of six is a JSON error, and no board opens.
        call = PageCall.exec(app, "Social", "shareSocial", "[\"" + LINK + "\", \"Tea\", \"true\", \"\", \"Tea\"]");
        assertEquals("JSON_EXCEPTION", PageCall.status(call.results.get(0)));
        assertNull(ShadowDialog.getLatestDialog());
        call = PageCall.exec(app, "Social", "event", "[\"open\"]");
        assertEquals("JSON_EXCEPTION", PageCall.status(call.results.get(0)));
    }
}
