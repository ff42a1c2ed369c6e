// Stand-in for Google Play services' LocationRequest: only the update interval is kept.
package com.google.android.gms.location;

public final class LocationRequest {
    /** One hour, the default of the real request. */
    private long mInterval = 60 * 60 * 1000;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }
}
