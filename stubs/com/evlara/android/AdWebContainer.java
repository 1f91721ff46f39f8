package com.evlara.android;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Stand-in for the evlara ad SDK's web ad container: a FrameLayout holding an AdWebView that loads
 * the ad (its HTML content, or else its URL). The page's JsBridge calls go to the bridge listener;
 * the end of the page load goes to WebViewListener.onLoaded; a link the page opens goes to the
 * native feature listener's onOpenBrowser. The ad id, the native feature names and the api type
 * are the SDK's; this stand-in does not use them.
 */
public class AdWebContainer extends FrameLayout {

    private final AdWebView webView;
    private final JsCaller jsCaller;
    private NativeFeatureListener nativeFeatureListener;

    public AdWebContainer(Context context, String url, String adId, String[] nativeFeatures,
            final WebViewListener webViewListener, JsBridge.JsBridgeListener bridgeListener,
            int apiType) {
        super(context);
        webView = new AdWebView(context);
        webView.addJavascriptInterface(new JsBridge(bridgeListener), JsBridge.NAME);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                webViewListener.onLoaded(AdWebContainer.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String linkUrl) {
                if (nativeFeatureListener != null)
                    nativeFeatureListener.onOpenBrowser(linkUrl);
                return true;
            }
        });
        jsCaller = new JsCaller(webView);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setNativeFeatureListener(NativeFeatureListener listener) {
        this.nativeFeatureListener = listener;
    }

    public WebView getWebView() {
        return webView;
    }

    public JsCaller getJsCaller() {
        return jsCaller;
    }

    /** Loads content (HTML, with url as its base) when there is any, else url. */
    public void loadContent(String url, String content) {
        if (!TextUtils.isEmpty(content))
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        else
            webView.loadUrl(url);
    }

    /** The view to show in the activity: this container, taken out of any earlier parent. */
    public View createView(AdActivity activity) {
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
        return this;
    }

    /** Tells the page it is on screen by calling its onAdShown function, if it has one. */
    public void notifyShown() {
        jsCaller.callFunction("onAdShown", 0, new HashMap());
    }
}
