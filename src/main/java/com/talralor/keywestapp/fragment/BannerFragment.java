/*
 * Shows a full-screen dialog holding a banner image with a call button. The content is scaled to
 * the screen width, and a tap opens the dialer with a fixed number.
 */
package com.talralor.keywestapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.util.Util;

import org.androidannotations.annotations.EFragment;

@EFragment
public class BannerFragment extends DialogFragment implements View.OnClickListener {

    private static final String BANNER_PHONE = "555-010-0100";
    ImageView btnCall;
    View contentView;

    /**
     * The full-screen platform theme keeps the dialog from appearing as a small floating window.
     */
    public BannerFragment(){
        setStyle(STYLE_NORMAL, android.R.style.Theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, so this line has to come before
        // setContentView.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.fragment_banner);

        btnCall = (ImageView) d.findViewById(R.id.btnCall);
        contentView = d.findViewById(R.id.contentView);
        btnCall.setOnClickListener(this);
        return d;
    }

    @Override
    public void onStart() {
        super.onStart();
        Point screenSize = Util.screenSize(getActivity());

        // The height keeps a 1333:1913 width-to-height proportion, capped at the screen height.
        // For example, width 1080 gives 1080*1913/1333 = 1549 with integer division, and on a
        // 1920-pixel-tall screen min picks 1549.
        Util.setViewSize(contentView, screenSize.x, Math.min(screenSize.y, (screenSize.x * 1913) / 1333));
        fixButtonSizeFor(btnCall, screenSize);
    }

    private void fixButtonSizeFor(ImageView v, Point screenSize) {
        int contentWidth = v.getDrawable().getIntrinsicWidth();
        int contentHeight = v.getDrawable().getIntrinsicHeight();

        int newWidth = screenSize.x;
        // Multiplying before dividing keeps integer precision. For example, a drawable 500 by 100
        // on a 1080-wide screen gets 1080*100/500 = 216.
        int newHeight = (newWidth * contentHeight) / contentWidth;
        Util.setViewSize(v, newWidth, newHeight);
    }

    private void makeCall(String phone){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone ));
        // ACTION_DIAL only fills in the dialer without placing the call. The resolver check shows
        // a toast instead of crashing on devices with no dialer.
        if(Util.intentCanBeHandled(getActivity(), intent))startActivity(intent);
        else Toast.makeText(getActivity(), R.string.device_cannot_dial_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.btnCall:
                makeCall(BANNER_PHONE);
        }

    }

}
