/*
 * Serializable list row with a title and an int type id; buildFlatList puts one at the head of its
 * list.
 */
package app.player.models;

import java.io.Serializable;

public class ShuffleEntry implements Serializable {

    public String title;
    public int typeId;

    public ShuffleEntry(String title, int typeId) {
        this.title = title;
        this.typeId = typeId;
    }

}
