/*
 * Launches MainActivity under Robolectric and checks its first screen. With no saved address the
 * settings form is expected, full screen and without a WebView, while a saved doorpanel_url makes
 * the activity load that address. The last test inflates the generated ActivityMainBinding, checks
 * each bound view's parent, then expects bind to throw once a view is gone.
 */
package com.dorvirex.doorpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.dorvirex.doorpanel.databinding.ActivityMainBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchOpensSettingsFullScreen() {
        MainActivity activity = Views.launch();

        assertNotNull(Views.withText(activity, "Enter your Door Panel ID:"));
        assertNull(Views.first(activity, WebView.class));
        // Masking with both flags checks that each one is set while ignoring any other flags the
        // window carries.
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    @Test
    public void savedAddressOpensThePanel() {
        Views.prefs().edit().putString("doorpanel_url", Views.BASE_URL + "9W0309").commit();

        MainActivity activity = Views.launch();

        WebView webView = Views.first(activity, WebView.class);
        assertEquals(Views.BASE_URL + "9W0309", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void bindingHoldsTheLayoutsViewsAndNamesAMissingOne() {
        LayoutInflater inflater = LayoutInflater.from(Views.launch());
        ActivityMainBinding binding = ActivityMainBinding.inflate(inflater);
        assertEquals(binding.urlEntryLayout, binding.urlEditText.getParent());
        assertEquals(binding.urlEntryLayout, binding.saveButton.getParent());
        assertEquals(binding.getRoot(), binding.webview.getParent());

        // With the edit text removed, bind cannot find urlEditText, so the NullPointerException
        // message is expected to end with that id's name.
        binding.urlEntryLayout.removeView(binding.urlEditText);
        try {
            ActivityMainBinding.bind(binding.getRoot());
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("id/urlEditText"));
        }
    }
}
