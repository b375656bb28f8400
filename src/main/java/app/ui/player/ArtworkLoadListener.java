package app.ui.player;

import android.graphics.Bitmap;
import android.view.View;

import c.d.a.b.c_2;
import c.d.a.b.d_2;
import c.d.a.b.k.e_2;
import c.d.a.b.k.h_2;

/**
 * Passes the loaded artwork, or the default image when loading fails,
 * to the fragment.
 */
public class ArtworkLoadListener extends c.d.a.b.p.b_2 {

    public final NowPlayingFragment fragment;

    public ArtworkLoadListener(NowPlayingFragment nowPlayingFragment) {
        this.fragment = nowPlayingFragment;
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        // On success the loaded bitmap becomes the blurred background.
        fragment.loadBlurredArtwork(loadedImage);

    }

    @Override
    public void a(String imageUri, View view, c.d.a.b.k.b_2 failReason) {
        d_2 imageLoader = d_2.b();
        c_2 options = imageLoader.a.r;
        c_2.b_2 builder = new c_2.b_2();
        builder.a(options);
        builder.q = true;
        c_2 imageOptions = builder.a();
        d_2.b_2 listener = new d_2.b_2(null);
        imageLoader.a();
        e_2 imageSize = imageLoader.a.a();

        // On failure a fixed drawable is loaded, cropped to imageSize with the default options
        // plus q set. The bitmap read from listener right after the call is blurred instead.
        imageLoader.a("drawable://2131165324", new c.d.a.b.o.c_2("drawable://2131165324", imageSize, h_2.CROP),
                imageOptions, listener, null);
        Bitmap bm = listener.a;
        fragment.loadBlurredArtwork(bm);
    }

}
