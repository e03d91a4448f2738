/*
 * Feed record that shares XTFeed's leading fields, except showTime, and adds a view count.
 */
package evratix.android.data.HomePage;

import java.util.ArrayList;
import java.util.List;

public class XTFeedWRichContent {
    public String uuid;
    public String title;
    public String richContent;
    public List<XTFeedImage> imgs = new ArrayList<>();
    public String createTime;
    public String source;
    public String sourceIcon;
    public String sourceUrl;
    public boolean showSourceUrl;
    public int viewCount; //浏览数
}
