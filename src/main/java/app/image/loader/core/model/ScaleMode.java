package app.image.loader.core.model;

/**
 * How an image is placed in its view: wholly inside it, or filling it and cropped.
 */
public enum ScaleMode {
    FIT_INSIDE,
    CROP
}
