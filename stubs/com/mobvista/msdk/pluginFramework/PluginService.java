package com.mobvista.msdk.pluginFramework;

import android.app.Service;

/**
 * Stand-in for the Mobvista plugin framework's service base: on create it asks the subclass for
 * its plugin provider and keeps it.
 */
public abstract class PluginService extends Service {

    private PluginProvider pluginProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        pluginProvider = createPluginProvider();
    }

    public PluginProvider createPluginProvider() {
        return null;
    }
}
