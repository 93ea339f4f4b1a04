// Stand-in for the Google Maps SDK's Marker (stubs/): shown as a label with its icon, title and
// snippet.
package com.google.android.gms.maps.model;

import android.widget.TextView;

public class Marker {

    private final String id;
    private final MarkerOptions options;
    private final TextView label;

    public Marker(String id, MarkerOptions options, TextView label) {
        this.id = id;
        this.options = options;
        this.label = label;
        // A null snippet shows as the word null on the label's second line.
        label.setText(options.title + "\n" + options.snippet);
        setIcon(options.icon);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.title;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setIcon(BitmapDescriptor icon) {
        label.setCompoundDrawablesWithIntrinsicBounds(icon == null ? 0 : icon.resourceId, 0, 0, 0);
    }
}
