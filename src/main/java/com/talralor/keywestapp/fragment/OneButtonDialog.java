/*
 * Shows an alert with a title, a message and a single positive button. The title and button text
 * are string resource ids read from arguments, and the message is a plain string. Cancelling is
 * turned off on both the dialog and the fragment. A press is forwarded to the optional listener
 * set through setOnClickListener, and then the dialog closes.
 */
package com.talralor.keywestapp.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.androidannotations.annotations.EFragment;

@EFragment
public class OneButtonDialog extends DialogFragment implements DialogInterface.OnClickListener {
    public final static String KEY_MESSAGE = "message";
    public final static String KEY_YES = "yes";
    public final static String KEY_TITLE = "title";
    public DialogInterface.OnClickListener mOnClickListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(KEY_TITLE))
                .setMessage(getArguments().getString(KEY_MESSAGE))
                .setPositiveButton(getArguments().getInt(KEY_YES), this)
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * The listener, if set, runs before dismiss, while the dialog is still showing.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (mOnClickListener != null)
            mOnClickListener.onClick(dialogInterface, which);

        dialogInterface.dismiss();
    }

    public void setOnClickListener(DialogInterface.OnClickListener l) {
        mOnClickListener = l;
    }
}
