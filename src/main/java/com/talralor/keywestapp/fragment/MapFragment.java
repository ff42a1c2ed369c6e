package com.talralor.keywestapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.talralor.keywestapp.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.androidannotations.annotations.EFragment;

/**
 * Shows a map centred on the "lat" and "lon" arguments, with a marker there. A reused dialog gets
 * new arguments before show(), and each show builds a new dialog and map from them.
 */
@EFragment
public class MapFragment extends DialogFragment implements OnMapReadyCallback {
    private static final float ZOOM = 16;
    MapView mMapView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.fragment_map);

        // MapView needs the fragment's lifecycle passed on, from onCreate to onDestroy.
        mMapView = (MapView) d.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
        return d;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A map has no size of its own, so the dialog takes the window, less the theme's margins.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng point = new LatLng(getArguments().getFloat("lat"), getArguments().getFloat("lon"));
        map.addMarker(new MarkerOptions().position(point));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, ZOOM));
    }
}
