/*
 * Stand-in for NewbieGuide (com.app.hubert.guide, not served by Maven Central): only the members
 * this app uses. A guide page dims the screen except its highlighted areas; it shows once per
 * label.
 */
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

/** Draws extra marks on the guide around a highlighted area (rectF, in guide pixels). */
public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
