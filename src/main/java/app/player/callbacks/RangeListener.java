package app.player.callbacks;

import android.net.Uri;

/**
 * Receives an audio source, plus the range bounds that are set and selected on it.
 */
public interface RangeListener {

    void setSource(Uri src);

    void setRange(int startRange, int endRange);

    void selectRange(int startR, int endR);

}
