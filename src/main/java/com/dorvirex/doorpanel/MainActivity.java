/*
 * Runs a full-screen door panel: on start it reads a saved panel URL from the default shared
 * preferences and either shows it in a WebView or, if none is saved, shows a settings screen where
 * an ID is typed and appended to BASE_URL. After each page load, injected JavaScript reports a
 * room status string through the AndroidBridge interface, and that string reaches setLedColour on
 * the UI thread. setLedColour chooses an LED path by Build.BRAND: isNeat hands the status to
 * NeatLedController's local HTTP API, while isPhilips maps it to a fixed SICPCommands byte array
 * sent over a local TCP socket. A two-finger touch reopens settings, and a main-page load error
 * shows a retry screen.
 */
package com.dorvirex.doorpanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvirex.doorpanel.orientation.OrientationFlipManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;

public class MainActivity extends AppCompatActivity {

    /**
     * Null until loadWebView first runs, and only loadWebView assigns it.
     */
    private WebView webView;
    private static final String PREFS_NAME = "DoorPanelPrefs";
    private static final String URL_KEY = "door_panel_url";
    private static final String BRIGHTNESS_KEY = "led_brightness";
    private static final String BASE_URL = "https://panel.example/Panel?id=";
    private boolean isInSleepMode = false;
    private boolean isPhilips = false;
    private boolean isNeat = false;
    /**
     * Starts empty, so the first state is always sent. sendLedRequest and the isPhilips branch of
     * setLedColour both compare against it and overwrite it.
     */
    private String lastLedState = "";
    /**
     * Set by loadWebView before the load starts, so the error screen's Retry button reloads the
     * same address.
     */
    private String lastLoadedUrl = "";
    private OrientationFlipManager orientationFlipManager;
    private View dimOverlay;
    /**
     * A percentage from 0 to 100, which is the seek bar's range. onCreate loads it and the
     * settings seek bar updates it; setLedColour passes it on to NeatLedController.
     */
    private int ledBrightness = 100;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags compare case-insensitively and stay false when Build.BRAND is null. If
        // neither flag is set, setLedColour does nothing.
        isPhilips = Build.BRAND != null && Build.BRAND.equalsIgnoreCase("philips");
        isNeat = Build.BRAND != null && Build.BRAND.equalsIgnoreCase("neat");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Apply orientation flip handling to the content view
        View contentView = findViewById(android.R.id.content);
        // android.R.id.content is the container that every later setContentView call fills, so the
        // manager keeps the same view across the settings, error and WebView screens.
        orientationFlipManager = new OrientationFlipManager(this, contentView);
        orientationFlipManager.start();

        enableImmersiveMode();

        ledBrightness = getSavedBrightness();
        String targetUrl = getStoredUrl();
        // The preference defaults to an empty string, so a first launch goes to the settings
        // screen.
        if (targetUrl != null && !targetUrl.isEmpty()) {
            loadWebView(targetUrl);
        } else {
            showSettingsScreen();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(String url) {
        // Each call builds a new WebView and replaces whatever is showing: the settings screen,
        // the error screen or an earlier WebView, which is then destroyed.
        WebView oldWebView = webView;
        webView = new WebView(this);
        setContentView(webView);
        // The old view is destroyed only after the new one has replaced it on screen.
        if (oldWebView != null) oldWebView.destroy();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Page scripts see JSInterface as window.AndroidBridge; the injected observer script calls
        // its sendRoomStatus method.
        webView.addJavascriptInterface(new JSInterface(), "AndroidBridge");
        webView.setInitialScale(100);
        lastLoadedUrl = url;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("DoorPanel", "[WebView] Page loaded: " + url);
                // This runs after every finished load, so each page it navigates to gets its own
                // observer and an immediate status report.
                injectMutationObserver();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called for failed sub-resources as well as the main page. Only
                // the main page replaces the panel with the error screen.
                if (request.isForMainFrame()) {
                    showErrorScreen("Unable to load content.\nPlease check your network connection.");
                }
            }
        });

        webView.loadUrl(url);

        // Putting down a second finger fires ACTION_POINTER_DOWN with a pointer count of 2, and
        // consuming that event opens settings. Every other touch returns false, so the page still
        // receives it.
        webView.setOnTouchListener((v, event) -> {
            if (event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                showSettingsScreen();
                return true;
            }
            return false;
        });
    }

    /**
     * The script reports a status once right away, then again whenever the class attribute changes
     * on sleepContainer or meetingsContainer. reportStatus checks the sleep element first: if it
     * is rendered (offsetParent not null) it sends 'sleeping'. Otherwise a rendered meetings
     * element sends its whole className, which setLedColour then interprets. If neither element is
     * rendered, nothing is sent. An element that is absent when the script runs is never observed.
     */
    private void injectMutationObserver() {
        webView.evaluateJavascript(
                "javascript:(function() {" +
                        "function reportStatus() {" +
                        "  var sleep = document.getElementById('sleepContainer');" +
                        "  if (sleep && sleep.offsetParent !== null) {" +
                        "    AndroidBridge.sendRoomStatus('sleeping');" +
                        "    return;" +
                        "  }" +
                        "  var container = document.getElementById('meetingsContainer');" +
                        "  if (container && container.offsetParent !== null) {" +
                        "    var className = container.className;" +
                        "    AndroidBridge.sendRoomStatus(className);" +
                        "  }" +
                        "}" +
                        "reportStatus();" +
                        "var observer = new MutationObserver(function(mutations) {" +
                        "  mutations.forEach(function(mutation) {" +
                        "    if (mutation.type === 'attributes' && mutation.attributeName === 'class') {" +
                        "      reportStatus();" +
                        "    }" +
                        "  });" +
                        "});" +
                        "var sleepNode = document.getElementById('sleepContainer');" +
                        "if (sleepNode) {" +
                        "  observer.observe(sleepNode, { attributes: true });" +
                        "}" +
                        "var meetingNode = document.getElementById('meetingsContainer');" +
                        "if (meetingNode) {" +
                        "  observer.observe(meetingNode, { attributes: true });" +
                        "}" +
                        "})()",
                null
        );
    }

    /**
     * Shows the message on black with a Retry button. The current WebView is not destroyed here;
     * loadWebView destroys it when Retry builds a new one.
     */
    private void showErrorScreen(String message) {
        LinearLayout fallbackLayout = new LinearLayout(this);
        fallbackLayout.setOrientation(LinearLayout.VERTICAL);
        fallbackLayout.setGravity(Gravity.CENTER);
        fallbackLayout.setBackgroundColor(0xFF000000);

        TextView errorText = new TextView(this);
        errorText.setText(message);
        errorText.setTextColor(0xFFFFFFFF);
        errorText.setTextSize(18f);
        errorText.setGravity(Gravity.CENTER);
        errorText.setPadding(40, 40, 40, 40);

        Button retryButton = new Button(this);
        retryButton.setText("Retry");
        retryButton.setOnClickListener(v -> loadWebView(lastLoadedUrl));

        fallbackLayout.addView(errorText);
        fallbackLayout.addView(retryButton);

        setContentView(fallbackLayout);
    }

    private void showSettingsScreen() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFFFFFFFF);
        layout.setPadding(32, 32, 32, 32);

        TextView label = new TextView(this);
        label.setText("Enter your Door Panel ID:");
        label.setTextSize(16f);
        label.setPadding(0, 0, 0, 16);

        EditText editText = new EditText(this);
        editText.setHint("e.g. 9W0309");
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        String existingUrl = getStoredUrl();
        // Only a URL built from BASE_URL is turned back into its ID. For example, a stored
        // BASE_URL + "9W0309" prefills "9W0309".
        if (existingUrl != null && existingUrl.startsWith(BASE_URL)) {
            editText.setText(existingUrl.replace(BASE_URL, ""));
        }

        Button saveButton = new Button(this);
        saveButton.setText("Save Settings");

        saveButton.setOnClickListener(v -> {
            String id = editText.getText().toString().trim();
            // A blank or whitespace-only ID is rejected. Any other text is appended as typed to
            // BASE_URL, saved, and then loaded.
            if (!id.isEmpty()) {
                String finalUrl = BASE_URL + id;
                saveUrl(finalUrl);
                // This runs before loadWebView swaps the screen, while the EditText still holds
                // focus.
                hideKeyboard();
                loadWebView(finalUrl);
            } else {
                editText.setError("Please enter a valid Door Panel ID");
            }
        });

        // Brightness seekbar
        TextView brightnessLabel = new TextView(this);
        brightnessLabel.setText("LED Brightness: " + ledBrightness+"%");
        brightnessLabel.setTextSize(16f);
        brightnessLabel.setPadding(0, 32, 0, 16);

        SeekBar brightnessSeekBar = new SeekBar(this);
        brightnessSeekBar.setMax(100);
        // The progress is set before the listener is attached, so opening this screen does not
        // rewrite the saved value.
        brightnessSeekBar.setProgress(ledBrightness);
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // This fires for every step of a drag, so each value is written to preferences.
            // Nothing is sent to the LEDs here; the new brightness takes effect with the next
            // status report on the isNeat path.
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ledBrightness = progress;
                brightnessLabel.setText("LED Brightness: " + progress+"%");
                saveBrightness(progress);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        //System settings button
        Button systemSettingsButton = new Button(this);
        systemSettingsButton.setText("System Settings");

        // startActivity throws ActivityNotFoundException when no app handles the custom action,
        // and the catch then opens the standard system settings screen instead.
        systemSettingsButton.setOnClickListener(v -> {
            try {
                Intent intent = new Intent("neat.LAUNCH_SYSTEM_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
        });

        layout.addView(label);
        layout.addView(editText);
        layout.addView(saveButton);
        layout.addView(brightnessLabel);
        layout.addView(brightnessSeekBar);
        layout.addView(systemSettingsButton);

        // Device info section
        TextView infoLabel = new TextView(this);
        String info = "Manufacturer: " + android.os.Build.MANUFACTURER + "\n"
                + "Model: " + android.os.Build.MODEL + "\n"
                + "Brand: " + android.os.Build.BRAND + "\n"
                + "Android version: " + android.os.Build.VERSION.RELEASE+"\n"
                + "Hostname: " + android.os.Build.HOST;

        infoLabel.setText(info);
        infoLabel.setPadding(0, 40, 0, 0);
        infoLabel.setTextSize(14f);
        layout.addView(infoLabel);

        setContentView(layout);
    }

    /**
     * Skips a state equal to lastLedState and records the new state before the request runs. It
     * then sends a PUT with only query parameters to a service on port 8081 of this device, from a
     * new thread. Errors are only logged, and lastLedState keeps the new value either way.
     */
    private void sendLedRequest(String state,int brightness) {
        if (state.equals(lastLedState)) {
            Log.d("DoorPanel", "[LED] Skipping redundant update for: " + state);
            return;
        }
        Log.d("DoorPanel", "[LED] State changed: " + lastLedState + " \u2192 " + state);
        lastLedState = state;
        new Thread(() -> {
            try {
                // Build the URL
                String urlStr = "http://127.0.0.1:8081/api/v1/leds?state=" + state+"&brightness="+brightness;
                Log.d("DoorPanel", "Sending PUT to " + urlStr);

                // Open HTTP connection
                java.net.URL url = new java.net.URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.connect();

                // Log the response code
                Log.d("DoorPanel", "LED API Response: " + conn.getResponseCode());
                conn.disconnect();
            } catch (Exception e) {
                Log.e("DoorPanel", "LED API Error: ", e);
            }
        }).start();
    }

    /**
     * WebView calls bridge methods on a background thread, not the UI thread. runOnUiThread moves
     * setLedColour onto the UI thread, which is where lastLedState and ledBrightness are otherwise
     * read and written.
     */
    private class JSInterface {
        @JavascriptInterface
        public void sendRoomStatus(String status) {
            runOnUiThread(() -> setLedColour(status));
        }
    }
    /**
     * Sends state=custom on a new thread; unlike sendLedRequest, it does no check against
     * lastLedState, so every call sends.
     */
    private void sendCustomLedRequest(int brightness) {

        Log.d("DoorPanel", "[LED] Sending custom (orange) LED");

        new Thread(() -> {
            try {
                String urlStr = "http://127.0.0.1:8081/api/v1/leds?state=custom&brightness=" + brightness;

                HttpURLConnection conn =
                        (HttpURLConnection) new java.net.URL(urlStr).openConnection();

                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.connect();

                Log.d("DoorPanel", "Custom LED Response: " + conn.getResponseCode());
                conn.disconnect();

            } catch (Exception e) {
                Log.e("DoorPanel", "Custom LED Error: ", e);
            }
        }).start();

    }

    /**
     * isNeat takes priority if both flags are set, and that path passes the raw status with no
     * check against lastLedState. The isPhilips path trims and lowercases the status and matches
     * the whole string, so any unknown value, including a className with extra classes, maps to
     * OFF. For example, "Meeting-Room-Booked " becomes "meeting-room-booked", which selects RED.
     */
    private void setLedColour(String status) {
        if(isNeat) {
            NeatLedController.setStatus(status, ledBrightness);
            return;
        }
        if(isPhilips){
            String newState = status.trim().toLowerCase();
            byte[] command;

            switch (newState) {
                case "meeting-room-booked":
                    command = SICPCommands.RED;
                    break;
                case "meeting-room-available":
                    command = SICPCommands.GREEN;
                    break;
                case "meeting-room-no-show":
                    command = SICPCommands.ORANGE;
                    break;
                case "sleeping":
                    command = SICPCommands.OFF;
                    break;
                default:
                    command = SICPCommands.OFF;
                    break;
            }

            // lastLedState holds the normalized string, so "Sleeping" followed by "sleeping" sends
            // only once. Two different unknown strings both map to OFF, yet each one still sends.
            if (!newState.equals(lastLedState)) {
                sendSICPCommand(command);
                lastLedState = newState;
            }
        }
    }

    /**
     * Each command opens its own TCP connection to port 5000 of this device on a new thread and
     * writes the bytes. It then makes a single read of up to 6 bytes as the reply. A shorter read,
     * or end of stream (-1), is logged as an error. try-with-resources closes the socket and both
     * streams on every path.
     */
    private void sendSICPCommand(byte[] command) {
        new Thread(() -> {
            try (Socket socket = new Socket("127.0.0.1", 5000);
                 OutputStream out = socket.getOutputStream();
                 InputStream in = socket.getInputStream()) {

                StringBuilder hexOut = new StringBuilder();
                for (byte b : command) {
                    // Formatter prints a negative byte as unsigned under %X, so (byte) 0xFF logs
                    // as FF.
                    hexOut.append(String.format("%02X ", b));
                }
                Log.d("LED", "Sending SICP bytes: " + hexOut.toString());

                out.write(command);
                out.flush();

                byte[] ack = new byte[6];
                int bytesRead = in.read(ack);

                if (bytesRead == 6) {
                    StringBuilder ackHex = new StringBuilder();
                    for (byte b : ack) {
                        ackHex.append(String.format("%02X ", b));
                    }
                    Log.d("LED", "Received ACK: " + ackHex.toString());
                } else {
                    Log.e("LED", "Invalid or no ACK received from monitor.");
                }

                Log.d("LED", "SICP command completed.");
            } catch (Exception e) {
                Log.e("LED", "Failed to send SICP command", e);
            }
        }).start();
    }


    private void enableImmersiveMode() {
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars. With IMMERSIVE_STICKY, a swipe shows them briefly
        // and they hide again on their own. This is set once, from onCreate.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /**
     * Returns 100 percent when nothing has been saved.
     */
    private int getSavedBrightness() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getInt(BRIGHTNESS_KEY, 100);
    }

    /**
     * Reads the same "doorpanel_url" key that saveUrl writes, so the two must change together.
     * Returns an empty string, not null, when the key is unset.
     */
    private String getStoredUrl() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString("doorpanel_url", "");
    }

    private void saveUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString("doorpanel_url", url)
                .apply();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view has focus, and the keyboard is then left alone.
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * apply writes asynchronously, so a drag that fires many times does not block the UI thread.
     */
    private void saveBrightness(int value) {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt(BRIGHTNESS_KEY, value)
                .apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop in onPause, so the manager runs only while the activity is in the
        // foreground.
        if (orientationFlipManager != null) orientationFlipManager.start();
    }

    @Override
    protected void onPause() {
        if (orientationFlipManager != null) orientationFlipManager.stop();
        super.onPause();
    }
}
