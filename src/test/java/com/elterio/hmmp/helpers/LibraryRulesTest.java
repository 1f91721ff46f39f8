/*
 * Tests two helper rules under Robolectric: ColorUtils.adjustAlpha multiplies the colour's alpha
 * byte by a factor, and GenreManager.updateAlbumTags returns false when it writes no song.
 */
package com.elterio.hmmp.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.elterio.hmmp.TestMedia;
import com.elterio.hmmp.models.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    /** The colour's own alpha is scaled, not replaced, and its red, green and blue are kept. */
    @Test
    public void adjustAlphaScalesTheColoursAlpha() {
        // 0x80 (128) times 0.5 gives 0x40 (64), and FF8000 is kept.
        assertEquals(0x40FF8000, ColorUtils.adjustAlpha(0x80FF8000, 0.5f));
        // A factor of 0 clears the alpha but leaves the colour bits.
        assertEquals(0x00FF8000, ColorUtils.adjustAlpha(0xFFFF8000, 0f));
    }

    /** An album the media store does not hold gets no songs written, which is a failure. */
    @Test
    public void updateAlbumTagsFailsWhenNoSongWasWritten() {
        // Seeds the media, so the lookup runs against real seeded songs, none of them in album 99.
        TestMedia.install();
        HashMap<String, String> tags = new HashMap<>();
        tags.put("album_name", "Nowhere");
        tags.put("artist_name", "Nobody");
        tags.put("year", "2000");
        assertFalse(GenreManager.updateAlbumTags(RuntimeEnvironment.getApplication(),
                new Album(99, "Nowhere", "Nobody", 2000, 0), tags));
    }
}
