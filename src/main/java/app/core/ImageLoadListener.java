/*
 * Callbacks for the stages of an image load, each given the image URI and its view. Completion
 * also passes the bitmap, and failure passes its reason.
 */
package app.core;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface ImageLoadListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingCancelled(String imageUri, View view);
}
