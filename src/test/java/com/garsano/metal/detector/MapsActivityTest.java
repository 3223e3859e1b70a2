/*
 * Launches MapsActivity with a location and address strings as extras. It checks the displayed
 * text, the marker and camera given to the map, the share chooser, and the toast when there is no
 * location. It also checks how lookup-failure strings are shown. The map runs without Play
 * services: recording proxies keep each call's last arguments in calls, keyed by method name.
 */
package com.garsano.metal.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /** The last arguments of each call that the stand-in map and camera delegates took. */
    private final Map<String, Object[]> calls = new HashMap<>();

    private static Location eiffelTower() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.8583);
        location.setLongitude(2.2945);
        return location;
    }

    /**
     * A null location goes into the intent as a null extra, which the share and lookup-failure
     * tests rely on.
     */
    private static MapsActivity launch(Location location, String address, String detail) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
                .putExtra("location", location).putExtra("address", address)
                .putExtra("address_detail", detail);
        return Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    }

    private static String text(MapsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds a dynamic proxy for a delegate interface. Every call stores its arguments under the
     * method name, so overloads share one key. The call returns a wrapper of those arguments when
     * an IObjectWrapper is expected, and null otherwise.
     */
    private <T> T recording(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    calls.put(method.getName(), args);
                    // Wrapping the arguments lets a camera update carry what the factory received,
                    // so moveCamera's argument can be unwrapped back to the position and zoom.
                    return method.getReturnType() == com.google.android.gms.dynamic.IObjectWrapper.class
                            ? ObjectWrapper.wrap(args) : null;
                }));
    }

    @Test
    public void showsAddressCoordinatesAndMarker() throws Exception {
        MapsActivity activity = launch(eiffelTower(), "Champ de Mars", "Paris, Ile-de-France, France");

        assertEquals("Champ de Mars", text(activity, R.id.txtstreet));
        assertEquals("Paris, Ile-de-France, France", text(activity, R.id.current_addressdetail));
        // 48.8583 degrees is 48° plus 0.8583 × 60 = 51.498 minutes. That gives 51' plus 0.498 × 60
        // = 29.88 seconds, north because the latitude is positive.
        assertEquals("48°51'29.88\" N", text(activity, R.id.txt_lat));
        // 2.2945 degrees gives 0.2945 × 60 = 17.67 minutes. That is 17' plus 0.67 × 60 = 40.2
        // seconds, east because the longitude is positive.
        assertEquals("2°17'40.2\" E", text(activity, R.id.txt_lng));

        // The factory is initialised through whichever static method takes an
        // ICameraUpdateFactoryDelegate, so the method name is not written out. The factory needs a
        // delegate before the activity can build camera updates.
        for (Method init : CameraUpdateFactory.class.getMethods()) {
            if (init.getParameterTypes().length == 1
                    && init.getParameterTypes()[0] == ICameraUpdateFactoryDelegate.class) {
                init.invoke(null, recording(ICameraUpdateFactoryDelegate.class));
            }
        }
        // GoogleMap wraps the recording delegate directly, so onMapReady's marker and camera calls
        // land in calls.
        activity.onMapReady(new GoogleMap(recording(IGoogleMapDelegate.class)));

        // Only the last addMarker call is kept, so this checks the most recent marker.
        MarkerOptions marker = (MarkerOptions) calls.get("addMarker")[0];
        assertEquals("Champ de Mars", marker.getTitle());
        assertEquals("Paris, Ile-de-France, France", marker.getSnippet());
        assertEquals(new LatLng(48.8583, 2.2945), marker.getPosition());
        Object[] camera = ObjectWrapper.unwrap(
                (com.google.android.gms.dynamic.IObjectWrapper) calls.get("moveCamera")[0]);
        assertEquals(new LatLng(48.8583, 2.2945), camera[0]);
        // The camera update recorded the factory's arguments: the fix position and zoom 17.
        assertEquals(17f, camera[1]);
    }

    @Test
    public void shareSendsMapsLinkThroughChooser() {
        // Empty address strings are enough, since sharing uses only the location.
        MapsActivity activity = launch(eiffelTower(), "", "");

        activity.findViewById(R.id.btMapShare).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The coordinates appear after q= as the raw doubles.
        assertEquals("https://www.google.com/maps?q=48.8583,2.2945",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutLocationOnlyShowsToast() {
        MapsActivity activity = launch(null, "", "");

        activity.findViewById(R.id.btMapShare).performClick();

        // With no location, only a toast appears and no chooser is started.
        assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lookupFailuresClearStreetAndHideDetail() {
        // The street text "No location" is cleared to empty, and the detail line is hidden.
        MapsActivity noLocation = launch(null, "No location", "No location");
        assertEquals("", text(noLocation, R.id.txtstreet));
        assertEquals(View.GONE, noLocation.findViewById(R.id.current_addressdetail).getVisibility());

        // Other street text is kept, but a "No address" detail still hides the detail line.
        MapsActivity noAddress = launch(null, "Somewhere", "No address");
        assertEquals("Somewhere", text(noAddress, R.id.txtstreet));
        assertEquals(View.GONE, noAddress.findViewById(R.id.current_addressdetail).getVisibility());
    }
}
