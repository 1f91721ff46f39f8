package com.elterio.hmmp;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import com.elterio.hmmp.artwork.ArtworkLoader;
import com.elterio.hmmp.helpers.PlaybackNotifier;
import com.elterio.hmmp.models.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a queue of songs with one MediaPlayer. The queue wraps around: next after the last song,
 * or the end of the last song, goes back to the first. Each change of song or play state is
 * mirrored in the notification through PlaybackNotifier.
 */
public class PlaybackService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String ACTION_TOGGLE = "com.elterio.hmmp.ACTION_TOGGLE";
    public static final String ACTION_NEXT = "com.elterio.hmmp.ACTION_NEXT";
    public static final String ACTION_STOP = "com.elterio.hmmp.ACTION_STOP";

    private static final String TAG = PlaybackService.class.getSimpleName();

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    private MediaSessionCompat mediaSession;
    private List<Song> queue = new ArrayList<Song>();
    /** Index of the current song in queue, -1 when there is none. */
    private int current = -1;
    /** Whether the player holds the current song; false when its file could not be opened. */
    private boolean prepared;

    public class LocalBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ArtworkLoader.init(this);
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        mediaSession = new MediaSessionCompat(this, TAG);
        mediaSession.setActive(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Handles the notification buttons and the sleep-timer alarm. A start with no action (from
     * MainActivity) only keeps the service alive after its clients unbind.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_TOGGLE.equals(action)) {
            toggle();
        } else if (ACTION_NEXT.equals(action)) {
            next();
        } else if (ACTION_STOP.equals(action)) {
            stop();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        player.release();
        mediaSession.release();
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        next();
    }

    /** Replaces the queue with songs and plays it from position. */
    public void playList(List<Song> songs, int position) {
        queue = new ArrayList<Song>(songs);
        current = position;
        playCurrent();
    }

    private void playCurrent() {
        player.reset();
        prepared = false;
        try {
            player.setDataSource(getCurrentSong().getPath());
            player.prepare();
            prepared = true;
            player.start();
        } catch (IOException e) {
            Log.e(TAG, "cannot play " + getCurrentSong().getPath(), e);
        }
        PlaybackNotifier.updateNotification(this, false);
    }

    public void toggle() {
        if (!prepared) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        PlaybackNotifier.updateNotification(this, false);
    }

    public void next() {
        if (!hasSong()) {
            return;
        }
        current = (current + 1) % queue.size();
        playCurrent();
    }

    /** Ends playback, empties the queue and removes the notification. */
    public void stop() {
        player.reset();
        prepared = false;
        queue = new ArrayList<Song>();
        current = -1;
        stopForeground(true);
        PlaybackNotifier.updateNotification(this, true);
    }

    public Song getCurrentSong() {
        return current >= 0 && current < queue.size() ? queue.get(current) : null;
    }

    public boolean hasSong() {
        return getCurrentSong() != null;
    }

    public List<Song> getQueue() {
        return queue;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    /** Playback position in the current song, in ms. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** Duration of the current song, in ms. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public String getSongTitle() {
        return hasSong() ? getCurrentSong().getTitle() : null;
    }

    public String getArtistName() {
        return hasSong() ? getCurrentSong().getArtist() : null;
    }

    public long getAlbumId() {
        return hasSong() ? getCurrentSong().getAlbumId() : -1;
    }

    public MediaSessionCompat getMediaSession() {
        return mediaSession;
    }
}
