/*
 * Stand-in for HTextView (com.hanks.htextview, not served by Maven Central): only the members this
 * app uses. The text change is shown with a short fade instead of the per-letter effects.
 */
package com.hanks.htextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

/** A TextView that changes its text with an animation. */
public class HTextView extends TextView {

    private HTextViewType animateType = HTextViewType.SCALE;

    public HTextView(Context context) {
        super(context);
    }

    public HTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimateType(HTextViewType type) {
        animateType = type;
    }

    public HTextViewType getAnimateType() {
        return animateType;
    }

    /** Shows the new text, fading it in. */
    public void animateText(CharSequence text) {
        setText(text);
        // animateType is never read here, so every type gets the same 400 ms fade instead of the
        // library's per-type effect.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(400);
        startAnimation(fadeIn);
    }
}
