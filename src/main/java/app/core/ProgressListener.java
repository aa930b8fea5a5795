/*
 * Receives the progress of an image load as current out of total, with its URI and view.
 */
package app.core;

import android.view.View;

public interface ProgressListener {

    void onLoadingProgress(String imageUri, View view, int current, int total);

}
