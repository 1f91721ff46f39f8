package com.evlara.android;

public abstract interface NativeAdListener
{
  public abstract void onError(int paramInt, String paramString);

  public abstract void onAdLoaded(NativeAd paramNativeAd);

  public abstract void onClick();

  public abstract void onImpress();
}
