// Stand-in for the Google Maps SDK's GoogleMap (stubs/): keeps its markers and camera in memory and
// shows each marker as a label; a tap on a label calls the marker-click listener. It shows no info
// window and no location dot.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private final LinearLayout markerViews;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private int nextMarkerId;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(LinearLayout markerViews) {
        this.markerViews = markerViews;
    }

    public Marker addMarker(MarkerOptions options) {
        TextView label = new TextView(markerViews.getContext());
        label.setPadding(16, 16, 16, 16);
        final Marker marker = new Marker("m" + nextMarkerId++, options, label);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
            }
        });
        markerViews.addView(label);
        return marker;
    }

    public void clear() {
        markerViews.removeAllViews();
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /**
     * The duration is ignored and the callback is never called, whereas the real map calls
     * onFinish or onCancel.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * Does nothing; the real map throws SecurityException here without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
