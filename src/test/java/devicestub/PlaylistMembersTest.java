/*
 * Reads playlist 1 back as audioId@playOrder strings after each PlaylistStore add, move and
 * remove, starting from the rows TestMedia.install seeds before each test.
 */
package devicestub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.elterio.hmmp.TestMedia;
import com.elterio.hmmp.helpers.PlaylistStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's playlist rule (helpers/PlaylistStore) run against the media store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistMembersTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        TestMedia.install();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Audio ids and play orders of playlist 1 ("Evening", seeded 5, 3, 8) in play order. */
    private List<String> members() {
        List<String> rows = new ArrayList<>();
        Cursor c = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", 1),
                new String[]{"audio_id", "play_order", "title"}, null, null, "play_order");
        while (c.moveToNext()) {
            rows.add(c.getLong(0) + "@" + c.getInt(1));
        }
        c.close();
        return rows;
    }

    @Test
    public void addMoveRemoveFollowThePlayOrder() {
        PlaylistStore.addToPlaylist(resolver, 1, 3);
        // Adding appends the audio id at the next play order and allows a second copy of audio 3.
        assertEquals("[5@1, 3@2, 8@3, 3@4]", members().toString());

        // position 3 to position 0: the others shift down one, the play orders stay 1..4
        assertTrue(PlaylistStore.moveInPlaylist(resolver, 1, 3, 0));
        assertEquals("[3@1, 5@2, 3@3, 8@4]", members().toString());
        // Positions are 0-based while play orders start at 1. From [3, 5, 3, 8], taking index 0
        // out gives [5, 3, 8], and putting it back at index 2 gives [5, 3, 3, 8].
        assertTrue(PlaylistStore.moveInPlaylist(resolver, 1, 0, 2));
        assertEquals("[5@1, 3@2, 3@3, 8@4]", members().toString());

        // The last argument is an audio id: both copies of 3 are removed, and 8 is renumbered from
        // 4 to 2.
        PlaylistStore.removeFromPlaylist(resolver, 1, 3);
        assertEquals("[5@1, 8@2]", members().toString());
    }
}
