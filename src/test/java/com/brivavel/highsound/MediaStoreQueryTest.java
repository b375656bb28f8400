package com.brivavel.highsound;

import app.audio.common.AudioConstants;
import app.player.models.ShuffleEntry;
import app.player.models.Sound;
import app.player.models.SoundCategory;

import app.util.SoundUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreQueryTest {

    @Before
    public void setUp() throws Exception {
        Device.install();
    }

    /**
     * Maps a mixed list of rows to titles; a row of any other type fails the ShuffleEntry cast.
     */
    static List<String> titles(List<?> rows) {
        List<String> titles = new ArrayList<>();
        for (Object row : rows) {
            titles.add(row instanceof Sound ? ((Sound) row).title
                    : row instanceof SoundCategory ? ((SoundCategory) row).title
                    : ((ShuffleEntry) row).title);
        }
        return titles;
    }

    @Test
    public void recordingsInsideTheFolderOthersOutsideFilteredNewestFirst() throws Exception {
        Device.putSounds();
        // Because the match is dir plus "/%", a sound in another folder counts as outside even if
        // its folder name shares a prefix with the app's; its newest date_added puts it first.
        Device.putSound(AudioConstants.MUSIC_DIR + "/Highsound old", "Elsewhere", 1, 1700000300);
        String dir = AudioConstants.APP_DIR;

        assertEquals(List.of("Morning idea", "Band practice"),
                titles(SoundUtils.findSounds(Device.app(), dir, false, null, -1)));
        assertEquals(List.of("Elsewhere", "Birdsong"), titles(SoundUtils.findSounds(Device.app(), dir, true, null, -1)));
        // The title filter is expected to ignore case, since "PRACT" matches "Band practice".
        assertEquals(List.of("Band practice"), titles(SoundUtils.findSounds(Device.app(), dir, false, "PRACT", -1)));
        // A limit of 1 keeps only the newest row, because rows come back ordered by date_added
        // descending.
        assertEquals(List.of("Morning idea"), titles(SoundUtils.findSounds(Device.app(), dir, false, null, 1)));
    }

    @Test
    public void aSectionWithoutSoundsGetsNoHeaderAndNoSoundsNoRows() throws Exception {
        assertTrue(new SoundCategory().buildFlatList(Device.app(), null).isEmpty());

        Device.putSound(AudioConstants.MUSIC_DIR, "Birdsong", 73, 1700000000);
        // With only a sound outside the app's folder there is no recordings header, only the
        // shuffle row, the Others header and the sound.
        assertEquals(List.of("Shuffle sounds", "Others", "Birdsong"),
                titles(new SoundCategory().buildFlatList(Device.app(), null)));
        // A query that matches nothing removes the shuffle row as well, leaving an empty list.
        assertTrue(new SoundCategory().buildFlatList(Device.app(), "nothing like it").isEmpty());
    }
}
