/*
 * Builds a yes/no alert dialog from its arguments and forwards button clicks to a listener set
 * with setOnClickListener. The title and button labels are read as string resource ids, while the
 * message is read as a plain string. The dialog dismisses after each click.
 */
package com.talralor.keywestapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.androidannotations.annotations.EFragment;

@EFragment
public class TwoButtonDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_YES = "yes";
    public static final String KEY_NO = "no";

    public DialogInterface.OnClickListener mOnClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(KEY_TITLE))
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(getArguments().getInt(KEY_YES),
                        this)
                .setNegativeButton(getArguments().getInt(KEY_NO),
                        this)
                .create();
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if(mOnClickListener != null){
            // Passes the original which value, so the listener can tell the positive button from
            // the negative one.
            mOnClickListener.onClick(dialogInterface, which);
        }
        dialogInterface.dismiss();
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener){
        mOnClickListener = listener;
    }
}
