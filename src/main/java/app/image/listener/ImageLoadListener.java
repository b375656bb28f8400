package app.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import app.image.loader.core.model.LoadFailure;

/**
 * Image loading listener whose callbacks do nothing; subclasses override the ones they need.
 */
public class ImageLoadListener {

    public void onStart() {
    }

    public void onComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    /**
     * Every callback here is empty, so a subclass overrides only the ones it needs and never has
     * to call super.
     */
    public void onFailed(String imageUri, View view, LoadFailure failReason) {
    }

    public void onCancel() {
    }

}
