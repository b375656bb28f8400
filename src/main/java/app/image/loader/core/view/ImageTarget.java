package app.image.loader.core.view;

/**
 * Where a loaded image goes; a size that is not positive is unknown.
 */
public interface ImageTarget {

    int getWidth();

    int getHeight();
}
