// Stand-in for Google Maps' SupportMapFragment: the real map needs Google Play services, which
// cannot be had here. Its view is a plain panel that lists the map's markers and camera.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.rgb(200, 230, 201));
        view.setTextColor(Color.BLACK);
        view.setPadding(24, 24, 24, 24);
        mMap.attach(view);
        return view;
    }

    /**
     * Hands the map to the callback on the main thread, as the real fragment does once the map is
     * ready.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Posts from any thread, unlike Google Maps, which throws IllegalStateException when
        // called off the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }
}
