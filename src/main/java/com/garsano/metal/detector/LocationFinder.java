/*
 * Wraps LocationManager so a caller receives each fix together with its accuracy through a
 * one-method listener. start builds a single platform listener and registers it with each of the
 * GPS and network providers that is enabled. stop removes that same listener from every provider,
 * so stop must follow start to end the updates.
 */
package com.garsano.metal.detector;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Asks the enabled GPS and network providers for updates and reports each fix with its accuracy.
 */
public class LocationFinder {

    public interface LocationListener {
        void onLocationFound(Location location, float accuracy);
    }

    private LocationManager manager;
    private android.location.LocationListener updates;

    /**
     * The caller must hold ACCESS_FINE_LOCATION. Updates arrive on the calling thread's looper.
     *
     * @param interval the minimum time between updates in ms
     */
    public void start(final Context context, final LocationListener listener, final int interval) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        updates = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                listener.onLocationFound(location, location.getAccuracy());
            }

            // Below API 30 these three have no default implementation.
            @Override
            public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            }

            @Override
            public void onProviderEnabled(final String provider) {
            }

            @Override
            public void onProviderDisabled(final String provider) {
            }
        };
        for (final String provider : new String[]{LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER}) {
            // Disabled providers are skipped, so if neither provider is enabled no update ever
            // arrives. The minimum distance is zero, so only the interval limits how often fixes
            // come.
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, interval, 0, updates);
            }
        }
    }

    /**
     * Ends the updates that start asked for.
     */
    public void stop() {
        // Before start has run, manager is null and stop does nothing.
        if (manager != null) {
            manager.removeUpdates(updates);
        }
    }
}
