/*
 * Names the two kinds of activity the app tells apart.
 */
package app.audio.common;

public enum ActivityType {
    NOW_PLAYING_ACTIVITY,
    SEARCH_ACTIVITY
}
