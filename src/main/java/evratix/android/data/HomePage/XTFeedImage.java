/*
 * Image metadata for a feed: pixel size, URL and order.
 */
package evratix.android.data.HomePage;

public class XTFeedImage {
    public int  width;
    public int  height;
    public String url;
    public int order; //顺序
}
