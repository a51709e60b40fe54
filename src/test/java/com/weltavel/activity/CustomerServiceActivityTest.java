/*
 * Opens CustomerServiceActivity with a title and a URL. The first test checks that the title shows
 * in the custom action bar, the URL loads, the progress bar hides once the page finishes and the
 * bar's back button finishes the screen. The second test checks that the back key steps back in
 * web history instead.
 */
package com.weltavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.weltavel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest {

    /**
     * Both tests build the activity from this same intent, so each starts from a fresh screen
     * carrying the title and url extras.
     */
    private CustomerServiceActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerServiceActivity.class)
                .putExtra("title", "在线客服").putExtra("url", "http://127.0.0.1/help");
        return Robolectric.buildActivity(CustomerServiceActivity.class, intent).setup().get();
    }

    @Test
    public void showsTitleLoadsUrlAndHidesProgressWhenLoaded() {
        CustomerServiceActivity activity = open();
        View bar = activity.getActionBar().getCustomView();
        assertEquals("在线客服", ((TextView) bar.findViewById(R.id.actionbartitle)).getText().toString());
        WebView web = activity.findViewById(R.id.customerservicewebview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/help", shadow.getLastLoadedUrl());
        // Robolectric loads no page, so the test calls the web view client's finish callback
        // itself.
        shadow.getWebViewClient().onPageFinished(web, "http://127.0.0.1/help");
        assertEquals(View.GONE, activity.findViewById(R.id.customerserviceprogressBar).getVisibility());
        bar.findViewById(R.id.actionbarbackbtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyGoesBackInWebHistory() {
        CustomerServiceActivity activity = open();
        WebView web = activity.findViewById(R.id.customerservicewebview);
        // With web history to go back to, the back key must be consumed, call goBack exactly once
        // and leave the activity running.
        shadowOf(web).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(!activity.isFinishing());
    }
}
