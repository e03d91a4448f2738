/*
 * Helpers for query text and names: detecting Chinese input, URL encoding, escaping or removing
 * XML characters, stripping tags, MD5 hex names and Base64 of a file. The methods are independent
 * and share no state. UTF-8 is used for every byte conversion, and the encoding exceptions that
 * can't happen for UTF-8 are rethrown unchecked.
 */
package evratix.android.utility;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Text helpers: language test, URL and XML encoding, MD5 names, markup removal. */
public class TextUtil {

    /** True when the text holds a CJK ideograph (so a query is looked up as Chinese). */
    public static boolean isChineseText(String text) {
        if (text == null) {
            return false;
        }
        // One matching character is enough, so "go 走" counts as Chinese; the loop returns at the
        // first match, and empty text gives false.
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }

    public static boolean isChinese(String text) {
        return isChineseText(text);
    }

    /** UTF-8 URL encoding of a query parameter value. */
    public static String urlEncode(String text) {
        try {
            // Spaces become "+" and other reserved bytes become %XX: "a b&c" gives "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /** The text with &amp;, &lt;, &gt;, " and ' written as XML entities. */
    public static String encodeText(String text) {
        // Sized to the input; entities make the result longer, so the builder grows when needed.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // Each character is replaced once, so text that already holds "&amp;" becomes
                // "&amp;amp;".
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The text without the characters that XML reserves (&amp; &lt; &gt; " '). */
    public static String stripSpecialChars(String text) {
        // The characters are removed, not escaped: "Tom's <b>" becomes "Toms b".
        return text.replaceAll("[&<>\"']", "");
    }

    /** The text without markup tags such as &lt;b&gt;...&lt;/b&gt;. */
    public static String stripMarkup(String text) {
        if (text == null) {
            return null;
        }
        // Everything from each '<' to the next '>' is removed: "<b>go</b>" gives "go", and "1 < 2
        // > 0" becomes "1  0"; a '<' with no '>' after it stays.
        return text.replaceAll("<[^>]*>", "");
    }

    /** MD5 of the UTF-8 bytes, 32 lowercase hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 so %02x prints exactly two digits:
                // byte -1 gives "ff", byte 5 gives "05".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first length hex digits of md5(text). */
    public static String md5Truncated(String text, int length) {
        // length must be from 0 to 32; any other value makes substring throw
        // StringIndexOutOfBoundsException.
        return md5(text).substring(0, length);
    }

    /** The file's bytes in Base64 without line breaks; null when the file can't be read. */
    public static String fileToBase64(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP leaves out the line breaks that the default flags insert every 76
            // characters.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                // A close failure is ignored because the result has already been decided.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
