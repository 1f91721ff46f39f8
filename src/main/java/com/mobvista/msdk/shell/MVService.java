/*
 * Android service that hands its lifecycle to PluginServiceBridge: binding, creation, start
 * commands and destruction are each forwarded to the bridge's static methods. It also gives the
 * plugin framework a PluginProvider that wraps a new DownloadProvider.
 */
package com.mobvista.msdk.shell;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import pluginbridge.PluginServiceBridge;
import com.mobvista.msdk.base.download.DownloadProvider;
import com.mobvista.msdk.pluginFramework.PluginProvider;
import com.mobvista.msdk.pluginFramework.PluginService;

public class MVService extends PluginService {
	/**
	 * Wraps the download provider for the plugin framework; returns null if it cannot be created.
	 */
	@Override
	public final PluginProvider createPluginProvider() {
		PluginProvider pluginProvider = null;
		try {
			DownloadProvider downloadProvider = new DownloadProvider();
			pluginProvider = new PluginProvider(new PluginProvider.PluginProviderWrapper(
					downloadProvider));
		} catch (Exception e) {
			Log.e("Download", "Find Provider Error", e);
		}
		return pluginProvider;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return PluginServiceBridge.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The service's own onCreate runs first, then the bridge's.
		PluginServiceBridge.onCreate();
	}

	@Override
	public void onDestroy() {
		PluginServiceBridge.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Only the intent is forwarded, not flags or startId, and the bridge's result is returned
		// as the restart mode.
		return PluginServiceBridge.onStartCommand(intent);
	}

}
