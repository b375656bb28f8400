package app.ui.player;

import android.graphics.Bitmap;
import android.view.View;

import com.brivavel.highsound.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Passes the loaded artwork, or the default image when loading fails,
 * to the fragment.
 */
public class ArtworkLoadListener extends SimpleImageLoadingListener {

    public final NowPlayingFragment fragment;

    public ArtworkLoadListener(NowPlayingFragment nowPlayingFragment) {
        this.fragment = nowPlayingFragment;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // On success the loaded bitmap becomes the blurred background.
        fragment.loadBlurredArtwork(loadedImage);

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // On failure a fixed drawable is loaded synchronously with the default options, and that
        // bitmap is blurred instead.
        Bitmap bm = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.ic_default_artwork);
        fragment.loadBlurredArtwork(bm);
    }

}
