/*
 * Adds an accelerometer to Robolectric's sensor manager, launches MainActivity and feeds tilt
 * samples to the registered listeners. On the default brand, one upside-down sample followed by an
 * upright one is expected to change nothing. Two upside-down samples request reverse portrait, and
 * pausing must unregister every listener. On philips the content view is expected to rotate 180
 * degrees while the requested orientation stays, and neat starts in full-sensor mode.
 */
package com.dorvirex.doorpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/** OrientationFlipManager as MainActivity starts it, driven through the accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class OrientationTest {
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void addAccelerometer() {
        // Added before each test launches the activity, so the accelerometer exists when the
        // activity starts.
        sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    /** Gravity along the screen's x and y; upright is +y, upside down -y, flat (all on z) unknown. */
    private void tilt(float x, float y) {
        // Gravity goes on z only when y is 0, so tilt(0, -9.8f) sends {0, -9.8, 0} and tilt(0, 0)
        // sends the flat {0, 0, 9.8}; nanoTime keeps the timestamps rising.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(System.nanoTime()).setValues(new float[] {x, y, y == 0 ? 9.8f : 0}).build());
    }

    @Test
    public void turningUpsideDownRequestsTheMirroredOrientation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        int start = activity.getRequestedOrientation();

        tilt(0, -9.8f);
        tilt(0.5f, 9.8f);
        assertEquals("one stray sample", start, activity.getRequestedOrientation());
        tilt(0, -9.8f);
        // A flat reading between the two upside-down samples is expected not to block the switch
        // to reverse portrait.
        tilt(0, 0);
        tilt(0.5f, -9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
        tilt(0, 9.8f);
        tilt(0.5f, 9.8f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void philipsPanelRotatesItsContent() {
        ShadowBuild.setBrand("philips");
        MainActivity activity = Views.launch();
        int start = activity.getRequestedOrientation();

        tilt(0, -9.8f);
        tilt(0.5f, -9.8f);
        // Runs the main looper a second ahead so any delayed rotation has been applied before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(180f, activity.findViewById(android.R.id.content).getRotation(), 0f);
        assertEquals(start, activity.getRequestedOrientation());
    }

    @Test
    public void neatStartsWithFullSensor() {
        ShadowBuild.setBrand("neat");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, Views.launch().getRequestedOrientation());
    }
}
