/*
 * Size math for decoding images. It picks a target size from a view, a subsampling factor for
 * decoding, and a float scale for resizing after decoding. Both sample-size results are capped so
 * the decoded bitmap fits the largest OpenGL texture, which is read once when the class loads.
 */
package app.core;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import javax.microedition.khronos.opengles.GL10;

public final class ImageSizeUtils {

    /**
     * Square limit, set once in the static block and read by the two texture-fitting methods.
     */
    private static ImageSize maxTextureSize;

    static {
        int[] maxTextureSizeArray = new int[1];
        GLES10.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSizeArray, 0);
        // A query that yields less than 2048, including 0, is raised to 2048.
        int maxSize = Math.max(maxTextureSizeArray[0], 2048);
        maxTextureSize = new ImageSize(maxSize, maxSize);
    }

    public static ImageSize defineTargetSize(ViewSize targetImageViewSize, ImageSize minImageSize) {
        int width = targetImageViewSize.getWidth();
        // Each non-positive view side falls back to the minimum size on its own: a 0x300 view with
        // a 480x800 minimum gives 480x300.
        if (width <= 0) width = minImageSize.getWidth();
        int height = targetImageViewSize.getHeight();
        if (height <= 0) height = minImageSize.getHeight();
        return new ImageSize(width, height);
    }

    /**
     * Target sides must be positive when powerOf2 is false, because they are used as divisors.
     */
    public static int computeImageSampleSize(ImageSize srcSize, ImageSize targetSize, ScaleType viewScaleType, boolean powerOf2) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();

        int scale = 1;
        switch (viewScaleType) {
            // FIT_INSIDE keeps the decoded image at least as large as the target on both sides.
            // For 4000x3000 into 500x500, powers of two give 4, since the halves 2000 and 1500
            // divided by 4 give 500 and 375, which do not exceed 500. Without powers of two the
            // result is max(8,6)=8.
            case FIT_INSIDE: {
                if (powerOf2) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            }
            // CROP stops as soon as one side would reach the target. The same 4000x3000 into
            // 500x500 gives 4 with powers of two, or min(8,6)=6 without them. Any other scale type
            // leaves the value at 1.
            case CROP: {
                if (powerOf2) {
                    final int halfWidth = srcWidth / 2;
                    final int halfHeight = srcHeight / 2;
                    while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
                        scale *= 2;
                    }
                } else {
                    scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight);
                }
                break;
            }
        }
        // Integer division gives 0 when the source is smaller than the target, so the value is
        // lifted to 1, meaning no subsampling.
        if (scale < 1) {
            scale = 1;
        }
        scale = fitSampleSizeToTexture(srcWidth, srcHeight, scale, powerOf2);

        return scale;
    }

    /**
     * Raises the sample size until both decoded sides fit the texture limit. A width of 10000 with
     * a limit of 4096 goes 1, 2, 4 in powers of two, where 2500 fits. Stepping by one it goes 1,
     * 2, 3, where 3333 fits.
     */
    private static int fitSampleSizeToTexture(int imageWidth, int imageHeight, int sampleSize, boolean powerOf2) {
        final int maxWidth = maxTextureSize.getWidth();
        final int maxHeight = maxTextureSize.getHeight();
        while (true) {
            if (imageWidth / sampleSize > maxWidth || imageHeight / sampleSize > maxHeight) {
                if (powerOf2) {
                    sampleSize *= 2;
                } else {
                    sampleSize++;
                }
            } else {
                break;
            }
        }
        return sampleSize;
    }

    /**
     * Returns the smallest whole factor that brings both sides under the limit, rounding up:
     * 5000x3000 with a limit of 2048 gives max(3,2)=3.
     */
    public static int maxSampleSizeForTexture(ImageSize origImageSize) {
        final int srcWidth = origImageSize.getWidth();
        final int srcHeight = origImageSize.getHeight();
        final int maxWidth = maxTextureSize.getWidth();
        final int maxHeight = maxTextureSize.getHeight();

        return Math.max((int) Math.ceil((float) srcWidth / maxWidth), (int) Math.ceil((float) srcHeight / maxHeight));
    }

    public static float computeImageScale(ImageSize srcSize, ImageSize targetSize, ScaleType viewScaleType, boolean stretch) {
        final int srcWidth = srcSize.getWidth();
        final int srcHeight = srcSize.getHeight();
        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();

        final float widthScale = (float) srcWidth / targetWidth;
        final float heightScale = (float) srcHeight / targetHeight;

        int destWidth;
        int destHeight;
        // FIT_INSIDE fits to the side with the larger ratio and CROP fits to the smaller. For
        // 4000x3000 into 500x500 this gives 500x375 under FIT_INSIDE and 666x500 under CROP.
        if ((viewScaleType == ScaleType.FIT_INSIDE && widthScale >= heightScale) || (viewScaleType == ScaleType.CROP && widthScale < heightScale)) {
            destWidth = targetWidth;
            destHeight = (int) (srcHeight / widthScale);
        } else {
            destWidth = (int) (srcWidth / heightScale);
            destHeight = targetHeight;
        }

        float scale = 1;
        // Without stretch only shrinking counts, so both sides must drop. With stretch, any change
        // on both sides counts, enlarging included. For 200x100 into 400x400 under FIT_INSIDE the
        // destination is 400x200, so the scale is 1 without stretch and 2.0 with it.
        if ((!stretch && destWidth < srcWidth && destHeight < srcHeight) || (stretch && destWidth != srcWidth && destHeight != srcHeight)) {
            scale = (float) destWidth / srcWidth;
        }
        return scale;
    }
}
