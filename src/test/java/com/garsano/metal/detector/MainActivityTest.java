/*
 * Drives MainActivity under Robolectric with shadow accelerometer and magnetometer sensors and
 * checks how each input reaches the screen. Sensor events set the strength text, the gauge
 * drawable and the alert tones. A camera permission round trip resizes the preview. A location fix
 * goes to GetAddressIntentService, and the reply reaches MapsActivity. A battery broadcast updates
 * the battery view, and stored preferences mute tones and keep the screen on. Each test builds its
 * own activity.
 */
package com.garsano.metal.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.media.ToneGenerator;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = app.getSystemService(SensorManager.class);
    /**
     * Sensor has no public constructor, so both sensors come from the shadow factory.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    @Before
    public void addSensors() {
        // The sensors are registered before any activity is built, so the activity finds both when
        // it starts.
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
    }

    /**
     * Hands one event to every listener registered with the shadow sensor manager, so the activity
     * has handled it when send returns.
     */
    private void send(Sensor sensor, int accuracy, float... values) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setAccuracy(accuracy).setValues(values)
                .setTimestamp(System.nanoTime()).build());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int gaugeDrawable(MainActivity activity) {
        ProgressBar gauge = activity.findViewById(R.id.circularProgressbar);
        // The resource id the progress drawable was created from identifies which colour band the
        // gauge is in.
        return shadowOf(gauge.getProgressDrawable()).getCreatedFromResId();
    }

    /**
     * Played tones build up across calls, so the last entry is the newest alert. With no tone
     * played, the get throws.
     */
    private static int lastTone() {
        return ShadowToneGenerator.getPlayedTones()
                .get(ShadowToneGenerator.getPlayedTones().size() - 1).type();
    }

    @Test
    public void startResumesWithToolbarAndSettingsItem() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper runs posted work before the lifecycle state and toolbar are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The title display bit is cleared, so the toolbar shows no title.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions()
                & ActionBar.DISPLAY_SHOW_TITLE);
        assertNotNull(toolbar.getMenu().findItem(R.id.preferences));
    }

    @Test
    public void magnetometerShowsStrengthGaugeBandsAndTones() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The magnitude of (30, 0, 40) is sqrt(900 + 1600) = 50. It shows as 50 μT and as progress
        // 50, in the default gauge band.
        send(magnetometer, 3, 30, 0, 40);
        assertEquals("50 μT", text(activity, R.id.tv));
        assertEquals("x=30.0, y=0.0, z=40.0", text(activity, R.id.xyz));
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.circularProgressbar)).getProgress());
        assertEquals(R.drawable.circular, gaugeDrawable(activity));

        // A strength of 75 switches to the yellow drawable and plays the low tone. Further down,
        // 95 switches to red and plays the high tone.
        send(magnetometer, 3, 0, 0, 75);
        assertEquals(R.drawable.circular_yellow, gaugeDrawable(activity));
        assertEquals(ToneGenerator.TONE_CDMA_LOW_SS, lastTone());

        send(magnetometer, 3, 0, 0, 95);
        assertEquals(R.drawable.circular_red, gaugeDrawable(activity));
        assertEquals(ToneGenerator.TONE_CDMA_HIGH_SS, lastTone());
    }

    @Test
    public void accelerometerAndMagnetometerRotateCompass() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // After one reading from each sensor, the compass image carries a RotateAnimation. The
        // accelerometer value is about standard gravity along z.
        send(accelerometer, 3, 0, 0, 9.81f);
        send(magnetometer, 3, 20, 0, -40);

        assertTrue(activity.findViewById(R.id.imageViewCompass).getAnimation()
                instanceof RotateAnimation);
    }

    @Test
    public void cameraButtonAsksPermissionStretchesPreviewThenShrinksIt() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View preview = activity.findViewById(R.id.PREVIEW);
        View button = activity.findViewById(R.id.btCamPreview);

        // The camera permission has not been granted yet, so the first click requests it.
        button.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // The denial is delivered by hand. The last request stays the same object, so a denial
        // starts no second request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        // Granting on the shadow application first lets the activity's own permission check pass
        // when the grant result arrives.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ViewGroup.LayoutParams lp = preview.getLayoutParams();
        // After the grant, the preview is stretched to the full display width and height.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, lp.width);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, lp.height);

        // Pausing releases the camera and nulls the field, and resuming opens a new one that is
        // previewing. The field is read by reflection, so renaming camera breaks this test.
        controller.pause();
        assertNull(ReflectionHelpers.getField(activity, "camera"));
        controller.resume();
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(activity, "camera")).isPreviewing());

        // A second click shrinks the preview to one pixel each way rather than removing it.
        button.performClick();
        assertEquals(1, preview.getLayoutParams().width);
        assertEquals(1, preview.getLayoutParams().height);
    }

    @Test
    public void detailsButtonOpensInfoWithAccuraciesAndStrength() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The accuracies 2 and 3 pass through as given, and the strength 50 comes from (30, 0,
        // 40). All three reach the intent as strings.
        send(accelerometer, 2, 0, 0, 9.81f);
        send(magnetometer, 3, 30, 0, 40);

        activity.findViewById(R.id.mgtfields).performClick();

        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("2", info.getStringExtra("acc_accr"));
        assertEquals("3", info.getStringExtra("mag_accr"));
        assertEquals("50", info.getStringExtra("mag_str"));
    }

    @Test
    @Config(shadows = GeocoderShadow.class)
    public void locationFixIsLookedUpAndHandedToMap() {
        // The permission is granted before setup, so the activity registers exactly one GPS
        // listener when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8583);
        fix.setLongitude(2.2945);
        // simulateLocation feeds the fix to the registered listeners. Idling the looper then lets
        // the activity start the address lookup service.
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Intent lookup = shadowOf(activity).getNextStartedService();
        assertEquals(GetAddressIntentService.class.getName(), lookup.getComponent().getClassName());
        Location sent = lookup.getParcelableExtra("add_location");
        assertEquals(48.8583, sent.getLatitude(), 0);

        Address match = new Address(Locale.US);
        match.setFeatureName("Champ de Mars");
        match.setSubAdminArea("Paris");
        match.setAdminArea("Ile-de-France");
        match.setCountryName("France");
        GeocoderShadow.matches = Collections.singletonList(match);
        // The service runs by hand with the captured intent, so its reply goes to the activity's
        // receiver. Idling then runs anything that reply posted.
        Robolectric.buildIntentService(GetAddressIntentService.class, lookup).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.btMapShow).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(2.2945, ((Location) map.getParcelableExtra("location")).getLongitude(), 0);
        assertEquals("Champ de Mars", map.getStringExtra("address"));
        // With a sub-admin area, the detail joins Paris, Ile-de-France and France with no leading
        // separator.
        assertEquals("Paris, Ile-de-France, France", map.getStringExtra("address_detail"));

        controller.pause();
        // Pausing removes every location listener, not only the GPS one.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void batteryBroadcastShowsLevelAndCharging() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // A sticky broadcast also reaches receivers that registered earlier. Level 42 shows as
        // 42%, and the charging status selects the charging fill colour.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("42%", text(activity, R.id.txtBatteryPer));
        View battery = activity.findViewById(R.id.batteryview);
        Bitmap drawn = Bitmap.createBitmap(battery.getWidth(), battery.getHeight(),
                Bitmap.Config.ARGB_8888);
        battery.draw(new Canvas(drawn));
        int middle = battery.getHeight() / 2;
        // At 30% of the width, the 42% fill has the charging colour. At 60% the point lies past
        // the fill edge and inside the outline, where nothing is drawn, so the pixel is
        // transparent 0.
        assertEquals(0xff2196f3, drawn.getPixel(battery.getWidth() * 3 / 10, middle));
        assertEquals(0, drawn.getPixel(battery.getWidth() * 6 / 10, middle));
    }

    @Test
    public void preferencesSilenceAlertsAndKeepScreenOn() {
        // commit writes at once, so both values are stored before the activity reads them during
        // setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("enable_soundalert", false)
                .putBoolean("checkbox_screenon", true).commit();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();

        // A strength of 95 still turns the gauge red, but with sound alerts off no tone is played.
        send(magnetometer, 3, 0, 0, 95);
        assertEquals(R.drawable.circular_red, gaugeDrawable(activity));
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertTrue(keepsScreenOn(activity));

        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("checkbox_screenon", false).commit();
        // A pause and resume is enough for the activity to apply the changed preference and clear
        // the flag.
        controller.pause().resume();
        assertFalse(keepsScreenOn(activity));
    }

    private static boolean keepsScreenOn(MainActivity activity) {
        // Reads the window's current attributes, so the result reflects flag changes made after
        // setup.
        return (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
