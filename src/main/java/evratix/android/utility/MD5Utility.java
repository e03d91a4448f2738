/*
 * Names a headword's pronunciation recording by hashing it with HashUtils after lower-casing, so
 * "Apple" and "apple" share one recording; a null headword throws.
 */
package evratix.android.utility;

/** Names of the media server's recordings. */
public class MD5Utility {

    /** The pronunciation recording's name of a headword: the hash of the lower-cased word. */
    public static String getSignature(String headword) {
        return HashUtils.md5UnicodeHash(headword.toLowerCase());
    }
}
