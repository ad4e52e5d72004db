/*
 * Turns a room status string into a request to an LED service on port 8081 of this device.
 * setStatus picks the state: an exact 'sleeping' switches to offline at brightness 0, otherwise
 * the first matching substring among booked, no-show and available decides, and anything else
 * falls back to available. Both senders use HTTP PUT with only query parameters and close the
 * connection afterwards.
 */
package com.dorvirex.doorpanel;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NeatLedController {

    // One thread sends all requests, in the order the reports came in.
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

    public static void setStatus(String status,int brightness) {
        if ("sleeping".equals(status)) {
            sendLedRequest("offline",0);
            return;
        }
        // These checks use contains, so a className with several classes still matches. Booked is
        // tested first, so a string containing both booked and available means busy.
        if (status.contains("meeting-room-booked")) {
            sendLedRequest("busy",brightness);
            return;
        }
        if (status.contains("meeting-room-no-show")) {
            sendCustomLedRequest(brightness);
            return;
        }
        if (status.contains("meeting-room-available")) {
            sendLedRequest("available",brightness);
            return;
        }
        // An unknown or empty status shows as available. A null status fails the equals check and
        // then throws NullPointerException at the first contains call.
        sendLedRequest("available",brightness);
    }

    /**
     * There is no check against a previous state, so every call queues a request. Failures are
     * only logged, and finally disconnects whether or not the request succeeded.
     */
    private static void sendLedRequest(String state,int brightness) {
        Log.d("NeatLED", "[LED] Request: " + state+" @ "+brightness+"%");

        SENDER.execute(() -> {
            HttpURLConnection conn = null;
            try {
                String urlStr = "http://127.0.0.1:8081/api/v1/leds?state=" + state+"&brightness="+brightness;
                conn =
                        (HttpURLConnection) new java.net.URL(urlStr).openConnection();
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.connect();

                // getResponseCode waits for the reply, so any later queued requests wait behind
                // this one.
                Log.d("NeatLED", "Response: " + conn.getResponseCode());

            } catch (Exception e) {
                Log.e("NeatLED", "Error sending LED command", e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        });
    }

    /**
     * Sends state=custom through the same executor, so it stays in order with sendLedRequest
     * calls.
     */
    private static void sendCustomLedRequest(int brightness) {

        Log.d("NeatLED", "[LED] Custom (orange) LED @ "+brightness+"%");

        SENDER.execute(() -> {
            HttpURLConnection conn = null;
            try {
                String urlStr = "http://127.0.0.1:8081/api/v1/leds?state=custom&brightness=" + brightness;

                conn =
                        (HttpURLConnection) new java.net.URL(urlStr).openConnection();

                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.connect();

                Log.d("NeatLED", "Custom LED Response: " + conn.getResponseCode());

            } catch (Exception e) {
                Log.e("NeatLED", "Custom LED Error", e);
            } finally {
                if (conn != null) conn.disconnect();
            }
        });

    }
}
