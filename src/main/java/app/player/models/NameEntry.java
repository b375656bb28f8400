/*
 * Serializable holder that pairs a display name with a file path.
 */
package app.player.models;

import java.io.Serializable;

public class NameEntry implements Serializable {

    public String name;
    public String path;

}
