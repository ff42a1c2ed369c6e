/*
 * Base for the app's fragments. It inflates the layout a subclass picks and offers helpers that
 * show offline or request-failed dialogs through the host activity, with an option to go back when
 * OK is pressed.
 */
package com.talralor.keywestapp.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.activity.BaseActivity;

import org.androidannotations.annotations.EFragment;

@EFragment
public class BaseFragment extends Fragment{

    /**
     * A subclass must set this in its constructor before onCreateView runs, because that is the
     * only place the layout is chosen.
     */
    protected int layoutResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResId, container, false);
    }

    /**
     * The isAdded guard skips the dialog once the fragment is detached, when getActivity would be
     * null. The cast requires the host to be a BaseActivity.
     */
    protected void showNoInternetDialog(){
        if(this.isAdded()) {
            ((BaseActivity) this.getActivity()).showOfflineDialog(null);
        }
    }

    /**
     * Same dialog as above, but a positive click also pops back to the previous screen.
     */
    protected void showNoInternetDialogAndGoBack() {
        if(this.isAdded()){
            ((BaseActivity) this.getActivity()).showOfflineDialog(new GoBackListener());
        }
    }

    protected void showRequestFailedDialog(){
        if(this.isAdded()){
            ((BaseActivity) this.getActivity()).showOneButtonDialog(
                    R.string.error,
                    this.getString(R.string.requestToServerFailed),
                    android.R.string.ok,
                    null);
        }
    }

    protected void showRequestFailedDialogAndGoBack() {
        if (this.isAdded()) {
            ((BaseActivity) this.getActivity()).showOneButtonDialog(
                    R.string.error,
                    this.getString(R.string.requestToServerFailed),
                    android.R.string.ok,
                    new GoBackListener());
        }
    }

    /**
     * Only the positive button triggers back navigation, and only while the fragment is still
     * attached. Any button dismisses the dialog.
     */
    private class GoBackListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if ( i == DialogInterface.BUTTON_POSITIVE) {
                if(BaseFragment.this.isAdded()) {
                    BaseFragment.this.getActivity().onBackPressed();
                }
            }
            dialogInterface.dismiss();
        }
    }

}
