package com.evlara.android;

/**
 * Stand-in for the evlara ad SDK's ad configuration: the ad type NativeAd requests with.
 */
public class AdConfig {

    public static final int NATIVE_AD = 1;
}
