package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest (play-services-ads 19.x and older). It carries no
 * targeting; the stand-in InterstitialAd only needs one to load.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * The real Builder also takes keywords and other targeting before build; this stub's
         * Builder has build only.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
