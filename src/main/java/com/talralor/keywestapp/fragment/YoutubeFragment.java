package com.talralor.keywestapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talralor.keywestapp.R;

import org.androidannotations.annotations.EFragment;

/**
 * Full-screen dialog that plays a YouTube address, given under WebviewFragment.KEY_URL, in a
 * WebView.
 */
@EFragment
public class YoutubeFragment extends DialogFragment {
    private WebView mYoutubePlayer;

    public YoutubeFragment() {
        setStyle(STYLE_NORMAL, android.R.style.Theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.fragment_youtube);

        String url = getArguments().getString(WebviewFragment.KEY_URL);
        // ResultFragment also sends addresses that start with "www.youtube.com", with no scheme.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "https://" + url;
        }

        mYoutubePlayer = (WebView) d.findViewById(R.id.youtubePlayer);
        // The YouTube page's player runs on JavaScript, and its video needs a chrome client.
        mYoutubePlayer.getSettings().setJavaScriptEnabled(true);
        mYoutubePlayer.setWebChromeClient(new WebChromeClient());
        mYoutubePlayer.setWebViewClient(new WebViewClient());
        mYoutubePlayer.loadUrl(url);
        return d;
    }

    /**
     * The dialog is gone by now. Destroying the player stops the video, which would otherwise
     * play on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mYoutubePlayer != null) {
            mYoutubePlayer.destroy();
            mYoutubePlayer = null;
        }
    }
}
