/*
 * Copies text to the primary clip, reads it back, and decides which copied text is worth offering
 * for lookup. Reading never yields null, so its result can go straight to isIgnoredText; getText
 * and shouldIgnore are other names for getClipboardText and isIgnoredText.
 */
package evratix.android.utility;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

/** Reading and writing the system clipboard's plain text. */
public class ClipboardUtils {

    private static final Pattern WEB_ADDRESS = Pattern.compile("^(https?://|www\\.)\\S*$", Pattern.CASE_INSENSITIVE);

    public static void copyText(String text, Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The clipboard's text, "" when it holds none. */
    public static String getClipboardText(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null || !manager.hasPrimaryClip()) {
            return "";
        }
        ClipData clip = manager.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return "";
        }
        // coerceToText also turns a clip holding a URI or an intent into text; only the first item
        // is read.
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text == null ? "" : text.toString();
    }

    public static String getText(Context context) {
        return getClipboardText(context);
    }

    /**
     * Text that is not offered for lookup: a web address, or text without any letter (numbers,
     * symbols).
     */
    public static boolean isIgnoredText(String text) {
        // text must not be null; an empty or all-blank string contains no letters and is therefore
        // ignored.
        String trimmed = text.trim();
        if (WEB_ADDRESS.matcher(trimmed).matches()) {
            return true;
        }
        for (int i = 0; i < trimmed.length(); i++) {
            // Character.isLetter accepts letters of any script, so Chinese text is kept while
            // "12:30" or "$5.00" is ignored.
            if (Character.isLetter(trimmed.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean shouldIgnore(String text) {
        return isIgnoredText(text);
    }
}
