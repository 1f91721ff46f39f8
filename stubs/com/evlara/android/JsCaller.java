package com.evlara.android;

import android.webkit.WebView;

import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the evlara ad SDK's JavaScript caller: calls a function of the ad page, with the
 * parameters as one JSON object, when the page defines it.
 */
public class JsCaller {

    private final WebView webView;

    public JsCaller(WebView webView) {
        this.webView = webView;
    }

    /** callId is the SDK's call number; this stand-in does not pass it on. */
    public void callFunction(String functionName, int callId, Map params) {
        String args = new JSONObject(params).toString();
        webView.evaluateJavascript("if (typeof window[" + JSONObject.quote(functionName)
                + "] === 'function') window[" + JSONObject.quote(functionName) + "](" + args + ");",
                null);
    }
}
