/*
 * Contract for an ad shown inside AdActivity: load prepares content, show launches the activity,
 * setActivity attaches views, and AdListener2 reports lifecycle events.
 */
package com.evlara.android;

import android.content.Context;

public interface AdController
{
  public void setActivity(AdActivity activity);

  public void show(Context context);

  public void load(Context context);

  public void onDestroy();

  public static interface AdListener2
  {
    public void onError(int code, String message);

    public void onClick();

    public void onClose();

    public void onLoadSuccess();

    public void onShowSuccess();
  }
}
