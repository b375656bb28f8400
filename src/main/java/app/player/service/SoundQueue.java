/*
 * Linked list of sounds with a current index; it starts empty at index zero.
 */
package app.player.service;

import app.player.models.Sound;

import java.util.LinkedList;

public class SoundQueue {

    public LinkedList<Sound> sounds;
    public int position;

    public SoundQueue() {
        this.sounds = new LinkedList<>();
        this.position = 0;
    }

    /**
     * getLast throws on an empty list, and indexOf finds the first equal element, so a repeated
     * last sound gives its earliest index.
     */
    public boolean isLast() {
        return position == sounds.indexOf(sounds.getLast());
    }

    public void clearQueue() {
        // Sets position to zero for a non-empty list before clearing it; on an empty list getFirst
        // throws.
        position = sounds.indexOf(sounds.getFirst());
        sounds.clear();
    }

}
