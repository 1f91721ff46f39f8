package com.evlara.android;

/**
 * Stand-in for the evlara ad SDK's native feature callbacks: what an ad page asks the app to do.
 * The stand-in AdWebContainer reports the links the page opens through onOpenBrowser.
 */
public interface NativeFeatureListener {
    void onStorePicture(String url);

    void onCallTel(String url);

    void onCreateCalendarEvent(String event);

    void onPlayVideo(String url);

    void onSendSms(String url);

    void onOpenBrowser(String url);
}
