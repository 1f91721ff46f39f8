/*
 * Starts MainActivity under Robolectric with native graphics, waits until the visible list has
 * rows, then prints the tab titles and each row's texts and saves the whole window as a PNG. The
 * media library and playback service are installed before the activity is built, so its loaders
 * and controls have data on their first pass. findLists and collectTexts walk the view tree
 * depth-first, skip views that are not shown, and feed the printing steps. Every output line
 * carries the LAUNCHER prefix.
 */
package com.elterio.hmmp;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: starts the app under Robolectric on the stand-in media store and prints the main
 * screen. Excluded from the normal test run; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // This must run before buildActivity, so the first loads already see the songs.
        TestMedia.install();
        TestMedia.bindPlaybackService();
        // setup drives create, start, resume and the first layout, so views have sizes by the time
        // the window is drawn.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This runs the main-thread work posted during startup, such as loader callbacks and
        // fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
        final List<RecyclerView> lists = new ArrayList<>();
        TestMedia.waitFor(() -> {
            // The list is cleared on each check, so repeated checks do not add the same
            // RecyclerView again.
            lists.clear();
            findLists(activity.getWindow().getDecorView(), lists);
            // The wait ends once the first shown RecyclerView has at least one laid-out row, which
            // means the visible tab has loaded.
            return !lists.isEmpty() && lists.get(0).getChildCount() > 0;
        });

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The separator goes only between titles, so the result reads like "A | B | C" with no
            // leading bar.
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("LAUNCHER tabs: " + titles);
        RecyclerView list = lists.get(0);
        // Only the rows that are currently laid out are printed, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            System.out.println("LAUNCHER row " + i + ": " + String.join(" | ", texts));
        }

        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size. Bitmap.createBitmap rejects a zero
        // width or height, so this relies on the layout done by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE, drawing produces real pixels rather than an empty bitmap.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the runner starts in.
        File png = new File("target/screen.png");
        // The folder is created first so that opening the stream does not fail on a fresh
        // checkout.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("LAUNCHER wrote " + png.getAbsolutePath());
    }

    /**
     * Searching stops at the first RecyclerView on each branch, so lists nested inside its rows
     * are not collected. Hidden views, for example pages of tabs that are not shown, are skipped.
     */
    private static void findLists(View view, List<RecyclerView> found) {
        if (view instanceof RecyclerView && view.isShown()) {
            found.add((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findLists(group.getChildAt(i), found);
            }
        }
    }

    /**
     * Texts come out in depth-first child order, which matches the top-to-bottom and left-to-right
     * order of simple row layouts. Any visible TextView subclass, such as a Button, is included.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
