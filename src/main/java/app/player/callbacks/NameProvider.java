package app.player.callbacks;

/**
 * Marks a class that makes recording names.
 */
public interface NameProvider {
}
