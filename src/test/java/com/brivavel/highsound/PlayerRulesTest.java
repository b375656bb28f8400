/*
 * Checks the playback and list rules of SoundService and SoundAdapter under Robolectric. The first
 * test covers next and previous wrapping around a three-sound list. The second covers how the
 * shuffle history is walked back and forth and how it starts over at the queue limit. The third
 * covers how removing a sound changes the adapter's rows, its songs and the calls its listener
 * receives. Each test gets a fresh service, built in setUp and filled with the same three sounds,
 * so no test depends on playback state left by another.
 */
package com.brivavel.highsound;

import app.audio.adapter.SoundAdapter;
import app.audio.common.AudioConstants;
import app.player.models.ShuffleEntry;
import app.player.models.Sound;
import app.player.models.SoundCategory;

import com.brivavel.highsound.services.SoundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * Fixed sounds with ids 1 to 3. The tests compare them by identity with assertSame, so the
     * service must hand back these very objects.
     */
    Sound first = sound(1), second = sound(2), third = sound(3);
    SoundService service;

    /**
     * The title and path come from the id: id 2 gives "Sound 2" and "/sdcard/2.wav". Every other
     * constructor argument is the same for all sounds.
     */
    static Sound sound(long id) {
        return new Sound(id, "Sound " + id, 1000, 0, "", "", 0, "/sdcard/" + id + ".wav");
    }

    @Before
    public void setUp() throws Exception {
        Device.install();
        // create() runs the service's onCreate before setSongs is called on it.
        service = Robolectric.buildService(SoundService.class).create().get();
        // Positions 0, 1 and 2 hold first, second and third, and the position asserts below rely
        // on that order.
        service.setSongs(new ArrayList<>(Arrays.asList(first, second, third)));
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() {
        service.playAt(2);
        // From the last position, next wraps to 0, previous from 0 wraps back to 2, and the next
        // previous steps down normally to 1.
        service.playNext();
        assertEquals(0, service.getPosition());
        service.playPrevious();
        assertEquals(2, service.getPosition());
        service.playPrevious();
        assertEquals(1, service.getPosition());
    }

    @Test
    public void shuffleWalksItsHistoryAndStartsAnewWhenFull() {
        // Picks 0, 1, 2, 0, ... in turn, so the walk does not depend on chance.
        service.random = new Random() {
            // The counter lives across calls. With a bound of 3, the first pick is index 0 (first)
            // and the second is index 1 (second).
            int picks = 0;

            @Override
            public int nextInt(int bound) {
                return picks++ % bound;
            }
        };
        service.playRandom();
        Sound start = service.getCurrentSong();
        service.playNext();
        Sound next = service.getCurrentSong();
        assertSame(first, start);
        assertSame(second, next);
        // The first step back returns to start. The second step is already at the head of the
        // history, so the position stays at 0 instead of going below it.
        service.playPrevious();
        service.playPrevious();
        assertSame(start, service.getCurrentSong());
        assertEquals(0, service.getQueue().position);
        // Going forward replays the history instead of drawing again. A new draw would pick index
        // 2 (third), but the test expects second and a queue of exactly two entries.
        service.playNext();
        assertSame(next, service.getCurrentSong());
        assertEquals(2, service.getQueue().sounds.size());

        // Fills the history up to MAX_QUEUE_SIZE. One more next then starts a new history that
        // holds only the new pick.
        while (service.getQueue().sounds.size() < AudioConstants.MAX_QUEUE_SIZE) {
            service.playNext();
        }
        service.playNext();
        assertEquals(1, service.getQueue().sounds.size());
    }

    @Test
    public void removingASoundDropsItsHeaderOnlyWhenItWasAloneAndClearsSmallLists() {
        // Listener calls are recorded in order, so the test can check how many removals were
        // announced and at which positions.
        List<String> heard = new ArrayList<>();
        SoundAdapter adapter = new SoundAdapter(Device.app());
        adapter.setListener(new SoundAdapter.AdapterListener() {
            public void onItemRemoved(int pos) { heard.add("removed " + pos); }
            public void onItemsChanged(ArrayList<?> list) { }
            public void onAllItemsCleared() { heard.add("cleared"); }
        });
        SoundCategory mine = new SoundCategory(), others = new SoundCategory();
        ShuffleEntry shuffle = new ShuffleEntry("Shuffle", 0);
        // Rows: 0 shuffle entry, 1 header mine, 2 first, 3 header others, 4 second, 5 third.
        adapter.setItems(new ArrayList<>(Arrays.asList(shuffle, mine, first, others, second, third)));

        // The sound under the first header has no sibling, so both it and its header go. Both
        // removals are reported at position 1.
        adapter.removeSong(1, 2);
        assertEquals(Arrays.asList(shuffle, others, second, third), adapter.items);
        assertEquals(Arrays.asList("removed 1", "removed 1"), heard);

        // With two sounds left, this call changes nothing. The next call removes the row at 2 and
        // keeps the Others header, because third is still under it.
        adapter.removeSong(3, 2);
        assertEquals(Arrays.asList(shuffle, others, second, third), adapter.items);
        adapter.removeSong(2, 2);
        assertEquals(Arrays.asList(shuffle, others, third), adapter.items);
        assertEquals(Arrays.asList(third), adapter.songs);

        // With a single sound left, the same call empties every row and fires onAllItemsCleared.
        adapter.removeSong(3, 2);
        assertTrue(adapter.items.isEmpty());
        assertTrue(heard.contains("cleared"));
    }
}
