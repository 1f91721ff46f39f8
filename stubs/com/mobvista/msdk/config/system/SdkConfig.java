package com.mobvista.msdk.config.system;

import android.app.Application;

import com.mobvista.msdk.MobVistaSDK;

/**
 * Stand-in for the Mobvista SDK object: its plugins are always loaded, since the stand-in has none.
 */
public class SdkConfig {

    public MobVistaSDK.PLUGIN_LOAD_STATUS getStatus() {
        return MobVistaSDK.PLUGIN_LOAD_STATUS.COMPLETED;
    }

    /** Nothing to load. */
    public void loadPlugins(Application application) {
    }
}
