/*
 * Hosts the settings screen: the activity sets up the toolbar and places a preference fragment in
 * the prefFrame container. Leaving by back or the up arrow reports an ad trigger to the shared
 * AdManager, then finishes with a fade. The fragment stores its preferences in the "Settings" file
 * and prepares the interstitial ad. When the bgImageKey preference is clicked, it starts
 * UCropSetActivity with a temp directory path and the screen size in pixels, then tries to show
 * the ad. When that crop screen returns RESULT_OK for request 39, the fragment writes setting=true
 * into the same preferences file.
 */
package com.elterio.hmmp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.MenuItem;
import android.widget.Toast;

import com.elterio.hmmp.R;

import java.io.File;

public class SettingsActivity extends ThemedActivity {

    /**
     * Set by UCropSetActivity after a successful crop. Because it is static, it is shared across
     * activities and stays null until the first successful crop in this process.
     */
    public static File croppedFile = null;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Counts this exit as an ad trigger, which advances AdManager's frequency index.
        AdManager.getInstance().onAdTriggered(true);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // replace swaps out any fragment already in prefFrame, such as one the framework restored
        // after recreation.
        getFragmentManager().beginTransaction().replace(R.id.prefFrame,
                new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {

            // The up arrow behaves like back, with the same ad trigger and fade.
            case android.R.id.home:
                AdManager.getInstance().onAdTriggered(true);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

        /**
         * getSize gives the display size in pixels. UCropSetActivity uses it as both the crop
         * aspect ratio and the maximum result size. Request code 39 matches the case in
         * onActivityResult below.
         */
        private void openCropper() {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            String cachePath = buildTempPath();

            Intent intent = new Intent(getActivity(), UCropSetActivity.class);
            intent.putExtra("params_data", cachePath);
            intent.putExtra("params_data1", width);
            intent.putExtra("params_data2", height);
            startActivityForResult(intent, 39);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

        /**
         * Checks the directory status.
         * If the directory does not exist then tries to create it.
         * @param path the path
         * @return true if the directory exists or was created.
         */
        private boolean ensureDirectory(String path) {
            // An empty or null path gives false, and an existing directory keeps true. An existing
            // plain file gives false. A missing path returns what mkdirs reports, and mkdirs also
            // creates any missing parents.
            boolean ret = true;

            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if (!f.exists() || !f.isDirectory()) {
                    if (f.exists() && !f.isDirectory()) {
                        ret = false;
                    } else if (!f.exists()) {
                        ret = f.mkdirs();
                    }
                }
            } else {
                ret = false;
            }

            return ret;
        }

        /**
         * Builds the path of the temporary directory.
         * @return the temporary directory path, ending with a separator.
         */
        private String buildTempPath() {
            // Builds <external storage root>/tmp. If the directory can't be ensured, a toast is
            // shown but the path is still returned with its trailing separator.
            String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tmp";
            boolean result = ensureDirectory(storageDir);
            if (!result) {
                Toast.makeText(getActivity(), R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
            }
            storageDir += File.separator;
            return storageDir;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case 39:
                    if (Activity.RESULT_OK == resultCode) {
                        // This key goes into the same "Settings" file that the fragment's
                        // preferences use, because onCreate sets that name.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("Settings",
                                Context.MODE_PRIVATE).edit();
                        editor.putBoolean("setting", true);
                        editor.apply();
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before addPreferencesFromResource, so the preferences from settings.xml
            // read and write the "Settings" file rather than the default one.
            getPreferenceManager().setSharedPreferencesName("Settings");
            addPreferencesFromResource(R.xml.settings);
            getPreferenceManager().getSharedPreferences().
                    registerOnSharedPreferenceChangeListener(this);

            // Only this preference gets the click listener; onPreferenceClick checks the key
            // again.
            findPreference("bgImageKey").setOnPreferenceClickListener(this);

            // Starts loading the interstitial early, so the click handler's showAd can find it
            // loaded.
            AdManager.getInstance().prepare(getActivity());
        }

        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (preference.getKey().equals("bgImageKey")) {
                // The cropper is started first, then the ad is shown if one has loaded. Returning
                // false leaves the click to the preference's default handling.
                openCropper();
                AdManager.getInstance().showAd();
            }
            return false;
        }

    }

}
