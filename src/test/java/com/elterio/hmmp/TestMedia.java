/*
 * Shared setup for the Robolectric tests that need media. install() resets the static art cache,
 * registers and seeds the media provider, grants storage permissions and gives ShadowMediaPlayer a
 * duration for each seeded path so playback can complete. songs() reads the songs back in id
 * order, and tests pick positions from that list. bindPlaybackService lets activities bind to one
 * service instance the test holds, and waitFor is the polling loop every test uses for work that
 * finishes asynchronously. install() has to run before songs(), before a service or activity is
 * built, and before any waitFor on loaded data.
 */
package com.elterio.hmmp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.elterio.hmmp.imageloader.BitmapMemoryCache;
import com.elterio.hmmp.loaders.SongLoader;
import com.elterio.hmmp.models.Song;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import devicestub.MediaStoreProvider;

/**
 * Test support: the stand-in media store with the seed of stubs/devicestub, the seeded songs
 * registered with ShadowMediaPlayer, and the storage permissions granted.
 */
public class TestMedia {

    /** The seed file, relative to the Maven basedir (the working directory of tests). */
    public static final File SEED = new File("stubs/devicestub/seed.json");

    /**
     * Registers the media provider (authority "media"), seeds it, registers each seeded song's
     * file with ShadowMediaPlayer and grants READ/WRITE_EXTERNAL_STORAGE. The art cache, static
     * across the tests of one sandbox, starts empty.
     */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        // Nulling the singleton field drops any bitmaps cached by an earlier test in the same
        // sandbox, so art assertions only see loads from the current test.
        BitmapMemoryCache.instance = null;
        // The provider is registered before seeding and before any query of the media authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.seed(app, SEED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Song song : songs()) {
            // Without media info ShadowMediaPlayer cannot prepare a path; the duration comes from
            // the song, so completion arrives after the song's length, and the 0 asks for no
            // preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()),
                    new ShadowMediaPlayer.MediaInfo((int) song.getDuration(), 0));
        }
    }

    /** The songs the provider holds (the seed, as tests may have changed it), in id order. */
    public static List<Song> songs() {
        // Selects _ID with no filter and sorts by _ID, so position 0 is always the lowest id;
        // tests that name songs by position rely on this order.
        return SongLoader.query(RuntimeEnvironment.getApplication(),
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID, null, null,
                MediaStore.Audio.Media._ID);
    }

    /**
     * Creates PlaybackService and makes every bindService to it connect to that instance, as the
     * system would; Robolectric does not create bound services by itself.
     */
    public static PlaybackService bindPlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PlaybackService.class);
        // The service is built with the same intent later passed to onBind.
        PlaybackService service = Robolectric.buildService(PlaybackService.class, intent)
                .create().get();
        // Maps the component to this instance's binder, so every bindService call for
        // PlaybackService connects to the service the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlaybackService.class), service.onBind(intent));
        return service;
    }

    /** Idles the main looper until the condition holds; fails after about 5 seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        // A wall-clock deadline, because idling the paused looper does not advance System time;
        // 5000 ms is the limit.
        long end = System.currentTimeMillis() + 5000;
        try {
            while (true) {
                // Runs the main-looper tasks already posted, such as results that background
                // threads have delivered, before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // The check comes after the condition, so a condition that becomes true right at
                // the deadline still passes.
                if (System.currentTimeMillis() > end) {
                    fail("condition not met within 5 s");
                }
                // Sleeping gives background threads such as loaders and image decoding time to
                // post their results.
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // Only exceptions are caught, so the AssertionError from fail passes through
            // unchanged; checked exceptions from the condition or the sleep are rethrown as
            // AssertionError.
            throw new AssertionError(e);
        }
    }
}
