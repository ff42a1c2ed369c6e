/*
 * Shows a progress dialog titled from the string resource id passed under the "res" argument. The
 * dialog and the fragment both refuse cancel, so it stays up until code dismisses it.
 */
package com.talralor.keywestapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.talralor.keywestapp.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_loading)
public class LoadingFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setTitle(getArguments().getInt("res"));
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return progress;
    }
}
