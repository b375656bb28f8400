package app.image.loader.core.model;

/**
 * Why an image failed to load.
 */
public class LoadFailure {
}
