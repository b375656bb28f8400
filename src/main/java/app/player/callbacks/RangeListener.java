package app.player.callbacks;

import android.net.Uri;

/**
 * Receives an audio source, and each sound deleted or renamed from a list row, by id and row.
 */
public interface RangeListener {

    void setSource(Uri src);

    void onSoundDeleted(int id, int position);

    void onSoundRenamed(int id, int position);

}
