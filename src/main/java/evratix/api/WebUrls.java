/*
 * Holds static web addresses; both test page URLs are built from hostUrl when the class loads.
 */
package evratix.api;

public class WebUrls {
    public static String urlPrefix = "";

    private static String hostUrl = "https://web-host.example";
    public static String vocabularyTestUrl = hostUrl + "/VocabularyTest/index.html";
    public static String vocabularyApplyTestUrl=hostUrl+"/VocabularyApplyTest/index.html";
}
