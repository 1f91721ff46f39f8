package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads 19.x and older): the callbacks of
 * an ad. Only onAdClosed is called, when the placeholder AdActivity closes.
 */
public abstract class AdListener {

    /**
     * The real AdListener also has onAdLoaded, onAdFailedToLoad, onAdOpened and more; this stub
     * has only onAdClosed.
     */
    public void onAdClosed() {
    }
}
