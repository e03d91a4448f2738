/*
 * Builds an ACTION_SEND intent and shows the system chooser; the two-argument doShare is the
 * text-only case.
 */
package evratix.android.utility;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Shares a text, optionally with an image file, through the system's share chooser. */
public class SharingUtil {

    public static void doShare(Activity activity, String text) {
        doShare(activity, null, text);
    }

    /** With an image file the text goes along with the picture; without one, text only. */
    public static void doShare(Activity activity, File image, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A file that does not exist falls back to text only instead of sending a stream to
        // nothing.
        if (image != null && image.exists()) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        } else {
            intent.setType("text/plain");
        }
        // The text is added in both cases; with an image it goes along as its caption.
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title leaves the chooser's heading to the system.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
