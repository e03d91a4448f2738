/*
 * Loads one Typeface from the app's assets and hands it out through a lazily created shared
 * instance.
 */
package evratix.android.module.wordchallenge.badge;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {

    private static FontCache instance;

  

    private Typeface typeface;

  

    public static FontCache getInstance(final Context context) {

   // Only the first caller's context is used; once the instance exists, later contexts are
   // ignored.
   if (instance == null) {

    instance = new FontCache(context);

   }

   return instance;

    }

  

    public FontCache(final Context context) {

   this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/bing_font.ttf");

    }

  

    public Typeface getTypeface() {

   return typeface;

    }

}
