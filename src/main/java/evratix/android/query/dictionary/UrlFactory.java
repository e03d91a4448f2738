/*
 * Builds request URLs by joining strings: the service base, an endpoint with its query parameters,
 * and CLIENT, a fixed client suffix. Caller text passes through TextUtil.urlEncode; offsets,
 * counts and indexes go in as plain ints.
 */
package evratix.android.query.dictionary;

import evratix.android.utility.TextUtil;

/**
 * The URLs of the dictionary service: the word look-up (its JSON answer carries the dictionary
 * sections, the example sentences and the machine translation), the web results of a word, the
 * images of a word and the daily content.
 */
public class UrlFactory {

    public static final String DICT_SERVICE = "https://dict-service.example/api/";

    /**
     * It starts with '&' so it can follow other parameters; the daily URLs drop that first char
     * because no parameter comes before it.
     */
    private static final String CLIENT = "&src=android&ZUMO-API-VERSION=2.0.0";

    /** The dictionary look-up of a word (all sections). */
    public static String buildImageSearchUrl(String word) {
        return DICT_SERVICE + "dictionary?query=" + TextUtil.urlEncode(word) + CLIENT;
    }

    /** The machine translation of a text: the look-up answers its translation section. */
    public static String buildMachineTranslationUrl(String text) {
        // Uses the same endpoint as the plain look-up; only type=mt differs.
        return DICT_SERVICE + "dictionary?query=" + TextUtil.urlEncode(text) + "&type=mt" + CLIENT;
    }

    /** The web pages about a word. */
    public static String buildWebSearchUrl(String word) {
        // The count is fixed at 2; callers can't change it.
        return DICT_SERVICE + "websearch?query=" + TextUtil.urlEncode(word) + "&count=2" + CLIENT;
    }

    /** A page of the word's example sentences, from offset, count sentences. */
    public static String buildSentenceUrl(String word, int offset, int count) {
        // For example, offset 10 and count 5 add &offset=10&count=5 before the client suffix.
        return DICT_SERVICE + "sentences?query=" + TextUtil.urlEncode(word) + "&offset=" + offset
                + "&count=" + count + CLIENT;
    }

    /** A page of the example sentences that match a filter (prefix) of the word. */
    public static String buildPrefixedSentenceUrl(String word, String prefix, int offset, int count) {
        // A null prefix becomes an empty filter, so the filter parameter is always present.
        return DICT_SERVICE + "sentences?query=" + TextUtil.urlEncode(word) + "&filter="
                + TextUtil.urlEncode(prefix == null ? "" : prefix) + "&offset=" + offset + "&count=" + count + CLIENT;
    }

    /** The index-th image of a word. */
    public static String getImageUrl(String word, int index) {
        return DICT_SERVICE + "image?query=" + TextUtil.urlEncode(word) + "&index=" + index + CLIENT;
    }

    /** The daily items of the home (word, news, sentence). */
    public static String getHomepageDataUrl() {
        // Gives the base, then dailyitems?src=android&ZUMO-API-VERSION=2.0.0, with no stray '&'
        // after '?'.
        return DICT_SERVICE + "dailyitems?" + CLIENT.substring(1);
    }

    /** The daily sentence of the home. */
    public static String getDailySentenceUrl() {
        return DICT_SERVICE + "dailysentence?" + CLIENT.substring(1);
    }
}
