// Stand-in for Google Maps' GoogleMap: no tiles; its MapView's placeholder names the camera centre
// and the markers as text. The real addMarker returns a Marker; nothing here reads it, so it
// returns nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class GoogleMap {
    private final MapView mView;
    private CameraUpdate mCamera;
    private final List<LatLng> mMarkers = new ArrayList<>();

    GoogleMap(MapView view) {
        mView = view;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
        show();
    }

    public void addMarker(MarkerOptions options) {
        mMarkers.add(options.getPosition());
        show();
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map");
        if (mCamera != null) {
            text.append(" centred on ").append(format(mCamera.target))
                    .append(String.format(Locale.US, " (zoom %.0f)", mCamera.zoom));
        }
        for (LatLng marker : mMarkers) {
            text.append("\nMarker at ").append(format(marker));
        }
        mView.showPlaceholder(text);
    }

    private static String format(LatLng point) {
        return String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
    }
}
