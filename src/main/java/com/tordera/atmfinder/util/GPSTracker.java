/*
 * Takes one location reading when it is constructed and keeps it. The getters never refresh it, so
 * a caller that needs a newer fix must build a new instance. The GPS provider's last fix wins, and
 * the network's is read only when GPS has none.
 */
package com.tordera.atmfinder.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known fix, from GPS or else from the network. Both coordinates are 0.0 when
 * there is no fix or no permission to read one.
 */
public class GPSTracker {

    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // A missing location permission raises SecurityException here, and the coordinates
            // then stay at their 0.0 defaults.
            e.printStackTrace();
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
