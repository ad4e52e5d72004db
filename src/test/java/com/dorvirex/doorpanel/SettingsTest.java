/*
 * Drives the settings form of MainActivity, launched with no saved address. Save should trim the
 * ID, reject a blank one with an error, store BASE_URL plus the ID under doorpanel_url and load
 * it. The brightness slider starts at 100, shows and saves its value under led_brightness, and
 * restores it on the next launch. System Settings tries neat.LAUNCH_SYSTEM_SETTINGS before the
 * standard screen, and the form lists the Build fields.
 */
package com.dorvirex.doorpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void saveStoresTheTrimmedIdAndOpensThePanel() {
        MainActivity activity = Views.launch();
        EditText id = Views.first(activity, EditText.class);

        // Three spaces trim to an empty ID, so the error is expected and nothing may be written to
        // the preferences.
        id.setText("   ");
        Views.withText(activity, "Save Settings").performClick();
        assertEquals("Please enter a valid Door Panel ID", id.getError().toString());
        assertFalse(Views.prefs().contains("doorpanel_url"));

        // Trimming gives 9W0309, so BASE_URL + 9W0309 is both the stored and the loaded address.
        id.setText(" 9W0309 ");
        Views.withText(activity, "Save Settings").performClick();
        assertEquals(Views.BASE_URL + "9W0309", Views.prefs().getString("doorpanel_url", null));
        WebView webView = Views.first(activity, WebView.class);
        assertEquals(Views.BASE_URL + "9W0309", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void brightnessIsShownSavedAndReadOnTheNextLaunch() {
        MainActivity activity = Views.launch();
        assertNotNull(Views.withText(activity, "LED Brightness: 100%"));

        // The test expects the change to update the label and save 42 even though it comes from
        // code, not from the user.
        Views.first(activity, SeekBar.class).setProgress(42);

        assertNotNull(Views.withText(activity, "LED Brightness: 42%"));
        assertEquals(42, Views.prefs().getInt("led_brightness", -1));
        MainActivity next = Views.launch();
        assertEquals(42, Views.first(next, SeekBar.class).getProgress());
        assertNotNull(Views.withText(next, "LED Brightness: 42%"));
    }

    @Test
    public void systemSettingsFallsBackToTheStandardScreen() {
        MainActivity activity = Views.launch();

        Views.withText(activity, "System Settings").performClick();
        // Robolectric records started intents without resolving them here, so this click only
        // shows that the neat action is tried first.
        assertEquals("neat.LAUNCH_SYSTEM_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // With checkActivities on, starting an intent that nothing resolves throws. So the neat
        // action fails, and the activity is expected to fall back to ACTION_SETTINGS, which the
        // ResolveInfo below makes resolvable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Settings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SETTINGS), settings);
        Views.withText(activity, "System Settings").performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showsTheDeviceInfo() {
        ShadowBuild.setManufacturer("TPV");
        ShadowBuild.setModel("10BDL4551T");
        ShadowBuild.setBrand("philips");
        ShadowBuild.setVersionRelease("11");
        ReflectionHelpers.setStaticField(Build.class, "HOST", "panel-host");

        MainActivity activity = Views.launch();

        assertNotNull(Views.withText(activity, "Manufacturer: TPV\nModel: 10BDL4551T\nBrand: philips\n"
                + "Android version: 11\nHostname: panel-host"));
    }
}
