/*
 * Tests the crop screen that sets the main background. Native graphics mode gives real bitmap
 * encoding and decoding, so a JPEG the test writes can be decoded by the main screen. The main
 * test follows the whole flow: settings opens the crop screen, an image is picked, uCrop is
 * started with the size limits and an output path derived from the extras, the test writes the
 * crop result, and the results travel back until the resumed main screen shows the new image.
 * Further tests cover the gradient switch kept in preferences and the toast for a uCrop error.
 * AdManager is released after each test because its singleton state would carry over.
 */
package com.elterio.hmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.elterio.hmmp.MainActivity;
import com.elterio.hmmp.R;
import com.elterio.hmmp.TestMedia;
import com.elterio.hmmp.helpers.AppPreferences;
import com.google.android.gms.ads.AdActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The crop screen: picking and cropping the background, the gradient and a failed crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UCropSetActivityTest {

    /**
     * The crop output goes into the cache directory: params_data is this path plus "/", and ".jpg"
     * is appended to it.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    /**
     * Reads the same preferences the crop screen writes, so the tests can check the saved path and
     * gradient flag.
     */
    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    @After
    public void releaseAds() {
        AdManager.getInstance().release();
    }

    /** Opens the crop screen as SettingsFragment does, for a 720x1280 screen. */
    private UCropSetActivity open() {
        // params_data1 and params_data2 are the screen width and height, 720 and 1280 here, which
        // become uCrop's maximum size.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UCropSetActivity.class)
                .putExtra("params_data", dir + "/").putExtra("params_data1", 720)
                .putExtra("params_data2", 1280);
        return Robolectric.buildActivity(UCropSetActivity.class, intent).setup().get();
    }

    /** The intent the crop screen handed to uCrop. */
    private static Intent cropIntent(UCropSetActivity activity) {
        // Takes the next started-for-result intent off the queue and checks it targets uCrop's
        // activity.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pickedAndCroppedImageBecomesTheMainBackground() throws IOException {
        TestMedia.install();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing main first means the later resume is what picks up the new background.
        main.pause();
        // Settings, Background image: the crop screen opens for this screen's size.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // Settings first starts the interstitial; the following started-for-result intent is the
        // crop screen.
        assertEquals(AdActivity.class.getName(), shadowOf(settings)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());
        Intent opened = shadowOf(settings).getNextStartedActivityForResult().intent;
        UCropSetActivity activity =
                Robolectric.buildActivity(UCropSetActivity.class, opened).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The crop button starts an image picker for a result, which the next line answers with a
        // content uri.
        activity.findViewById(R.id.button_crop).performClick();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));

        Intent crop = cropIntent(activity);
        assertEquals(picked, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // uCrop's maximum size equals the screen size the crop screen was opened with.
        assertEquals(opened.getIntExtra("params_data1", 0),
                crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0));
        assertEquals(opened.getIntExtra("params_data2", 0),
                crop.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
        Uri output = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The output path is params_data followed by ".jpg".
        assertEquals(opened.getStringExtra("params_data") + ".jpg", output.getPath());
        // uCrop writes the cropped image to the output uri.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            // A 72x128 bitmap written as JPEG at quality 90; its width of 72 is what the main
            // screen has to show later.
            Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // uCrop returns the output uri in its result intent.
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        // Back to the settings, then to the main screen.
        shadowOf(settings).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
        main.resume();
        ImageView background = (ImageView) main.get().findViewById(R.id.main_background);
        // A width of 72 proves the main screen decoded the written file and did not keep a default
        // image.
        assertEquals(72, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
        assertEquals(output.getPath(), prefs.getImagePath());
    }

    @Test
    public void gradientRowTogglesTheOverlayAndIsKept() {
        UCropSetActivity activity = open();
        // A click on the whole row toggles the gradient: the overlay becomes visible, and the flag
        // and the changed mark are saved.
        activity.findViewById(R.id.gradient_layout).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.gradient_view).getVisibility());
        assertTrue(prefs.isUcropGradientChecked());
        assertTrue(prefs.isChanged());
        // A freshly opened crop screen reads the saved flag back into its checkbox.
        assertTrue(((CheckBox) open().findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void failedCropShowsTheUcropError() {
        UCropSetActivity activity = open();
        // The random image button hands uCrop an https image uri.
        activity.findViewById(R.id.button_random_image).performClick();
        Intent crop = cropIntent(activity);
        assertEquals("https", ((Uri) crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getScheme());

        // What uCrop answers when the remote image can't be loaded.
        shadowOf(activity).receiveResult(crop, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new IOException("no network")));
        assertEquals(activity.getString(R.string.ucrop_error), ShadowToast.getTextOfLatestToast());
        // A failed crop saves no image path.
        assertNull(prefs.getImagePath());
    }
}
