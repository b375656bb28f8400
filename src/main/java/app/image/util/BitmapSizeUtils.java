package app.image.util;

import android.opengl.GLES10;

import app.image.loader.core.model.Dimensions;
import app.image.loader.core.model.ScaleMode;
import app.image.loader.core.view.ImageTarget;

/**
 * {@link Bitmap} size utils
 *
 */
public final class BitmapSizeUtils {

    public static Dimensions maxTextureSize;

    static {
        // This local array shadows the static field; glGetIntegerv writes the limit into index 0.
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        // The limit is never below 2048 per side, so a zero or small reported value cannot shrink
        // the cap under that.
        int maxBitmapSize = Math.max(maxTextureSize[0], 2048);
        BitmapSizeUtils.maxTextureSize = new Dimensions(maxBitmapSize, maxBitmapSize);
    }

    /**
     * Computes sample size for downscaling image size (<b>targetImageSize</b>) to view size (<b>viewSize</b>).
     * This sample size is used during {@linkplain BitmapFactory#decodeFile(String, BitmapFactory.Options)
     * decoding image} to bitmap.<br />
     * <b>Examples:</b><br />
     * 1) image: 800x800, view: 100x100. Sample size = 4. Result bitmap will be 200x200.<br />
     * 2) image: 800x100, view: 100x50. Sample size = 2. Result bitmap will be 400x50.
     *
     * @param srcSize       Original (image) size
     * @param targetSize    Target (view) size
     * @param viewScaleType {@linkplain ScaleMode Scale type} for placing image in
     *                      view
     * @param powerOf2Scale <i>true</i> - if sample size be a power of 2 (1, 2, 4, 8, ...)
     * @return Computed sample size
     */
    public static int computeSampleSize(Dimensions srcSize, Dimensions targetSize,
                                        ScaleMode viewScaleType, boolean powerOf2Scale) {
        final int srcWidth = srcSize.width;
        final int srcHeight = srcSize.height;
        final int targetWidth = targetSize.width;
        final int targetHeight = targetSize.height;

        int scale = 1;
        switch (viewScaleType) {
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    // FIT_INSIDE keeps doubling while either half-side is still above the target,
                    // so both decoded sides stay at least the target. Example: 800x800 to 100x100
                    // gives halves of 400; 400/4 = 100 stops the loop, so scale is 4 and the
                    // bitmap is 200x200.
                    while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) { // ||
                        scale *= 2;
                    }
                } else {
                    // Integer division; a zero target side throws ArithmeticException, and a
                    // target larger than the source gives 0.
                    scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight); // max
                }
                break;
            case CROP:
                if (powerOf2Scale) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    // CROP stops doubling as soon as one side would reach the target, so the other
                    // side stays larger than its target.
                    while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) { // &&
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight); // min
                }
                break;
        }

        // A ratio of 0 from a target bigger than the source becomes 1, so the decoder never
        // upsamples.
        if (scale < 1) {
            scale = 1;
        }

        Dimensions maxScale = BitmapSizeUtils.maxTextureSize;
        final int maxWidth = maxScale.width;
        final int maxHeight = maxScale.height;

        // The sample then keeps growing until the decoded bitmap fits the texture limit, even if
        // that overrides the view-based choice.
        while ((srcWidth / scale) > maxWidth || (srcHeight / scale) > maxHeight) {
            if (powerOf2Scale) {
                scale *= 2;
            } else {
                scale++;
            }
        }

        return scale;
    }

    /**
     * Computes scale of image with specified <i>srcSize</i> according to incoming <i>viewSize</i>.<br />
     * <b>Example:</b><br />
     * image: 800x100, view: 100x50. Computed scale = 0.125 for FIT_INSIDE type, 0.5 for CROP. Scaled image will be
     * 100x12.5 for FIT_INSIDE type, 400x50 for CROP type.
     *
     * @param srcSize       Original (image) size
     * @param viewSize      Target (view) size
     * @param viewScaleType {@linkplain ScaleMode Scale type} for placing image in
     *                      view
     * @param powerOf2Scale <i>true</i> - if sample size be a power of 2 (1, 2, 4, 8, ...)
     * @return Computed scale
     */
    public static float computeScale(Dimensions srcSize, Dimensions viewSize,
                                     ScaleMode viewScaleType, boolean powerOf2Scale) {
        int srcWidth = srcSize.width;
        int srcHeight = srcSize.height;
        int destWidth = viewSize.width;
        int destHeight = viewSize.height;

        final float widthScale = (float) srcWidth / destWidth;
        final float heightScale = (float) srcHeight / destHeight;

        // FIT_INSIDE fits the side with the larger ratio and CROP the one with the smaller ratio;
        // the other side follows the aspect ratio. Example: 800x100 to 100x50 gives ratios 8 and
        // 2, so FIT_INSIDE gives a height of 12 and CROP a width of 400.
        if ((viewScaleType == ScaleMode.FIT_INSIDE && widthScale >= heightScale)
                || (viewScaleType == ScaleMode.CROP && widthScale < heightScale)) {
            destHeight = (int) (srcHeight / widthScale);
        } else {
            destWidth = (int) (srcWidth / heightScale);
        }

        float scale = 1;

        // Check downscale
        if ((!powerOf2Scale && destWidth < srcWidth && destHeight < srcHeight) || (powerOf2Scale && (destWidth != srcWidth && destHeight != srcHeight))) {
            // Without powerOf2Scale, only a shrink on both sides changes the scale; with it, any
            // change on both sides counts, enlargement included.
            scale = (float) destWidth / srcWidth;
        }

        return scale;
    }

    /**
     * Computes the ratio by which the image has to be downscaled so that it fits into the maximum
     * texture size.
     *
     * @param imageSize Original image size
     * @return Downscale ratio needed in order to fit into OpenGL restrictions
     */
    public static int computeDownscaleRatio(Dimensions imageSize) {
        final int width = imageSize.width;
        final int height = imageSize.height;

        Dimensions maxSize = BitmapSizeUtils.maxTextureSize;
        final int maxWidth = maxSize.width;
        final int maxHeight = maxSize.height;

        // Ceil covers any remainder. Example: a width of 5000 with a 2048 cap gives ceil(2.44) =
        // 3.
        int widthRatio = (int) Math.ceil(width / (float) maxWidth);
        int heigthRatio = (int) Math.ceil(height / (float) maxHeight);
        return Math.max(widthRatio, heigthRatio);
    }

    /**
     * Uses the target view's size, falling back to <i>targetSize</i> for dimensions that are not positive.
     */
    public static Dimensions resolveTargetSize(ImageTarget imageAware, Dimensions targetSize) {
        int width = imageAware.getWidth();
        // Each dimension falls back on its own, so a view that has only a width still uses its own
        // width.
        if (width <= 0) width = targetSize.width;

        int height = imageAware.getHeight();
        if (height <= 0) height = targetSize.height;

        return new Dimensions(width, height);
    }

}
