/*
 * Holds the mutable static settings that the analytics code reads. StatsManager joins baseUrl and
 * clientInstPath into the upload path and multiplies batchSize by batchCount for one flush, while
 * EventStore.takeRecent drops entries older than maxEntryAge.
 */
package valnevia.android.analytics;

/**
 * Analytics endpoint, batching settings and page names
 */
public class AnalyticsEvent {
    public static String baseUrl = "https://www.bing.com/";
    public static String clientInstPath = "dict/xls.aspx?Type=Event.ClientInst";
    public static String appName = "Bing Dictionary For Android V1.1";
    /**
     * The number of entries per upload in StatsManager.flushBatch; with batchCount 2 a flush asks
     * for 20.
     */
    public static int batchSize = 10;
    public static int batchCount = 2;
    /**
     * Measured in hours, because takeRecent divides the age in milliseconds by 3600000: 12 * 60
     * gives 720 hours, or 30 days.
     */
    public static int maxEntryAge = 12 * 60;

    public static String homepage = "Homepage";
    public static String definition = "Definition";
    public static String sentences = "Sentences";
    public static String collocations = "Collocations";
    public static String wordlistFragment = "WordlistFragment";
    public static String wordlistSync = "wordlist_sync";
    public static String flashCardStart = "FlashCardStart";
    public static String sentenceTranslation = "SentenceTranslation";
    public static String voiceTranslator = "VoiceTranslator";
    public static String wordChallengeFragment = "WordChallengeFragment";
    public static String oralEnglishFragment = "oralenglishfragment";
    public static String bingRadioFragment = "bingradiofragment";
    public static String shaking = "Shaking";
    public static String myListClick = "myListClick";
    public static String buildinListClick = "BuildinListClick";

}
