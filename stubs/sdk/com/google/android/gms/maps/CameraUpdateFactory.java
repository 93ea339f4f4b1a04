// Stand-in for the Google Maps SDK's CameraUpdateFactory (stubs/). A bounds update centres on the
// bounds at the zoom whose world width (360 degrees at zoom 0, halved at each step) fits their larger
// span; the stand-in map has no size in pixels, so the padding is not applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    private static final float MAX_ZOOM = 21;

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        // A single point gives a span of 0, and 360/0 is infinity, so the zoom is capped at 21;
        // the real SDK's bounds zoom depends on the map's size in pixels.
        float zoom = (float) Math.min(MAX_ZOOM, Math.log(360 / span) / Math.log(2));
        LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraUpdate(new CameraPosition(center, zoom));
    }
}
