/*
 * Stand-in for HTextView (com.hanks.htextview, not served by Maven Central): only the members this
 * app uses. The text change is shown with a short fade instead of the per-letter effects.
 */
package com.hanks.htextview;

/** The effect of the text change. */
public enum HTextViewType {
    SCALE, EVAPORATE, FALL, PIXELATE, ANVIL, SPARKLE, LINE, TYPER, RAINBOW
}
