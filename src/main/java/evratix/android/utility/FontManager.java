/*
 * Keeps one lazily created shared instance holding the DroidSans typeface from the app assets; the
 * font is loaded through AppContextHolder, so setContext must have run before the first
 * getInstance call.
 */
package evratix.android.utility;

import android.graphics.Typeface;

public class FontManager {
    private static FontManager instance = null;
    private static Object lock = new Object();

    private Typeface typeface;

    public static FontManager getInstance() {
        synchronized(lock) {
            if (instance == null) {
                instance = new FontManager();
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so calling new directly loads a separate Typeface instead of
     * reusing the shared one.
     */
    public FontManager() {
        typeface = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(), "fonts/DroidSans.ttf");
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
