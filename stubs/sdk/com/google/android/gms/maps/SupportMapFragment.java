// Stand-in for the Google Maps SDK's SupportMapFragment (stubs/): the real one draws through Google
// Play services, which this host lacks. Its view is a plain list with one clickable label a marker.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout markerViews = new LinearLayout(inflater.getContext());
        markerViews.setOrientation(LinearLayout.VERTICAL);
        markerViews.setBackgroundColor(0xFFE8F5E9);
        map = new GoogleMap(markerViews);
        return markerViews;
    }

    /**
     * Hands the map to the callback on the main thread, once the current work there is done.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // If the view has not been created yet, this hands over null; the real fragment
                // waits until its map exists.
                callback.onMapReady(map);
            }
        });
    }
}
