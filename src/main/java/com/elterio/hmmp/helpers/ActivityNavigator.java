/*
 * Static helpers that open the app's settings and search screens, open the system audio effect
 * panel, and swap fragments. Settings and search open with a fade in and fade out, set right after
 * the activity is started. The equalizer panel is bound to a given audio session, and a toast is
 * shown when no app can handle it. Fragment replacement puts the new fragment into R.id.container
 * on the back stack and, on Lollipop and later, animates the given shared views between the two
 * fragments.
 */
package com.elterio.hmmp.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.Toast;

import com.elterio.hmmp.R;
import com.elterio.hmmp.activities.SearchActivity;
import com.elterio.hmmp.activities.SettingsActivity;

public class ActivityNavigator {

    /**
     * Builds the intent for the system audio effect control panel, tagged with the audio session
     * whose effects it should adjust; openEqualizer uses it.
     */
    public static Intent createEqualizerIntent(int id) {
        Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, id);
        return i;
    }

    public static void openSettings(Activity context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
        // overridePendingTransition must follow startActivity to swap the default window animation
        // for a fade.
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openEqualizer(Activity context, int audioSessionId) {
        try {
            Intent eqIntent = createEqualizerIntent(audioSessionId);
            // startActivityForResult throws ActivityNotFoundException when no installed app
            // handles the panel action; the catch turns that into a short toast instead of a
            // crash.
            context.startActivityForResult(eqIntent, 666);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Equalizer not found", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("NewApi")
    public static void replaceFragmentWithTransition(FragmentActivity activity, Fragment start,
                                                     Fragment end, Pair<View, String>... sharedViews) {
        FragmentTransaction ft;
        // Shared-element transitions exist only from Lollipop, so older devices get a plain
        // replace; the @SuppressLint covers the guarded calls.
        boolean shouldUseAnimations = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        if (shouldUseAnimations) {
            // The start fragment gets the return transition and the end fragment the enter
            // transition, so the same image-transform animation plays forward on replace and
            // backward on Back.
            start.setSharedElementReturnTransition(TransitionInflater.from(activity)
                    .inflateTransition(R.transition.change_image_transform));
            end.setSharedElementEnterTransition(TransitionInflater.from(activity)
                    .inflateTransition(R.transition.change_image_transform));
        }

        // addToBackStack(null) lets Back undo the replace and bring start back into the container.
        ft = activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, end)
                .addToBackStack(null);

        // Each pair maps a view to the transition name it carries in end; with no varargs given
        // the array is empty, not null, and the loop simply does nothing.
        if (shouldUseAnimations && sharedViews != null) {
            for (Pair<View, String> p : sharedViews) {
                ft.addSharedElement(p.first, p.second);
            }
        }

        ft.commit();
    }

    /**
     * The result comes back to the activity's onActivityResult under the caller's requestCode.
     */
    public static void openSearch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivityForResult(intent, requestCode);

        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
