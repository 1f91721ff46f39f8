package com.mobvista.msdk.base.context;

import android.content.Context;

/**
 * Stand-in for the Mobvista SDK's context holder. The host app hands it its context with init
 * when it sets the SDK up; until then getPackageName is null.
 */
public class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();
    private Context context;

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getPackageName() {
        return context != null ? context.getPackageName() : null;
    }
}
