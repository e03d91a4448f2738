/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview, not served by Maven Central): only the
 * members this app uses. Pinch zoom (1x to 3x) and taps on the picture.
 */
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

/** The picture moved or zoomed; rect is where it is now drawn. */
public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
