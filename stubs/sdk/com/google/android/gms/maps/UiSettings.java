// Stand-in for the Google Maps SDK's UiSettings (stubs/): the stand-in map draws no buttons.
package com.google.android.gms.maps;

public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
