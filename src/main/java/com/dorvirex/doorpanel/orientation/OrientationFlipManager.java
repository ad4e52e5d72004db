package com.dorvirex.doorpanel.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps the panel UI top-side up when the device is turned by 180°.
 *
 * Two techniques, chosen by device profile:
 *
 *   1. REQUEST-FLIP (default) — call setRequestedOrientation() with the mirrored
 *      locked-orientation constant for the baseline (landscape or portrait).
 *
 *   2. VIEW-FLIP (Philips panels that are not Neat) — animate the content's
 *      rotation() by 180° to flip it upside-down on-screen.
 *      No orientation request is made.
 *
 * Both paths are gated on a change in the upside-down state that survives
 * HYSTERESIS_COUNT orientation-sensor samples, to avoid flapping.
 */
public class OrientationFlipManager {

    private static final int HYSTERESIS_COUNT = 2;

    /** How long the 180° rotation animation takes on the view-flip path. */
    private static final long FLIP_ANIMATION_DURATION_MS = 180L;

    private final Activity activity;
    private final View rootView;
    private final OrientationEventListener listener;

    private final boolean baseIsLandscape;
    private final boolean isNeat;
    private final boolean isPhilips;
    private final boolean useViewFlip;     // true on Philips devices that are not Neat

    private boolean flipped  = false;
    private int     hysteresisCount = 0;

    /**
     * @param activity  The activity whose orientation is controlled.
     * @param rootView  The root content view (e.g. binding.getRoot()).
     */
    public OrientationFlipManager(Activity activity, View rootView) {
        this.activity  = activity;
        this.rootView  = rootView;


        // Null build fields become empty strings so the contains() checks below never throw.
        String manufacturer = (Build.MANUFACTURER != null ? Build.MANUFACTURER : "").toLowerCase();
        String brand        = (Build.BRAND        != null ? Build.BRAND        : "").toLowerCase();
        String model        = (Build.MODEL        != null ? Build.MODEL        : "").toLowerCase();


        this.isNeat   = manufacturer.contains("neat") || brand.contains("neat") || model.contains("neat");
        // Detection is by substring, so a device matching both Neat and Philips markers is treated
        // as Neat.
        this.isPhilips = manufacturer.contains("tpv") || brand.contains("philips") || model.contains("10bdl");

        // The orientation at construction is taken as the baseline the request-flip path mirrors,
        // so construct this while the panel is in its normal position.
        int baseOrientation = activity.getResources().getConfiguration().orientation;
        this.baseIsLandscape = baseOrientation == Configuration.ORIENTATION_LANDSCAPE;

        // View-flip on Philips panels, unless the device is also detected as Neat.
        this.useViewFlip = isPhilips && !isNeat;

        this.listener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Samples while the device lies flat carry no angle and must not reset or advance
                // the counter.
                if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;

                // Only 161–199° counts as upside down; with flipped true, anything outside that
                // band counts as upright again.
                boolean inUpsideDown = orientation > 160 && orientation < 200;
                // Any sample agreeing with the current state discards progress, so
                // HYSTERESIS_COUNT consecutive disagreeing samples are needed; with 2, one stray
                // reading never flips.
                if (inUpsideDown == flipped) {
                    hysteresisCount = 0;
                    return;
                }

                hysteresisCount++;
                if (hysteresisCount >= HYSTERESIS_COUNT) {
                    hysteresisCount = 0;
                    applyFlip(inUpsideDown);
                }
            }
        };
    }

    /**
     * Neat devices get FULL_SENSOR, yet the listener still runs and, unless view-flip is on,
     * applyFlip later replaces that request with a locked orientation.
     */
    public void start() {
        // On Neat devices let the sensor pick any of the four orientations.
        if (isNeat) {
            activity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        if (useViewFlip) {
            // Centre the pivot once layout is ready so rotation flips around the
            // visual middle of the screen rather than the top-left origin.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            rootView.setPivotX(rootView.getWidth()  / 2f);
                            rootView.setPivotY(rootView.getHeight() / 2f);
                            // One-shot: the pivot is fixed from the first layout, so a later size
                            // change keeps the old centre.
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }
        // Without an orientation sensor no flip ever happens and the UI stays in its starting
        // orientation.
        if (listener.canDetectOrientation()) listener.enable();
    }

    /**
     * The listener holds the application context and keeps running until disabled, so call this
     * when the activity stops.
     */
    public void stop() {
        listener.disable();
    }

    // --- Internal --------------------------------------------------------------

    private void applyFlip(boolean needFlip) {
        // State is recorded before the visual change so samples arriving during the animation
        // compare against the new target.
        flipped = needFlip;

        if (useViewFlip) {
            // Animate rotation() to flip the content upside-down without rotating the display.
            float target = flipped ? 180f : 0f;
            rootView.animate()
                    .rotation(target)
                    .setDuration(FLIP_ANIMATION_DURATION_MS)
                    .start();
            return;
        }

        // Request-flip path: mirror the baseline fixed orientation.
        if (baseIsLandscape) {
            activity.setRequestedOrientation(needFlip
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(needFlip
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
