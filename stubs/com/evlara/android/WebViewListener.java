package com.evlara.android;

/**
 * Stand-in for the evlara ad SDK's web container callbacks. The stand-in AdWebContainer reports
 * onLoaded when its page has finished loading.
 */
public interface WebViewListener {
    void onLoaded(AdWebContainer container);

    boolean onResize(AdWebContainer container, int width, int height, int offsetX, int offsetY);

    void onExpand(AdWebContainer container);

    void onClose(AdWebContainer container);
}
