// Stand-in for Google Maps' MapView: a plain view showing a plain placeholder, the text its
// GoogleMap gives (camera centre and markers). The lifecycle calls a real map needs are accepted and
// do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {
    private final TextView mPlaceholder;
    private GoogleMap mMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlaceholder = new TextView(context);
        mPlaceholder.setGravity(Gravity.CENTER);
        mPlaceholder.setBackgroundColor(Color.LTGRAY);
        mPlaceholder.setTextColor(Color.BLACK);
        mPlaceholder.setText("Map");
        addView(mPlaceholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) { }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        callback.onMapReady(mMap);
    }

    void showPlaceholder(CharSequence text) {
        mPlaceholder.setText(text);
    }
}
