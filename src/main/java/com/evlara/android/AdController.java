package com.evlara.android;

import android.content.Context;

public abstract interface AdController
{
  public abstract void setActivity(AdActivity paramAdActivity);

  public abstract void show(Context paramContext);

  public abstract void load(Context paramContext);

  public abstract void onDestroy();

  public static abstract interface AdListener2
  {
    public abstract void onError(int paramInt, String paramString);

    public abstract void onClick();

    public abstract void onClose();

    public abstract void onLoadSuccess();

    public abstract void onShowSuccess();
  }
}
