package app.player.service;

import app.player.models.Sound;

import java.util.LinkedList;

public class SoundQueue {

    public LinkedList<Sound> queue;
    public int position;

    public SoundQueue() {
        this.queue = new LinkedList<>();
        this.position = 0;
    }

    /**
     * Throws NoSuchElementException on an empty queue.
     */
    public boolean isLast() {
        return position == queue.indexOf(queue.getLast());
    }

    public void clearQueue() {
        // Throws on an empty queue; otherwise sets position to 0 before clearing.
        position = queue.indexOf(queue.getFirst());
        isLast();
        queue.clear();
    }

}
