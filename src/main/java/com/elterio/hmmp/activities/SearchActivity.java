package com.elterio.hmmp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elterio.hmmp.R;
import com.elterio.hmmp.loaders.SongLoader;
import com.elterio.hmmp.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the songs whose title, artist or album contains the typed text. A tap returns the song's
 * id in EXTRA_SONG_ID with RESULT_OK; Back returns RESULT_CANCELED.
 */
public class SearchActivity extends ThemedActivity {

    public static final String EXTRA_SONG_ID = "com.elterio.hmmp.EXTRA_SONG_ID";
    private static final String ARG_QUERY = "query";
    private static final String SELECTION = MediaStore.Audio.Media.TITLE + " LIKE ? OR "
            + MediaStore.Audio.Media.ARTIST + " LIKE ? OR "
            + MediaStore.Audio.Media.ALBUM + " LIKE ?";

    private List<Song> songs = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final LoaderManager.LoaderCallbacks<List<Song>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<Song>>() {
                @Override
                public Loader<List<Song>> onCreateLoader(int id, Bundle args) {
                    // The text is a selection argument, never part of the SQL.
                    String pattern = "%" + args.getString(ARG_QUERY) + "%";
                    SongLoader loader = new SongLoader(SearchActivity.this,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID);
                    loader.setSelection(SELECTION, new String[]{pattern, pattern, pattern});
                    loader.setSortOrder(MediaStore.Audio.Media.TITLE);
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<List<Song>> loader, List<Song> data) {
                    showSongs(data);
                }

                @Override
                public void onLoaderReset(Loader<List<Song>> loader) {
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.search_results);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra(EXTRA_SONG_ID, songs.get(position).getId());
                setResult(RESULT_OK, result);
                finishWithFade();
            }
        });

        EditText field = (EditText) findViewById(R.id.search_field);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    /** An empty query lists nothing; any other text restarts the loader with it. */
    private void search(String query) {
        if (query.isEmpty()) {
            getSupportLoaderManager().destroyLoader(0);
            showSongs(new ArrayList<Song>());
            return;
        }
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        getSupportLoaderManager().restartLoader(0, args, loaderCallbacks);
    }

    private void showSongs(List<Song> data) {
        songs = data;
        adapter.clear();
        for (Song song : data) {
            adapter.add(song.getTitle() + " - " + song.getArtist());
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finishWithFade();
    }

    private void finishWithFade() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
