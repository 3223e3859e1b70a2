/*
 * Runs GetAddressIntentService synchronously with the geocoder shadow and records what it sends
 * back through a ResultReceiver. The test walks through three outcomes. A null location gives code
 * 0, and an empty match list gives code 1. A match gives code 2, with the feature name as the
 * result and the other address parts as the detail.
 */
package com.garsano.metal.detector;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderShadow.class)
public class GetAddressIntentServiceTest {
    /**
     * Starts at -1, a value none of the three outcomes uses.
     */
    private int code = -1;
    private Bundle result;

    private void lookUp(Location location) {
        // A receiver built with a null handler delivers on the sending thread, so code and result
        // are set by the time handleIntent returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                code = resultCode;
                result = resultData;
            }
        };
        Intent intent = new Intent().putExtra("add_receiver", receiver)
                .putExtra("add_location", location);
        // handleIntent runs the service's work directly on the test thread rather than on a
        // worker.
        Robolectric.buildIntentService(GetAddressIntentService.class, intent).create().handleIntent();
    }

    @Test
    public void reportsNoLocationNoAddressAndDetailWithoutSubAdminArea() {
        lookUp(null);
        assertEquals(0, code);
        assertEquals("No location", result.getString("address_result"));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        GeocoderShadow.matches = Collections.emptyList();
        lookUp(location);
        assertEquals(1, code);
        assertEquals("No address", result.getString("address_detail"));

        Address match = new Address(Locale.US);
        match.setFeatureName("Main Street");
        match.setAdminArea("Ontario");
        match.setCountryName("Canada");
        GeocoderShadow.matches = Collections.singletonList(match);
        lookUp(location);
        assertEquals(2, code);
        // No sub-admin area is set, so the detail begins with a bare separator before Ontario and
        // Canada, and the feature name goes only into the result.
        assertEquals(", Ontario, Canada", result.getString("address_detail"));
        assertEquals("Main Street", result.getString("address_result"));
    }
}
