package com.talralor.keywestapp.location;

import android.location.Location;
import android.os.Bundle;

import com.talralor.keywestapp.activity.BaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Keeps the device's last location through the Google Play services fused provider: its last
 * location on connect, then its updates while connected. A failed connection goes to the host
 * activity's onGooglePlayServicesError, which may call connect() again.
 */
public class LocationManager implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final long UPDATE_INTERVAL = 30 * 1000;

    private final BaseActivity mActivity;
    private final GoogleApiClient mGoogleApiClient;
    /**
     * Null until the first fix. Kept across disconnects, so the lists still show distances while
     * the activity is stopped and started again.
     */
    private Location mLastLocation;

    public LocationManager(BaseActivity activity) {
        mActivity = activity;
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void connect() {
        mGoogleApiClient.connect();
    }

    public void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    public Location getLastLocation() {
        return mLastLocation;
    }

    // Distance in metres from the last location, or -1 while there is none
    public float getDistanceToPoint(float lat, float lon) {
        if (mLastLocation == null) {
            return -1;
        }
        float[] results = new float[1];
        Location.distanceBetween(mLastLocation.getLatitude(), mLastLocation.getLongitude(), lat, lon, results);
        return results[0];
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            mLastLocation = location;
        }
        LocationRequest request = LocationRequest.create().setInterval(UPDATE_INTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, request, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The client reconnects by itself and onConnected requests the updates again.
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        mActivity.onGooglePlayServicesError(this, result);
    }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
    }
}
