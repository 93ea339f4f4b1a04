// Stand-in for the Places SDK's Place (stubs/): a chosen place, carried in an intent.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class Place implements Serializable {

    private final String name;
    private final String address;
    private final double latitude;
    private final double longitude;

    /**
     * Built directly here; the real Place is abstract and made through Place.builder().
     */
    public Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public enum Field {
        ID, LAT_LNG, ADDRESS, NAME
    }
}
