// Stand-in for Google Maps' CameraUpdateFactory (Google Play services cannot be had here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    /**
     * Works at any time, unlike Google Maps, which throws until the maps SDK is initialized.
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
