// Stand-in for Google Maps' BitmapDescriptor (Google Play services cannot be had here): the marker
// icon's drawable id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
