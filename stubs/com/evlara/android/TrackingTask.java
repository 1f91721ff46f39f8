package com.evlara.android;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the evlara ad SDK's tracking task: requests one tracking URL (an impression or
 * click URL) and drops the answer. Run it through TaskExecutor, never on the main thread.
 */
public class TrackingTask implements Runnable {

    private final String url;

    /** The context is part of the SDK's signature; this stand-in does not need it. */
    public TrackingTask(Context context, String url) {
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(AdRequest2.TIMEOUT_MILLIS);
            connection.setReadTimeout(AdRequest2.TIMEOUT_MILLIS);
            connection.getResponseCode();
        } catch (IOException e) {
            AdLogger.error(e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
