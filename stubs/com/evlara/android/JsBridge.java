package com.evlara.android;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * Stand-in for the evlara ad SDK's JavaScript bridge: the object an ad page calls as
 * window.AdBridge.onLoaded(message), onClick(message) and onClose(message). Each call is handed to
 * the listener on the main thread (the page calls in on a WebView thread). The message is the
 * page's JSON text, e.g. {"a": "functionName", "b": "url"}.
 */
public class JsBridge {

    /** The name the page sees the bridge under. */
    public static final String NAME = "AdBridge";

    private final JsBridgeListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsBridge(JsBridgeListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void onLoaded(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoaded(message);
            }
        });
    }

    @JavascriptInterface
    public void onClick(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onClick(message);
            }
        });
    }

    @JavascriptInterface
    public void onClose(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onClose(message);
            }
        });
    }

    public interface JsBridgeListener {
        void onClick(String message);

        void onClose(String message);

        void onLoaded(String message);
    }
}
