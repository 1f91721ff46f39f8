/*
 * Dialog content for picking one of four themes, each shown as an image button with a normal and a
 * selected drawable. onCreate copies the preference's index, and onBindDialogView wires the
 * buttons and marks the current one. The click listener moves the mark and the index, and
 * onDialogClosed hands the index to ThemePreference.updateTheme. Indices map 0 pink, 1 blue grey,
 * 2 blue, 3 yellow, and these are the values the preference stores.
 */
package com.elterio.hmmp.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.ImageView;

import com.elterio.hmmp.R;

public class ThemePreferenceDialogFragment extends PreferenceDialogFragmentCompat {
    private ImageView pinkButton;
    private ImageView blueGreyButton;
    private ImageView blueButton;
    private ImageView yellowButton;
    private Drawable pinkNormal;
    private Drawable pinkSelected;
    private Drawable blueGreyNormal;
    private Drawable blueGreySelected;
    private Drawable blueNormal;
    private Drawable blueSelected;
    private Drawable yellowNormal;
    private Drawable yellowSelected;
    /**
     * Working choice while the dialog is open; it reaches the store only when the dialog closes
     * with a positive result.
     */
    private int selectedIndex;
    private ThemePreference preference;
    /**
     * Each case sets the index and swaps all four buttons: the clicked one gets its selected
     * drawable and the other three their normal ones, so exactly one looks selected. Clicks on any
     * other view are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pink_button:
                    selectedIndex = 0;
                    pinkButton.setImageDrawable(pinkSelected);
                    blueGreyButton.setImageDrawable(blueGreyNormal);
                    blueButton.setImageDrawable(blueNormal);
                    yellowButton.setImageDrawable(yellowNormal);
                    break;

                case R.id.blue_grey_button:
                    selectedIndex = 1;
                    blueGreyButton.setImageDrawable(blueGreySelected);
                    blueButton.setImageDrawable(blueNormal);
                    pinkButton.setImageDrawable(pinkNormal);
                    yellowButton.setImageDrawable(yellowNormal);
                    break;

                case R.id.blue_button:
                    selectedIndex = 2;
                    blueButton.setImageDrawable(blueSelected);
                    blueGreyButton.setImageDrawable(blueGreyNormal);
                    pinkButton.setImageDrawable(pinkNormal);
                    yellowButton.setImageDrawable(yellowNormal);
                    break;

                case R.id.yellow_button:
                    selectedIndex = 3;
                    yellowButton.setImageDrawable(yellowSelected);
                    blueButton.setImageDrawable(blueNormal);
                    blueGreyButton.setImageDrawable(blueGreyNormal);
                    pinkButton.setImageDrawable(pinkNormal);
                    break;
            }
        }
    };
    /**
     * Must run before updateSelection and before any click, since both only swap in drawables
     * loaded here.
     */
    private void loadDrawables(Context context) {
        Resources res = context.getResources();
        pinkNormal = res.getDrawable(R.drawable.pink_theme_button_normal);
        pinkSelected = res.getDrawable(R.drawable.pink_theme_button_selected);
        blueGreyNormal = res.getDrawable(R.drawable.blue_grey_theme_button_normal);
        blueGreySelected = res.getDrawable(R.drawable.blue_grey_theme_button_selected);
        blueNormal = res.getDrawable(R.drawable.blue_theme_button_normal);
        blueSelected = res.getDrawable(R.drawable.blue_theme_button_selected);
        yellowNormal = res.getDrawable(R.drawable.yellow_theme_button_normal);
        yellowSelected = res.getDrawable(R.drawable.yellow_theme_button_selected);
    }

    /**
     * Marks only the current index and leaves the other buttons as the layout drew them; an index
     * outside 0 to 3 marks none.
     */
    private void updateSelection() {
        switch (selectedIndex) {
            case 0:
                pinkButton.setImageDrawable(pinkSelected);
                break;
            case 1:
                blueGreyButton.setImageDrawable(blueGreySelected);
                break;

            case 2:
                blueButton.setImageDrawable(blueSelected);
                break;

            case 3:
                yellowButton.setImageDrawable(yellowSelected);
                break;
        }
    }

    @Override
    protected void onBindDialogView(View view) {
        pinkButton = (ImageView) view.findViewById(R.id.pink_button);
        blueGreyButton = (ImageView) view.findViewById(R.id.blue_grey_button);
        blueButton = (ImageView) view.findViewById(R.id.blue_button);
        pinkButton.setOnClickListener(clickListener);
        blueGreyButton.setOnClickListener(clickListener);
        blueButton.setOnClickListener(clickListener);
        yellowButton = (ImageView) view.findViewById(R.id.yellow_button);
        yellowButton.setOnClickListener(clickListener);
        loadDrawables(view.getContext());
        updateSelection();
    }

    /**
     * Called for both OK and cancel; the index is passed either way, and updateTheme drops it on a
     * negative result.
     */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        preference.updateTheme(positiveResult, selectedIndex);
    }

    /**
     * Runs before the dialog view is bound, so selectedIndex already holds the stored index when
     * updateSelection reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preference = (ThemePreference) getPreference();
        selectedIndex = preference.getThemeIndex();
    }
}
