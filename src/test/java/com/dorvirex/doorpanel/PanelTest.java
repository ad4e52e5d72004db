/*
 * Opens MainActivity with a saved panel address and drives its WebView from outside: a
 * second-finger touch, load errors from the WebViewClient, and a finished page. A two-finger touch
 * is expected to replace the WebView with the settings form, filled with the stored ID. A
 * main-frame load error should show a retry message whose Retry button builds a new WebView on the
 * same address. onPageFinished should inject a script that reports the room status to
 * AndroidBridge.
 */
package com.dorvirex.doorpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.MotionEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    private static final String URL = Views.BASE_URL + "9W0309";
    private MainActivity activity;
    private WebView webView;

    @Before
    public void openPanel() {
        Views.prefs().edit().putString("doorpanel_url", URL).commit();
        activity = Views.launch();
        webView = Views.first(activity, WebView.class);
    }

    @Test
    public void secondFingerOpensSettingsWithTheStoredId() {
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // A single-pointer ACTION_DOWN must leave the panel showing; only the following
        // second-finger event may open settings.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, pointers, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
        assertSame(webView, Views.first(activity, WebView.class));

        // Pointer index 1 is packed into the action above ACTION_POINTER_INDEX_SHIFT, and the
        // count 2 says both pointers are down.
        webView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));

        assertNull(Views.first(activity, WebView.class));
        // The ID is expected to be the stored address with BASE_URL removed, here 9W0309.
        assertEquals("9W0309", Views.first(activity, EditText.class).getText().toString());
    }

    private static WebResourceRequest request(boolean mainFrame) {
        // Only isForMainFrame varies between calls; every other method returns a fixed value.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(URL); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void loadErrorShowsRetryWhichReloadsTheAddress() {
        // A failure on a request that is not for the main frame is expected to leave the WebView
        // in place.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(false), null);
        assertSame(webView, Views.first(activity, WebView.class));

        shadowOf(webView).getWebViewClient().onReceivedError(webView, request(true), null);

        assertNull(Views.first(activity, WebView.class));
        assertNotNull(Views.withText(activity, "Unable to load content.\nPlease check your network connection."));
        Views.withText(activity, "Retry").performClick();
        WebView again = Views.first(activity, WebView.class);
        // Retry is expected to build a new WebView rather than reuse the old one, and to load the
        // same URL in it.
        assertNotSame(webView, again);
        assertEquals(URL, shadowOf(again).getLastLoadedUrl());
    }

    @Test
    public void finishedPageGetsTheStatusObserverAndTheBridge() {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, URL);

        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("AndroidBridge.sendRoomStatus(className)"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("AndroidBridge"));
    }
}
