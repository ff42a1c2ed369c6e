/*
 * Offers a titleless dialog with four buttons that turn notifications off for 1, 3 or 12 hours, or
 * forever. The choice is passed as a number of hours to the listener set with setOnClickListener,
 * and Integer.MAX_VALUE stands for forever. The dialog dismisses itself after any click, with or
 * without a listener.
 */
package com.talralor.keywestapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.talralor.keywestapp.R;

import org.androidannotations.annotations.EFragment;

@EFragment
public class TurnOffNotificationsDialog extends DialogFragment implements View.OnClickListener {
    View btn1Hour;
    View btn3Hours;
    View btn12Hours;
    View btnForever;
    public TurnOffNotificationsClickListener mOnClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before setContentView.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.fragment_turnoffnotifications);
        btn1Hour = d.findViewById(R.id.btnTurnOffFor1Hour);
        btn3Hours = d.findViewById(R.id.btnTurnOffFor3Hours);
        btn12Hours = d.findViewById(R.id.btnTurnOffFor12Hours);
        btnForever = d.findViewById(R.id.btnTurnOffForever);
        btn1Hour.setOnClickListener(this);
        btn3Hours.setOnClickListener(this);
        btn12Hours.setOnClickListener(this);
        btnForever.setOnClickListener(this);
        return d;
    }

    public void setOnClickListener(TurnOffNotificationsClickListener listener){
        mOnClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener the click only closes the dialog.
        if(mOnClickListener != null) {
            switch (view.getId()) {
                case R.id.btnTurnOffFor1Hour:
                    mOnClickListener.onTurnedOffForHours(1);
                    break;
                case R.id.btnTurnOffFor3Hours:
                    mOnClickListener.onTurnedOffForHours(3);
                    break;
                case R.id.btnTurnOffFor12Hours:
                    mOnClickListener.onTurnedOffForHours(12);
                    break;
                case R.id.btnTurnOffForever:
                    // Integer.MAX_VALUE is the agreed value for an unlimited turn-off.
                    mOnClickListener.onTurnedOffForHours(Integer.MAX_VALUE);
                    break;
            }
        }
        dismiss();
    }

    /**
     * Callback that receives the selected turn-off length in hours.
     */
    public interface TurnOffNotificationsClickListener {
        void onTurnedOffForHours(int timeInHours);
    }
}
