// Stand-in for the Google Maps SDK's BitmapDescriptor (stubs/): the drawable a marker shows.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
