/*
 * Base activity that applies one of four color themes, each with a dark or light variant, before
 * the activity is created. It also makes the status bar transparent or translucent depending on
 * the platform level. The color index comes from an int in the default shared preferences,
 * defaulting to 3. The dark or light choice comes from ThemeUtils.isDarkTheme. Subclasses get both
 * behaviors by calling super.onCreate.
 */
package com.elterio.hmmp.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.elterio.hmmp.R;
import com.elterio.hmmp.helpers.ThemeUtils;

public class ThemedActivity extends AppCompatActivity {

    protected void applyTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isDarkTheme = ThemeUtils.isDarkTheme (this);

        // Unknown values reach default and leave the manifest theme in place. For example, 2 with
        // a light setting picks the blue light style.
        switch (prefs.getInt(getString(R.string.pref_theme_key), 3)) {
            case 0:
                if (isDarkTheme)
                    setTheme(R.style.MainActivityPinkDark);
                else
                    setTheme(R.style.MainActivityPinkLight);
                break ;

            case 1:
                if (isDarkTheme)
                    setTheme(R.style.MainActivityBlueGreyDark);
                else
                    setTheme(R.style.MainActivityBlueGreyLight);
                break ;

            case 2:
                if (isDarkTheme)
                    setTheme(R.style.MainActivityBlueDark);
                else
                    setTheme(R.style.MainActivityBlueLight);
                break ;

            case 3:
                if (isDarkTheme)
                    setTheme(R.style.MainActivityYellowDark);
                else
                    setTheme(R.style.MainActivityYellowLight);
                break ;

            default:
                break ;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and before any views are inflated; otherwise
        // the chosen style does not reach them.
        applyTheme();
        super.onCreate(savedInstanceState);

        // From Lollipop on, content is laid out behind a transparent status bar. KitKat only gets
        // a translucent status flag, and older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

}
