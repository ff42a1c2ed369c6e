// Stand-in for Google Play services' LocationServices. The fused location is the device's own: it
// hands on to the platform LocationManager (the newest last known location of its providers, and
// their updates), so under Robolectric ShadowLocationManager feeds it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new PlatformFusedLocation();

    private LocationServices() { }

    private static class PlatformFusedLocation implements FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            android.location.LocationManager lm = platform(client);
            Location last = null;
            for (String provider : providers(lm)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            return last;
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                final LocationListener listener) {
            // A new request for the same listener replaces the old one.
            removeLocationUpdates(client, listener);
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            mListeners.put(listener, platformListener);
            android.location.LocationManager lm = platform(client);
            // Each provider but the passive one is asked separately, so one listener can get fixes
            // from several providers, and they arrive on the main looper whatever thread calls
            // this; Play services sends one fused stream on the calling thread's looper.
            for (String provider : providers(lm)) {
                lm.requestLocationUpdates(provider, request.getInterval(), 0, platformListener,
                        Looper.getMainLooper());
            }
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = mListeners.remove(listener);
            if (platformListener != null) {
                platform(client).removeUpdates(platformListener);
            }
        }

        private static android.location.LocationManager platform(GoogleApiClient client) {
            return (android.location.LocationManager) client.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
        }

        /** The passive provider only repeats the others' fixes, so it is left out. */
        private static List<String> providers(android.location.LocationManager lm) {
            List<String> providers = new ArrayList<>(lm.getAllProviders());
            providers.remove(android.location.LocationManager.PASSIVE_PROVIDER);
            return providers;
        }
    }
}
