/*
 * Dialog preference that keeps a theme index as an int in the preference store.
 * ThemePreferenceDialogFragment reads the index through getThemeIndex when it is created. When the
 * dialog closes it passes the choice back through updateTheme, which saves it and tells dependents
 * if their enabled state changed. When the preference is not persistent, the index survives
 * configuration changes through SavedState.
 */
package com.elterio.hmmp.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

import com.elterio.hmmp.R;

public class ThemePreference extends DialogPreference {
    private int themeIndex;

    /**
     * Sets the layout the dialog fragment binds, with standard OK and Cancel labels and no dialog
     * icon.
     */
    public ThemePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.theme_preference_dialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // 3 is used when the XML attribute is absent, the same fallback passed to getPersistedInt
        // in onSetInitialValue.
        return a.getInteger(index, 3);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state that is not exactly this SavedState class, including null, goes to the
        // superclass unchanged, and the index is left as it was.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState s = (SavedState) state;
        super.onRestoreInstanceState(s.getSuperState());
        themeIndex = s.savedValue;
    }

    /**
     * A negative result changes nothing, so cancelling keeps the previous index.
     */
    public void updateTheme(boolean positiveResult, int themeIndex) {
        if (positiveResult) {
            this.themeIndex = themeIndex;
            // The value of shouldDisableDependents() is compared across the persistInt call, so
            // notifyDependencyChange runs only when it changed.
            boolean wasBlocking = shouldDisableDependents();
            persistInt(this.themeIndex);
            boolean isBlocking = shouldDisableDependents();

            if (isBlocking != wasBlocking) {
                notifyDependencyChange(isBlocking);
            }
        }
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore the stored value wins, and 3 is used only if nothing is stored. Otherwise the
        // XML default from onGetDefaultValue is adopted and written at once.
        if (restoreValue) {
            themeIndex = getPersistedInt(3);
        } else {
            themeIndex = (Integer) defaultValue;
            persistInt(themeIndex);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        // When isPersistent() is true no SavedState is written, and onRestoreInstanceState takes
        // its first branch.
        if (isPersistent()) {
            return superState;
        } else {
            final SavedState savedState = new SavedState(superState);
            savedState.savedValue = themeIndex;
            return savedState;
        }
    }

    private static class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {

                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        /**
         * Written after the superclass state and read back in the same order, so the two methods
         * must stay in step.
         */
        int savedValue;

        public SavedState(Parcel source) {
            super(source);
            savedValue = source.readInt();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedValue);
        }
    }
}
