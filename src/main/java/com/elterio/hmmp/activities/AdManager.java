/*
 * Holds one shared interstitial ad, created lazily by getInstance, along with two counters that
 * wrap around. prepare must run before isLoaded is called, because prepare builds the ad with the
 * unit id from resources and starts a load. Closing the ad clears the showing flag and loads the
 * next one. advanceIndex and onAdTriggered each step their index through 0..limit-1 and wrap back
 * to 0. Neither changes its index while its limit is 0 or less. release drops the ad and the
 * singleton, so the next getInstance starts with fresh counters.
 */
package com.elterio.hmmp.activities;

import android.content.Context;

import com.elterio.hmmp.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    /**
     * Created on first getInstance and cleared by release.
     */
    private static AdManager instance;

    private InterstitialAd interstitialAd;

    private boolean adShowing = false;
    private int currentIndex = 0;
    private int countLimit = 0;

    private boolean shouldShow = false;
    private int frequencyIndex = 0;
    private int frequencyLimit = 0;

    public static AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();
        return instance;
    }

    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void setCountLimit (int countLimit) {
        this.countLimit = countLimit;
    }

    /**
     * Repeated calls reuse the existing ad and only request a new load when none is loaded yet.
     */
    public void prepare(Context context) {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(context.getString(R.string.admob_inter_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    adShowing = false;

                    // Loads again right after closing, so a fresh ad can be ready for the next
                    // showAd.
                    requestAd();
                }
            });
        }

        if (!interstitialAd.isLoaded())
            requestAd();
    }

    /**
     * With countLimit 3 and commit true, the index goes 0, 1, 2, 0. With commit false or a limit
     * of 0 it stays put.
     */
    public void advanceIndex(boolean commit) {
        if (commit) {
            if (countLimit > 0) {
                if (currentIndex < countLimit - 1)
                    currentIndex++;
                else
                    currentIndex = 0;
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setFrequencyLimit (int frequencyLimit) {
        this.frequencyLimit = frequencyLimit;
    }

    /**
     * The flag is stored even when it is false, so shouldShow reflects the latest call. Only a
     * true call advances frequencyIndex; a limit of 2 gives 0, 1, 0.
     */
    public void onAdTriggered(boolean shouldShow) {
        this.shouldShow = shouldShow;

        if (shouldShow) {
            if (frequencyLimit > 0) {
                if (frequencyIndex < frequencyLimit - 1)
                    frequencyIndex++;
                else
                    frequencyIndex = 0;
            }
        }
    }

    public int getFrequencyIndex() {
        return frequencyIndex;
    }

    public void setAdShowing (boolean adShowing) {
        this.adShowing = adShowing;
    }

    public boolean shouldShow()     { return shouldShow; }
    public boolean isLoaded()       { return interstitialAd.isLoaded(); }
    public boolean isAdShowing()    { return adShowing; }

    /**
     * Does nothing if prepare never ran or no ad has finished loading. adShowing is not set here.
     */
    public void showAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    public void release() {
        if (interstitialAd != null) {
            adShowing = false;
            interstitialAd = null;
        }

        instance = null;
    }

}
