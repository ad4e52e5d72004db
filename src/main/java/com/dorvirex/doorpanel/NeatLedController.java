package com.dorvirex.doorpanel;

import android.util.Log;

import java.net.HttpURLConnection;

/**
 * Maps page status strings to the local LED API. Every call sends a request, even when the state
 * is unchanged.
 */
public class NeatLedController {

    public static void setStatus(String status,int brightness) {
        // "sleeping" is matched exactly. The other checks use contains() because the class string
        // can hold several classes, and booked wins over no-show and available.
        if ("sleeping".equals(status)) {
            // The saved brightness is ignored here; the LEDs always get 0.
            sendLedRequest("offline",0);
            return;
        }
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
        // Any status that matches no rule shows as available.
        sendLedRequest("available",brightness);
    }

    private static void sendLedRequest(String state,int brightness) {
        Log.d("NeatLED", "[LED] Request: " + state+" @ "+brightness+"%");

        // Each request runs on its own thread, so two quick updates may reach the API in either
        // order.
        new Thread(() -> {
            try {
                String urlStr = "http://127.0.0.1:8081/api/v1/leds?state=" + state+"&brightness="+brightness;
                HttpURLConnection conn =
                        (HttpURLConnection) new java.net.URL(urlStr).openConnection();
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.connect();

                Log.d("NeatLED", "Response: " + conn.getResponseCode());
                conn.disconnect();

            } catch (Exception e) {
                Log.e("NeatLED", "Error sending LED command", e);
            }
        }).start();
    }

    private static void sendCustomLedRequest(int brightness) {

        Log.d("NeatLED", "[LED] Custom (orange) LED @ "+brightness+"%");

        new Thread(() -> {
            try {
                String urlStr = "http://127.0.0.1:8081/api/v1/leds?state=custom&brightness=" + brightness;

                HttpURLConnection conn =
                        (HttpURLConnection) new java.net.URL(urlStr).openConnection();

                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.connect();

                Log.d("NeatLED", "Custom LED Response: " + conn.getResponseCode());
                conn.disconnect();

            } catch (Exception e) {
                Log.e("NeatLED", "Custom LED Error", e);
            }
        }).start();

    }
}
