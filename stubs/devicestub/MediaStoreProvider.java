/*
 * Stand-in for the device's system media store (the MediaProvider behind content://media).
 * Nothing under Robolectric answers content://media, so the launcher and the tests register this
 * provider with Robolectric.setupContentProvider(MediaStoreProvider.class, "media") and load the
 * seed of stubs/devicestub/seed.json with seed(Context, File).
 */
package devicestub;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The external volume's audio tables in an in-memory SQLite database: audio, genres and their
 * members, playlists and their members, album art files. Albums and artists are views grouped
 * over the audio rows; the member views join the audio rows so the song columns are readable.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUMS_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTISTS_ID = 6;
    private static final int GENRES = 7;
    private static final int GENRES_ID = 8;
    private static final int GENRE_MEMBERS = 9;
    private static final int PLAYLISTS = 10;
    private static final int PLAYLISTS_ID = 11;
    private static final int PLAYLIST_MEMBERS = 12;
    private static final int PLAYLIST_MEMBERS_ID = 13;
    private static final int ALBUMART_ID = 14;

    /**
     * Only audio uris are registered. The * accepts any volume name, so "internal" and "external"
     * reach the same tables. The device's media store keeps its volumes apart and also serves
     * images, video and files; in this stub those uris fail with Unknown URI or
     * FileNotFoundException.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#", GENRES_ID);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", PLAYLIST_MEMBERS_ID);
        MATCHER.addURI("media", "*/audio/albumart/#", ALBUMART_ID);
    }

    /** The audio columns other than _id, as the member views repeat them. */
    private static final String[] AUDIO_COLUMNS = {"title", "title_key", "artist", "artist_id",
            "artist_key", "album", "album_id", "album_key", "year", "track", "duration", "_data",
            "is_music"};

    /**
     * The albums view has no album_art column, unlike the device's albums table. In this stub an
     * album's art is reached only through albumart/<album id> and openFile.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT,"
                    + " artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER,"
                    + " album_key TEXT, year INTEGER, track INTEGER, duration INTEGER, _data TEXT,"
                    + " is_music INTEGER DEFAULT 1)",
            "CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE genre_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER)",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                    + " date_added INTEGER)",
            "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, audio_id INTEGER,"
                    + " playlist_id INTEGER, play_order INTEGER)",
            "CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist,"
                    + " count(*) AS numsongs, min(year) AS minyear, max(year) AS maxyear,"
                    + " min(year) AS first_year, max(year) AS last_year FROM audio GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                    + " count(*) AS number_of_tracks, count(DISTINCT album_id) AS number_of_albums"
                    + " FROM audio GROUP BY artist_id",
            "CREATE VIEW genre_members AS SELECT a._id AS _id, " + joined("a.")
                    + ", a._id AS audio_id, g.genre_id AS genre_id"
                    + " FROM genre_map g JOIN audio a ON a._id = g.audio_id",
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, " + joined("a.")
                    + ", m.audio_id AS audio_id, m.playlist_id AS playlist_id,"
                    + " m.play_order AS play_order FROM playlist_map m JOIN audio a"
                    + " ON a._id = m.audio_id"
    };

    private SQLiteOpenHelper helper;
    /** The uris handed out as notification uris, told of every change. */
    private final Set<Uri> queried = new LinkedHashSet<>();

    private static String joined(String prefix) {
        StringBuilder sb = new StringBuilder();
        for (String column : AUDIO_COLUMNS) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(prefix).append(column).append(" AS ").append(column);
        }
        return sb.toString();
    }

    @Override
    public boolean onCreate() {
        // name null: an in-memory database, new for each registered provider
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Loads the seed file into the provider registered for authority "media". The file holds
     * "songs" (id, title, artist, album, album_id, year, track, duration, genre, path),
     * "playlists" (id, name, members: audio ids in play order) and "albumart" (album id to an
     * image file relative to the seed file).
     */
    public static void seed(Context context, File json) {
        ContentProviderClient client =
                context.getContentResolver().acquireContentProviderClient("media");
        MediaStoreProvider provider = (MediaStoreProvider) client.getLocalContentProvider();
        try {
            provider.load(json);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read seed " + json, e);
        } finally {
            client.release();
        }
    }

    private void load(File json) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(json.toPath()),
                StandardCharsets.UTF_8));
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            JSONArray songs = root.getJSONArray("songs");
            for (int i = 0; i < songs.length(); i++) {
                JSONObject s = songs.getJSONObject(i);
                ContentValues v = new ContentValues();
                v.put("_id", s.getLong("id"));
                v.put("title", s.getString("title"));
                v.put("artist", s.getString("artist"));
                v.put("album", s.getString("album"));
                v.put("album_id", s.getLong("album_id"));
                v.put("year", s.getInt("year"));
                v.put("track", s.getInt("track"));
                v.put("duration", s.getLong("duration"));
                v.put("_data", s.getString("path"));
                v.put("is_music", 1);
                db.insertOrThrow("audio", null, v);

                db.execSQL("INSERT OR IGNORE INTO genres (name) VALUES (?)",
                        new Object[]{s.getString("genre")});
                db.execSQL("INSERT INTO genre_map (audio_id, genre_id)"
                                + " SELECT ?, _id FROM genres WHERE name = ?",
                        new Object[]{s.getLong("id"), s.getString("genre")});
            }
            JSONArray playlists = root.getJSONArray("playlists");
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject p = playlists.getJSONObject(i);
                ContentValues v = new ContentValues();
                v.put("_id", p.getLong("id"));
                v.put("name", p.getString("name"));
                v.put("date_added", System.currentTimeMillis() / 1000);
                db.insertOrThrow("playlists", null, v);
                JSONArray members = p.getJSONArray("members");
                for (int j = 0; j < members.length(); j++) {
                    ContentValues m = new ContentValues();
                    m.put("playlist_id", p.getLong("id"));
                    m.put("audio_id", members.getLong(j));
                    m.put("play_order", j + 1);
                    db.insertOrThrow("playlist_map", null, m);
                }
            }
            JSONObject art = root.getJSONObject("albumart");
            for (Iterator<String> it = art.keys(); it.hasNext(); ) {
                String albumId = it.next();
                ContentValues v = new ContentValues();
                v.put("album_id", Long.parseLong(albumId));
                v.put("_data", new File(json.getAbsoluteFile().getParentFile(),
                        art.getString(albumId)).getPath());
                db.insertOrThrow("albumart", null, v);
            }
            refreshDerived(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange();
    }

    /** Keys and artist ids follow the names held in the audio rows. */
    private static void refreshDerived(SQLiteDatabase db) {
        db.execSQL("INSERT OR IGNORE INTO artist_ids (name) SELECT DISTINCT artist FROM audio");
        // The keys here are plain lower() of the names, unlike the device's media store, whose
        // keys come from MediaStore.Audio.keyFor. That drops leading articles such as "the" and
        // builds collation keys, so sorting by a key column can order rows differently.
        db.execSQL("UPDATE audio SET title_key = lower(title), artist_key = lower(artist),"
                + " album_key = lower(album),"
                + " artist_id = (SELECT _id FROM artist_ids WHERE name = audio.artist)");
    }

    /** selection AND-ed with a fixed "column = ?" condition on the uri's id segment. */
    private static String where(String column, String selection) {
        String fixed = column + " = ?";
        return selection == null || selection.isEmpty() ? fixed
                : fixed + " AND (" + selection + ")";
    }

    private static String[] args(String value, String[] selectionArgs) {
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = value;
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    /** The numeric path segment at index (the playlist or genre id, or a row id). */
    private static String segment(Uri uri, int index) {
        return uri.getPathSegments().get(index);
    }

    /** As the device's media store does, refuses callers without the storage permission. */
    private void enforceRead() {
        getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                "reading the media store");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        enforceRead();
        String table;
        String column = null;
        String value = null;
        String defaultSort;
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
                column = "_id";
                value = uri.getLastPathSegment();
            case AUDIO:
                table = "audio";
                defaultSort = "title_key";
                break;
            case ALBUMS_ID:
                column = "_id";
                value = uri.getLastPathSegment();
            case ALBUMS:
                table = "albums";
                defaultSort = "album_key";
                break;
            case ARTISTS_ID:
                column = "_id";
                value = uri.getLastPathSegment();
            case ARTISTS:
                table = "artists";
                defaultSort = "artist_key";
                break;
            case GENRES_ID:
                column = "_id";
                value = uri.getLastPathSegment();
            case GENRES:
                table = "genres";
                defaultSort = "name";
                break;
            case GENRE_MEMBERS:
                table = "genre_members";
                column = "genre_id";
                value = segment(uri, 3);
                defaultSort = "title_key";
                break;
            case PLAYLISTS_ID:
                column = "_id";
                value = uri.getLastPathSegment();
            case PLAYLISTS:
                table = "playlists";
                defaultSort = "name";
                break;
            case PLAYLIST_MEMBERS:
                table = "playlist_members";
                column = "playlist_id";
                value = segment(uri, 3);
                defaultSort = "play_order";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (column != null) {
            selection = where(column, selection);
            selectionArgs = args(value, selectionArgs);
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, selection,
                selectionArgs, null, null, sortOrder == null ? defaultSort : sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        synchronized (queried) {
            queried.add(uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri gets null in this stub, unlike the device's media store, which answers with
        // MIME types such as vnd.android.cursor.dir/audio.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        enforceRead();
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        // Only playlists and playlist members take inserts here. The device's media store also
        // takes new audio rows, which this stub refuses with UnsupportedOperationException.
        switch (MATCHER.match(uri)) {
            case PLAYLISTS:
                ContentValues v = new ContentValues(values);
                if (!v.containsKey("date_added")) {
                    v.put("date_added", System.currentTimeMillis() / 1000);
                }
                id = db.insertOrThrow("playlists", null, v);
                break;
            case PLAYLIST_MEMBERS:
                ContentValues m = new ContentValues(values);
                m.put("playlist_id", Long.parseLong(segment(uri, 3)));
                id = db.insertOrThrow("playlist_map", null, m);
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        enforceRead();
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
                selection = where("_id", selection);
                selectionArgs = args(uri.getLastPathSegment(), selectionArgs);
            case AUDIO:
                db.beginTransaction();
                try {
                    count = db.update("audio", values, selection, selectionArgs);
                    refreshDerived(db);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            case PLAYLISTS_ID:
                selection = where("_id", selection);
                selectionArgs = args(uri.getLastPathSegment(), selectionArgs);
            case PLAYLISTS:
                count = db.update("playlists", values, selection, selectionArgs);
                break;
            case PLAYLIST_MEMBERS_ID:
                if ("true".equals(uri.getQueryParameter("move"))) {
                    count = move(db, Long.parseLong(segment(uri, 3)),
                            Integer.parseInt(uri.getLastPathSegment()),
                            values.getAsInteger("play_order"));
                    break;
                }
                throw new UnsupportedOperationException("Cannot update " + uri);
            default:
                throw new UnsupportedOperationException("Cannot update " + uri);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Moves the member at position from (0-based, in play order) to position to. The members
     * between shift by one; the play order values stay the same set, so the members in the range
     * take each other's values. Returns the number of rows changed, 0 when nothing moved.
     */
    private static int move(SQLiteDatabase db, long playlistId, int from, int to) {
        List<long[]> rows = new ArrayList<>(); // {member _id, play_order}
        Cursor c = db.query("playlist_map", new String[]{"_id", "play_order"}, "playlist_id = ?",
                new String[]{String.valueOf(playlistId)}, null, null, "play_order, _id");
        while (c.moveToNext()) {
            rows.add(new long[]{c.getLong(0), c.getLong(1)});
        }
        c.close();
        if (from == to || from < 0 || to < 0 || from >= rows.size() || to >= rows.size()) {
            return 0;
        }
        List<long[]> moved = new ArrayList<>(rows);
        moved.add(to, moved.remove(from));
        int low = Math.min(from, to);
        int high = Math.max(from, to);
        db.beginTransaction();
        try {
            for (int i = low; i <= high; i++) {
                ContentValues v = new ContentValues();
                v.put("play_order", rows.get(i)[1]);
                db.update("playlist_map", v, "_id = ?",
                        new String[]{String.valueOf(moved.get(i)[0])});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return high - low + 1;
    }

    /** As on a device, the members left after a removal keep their order as play orders 1..n. */
    private static void renumber(SQLiteDatabase db, String playlistId) {
        List<String> ids = new ArrayList<>();
        Cursor c = db.query("playlist_map", new String[]{"_id"}, "playlist_id = ?",
                new String[]{playlistId}, null, null, "play_order, _id");
        while (c.moveToNext()) {
            ids.add(c.getString(0));
        }
        c.close();
        for (int i = 0; i < ids.size(); i++) {
            ContentValues v = new ContentValues();
            v.put("play_order", i + 1);
            db.update("playlist_map", v, "_id = ?", new String[]{ids.get(i)});
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        enforceRead();
        SQLiteDatabase db = helper.getWritableDatabase();
        String sel = selection == null || selection.isEmpty() ? "1" : selection;
        int count;
        db.beginTransaction();
        try {
            // Audio rows cannot be deleted in this stub; they end in
            // UnsupportedOperationException, whereas the device's media store deletes them.
            switch (MATCHER.match(uri)) {
                case PLAYLISTS_ID:
                    sel = where("_id", selection);
                    selectionArgs = args(uri.getLastPathSegment(), selectionArgs);
                case PLAYLISTS:
                    db.delete("playlist_map",
                            "playlist_id IN (SELECT _id FROM playlists WHERE " + sel + ")",
                            selectionArgs);
                    count = db.delete("playlists", sel, selectionArgs);
                    break;
                case PLAYLIST_MEMBERS_ID:
                    sel = where("_id", selection);
                    selectionArgs = args(uri.getLastPathSegment(), selectionArgs);
                case PLAYLIST_MEMBERS:
                    // the selection may name audio columns, so it is applied to the joined view
                    count = db.delete("playlist_map", "_id IN (SELECT _id FROM playlist_members"
                                    + " WHERE " + where("playlist_id", sel) + ")",
                            args(segment(uri, 3), selectionArgs));
                    renumber(db, segment(uri, 3));
                    break;
                default:
                    throw new UnsupportedOperationException("Cannot delete " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /** albumart/<album id>: the album's image, FileNotFoundException where it has none. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != ALBUMART_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        Cursor c = helper.getReadableDatabase().query("albumart", new String[]{"_data"},
                "album_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        String path = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        if (path == null) {
            throw new FileNotFoundException("No album art for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Any change may alter the grouped views too, so, as a device's notification of the volume
     * would, every uri queried so far hears it (Robolectric only notifies observers of the uri
     * itself and of its ancestors).
     */
    private void notifyChange() {
        List<Uri> uris;
        synchronized (queried) {
            uris = new ArrayList<>(queried);
        }
        for (Uri uri : uris) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
