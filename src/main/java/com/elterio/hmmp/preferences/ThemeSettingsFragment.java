/*
 * Preference screen for the theme settings, built from R.xml.theme_settings. When a
 * ThemePreference asks for its dialog, this fragment builds ThemePreferenceDialogFragment itself.
 * It hands the dialog the preference key and targets the dialog back at this fragment. Every other
 * preference type falls through to the support library's own handling.
 */
package com.elterio.hmmp.preferences;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.elterio.hmmp.R;

/**
 * Hosts the theme preferences (colour and light/dark) on the default SharedPreferences, where
 * ThemedActivity and ThemeUtils read them. Placed in activity_settings beside SettingsFragment,
 * whose framework PreferenceFragment cannot inflate the support ThemePreference.
 */
public class ThemeSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.theme_settings);
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // The superclass only knows how to open dialogs for its built-in preference types, so the
        // custom type has to be caught here.
        if (preference instanceof ThemePreference) {
            DialogFragment dialog = new ThemePreferenceDialogFragment();
            Bundle args = new Bundle(1);
            // PreferenceDialogFragmentCompat.ARG_KEY, which is protected.
            args.putString("key", preference.getKey());
            // Passing the key lets the dialog find which preference it edits.
            dialog.setArguments(args);
            // The dialog looks up its preference through its target fragment, so it must point
            // back at this fragment.
            dialog.setTargetFragment(this, 0);
            // This is the same tag the support library gives its own preference dialogs.
            dialog.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        } else {
            // Built-in dialog preferences keep the default behaviour.
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
