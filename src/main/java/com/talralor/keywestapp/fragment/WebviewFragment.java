package com.talralor.keywestapp.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.model.server.ServerConst;

import org.androidannotations.annotations.EFragment;

/**
 * Full-screen dialog that loads the address given under KEY_URL, such as a menu or a video page.
 * Links tapped in it open in the same view.
 */
@EFragment
public class WebviewFragment extends DialogFragment {
    public static final String KEY_URL = ServerConst.URL;

    public WebviewFragment() {
        setStyle(STYLE_NORMAL, android.R.style.Theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before setContentView, or Android throws.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.fragment_webview);

        WebView webview = (WebView) d.findViewById(R.id.webview);
        // The PDF viewer page that menus open through needs JavaScript.
        webview.getSettings().setJavaScriptEnabled(true);
        // Without a client of its own, a tapped link would leave the app for the browser.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getArguments().getString(KEY_URL));
        return d;
    }
}
