/*
 * Runs MVActivity and MVService under Robolectric. The activity test feeds wall extras through the
 * intent, then reads the fragment MVActivity places at android.R.id.primary and, after
 * destruction, the first broadcast sent. The service test checks what onBind, onStartCommand and
 * createPluginProvider return.
 */
package com.mobvista.msdk.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.mobvista.msdk.base.context.SdkContext;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import pluginbridge.PluginServiceBridge;

/** MVActivity and MVService on the stand-in Mobvista SDK. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void activityBuildsWallFromForwardedExtrasAndBroadcastsClose() {
        SdkContext.getInstance().init(app); // as the host's SDK set-up does
        Intent intent = new Intent(app, MVActivity.class)
                .putExtra("type", "wall").putExtra("unit_id", "42")
                .putExtra("wall_title_logo_id", 5)
                .putExtra("wall_load_id", 0)
                .putExtra("wall_title_background_color", 0xFF000000)
                .putExtra("wall_facebook_placement_id", "")
                .putExtra("wall_title_logo_text", "Hi")
                .putExtra("wall_title_logo_text_color", 0xFF112233)
                .putExtra("cancel_admob_audo_download_image", false);
        ActivityController<MVActivity> activity = Robolectric.buildActivity(MVActivity.class, intent).setup();

        Fragment wall = activity.get().getSupportFragmentManager().findFragmentById(android.R.id.primary);
        Bundle args = wall.getArguments();
        // Only the five title and image-download extras reach the arguments. type, unit_id, the
        // zero wall_load_id and the empty wall_facebook_placement_id are all passed but must be
        // absent.
        assertEquals(new HashSet<>(Arrays.asList("wall_title_logo_id", "wall_title_logo_text",
                "cancel_admob_audo_download_image", "wall_title_background_color",
                "wall_title_logo_text_color")), args.keySet());
        // Opaque colours are negative ints.
        assertEquals(0xFF000000, args.getInt("wall_title_background_color"));
        // Bundle.getInt yields 0 for a missing key or for a value of another type, so these checks
        // also prove the colours and the logo id were put as ints.
        assertEquals(0xFF112233, args.getInt("wall_title_logo_text_color"));
        assertEquals(5, args.getInt("wall_title_logo_id"));
        assertEquals("Hi", args.getCharSequence("wall_title_logo_text"));
        // The wall's view is a TextView that names the type and unit id, even though neither is
        // among the arguments.
        assertTrue(((TextView) wall.getView()).getText().toString().contains("type: wall\nunit id: 42"));

        activity.pause().stop().destroy();
        // Destroying the activity must send a close broadcast first, with the unit id between the
        // package name and _close.
        Intent close = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getPackageName() + "_42_close", close.getAction());
    }

    @Test
    public void serviceBindsAndStartsThroughBridge() {
        ServiceController<MVService> service = Robolectric.buildService(MVService.class).create();

        assertSame(PluginServiceBridge.getBinder(), service.get().onBind(new Intent()));
        // onStartCommand must accept a null intent and ask not to be restarted after its process
        // is killed.
        assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, 0, 1));
        assertNotNull(service.get().createPluginProvider());
        service.destroy();
    }
}
