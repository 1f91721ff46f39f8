package pluginbridge;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Stand-in for the Mobvista plugin bridge, to which MVService hands its lifecycle. With no plugin
 * behind it, it offers one plain Binder and asks not to be restarted.
 */
public class PluginServiceBridge {

    private static final Binder BINDER = new Binder();

    public static IBinder getBinder() {
        return BINDER;
    }

    public static void onCreate() {
    }

    public static void onDestroy() {
    }

    public static int onStartCommand(Intent intent) {
        return Service.START_NOT_STICKY;
    }
}
