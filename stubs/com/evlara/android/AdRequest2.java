package com.evlara.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the evlara ad SDK's ad request: fetches the request URL with a GET off the main
 * thread and hands the body to the listener on the main thread. A failed request (no connection,
 * a bad URL, or an HTTP status other than 200) reaches onFailure with the status, or -1 when there
 * is none. The ad type, media info, placement id and api type are what the SDK sends along; this
 * stand-in keeps them out of the request.
 */
public class AdRequest2 {

    static final int TIMEOUT_MILLIS = 10000;

    private final String requestUrl;
    private final AdRequestListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdRequest2(Context context, int adType, Map mediaInfo, String placeId,
            String requestUrl, AdRequestListener listener, int apiType) {
        this.requestUrl = requestUrl;
        this.listener = listener;
    }

    public void start() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    try {
                        connection.setConnectTimeout(TIMEOUT_MILLIS);
                        connection.setReadTimeout(TIMEOUT_MILLIS);
                        status = connection.getResponseCode();
                        if (status != HttpURLConnection.HTTP_OK)
                            throw new IOException("HTTP " + status);
                        final String body = read(connection.getInputStream());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(new AdResponse(body));
                            }
                        });
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    final int errCode = status;
                    final String errMsg = String.valueOf(e.getMessage());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(errCode, errMsg);
                        }
                    });
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public interface AdRequestListener {
        void onSuccess(AdResponse response);

        void onFailure(int errCode, String errMsg);
    }
}
