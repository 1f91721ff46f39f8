/*
 * Callbacks by which NativeAd reports errors, loaded ads, clicks and impressions.
 */
package com.evlara.android;

public interface NativeAdListener
{
  public void onError(int code, String message);

  public void onAdLoaded(NativeAd ad);

  public void onClick();

  public void onImpress();
}
