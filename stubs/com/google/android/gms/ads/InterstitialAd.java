package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads 19.x and older), a plain local
 * ad service: loadAd marks an ad loaded at once, show() opens the placeholder AdActivity once per
 * load, and closing that activity calls the listener's onAdClosed.
 */
public final class InterstitialAd {

    /**
     * The ad whose placeholder is on screen; AdActivity reports its closing here.
     */
    static InterstitialAd showing;

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The real loadAd fetches an ad asynchronously and throws when no ad unit id is set; this stub
     * ignores the request and is loaded at once.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    /**
     * Shows the loaded ad, which is then used up; does nothing when none is loaded.
     */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        showing = this;
        Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra(AdActivity.EXTRA_AD_UNIT_ID, adUnitId);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    void onClosed() {
        if (adListener != null)
            adListener.onAdClosed();
    }
}
