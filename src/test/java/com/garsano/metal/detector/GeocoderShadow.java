/*
 * Robolectric shadow that makes every Geocoder report itself present and answer getFromLocation
 * with the static matches list, whatever the coordinates or maxResults.
 */
package com.garsano.metal.detector;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/**
 * Test geocoder: every Geocoder answers with the matches a test set, since the service makes its
 * own instance.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    /**
     * The list is static and shared, so a value set by one test stays for later ones. It starts
     * empty.
     */
    static List<Address> matches = Collections.emptyList();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return matches;
    }
}
