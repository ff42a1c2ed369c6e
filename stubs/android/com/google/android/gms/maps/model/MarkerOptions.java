// Stand-in for Google Maps' MarkerOptions: only the position is kept.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition;

    public MarkerOptions position(LatLng latlng) {
        mPosition = latlng;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
