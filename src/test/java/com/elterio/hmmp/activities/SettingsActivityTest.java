/*
 * Drives the settings screen: opening it from the main drawer, the colour and base theme dialogs
 * whose choice the next activity wears, and the ad counter around the crop screen. nextStarted
 * takes started intents from the application's queue in order, checking each target class, so
 * calls must follow the order of the starts. openDialog clicks a theme preference and fetches the
 * dialog fragment the support preference library adds. AdManager is a singleton whose loaded state
 * and frequency index carry across tests, so it is released after each test.
 */
package com.elterio.hmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elterio.hmmp.MainActivity;
import com.elterio.hmmp.R;
import com.elterio.hmmp.TestMedia;
import com.elterio.hmmp.preferences.ThemeSettingsFragment;
import com.google.android.gms.ads.AdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The settings screen: opening it, the themes and the interstitial around the crop screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @After
    public void releaseAds() {
        // The singleton would otherwise keep a loaded ad and its counter into the next test.
        AdManager.getInstance().release();
    }

    private static Intent nextStarted(Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, so successive calls see later
        // starts.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The theme preferences live in a support-library fragment, looked up by container id and then
     * by preference key string.
     */
    private static Preference themePref(SettingsActivity activity, int key) {
        ThemeSettingsFragment fragment = (ThemeSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.theme_settings);
        return fragment.findPreference(activity.getString(key));
    }

    /** Clicks a v7 preference and returns the alert of the dialog fragment it opens. */
    private static AlertDialog openDialog(SettingsActivity activity, int key) {
        themePref(activity, key).performClick();
        // The preference click adds the dialog fragment through a transaction, so the looper runs
        // before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The support preference library adds its preference dialogs under this tag.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
                "android.support.v7.preference.PreferenceFragment.DIALOG")).getDialog();
    }

    @Test
    public void drawerOpensSettings() {
        TestMedia.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer item starts settings through the application, where nextStarted finds the
        // intent.
        main.findViewById(R.id.nav_settings).performClick();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                nextStarted(SettingsActivity.class)).setup().get();
        // The screen holds two fragments from different managers: a framework PreferenceFragment
        // in prefFrame with the image preference, and the support theme fragment.
        assertNotNull(((PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.prefFrame)).findPreference("bgImageKey"));
        assertNotNull(themePref(settings, R.string.pref_theme_key));
    }

    @Test
    public void chosenColourAndBaseAreWornByTheNextActivity() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        AlertDialog colours = openDialog(settings, R.string.pref_theme_key);
        colours.findViewById(R.id.blue_button).performClick();
        colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming saves the chosen colour; the idle lets the dialog close before the base
        // dialog opens.
        shadowOf(Looper.getMainLooper()).idle();
        ListView bases = openDialog(settings, R.string.pref_theme_base_key).getListView();
        // Picking the base at row 0 saves it, as the Light style checked below shows.
        bases.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A fresh activity reads the saved choices, blue with the row-0 base, as its theme
        // resource.
        assertEquals(R.style.MainActivityBlueLight, (int) shadowOf(next).callGetThemeResId());
    }

    @Test
    public void interstitialShowsAroundTheCropScreenAndLeavingAdvancesTheCounter() {
        AdManager ads = AdManager.getInstance();
        // A limit of 3 is set before settings is created, which loads an ad.
        ads.setFrequencyLimit(3);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(ads.isLoaded());

        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Row 0 is the background image preference; tapping it starts the interstitial and then
        // the crop screen, in that order.
        list.performItemClick(null, 0, 0);
        Intent ad = nextStarted(AdActivity.class);
        Intent crop = nextStarted(UCropSetActivity.class);
        Point size = new Point();
        settings.getWindowManager().getDefaultDisplay().getSize(size);
        // The crop screen gets this display's width and height as params_data1 and params_data2.
        assertEquals(size.x, crop.getIntExtra("params_data1", 0));
        assertEquals(size.y, crop.getIntExtra("params_data2", 0));
        // Showing the interstitial uses up the loaded ad.
        assertFalse(ads.isLoaded());

        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class, ad).setup();
        ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0)
                .performClick();
        shown.destroy();
        assertTrue(ads.isLoaded());

        // The crop screen's start shows the next one.
        Robolectric.buildActivity(UCropSetActivity.class, crop).setup();
        nextStarted(AdActivity.class);

        settings.onBackPressed();
        // Leaving settings with back moves the frequency index from 0 to 1.
        assertEquals(1, ads.getFrequencyIndex());
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(again).clickMenuItem(android.R.id.home);
        // Leaving through the home menu item also counts, moving the index to 2, and finishes the
        // activity.
        assertEquals(2, ads.getFrequencyIndex());
        assertTrue(again.isFinishing());
    }
}
