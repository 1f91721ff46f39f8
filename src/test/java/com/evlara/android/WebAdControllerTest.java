/*
 * Runs WebAdController under Robolectric and records each AdListener2 callback as a string in
 * events, so the tests can assert which callbacks fire and in what order. Main-looper time moves
 * only through idleFor, so delayed work such as the load time-out runs exactly when a test idles.
 */
package com.evlara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** WebAdController on the stand-in web container and AdActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebAdControllerTest {

    private static final String PAGE = "<html><body>ad</body></html>";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback appends one string; for example, onError(912, ...) adds "error 912".
     */
    private final WebAdController controller = new WebAdController("http://127.0.0.1/ad", PAGE,
            "ad1", 3, new AdController.AdListener2() {
                public void onError(int code, String message) { events.add("error " + code); }
                public void onClick() { events.add("click"); }
                public void onClose() { events.add("close"); }
                public void onLoadSuccess() { events.add("loaded"); }
                public void onShowSuccess() { events.add("shown"); }
            }, 0);

    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void withoutLoadedSignalLoadTimesOutWith912() {
        controller.load(app);
        idleFor(2);
        assertTrue(events.isEmpty());
        // There is nothing after 2 seconds and one error 912 after 3, so the time-out falls
        // between the two.
        idleFor(1);
        assertEquals(Collections.singletonList("error 912"), events);
    }

    @Test
    public void shownAdLoadsCancelsTimeoutAndCloses() {
        controller.load(app);
        controller.show(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume. AdActivity's onCreate hands itself to the
        // controller, whose web container becomes the first child of the content view.
        ActivityController<AdActivity> activity = Robolectric.buildActivity(AdActivity.class, started).setup();

        ViewGroup content = activity.get().findViewById(android.R.id.content);
        AdWebContainer container = (AdWebContainer) content.getChildAt(0);
        ShadowWebView web = shadowOf(container.getWebView());
        assertEquals(PAGE, web.getLastLoadDataWithBaseURL().data);
        JsBridge bridge = (JsBridge) web.getJavascriptInterface(JsBridge.NAME);
        bridge.onLoaded("{\"a\":\"start\"}");
        // This also passes the 3-second mark. Because error 912 is absent from the final list, the
        // loaded signal must have cancelled the time-out.
        idleFor(3);
        assertTrue(web.getLastEvaluatedJavascript().contains("\"start\""));
        // A link that no app opens counts as a click and leaves the ad up.
        shadowOf(app).checkActivities(true);
        // AdWebContainer sends every overridden link to onOpenBrowser and returns true, so the
        // WebView itself never follows it.
        web.getWebViewClient().shouldOverrideUrlLoading(container.getWebView(), "nowhere:x");
        bridge.onClose("{}");
        // idleFor(0) runs the onClose the bridge posted without moving the clock.
        idleFor(0);
        assertTrue(activity.get().isFinishing());
        activity.pause().stop().destroy();

        assertEquals(Arrays.asList("shown", "loaded", "click", "close"), events);
    }
}
