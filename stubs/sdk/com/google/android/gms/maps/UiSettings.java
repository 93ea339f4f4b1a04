// Stand-in for the Google Maps SDK's UiSettings (stubs/): keeps the setting; the stand-in map draws
// no buttons.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
