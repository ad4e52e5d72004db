/*
 * Starts MainActivity with a saved address and brightness 60, then calls sendRoomStatus on the
 * object its WebView registered as AndroidBridge. It reads back the line LedDevices records for
 * each resulting request. The Build brand picks the route: for neat, HTTP PUTs to the LED API, and
 * for philips, SICP frames answered with ACK. A LedDevices server is opened before each test and
 * closed after it, which frees ports 8081 and 5000 for the next one.
 */
package com.dorvirex.doorpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import devices.LedDevices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** The page's reports, sent to the bridge MainActivity registered, reach the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LedTest {
    private LedDevices devices;

    @Before
    public void startDevices() throws Exception {
        devices = new LedDevices();
        Views.prefs().edit().putString("doorpanel_url", Views.BASE_URL + "9W0309").putInt("led_brightness", 60).commit();
    }

    @After
    public void stopDevices() throws Exception {
        devices.close();
    }

    private static Object openPanel(String brand) {
        ShadowBuild.setBrand(brand);
        WebView webView = Views.first(Views.launch(), WebView.class);
        return shadowOf(webView).getJavascriptInterface("AndroidBridge");
    }

    /**
     * The bridge's class is not named here, so the method is looked up by name; setAccessible lets
     * the call work even if that class is not public.
     */
    private static void send(Object bridge, String status) throws Exception {
        Method send = bridge.getClass().getMethod("sendRoomStatus", String.class);
        send.setAccessible(true);
        send.invoke(bridge, status);
    }

    private String report(Object bridge, String status) throws Exception {
        send(bridge, status);
        // Waits up to five seconds because LedDevices records on its own server threads; a null
        // from the timeout fails the comparison that follows.
        return devices.received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void neatReportsReachTheLedApi() throws Exception {
        Object bridge = openPanel("neat");

        assertEquals("PUT /api/v1/leds state=busy brightness=60 -> 200", report(bridge, "meeting-room-booked"));
        assertEquals("PUT /api/v1/leds state=custom brightness=60 -> 200", report(bridge, "meeting-room-no-show"));
        assertEquals("PUT /api/v1/leds state=available brightness=60 -> 200", report(bridge, "meeting-room-available"));
        assertEquals("PUT /api/v1/leds state=offline brightness=0 -> 200", report(bridge, "sleeping"));
        assertEquals("PUT /api/v1/leds state=available brightness=60 -> 200", report(bridge, "meeting-room-available"));
    }

    @Test
    public void philipsSendsEachChangedStateAsAnAcknowledgedFrame() throws Exception {
        Object bridge = openPanel("philips");

        assertEquals("SICP 090100F301FF000005 power=on rgb=FF0000 -> ACK", report(bridge, "meeting-room-booked"));
        // Polls the LED log for up to five seconds until the app logs the ACK it read back, so the
        // next status is sent only after the first exchange has finished.
        long deadline = System.currentTimeMillis() + 5000;
        while (ShadowLog.getLogsForTag("LED").stream().noneMatch(log -> log.msg.startsWith("Received ACK: 06 "))) {
            assertTrue("no ACK read", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
        // This differs from the booked status only in case and a leading space and is expected to
        // send nothing. So the next recorded line must be the available frame, and the queue must
        // end empty.
        send(bridge, " Meeting-Room-Booked");
        assertEquals("SICP 090100F30100FF0005 power=on rgb=00FF00 -> ACK", report(bridge, "meeting-room-available"));
        assertEquals("SICP 090100F300FFFFFF04 power=off -> ACK", report(bridge, "sleeping"));
        assertTrue(devices.received.isEmpty());
    }
}
