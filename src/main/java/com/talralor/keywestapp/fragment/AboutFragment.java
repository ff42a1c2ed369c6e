package com.talralor.keywestapp.fragment;

import android.view.View;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.activity.BaseActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The About screen opened from the settings tab. Its texts come from the layout; the link opens
 * in the app's web view.
 */
@EFragment
public class AboutFragment extends BaseFragment {

    public AboutFragment() {
        layoutResId = R.layout.fragment_about;
    }

    /**
     * The string about_us_link must hold the full address, scheme included.
     */
    @Click(R.id.about_us_link)
    protected void aboutUsLinkOnClick(View v) {
        ((BaseActivity) getActivity()).showWebviewFragment(getString(R.string.about_us_link));
    }
}
