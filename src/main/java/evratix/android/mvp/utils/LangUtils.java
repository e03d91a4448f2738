/*
 * Tells scripts apart: three methods stop at the first code point of Han, kana or Hangul, while
 * isEnglish needs every char to be ASCII and at least one to be a Latin letter. A null text throws
 * from length(); an empty one gives false everywhere.
 */
package evratix.android.mvp.utils;

/**
 * Tells the script of a query: Chinese (Han characters), Japanese (kana), Korean (Hangul) or English
 * (Latin letters with ASCII digits, spaces and punctuation only).
 */
public class LangUtils {

    public static boolean isChinese(String text) {
        for (int i = 0; i < text.length(); i++) {
            // At the second char of a surrogate pair, codePointAt yields the lone surrogate, whose
            // script is UNKNOWN, so it never matches.
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN)
                return true;
        }
        return false;
    }

    public static boolean isJapanese(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script == Character.UnicodeScript.HIRAGANA || script == Character.UnicodeScript.KATAKANA)
                return true;
        }
        return false;
    }

    public static boolean isKorean(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HANGUL)
                return true;
        }
        return false;
    }

    public static boolean isEnglish(String text) {
        boolean hasLetter = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c > 0x7f)
                return false;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                hasLetter = true;
        }
        // Digits and punctuation alone don't count: "12?" gives false, while "Hi 5!" gives true.
        return hasLetter;
    }
}
