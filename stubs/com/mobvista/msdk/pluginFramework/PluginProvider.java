package com.mobvista.msdk.pluginFramework;

import com.mobvista.msdk.base.download.DownloadProvider;

/**
 * Stand-in for the Mobvista plugin framework's provider: what a PluginService offers its plugins,
 * here the download provider.
 */
public class PluginProvider {

    private final PluginProviderWrapper wrapper;

    public PluginProvider(PluginProviderWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public static class PluginProviderWrapper {

        private final DownloadProvider downloadProvider;

        public PluginProviderWrapper(DownloadProvider downloadProvider) {
            this.downloadProvider = downloadProvider;
        }
    }
}
