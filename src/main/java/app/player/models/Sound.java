/*
 * Serializable record of one audio item. Its full constructor also builds a display description
 * from the artist, the duration, a size unit and the path.
 */
package app.player.models;

import app.audio.common.AudioConstants;

import java.io.Serializable;

public class Sound implements Serializable {

    public long id;
    public String title;
    public long time;
    public long size;
    public String artist;
    public String album;
    public double duration;
    public String path;
    public String description;

    public Sound(long id, String title, long time, long size, String artist, String album,
                 double duration, String path) {
        this.id = id;
        this.title = title;
        this.time = time;
        this.size = size;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.path = path;

        StringBuilder stringBuilder = new StringBuilder();

        // artist must not be null, because equals is called on it; an empty artist leaves out the
        // leading artist segment.
        if(!this.artist.equals("")) {
            stringBuilder.append(this.artist);
            stringBuilder.append(" | ");
        }

        // With artist "A", duration 2.5 and path "/x", description is "A | 2.5 " + SIZE_UNIT + " |
        // /x"; a whole duration prints as a double, so 3 gives "3.0".
        stringBuilder.append(this.duration)
                .append(" ")
                .append(AudioConstants.SIZE_UNIT)
                .append(" | ")
                .append(this.path);

        description = stringBuilder.toString();

    }

    /**
     * Leaves every field at its default, so description stays null.
     */
    public Sound() { }

    public Long getTime() {
        return time;
    }

}
