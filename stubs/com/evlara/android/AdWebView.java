package com.evlara.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the evlara ad SDK's ad web view: a WebView with JavaScript on.
 */
public class AdWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
