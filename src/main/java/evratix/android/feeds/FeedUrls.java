/*
 * Feed endpoints and the request body template. Their positional %n$s slots are filled by
 * String.format in FeedFetchTask and FeedAdapter.
 */
package evratix.android.feeds;

public class FeedUrls {

    public static String FEED_LIST_URL = "https://feeds.example/HomepageV2/GetFeeds";
    public static String CAMPUS_FEED_URL = "https://news.example/api/CampusInfo/GetFeed?feedId=%1$s&userId=test&isRec=true";
    /**
     * The slots after userId are unquoted, so callers must pass JSON literals, such as an array
     * for viewedIds.
     */
    public static String FEED_REQUEST_TEMPLATE = "{     \"channels\":[],\n" +
            "     \"userId\":\"valnevia_%1$s\",\n" +
            "      \"viewedIds\":%2$s,\n" +
            "     \"clickedIds\":[],\n" +
            "     \"lastupdatetime\":%3$s,\n" +
            "     \"pullDirection\":%4$s,\n" +
            "     \"fetchSize\":%5$s,\n" +
            "      \"loadchannel\":%6$s\n" +
            "}";

}
