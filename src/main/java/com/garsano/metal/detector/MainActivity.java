/*
 * Runs the detector screen. It listens to the accelerometer and magnetometer, shows the field
 * strength as a number, a colored circular gauge and an optional tone, and turns a compass dial by
 * the heading the two sensors give together. Location fixes from a LocationFinder start an address
 * lookup in GetAddressIntentService, whose answer comes back through a ResultReceiver. The map
 * button hands the last location and address to MapsActivity, and the info button hands the sensor
 * accuracies and strength to InfoActivity. onPause releases the sensors, the battery receiver, the
 * finder and the camera, and onResume restores them.
 */
package com.garsano.metal.detector;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends AppCompatActivity implements SensorEventListener,
        SurfaceHolder.Callback {

    /**
     * These request codes are passed to requestPermissions and matched in
     * onRequestPermissionsResult to tell the two permission answers apart.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 2;
    private static final int PERMISSIONS_REQUEST_CAMERA = 12;
    private Sensor accelerometer;
    /**
     * Holds the latest accelerometer reading, copied in onSensorChanged and combined with
     * magnetValues to build the rotation matrix.
     */
    private float[] accelValues = new float[3];
    private ImageView compassImage;
    /**
     * Holds the angle the compass dial was last animated to. It stores the negated azimuth, so it
     * is also the start angle of the next animation.
     */
    private float currentAzimuth = 0.0f;
    private BatteryReceiver br; // object of your broadcast reciever class
    private ProgressBar mProgressBar;
    private android.hardware.Camera camera;
    private SensorManager sensorManager;
    private SurfaceHolder previewHolder;
    private ToneGenerator tgenerator;
    private SharedPreferences preferences;
    /**
     * Holds the magnitude last shown on screen. A new reading replaces it only after moving more
     * than 1 μT away from it.
     */
    private float lastMagnitude = 0;
    private AddressResultReceiver mResultReceiver;
    /**
     * Both flags stay false until each sensor has reported once. Only then is the orientation
     * computed, because getRotationMatrix needs both readings.
     */
    private boolean hasAccelValues = false;
    private boolean hasMagValues = false;
    private float[] magnetValues = new float[3];
    /**
     * A 3x3 matrix filled by getRotationMatrix; getOrientation turns it into azimuth, pitch and
     * roll in angleValues.
     */
    private float[] rotationMatrix = new float[9];
    private float[] angleValues = new float[3];
    private Location lastLocation;
    /**
     * Passed to LocationFinder.start each time requestLocationUpdates creates a new finder; the
     * battery receiver can change it.
     */
    private int interval = 8000;
    private SurfaceView previewSurface;

    /**
     * Street text from the last address result. It starts empty so the map button can pass it
     * before any lookup answers.
     */
    private String address = "";
    private ImageButton mapButton;
    /**
     * Full display size, used to stretch the preview surface when the camera preview starts.
     */
    private int screenWidth;
    private int screenHeight;

    private TextView txtMagnitude;
    private TextView txtXYZ;
    private TextView batteryTxt;
    private BatteryView batteryView;
    /**
     * Magnetometer accuracy from the last field event; acc holds the accelerometer's. Both go to
     * InfoActivity as strings.
     */
    private int accuracy = 0;
    private int acc = 0;
    private Button matdetail;
    private Sensor magnetometer;

    /**
     * True while the camera preview runs. onPause leaves it set so that onResume can reopen the
     * camera and restart the preview.
     */
    private boolean previewRunning = false;

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mProgressBar = findViewById(R.id.circularProgressbar);
        matdetail = findViewById(R.id.mgtfields);
        matdetail.setOnClickListener(new View.OnClickListener() {

            /*
             * (non-Javadoc)
             *
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(final View v) {
                // The two accuracies and the rounded strength travel as strings; for example, a
                // magnitude of 47.6 is sent as "48".
                final Intent m = new Intent(MainActivity.this, InfoActivity.class);
                m.putExtra("acc_accr", acc + "");
                m.putExtra("mag_accr", accuracy + "");
                m.putExtra("mag_str", "" + Math.round(magnitude));
                startActivity(m);
            }
        });
        txtMagnitude = findViewById(R.id.tv);
        txtXYZ = findViewById(R.id.xyz);

        // One tone generator on the notification stream serves every alert and is released in
        // onDestroy.
        tgenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        // Then getting a request to set the format
        getWindow().setFormat(PixelFormat.UNKNOWN);
        // Grabbing the surface and video feeds
        previewSurface = findViewById(R.id.PREVIEW);
        // Sets up the type of surface that this is
        previewHolder = previewSurface.getHolder();
        // The activity registers itself as the surface callback, but its callback methods are
        // empty.
        previewHolder.addCallback(this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        compassImage = findViewById(R.id.imageViewCompass);
        mapButton = findViewById(R.id.btMapShow);
        if (mapButton != null) {
            mapButton.setOnClickListener(new View.OnClickListener() {

                /*
                 * (non-Javadoc)
                 *
                 * @see android.view.View.OnClickListener#onClick(android.view.View)
                 */
                @Override
                public void onClick(final View v) {
                    // lastLocation is still null if no fix has arrived yet; MapsActivity then
                    // shows the map without a marker.
                    final Intent m = new Intent(MainActivity.this, MapsActivity.class);
                    m.putExtra("location", lastLocation);
                    m.putExtra("address", address);
                    m.putExtra("address_detail", addressDetail);
                    startActivity(m);
                }
            });
        }

        // getDefaultSensor returns null when a device lacks that sensor, and onResume and onPause
        // skip a null sensor.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Grab references to the accelerometer and the magnetometer
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        findViewById(R.id.btCamPreview).setOnClickListener(new View.OnClickListener() {

            /*
             * (non-Javadoc)
             *
             * @see android.view.View.OnClickListener#onClick(android.view.View)
             */
            @Override
            public void onClick(final View v) {
                // The button toggles the preview: when it is stopped, the button opens the camera
                // if none is held and starts the preview; otherwise it stops the preview.
                if (!previewRunning) {
                    if (camera == null) {
                        openCamera();
                    }

                    startCameraPreview();
                } else {
                    stopCameraPreview();
                }
            }
        });

        final Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The receiver is registered in onResume and unregistered in onPause, so battery updates
        // arrive only while this screen is in front.
        br = new BatteryReceiver(); // creating instance of broadcast reciver
        batteryTxt = findViewById(R.id.txtBatteryPer);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        batteryView = findViewById(R.id.batteryview);
        // Reads the charging state once, before the receiver is registered, so the battery view is
        // right from the start.
        updateBatteryCharging();
        // The Handler is created on the main thread, so address results arrive there and can
        // update the fields the map button reads.
        mResultReceiver = new AddressResultReceiver(new Handler());
        // Asks for location permission or, if it is already granted, starts location updates.
        checkLocationPermission();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // onPause normally releases the camera already; this covers a camera that is still held.
        if (camera != null) {

            camera.release();
            camera = null;

        }

        // Ends any running alert tone before the generator is released.
        if (tgenerator != null) {
            tgenerator.stopTone();
            tgenerator.release();

        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.preferences:
                Intent intent = new Intent(this, MyPreferenceActivity.class);
                this.startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Stop listening to the sensors
        super.onPause();
        // Each sensor is unregistered separately, matching how onResume registered only the
        // sensors that are present.
        try {
            if (sensorManager != null) {
                if (accelerometer != null) {
                    sensorManager.unregisterListener(this, accelerometer);
                }
                if (magnetometer != null) {
                    sensorManager.unregisterListener(this, magnetometer);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        // onResume starts location updates again.
        if (locProvider != null) {
            locProvider.stop();
        }

        try {
            if (br != null) {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, and the catch absorbs it.
                unregisterReceiver(br);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        // Released so other apps can open the camera while this one is in the background.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA:
                // Retried only once granted; a denial leaves the preview off instead of asking again.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    openCamera();
                    startCameraPreview();
                }
                break;
            case PERMISSIONS_REQUEST_LOCATION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Calling the check again now finds the permission granted and goes on to
                    // start location updates.
                    checkLocationPermission();
                }
                break;
            default:
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (sensorManager != null) {
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            if (magnetometer != null) {
                sensorManager.registerListener(this, magnetometer,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and then every later change.
        registerReceiver(br, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        try {
            // The preferences may have changed in MyPreferenceActivity, so text color and
            // keep-screen-on are applied on every resume. A color that parseColor rejects throws
            // IllegalArgumentException, which is caught here.
            applyTextColor(preferences);
            applyKeepScreenOn();
        } catch (final IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Restarts the location updates that onPause stopped, or asks again for permission.
        checkLocationPermission();
        // onPause released the camera, so a preview that was showing is opened and started again.
        if (previewRunning) {
            openCamera();
            startCameraPreview();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware
     * .SensorEvent)
     */
    @Override
    public void onSensorChanged(final SensorEvent event) {
        try {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The values are copied out because the framework may reuse the event object for
                // later events.
                System.arraycopy(event.values, 0, accelValues, 0,
                        event.values.length);

                hasAccelValues = true;
                // Only the accelerometer's accuracy goes into acc.
                acc = event.accuracy;
            } else {
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                    System.arraycopy(event.values, 0, magnetValues, 0,
                            event.values.length);
                    hasMagValues = true;
                    accuracy = event.accuracy;

                    // Each axis is printed with one decimal, for example "x=12.3, y=-4.0, z=40.1".
                    final String xyz = "x=" + String.format("%.1f", event.values[0]) + ", y="
                            + String.format("%.1f", event.values[1]) + ", z="
                            + String.format("%.1f", event.values[2]);
                    txtXYZ.setText(xyz);
                    // Field strength is the length of the x, y, z vector; for example, (30, 40, 0)
                    // μT gives 50 μT.
                    magnitude = (float) Math
                            .sqrt(event.values[0] * event.values[0]
                                    + event.values[1] * event.values[1]
                                    + event.values[2] * event.values[2]);
                    // The display and tone change only when the strength moves more than 1 μT from
                    // the last shown value, so small jitter does not restart the tone on every
                    // event.
                    if (Math.abs(magnitude - lastMagnitude) > 1) {
                        showMagneticReading(magnitude);
                        lastMagnitude = magnitude;
                    }
                }
            }

            if (hasAccelValues && hasMagValues) {

                // The inclination matrix is not needed, so null is passed. getRotationMatrix
                // returns false during free fall and leaves the previous matrix in place.
                SensorManager.getRotationMatrix(rotationMatrix, null,
                        accelValues, magnetValues);
                SensorManager.getOrientation(rotationMatrix, angleValues);
                // getOrientation gives the azimuth in radians from -π to π. After conversion to
                // degrees, adding 360 and taking the remainder maps it into 0 to 360; for example,
                // -90° becomes 270°.
                float azimuth = (float) (Math.toDegrees(angleValues[0]) + 360) % 360;

                // The declination needs a position, so until a fix arrives the dial follows
                // magnetic north instead of true north.
                if (lastLocation != null) {
                    azimuth = correctForMagneticDeclination(azimuth);
                }
                // currentAzimuth holds the negated dial angle, so it is negated back before the
                // comparison. The dial turns only after the heading moves more than 1 degree; for
                // example, a heading of 100.5 against a dial at -100 does not animate.
                if (Math.abs(azimuth - (-1f * currentAzimuth)) > 1) {
                    rotateCompass(azimuth);
                }
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder
     * , int, int, int)
     */
    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width,
            final int height) {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {

    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder
     * )
     */
    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {

    }

    /**
     * @param degrees the rotation of the compass needle
     */
    private void rotateCompass(final float degrees) {

        // The dial turns opposite to the heading so that its north mark stays pointing north while
        // the phone turns.
        final float dialDegrees = -degrees;
        // The animation pivots on the image center, at 0.5 of its own width and height, and starts
        // from the angle where the last animation ended.
        final RotateAnimation ra = new RotateAnimation(currentAzimuth, dialDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        ra.setDuration(250);
        // setFillAfter keeps the final rotation once the 250 ms animation ends; without it the
        // dial would snap back to its unrotated position.
        ra.setFillAfter(true);
        compassImage.startAnimation(ra);
        currentAzimuth = dialDegrees;
    }

    /**
     * Fetches the address at the lastlocation.
     */

    private void startAddressLookup() {
        // Only start the service to fetch the address if a geocoder is available.
        if (!Geocoder.isPresent()) {
            return;
        }

        // The service gets the result receiver and the location as extras and reports back through
        // AddressResultReceiver.onReceiveResult.
        final Intent intent = new Intent(this, GetAddressIntentService.class);
        intent.putExtra("add_receiver", mResultReceiver);
        intent.putExtra("add_location", lastLocation);
        startService(intent);
    }

    /**
     * Checks to see if the sound alert is enabled
     *
     * @return true if the sound alert is enabled
     */
    private boolean isSoundAlertEnabled() {
        // The alert is on unless it has been turned off in the settings.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("enable_soundalert", true);
    }

    /**
     * Checks the device to see if the phone is charging.
     */
    private void updateBatteryCharging() {
        try {
            final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky battery broadcast returns its last intent
            // without registering anything.
            final Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);
            final int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery also counts as charging.
            final boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING)
                    || (status == BatteryManager.BATTERY_STATUS_FULL);
            batteryView.setmCharging(isCharging);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks to see if the keep-screen-on setting is active, if it is, the
     * screen will not be allowed to sleep.
     */
    private void applyKeepScreenOn() {
        // Off by default. The flag is added or cleared on every resume, so a changed setting takes
        // effect on returning from the settings screen.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "checkbox_screenon", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
    }

    /**
     * Starts the camera preview.
     */
    private void startCameraPreview() {
        // From API level M onward, a missing camera permission starts a request. The grant arrives
        // in onRequestPermissionsResult, which opens the camera and starts the preview again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSIONS_REQUEST_CAMERA);
            }
        }

        try {
            final Camera.Parameters p = camera.getParameters();
            final ViewGroup.LayoutParams lp = previewSurface.getLayoutParams();
            // The preview surface grows from its idle size to the full display; stopCameraPreview
            // shrinks it back to 1x1.
            lp.width = screenWidth;
            lp.height = screenHeight;
            previewSurface.setLayoutParams(lp);
            camera.setParameters(p);
            camera.setPreviewDisplay(previewHolder);
            // Turns the preview image 90 degrees clockwise.
            camera.setDisplayOrientation(90);
            camera.startPreview();
            // This is set only after startPreview succeeds. Any exception, including one from a
            // camera that failed to open, leaves it false.
            previewRunning = true;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * If not present, asks for permission for the location.
     */

    private void checkLocationPermission() {
        // Called from onCreate, onResume and the permission callback; only the granted branch
        // starts updates.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_LOCATION);

        } else {
            requestLocationUpdates();

        }
    }

    /**
     * Corrects the magnetic north depending on where you are on the planet
     *
     * @param azimuth the current rotation of the compass.
     */
    public float correctForMagneticDeclination(float azimuth) {

        // GeomagneticField takes latitude, longitude, altitude and the current time, because
        // declination depends on place and date.
        final GeomagneticField geoField = new GeomagneticField(
                (float) lastLocation.getLatitude(),
                (float) lastLocation.getLongitude(),
                (float) lastLocation.getAltitude(), System.currentTimeMillis());
        // Declination is positive to the east, so adding it turns a magnetic heading into a true
        // one; for example, 10° with a declination of -3° gives 7°.
        return azimuth + geoField.getDeclination();
    }

    /**
     * @param prop The SHaredPreferences containign the text_color int
     */
    public void applyTextColor(SharedPreferences prop) {
        // The stored int is an ARGB color whose hex digits are prefixed with "#". For example, the
        // default -1 gives "ffffffff", so parseColor receives "#ffffffff", which is opaque white.
        String hexColor = Integer.toHexString(prop.getInt("text_color", -1));
        int textColor = Color.parseColor("#" + hexColor);

        batteryTxt.setTextColor(textColor);
        txtXYZ.setTextColor(textColor);
        matdetail.setTextColor(textColor);
        txtMagnitude.setTextColor(textColor);
    }

    /**
     * Latest field strength in μT, written on each magnetometer event and read by the info button.
     */
    private float magnitude = 0;

    /**
     * Shows the reading on the circular progress
     *
     * @param magnitude the field strength in μT
     */

    public void showMagneticReading(float magnitude) {

        if (mProgressBar != null) {
            this.txtMagnitude.setText(((int) magnitude) + " μT");
            mProgressBar
                    .setProgress((int) (magnitude));

            // The thresholds pick the gauge color and the tone. Below 60 μT the plain drawable
            // shows and the tone stops; from 60 up to 90 it turns yellow with a low tone; at 90
            // and above it turns red with a high tone. For example, 75 μT shows yellow.
            if (magnitude < 60) {
                mProgressBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.circular));
                // The tone stops whatever the setting is, so a tone started earlier ends once the
                // reading drops.
                tgenerator.stopTone();
            } else if (magnitude < 90) {
                mProgressBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.circular_yellow));

                // The setting is read from preferences on each alert, so a change takes effect
                // without a restart.
                if (isSoundAlertEnabled()) {
                    tgenerator.startTone(ToneGenerator.TONE_CDMA_LOW_SS);
                }
            } else {

                mProgressBar.setProgressDrawable(getResources().getDrawable(
                        R.drawable.circular_red));
                if (isSoundAlertEnabled()) {
                    tgenerator.startTone(ToneGenerator.TONE_CDMA_HIGH_SS);
                }
            }
        }
    }

    public void requestLocationUpdates() {

        // Each fix replaces lastLocation and starts a new address lookup for it.
        final LocationFinder.LocationListener listener = new LocationFinder.LocationListener() {

            @Override
            public void onLocationFound(final Location location, float accuracy) {
                lastLocation = location;
                startAddressLookup();
            }
        };
        // Only one finder runs: the previous one is stopped first, and onPause stops this one.
        // interval is read at this moment. A later change reaches only the next finder.
        if (locProvider != null) {
            locProvider.stop();
        }
        locProvider = new LocationFinder();
        locProvider.start(this, listener, interval);

    }

    /**
     * Detail line from the last address result, passed to MapsActivity along with address.
     */
    private String addressDetail = "";
    /**
     * The running finder, replaced in requestLocationUpdates and stopped in onPause.
     */
    private LocationFinder locProvider;

    /**
     * Opens the phone's camera
     */
    public void openCamera() {
        // Any camera already held is released first, so a second call does not keep the first
        // instance open.
        if (camera != null) {
            camera.release();
        }
        camera = null;
        // Without the camera permission, camera stays null.
        if ((ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && camera == null) {
            try {
                // With no argument, Camera.open opens the first back-facing camera; it throws
                // RuntimeException when the camera is in use or unavailable.
                camera = android.hardware.Camera.open();
                final Camera.Parameters p = camera.getParameters();
            } catch (final RuntimeException ex) {
                // the camera could not be opened
                Toast.makeText(this,
                        "Error: " + ex.getMessage(), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Stops an already running Camera preview.
     */
    public void stopCameraPreview() {

        try {
            final Camera.Parameters p = camera.getParameters();
            final ViewGroup.LayoutParams lp = previewSurface.getLayoutParams();
            // Shrinks the surface to 1x1 so it no longer covers the screen.
            lp.width = 1;
            lp.height = 1;
            previewSurface.setLayoutParams(lp);
            camera.setParameters(p);
            camera.setPreviewDisplay(previewHolder);
            camera.stopPreview();
            // Cleared only after stopPreview returns; if an exception is thrown first, the flag
            // stays set and the next tap tries to stop again.
            previewRunning = false;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

    }

    private class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(final Handler handler) {
            super(handler);
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.ResultReceiver#onReceiveResult(int,
         * android.os.Bundle)
         */
        @Override
        protected void onReceiveResult(final int resultCode, final Bundle resultData) {
            try {

                // Result code 0 starts another lookup with the current lastLocation; the bundle is
                // still read afterwards.
                if (resultCode == 0) {
                    startAddressLookup();
                }

                // Bundle.getString gives null for a missing key, so address or addressDetail can
                // become null here; a null bundle throws and is caught below.
                address = resultData
                        .getString("address_result");
                addressDetail = resultData
                        .getString("address_detail");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public class BatteryReceiver extends BroadcastReceiver {
        /**
         * Stays -1 until the first battery broadcast arrives, and also whenever the intent lacks
         * the level extra.
         */
        int level = -1; // variable to contain current battery level

        @Override
        public void onReceive(final Context context, final Intent intent) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

            // Shown as the raw value followed by "%"; for example, 57 shows "57%".
            batteryTxt.setText(level + "%");
            batteryView.setmLevel(level);
            // The charging state is read again from the sticky intent on each battery broadcast.
            updateBatteryCharging();
            // The same extra as level above.
            final int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); // Get raw
            // battery
            // level.

            if (rawlevel > 10) {
                interval = 8000;
            } else {
                if (rawlevel > 30) {
                    interval = 7000;
                } else {
                    if (rawlevel > 40) {
                        interval = 6000;
                    }
                    if (rawlevel > 50) {
                        interval = 5000;
                    }
                    else if (rawlevel > 60) {
                        interval = 4000;
                    }
                    else if (rawlevel > 70) {
                        interval = 3000;
                    }
                }
            }
        }

    }
}
