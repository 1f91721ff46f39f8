package com.elterio.hmmp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elterio.hmmp.R;
import com.elterio.hmmp.loaders.SongLoader;
import com.elterio.hmmp.models.Song;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists every song with a checkbox. Done returns RESULT_OK with the ticked audio ids under "ids"
 * (long[]); Back leaves the default RESULT_CANCELED.
 */
public class MusicPicker extends ThemedActivity {

    private List<Song> songs = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    private LoaderManager.LoaderCallbacks<List<Song>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Song>>() {
                @Override
                public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
                    SongLoader loader = new SongLoader(MusicPicker.this,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID);
                    loader.setSortOrder(MediaStore.Audio.Media.TITLE);
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
                    songs = data;
                    adapter.clear();
                    for (Song song : data) {
                        adapter.add(song.getTitle() + " - " + song.getArtist());
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<Song>> loader) {
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_picker);
        listView = (ListView) findViewById(R.id.picker_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        listView.setAdapter(adapter);
        findViewById(R.id.picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSelection();
            }
        });
        getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    /**
     * Rows map one to one onto songs, so a checked position is the index of its song.
     */
    private void finishWithSelection() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        long[] buffer = new long[songs.size()];
        int count = 0;
        for (int i = 0; i < songs.size(); i++) {
            if (checked.get(i)) {
                buffer[count++] = songs.get(i).getId();
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("ids", Arrays.copyOf(buffer, count)));
        finish();
    }
}
