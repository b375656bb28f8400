package app.player.callbacks;

/**
 * Hears each change of the search text, the empty string included.
 */
public interface SearchResultListener {

    boolean onSearchCallback(String query);

}
