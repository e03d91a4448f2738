package evratix.android.data.HomePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed
 */
public class XTFeed {
    public String uuid;
    public String title;
    public String richContent;
    public List<XTFeedImage> imgs = new ArrayList<>();
    public String createTime;
    /**
     * FeedCollection parses this as yyyy-MM-dd'T'HH:mm:ss to track its date range. Values that
     * fail to parse are skipped.
     */
    public String showTime;
    public String source;
    public String sourceIcon;
    public String sourceUrl;
    public boolean showSourceUrl;
    public String contentType;
    public String channel;
    public String tags;
    public String description;
    public String isRecommend;
}
