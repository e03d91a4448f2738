/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview, not served by Maven Central): only the
 * members this app uses. Pinch zoom (1x to 3x) and taps on the picture.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** A tap on the picture; x and y are fractions (0 to 1) of the picture's width and height. */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
