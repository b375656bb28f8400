package app.image.loader.core.model;

/**
 * A width and height in pixels.
 */
public class Dimensions {

    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
