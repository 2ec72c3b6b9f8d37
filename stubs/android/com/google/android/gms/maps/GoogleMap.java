// Stand-in for Google Maps' GoogleMap (Google Play services cannot be had here): keeps its markers
// and camera and writes them on the map fragment's panel.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<String> mMarkers = new ArrayList<>();
    private CameraUpdate mCamera;
    private TextView mView;

    void attach(TextView view) {
        mView = view;
        render();
    }

    public void clear() {
        mMarkers.clear();
        render();
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update;
        render();
    }

    /**
     * Returns nothing and ignores the icon and draggable flag, unlike Google Maps, which returns
     * the Marker it draws.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options.getTitle() + " at " + format(options.getPosition()));
        render();
    }

    private void render() {
        if (mView == null) return;
        StringBuilder text = new StringBuilder("Map");
        for (String marker : mMarkers) {
            text.append("\nMarker: ").append(marker);
        }
        if (mCamera != null) {
            text.append("\nCamera: ").append(format(mCamera.target)).append(" zoom ").append(mCamera.zoom);
        }
        mView.setText(text);
    }

    private static String format(LatLng latLng) {
        return latLng.latitude + ", " + latLng.longitude;
    }
}
