/*
 * Tests NativeAd against a local HttpServer on a free port of 127.0.0.1. load passes a
 * ProviderInfo whose parameters carry the delivered body and the ad URL. The listener records
 * every callback as a string in events, and the server records every path it serves in hits, so
 * each test asserts on one or both lists. A delivered body for the requested platform is parsed at
 * once; otherwise the ad is fetched from the ad URL, and the test then polls.
 */
package com.evlara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.elterio.hmmp.TestMedia;
import com.evlara.android.mediation.ProviderInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NativeAd on the stand-in SDK; ads and tracking URLs are served from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** Served paths, in request order; "/ad" answers with adBody (404 when null), others with 200. */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Appended by the listener in callback order, as "error <code>", "loaded <title>", "impress"
     * or "click".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Volatile because the server thread reads it while a test thread sets it.
     */
    private volatile String adBody;
    private HttpServer server;
    private String base;
    private NativeAd ad;

    @Before
    public void setUp() throws IOException {
        // Port 0 makes the system pick a free port; base is built below from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(path);
            boolean isAd = "/ad".equals(path);
            byte[] body = isAd && adBody != null ? adBody.getBytes(StandardCharsets.UTF_8) : new byte[0];
            // A length of -1 tells HttpServer that no body follows, which is used whenever the
            // body is empty.
            exchange.sendResponseHeaders(isAd && adBody == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ad = new NativeAd(app);
        ad.setAdListener(new NativeAdListener() {
            public void onError(int code, String message) { events.add("error " + code); }
            public void onAdLoaded(NativeAd nativeAd) { events.add("loaded " + nativeAd.getTitle()); }
            public void onClick() { events.add("click"); }
            public void onImpress() { events.add("impress"); }
        });
    }

    @After
    public void tearDown() { server.stop(0); }

    /**
     * One ad with id 7, whose click, image and tracking URLs all point at this server, so any
     * request they cause shows up in hits.
     */
    private String body(String platform, String title) {
        return "{\"platform\":\"" + platform + "\",\"ads\":[{\"id\":\"7\",\"name\":\"" + title
                + "\",\"description\":\"Desc\",\"action\":\"Install\",\"click_url\":\"" + base
                + "/landing\",\"icon\":{\"width\":64,\"height\":64,\"url\":\"" + base
                + "/icon.png\"},\"images\":[{\"width\":320,\"height\":180,\"url\":\"" + base
                + "/main.png\"}],\"impression_urls\":[\"" + base + "/imp\"],\"click_urls\":[\""
                + base + "/click\"]}]}";
    }

    private void load(String platform, String delivered) {
        Map<String, String> params = new HashMap<>();
        params.put("d", delivered);
        params.put("b", base + "/ad");
        params.put("a", "place1");
        ad.loadAd(new ProviderInfo(platform, params));
    }

    @Test
    public void bodyForThisPlatformIsParsed() {
        load("p1", body("p1", "Title"));

        assertEquals(Collections.singletonList("loaded Title"), events);
        assertEquals("Desc", ad.getDescription());
        assertEquals("Install", ad.getActionName());
        assertEquals(base + "/icon.png", ad.getIconImage().getUrl());
        assertEquals(base + "/main.png", ad.getMainImage().getUrl());
        // Parsing a delivered body requests nothing, not even the images or the impression URL.
        assertTrue(hits.isEmpty());
    }

    /** An ad without impression or click tracking lists is still an ad. */
    @Test
    public void adWithoutTrackingListsIsParsed() {
        // The regex removes both tracking arrays together with their leading comma, so the JSON
        // stays valid.
        load("p1", body("p1", "Title").replaceAll(",\"(impression|click)_urls\":\\[[^]]*]", ""));

        assertEquals(Collections.singletonList("loaded Title"), events);
    }

    @Test
    public void bodyForAnotherPlatformIsFetchedFromTheProviderUrl() {
        adBody = body("p2", "Fetched");
        // The delivered body is for p1 but p2 is requested, so it is ignored and /ad is fetched.
        load("p2", body("p1", "Delivered"));

        TestMedia.waitFor(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("loaded Fetched"), events);
        // Exactly one request is made, and only for the ad.
        assertEquals(Collections.singletonList("/ad"), hits);
    }

    @Test
    public void emptyAnswerNoAdsAndFailedRequestReportErrors() {
        adBody = "";
        load("p1", "");
        // An empty answer from the server gives error 901, reported after the fetch.
        TestMedia.waitFor(() -> events.size() == 1);
        // A body for this platform with an empty ads list gives error 914.
        load("p1", "{\"platform\":\"p1\",\"ads\":[]}");
        adBody = null;
        // With adBody null the server answers 404, and the test expects 914 again.
        load("p1", "");
        TestMedia.waitFor(() -> events.size() == 3);

        assertEquals(Arrays.asList("error 901", "error 914", "error 914"), events);
    }

    @Test
    public void actionViewReportsImpressionAndClick() {
        load("p1", body("p1", "Title"));
        View view = new View(app);

        ad.registerActionView(view);
        // Registering the view leads to the impression URL being requested, and the wait lasts
        // until it is.
        TestMedia.waitFor(() -> hits.contains("/imp"));
        view.performClick();
        TestMedia.waitFor(() -> hits.contains("/click"));

        assertEquals(Arrays.asList("loaded Title", "impress", "click"), events);
        // The click opens the ad's click_url in a VIEW intent, besides requesting the click
        // tracking URL.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/landing", browser.getDataString());
    }
}
