/*
 * Loads home-page feed items over HTTP and turns them into list rows. fetchFeeds posts a request
 * body and parses the JSON reply into a FeedCollection of XTFeed, Article and AnchorItem objects,
 * while fetchRichContent fetches one feed's detail by id. Both return an object, not null, when
 * the network or parsing fails. createItemView builds an empty row for a type code, and
 * bindItemView then fills that row and sets its click handler only when the item's class matches
 * the view's class. The Context and player binder given at construction are shared by every click
 * handler, and the binder may be null.
 */
package evratix.android.feeds;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import evratix.android.data.HomePage.FeedCollection;
import evratix.android.data.HomePage.XTFeed;
import evratix.android.data.HomePage.XTFeedImage;
import evratix.android.data.HomePage.XTFeedWRichContent;
import evratix.android.module.browsers.activity.DefaultBrowserActivity;
import evratix.android.module.browsers.activity.HomeFeedBrowserActivity;
import evratix.android.module.model.AnchorItem;
import evratix.android.module.parser.PromotionParser;
import evratix.android.module.radio.activity.PlayActivity;
import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.service.Radioservice;
import evratix.android.utility.Analytics;
import evratix.android.utility.HttpUtil;
import evratix.android.utility.UmengEvents;
import evratix.android.view.HomePage.FeedsBigPicItemView;
import evratix.android.view.HomePage.FeedsNoPicItemView;
import evratix.android.view.HomePage.FeedsSmallPicItemView;
import evratix.android.view.HomePage.PromotionItemView;
import evratix.android.view.HomePage.RadioItemView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter {

    /**
     * View type codes for feed rows. createItemView also accepts 1 for promotion rows and 2 for
     * radio rows, so these values must stay distinct from those.
     */
    public static final int	TYPE_FEED_BIG_PIC = 90;
    public static final int TYPE_FEED_SMALL_PIC = 91;
    public static final int TYPE_FEED_NO_PIC = 92;

    /**
     * Held for the adapter's lifetime. Click handlers and Glide loads use this field, not the
     * context passed to createItemView.
     */
    private Context context;
    /**
     * May be null, as FeedFetchTask passes null. Radio clicks then open the player screen without
     * queueing the article.
     */
    private Radioservice.PlayerBinder radioListener;
    public FeedAdapter(Context context,Radioservice.PlayerBinder radioListener) {
        this.context = context;
        this.radioListener = radioListener;
    }


    /**
     *
     * @param reqBody   json data，是接口要求body的内容，此处不是jsonobject
     */
    public FeedCollection fetchFeeds(String reqBody) {
        // Returned even when the request or parsing fails, so callers never receive null. Items
        // parsed before a failure stay in it.
        FeedCollection list = new FeedCollection();
        String jsonResult = null;
        try {
            // A thrown network error is only logged. jsonResult then stays null and parsing is
            // skipped.
            jsonResult = HttpUtil.postForText(FeedUrls.FEED_LIST_URL, reqBody,(HashMap) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonResult != null) {
            try {
                JSONObject jo = new JSONObject(jsonResult);
                // Success requires errorcode to be exactly "200". A missing errorcode defaults to
                // "400" and yields no items.
                if (jo != null&& jo.optString("errorcode", "400").equals("200")) {
                    JSONArray itemArray = jo.optJSONArray("items");
                    if (itemArray != null) {
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject item = itemArray.optJSONObject(i);
                            // optString gives "" when type is absent. Any type other than the
                            // three cases falls to default and is dropped.
                            String type = item.optString("type");
                            JSONObject content = item.optJSONObject("content");
                            Gson g = new Gson();
                            switch (type) {
                                case "xuetang":
                                    JSONObject feedObj = content.optJSONObject("Feed");
                                    if(feedObj != null){
                                        XTFeed feed = g.fromJson(feedObj.toString(),XTFeed.class);
                                        // Images are parsed one element at a time and appended to
                                        // feed.imgs, which the big- and small-picture rows read.
                                        // An entry that Gson turns into null is skipped.
                                        JSONArray imgArray = feedObj.optJSONArray("imgs");
                                        if(imgArray != null){
                                            for(int j =0 ; j < imgArray.length();j++){
                                                XTFeedImage image = g.fromJson(imgArray.get(j).toString(),XTFeedImage.class);
                                                if(image!=null){
                                                    feed.imgs.add(image);
                                                }
                                            }
                                        }
                                        list.addItem(feed);
                                    }
                                        break;
                                case "radio":
                                    // optString returns the value's JSON text whether Article is
                                    // stored as a nested object or as a string, so both forms
                                    // reach Gson.
                                    Article article = g.fromJson(content.optString("Article"), Article.class);
                                    list.addItem(article);

                                    break;
                                case "promotion":
                                    // The whole content object goes to PromotionParser. A null
                                    // result adds nothing.
                                    AnchorItem anchor = PromotionParser.parse(content.toString());
                                    if (anchor != null) {
                                        list.addItem(anchor);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Fetches one campus feed's detail by id. On a network or Gson failure, or an empty body for
     * which Gson returns null, the freshly constructed default object is returned instead.
     */
    public XTFeedWRichContent fetchRichContent(String id){
        XTFeedWRichContent richContent = new XTFeedWRichContent();
        String jsonResult = null;
        try {
            // The id fills the %1$s slot of CAMPUS_FEED_URL with no URL encoding, so it must
            // already be URL-safe.
            jsonResult = HttpUtil.fetchSecureGetText(String.format(FeedUrls.CAMPUS_FEED_URL, id), "text/html", "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonResult != null){
            Gson g = new Gson();
            try {
                XTFeedWRichContent parsed = g.fromJson(jsonResult,XTFeedWRichContent.class);
                if (parsed != null) {
                    richContent = parsed;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return richContent;
    }

    /**
     * Chooses the row class from the type code alone, and container is not read. Any unknown code
     * falls back to the no-picture row; for example, type 93 gives FeedsNoPicItemView.
     */
    public View createItemView(Context context,ViewGroup container, int type){
        switch (type){
            case TYPE_FEED_NO_PIC:
                return new FeedsNoPicItemView(context);
            case TYPE_FEED_SMALL_PIC:
                return new FeedsSmallPicItemView(context);
            case TYPE_FEED_BIG_PIC:
                return new FeedsBigPicItemView(context);
            case 2:
                return new RadioItemView(context);
            case 1:
                return new PromotionItemView(context);
            default:
                return new FeedsNoPicItemView(context);
        }
    }

    /**
     * Binds by pairing the item's class with the view's class. An XTFeed can fill a no-picture,
     * big-picture or small-picture row, while a mismatched pair, such as an Article with a
     * FeedsNoPicItemView, leaves the view untouched. Each matched call replaces the view's click
     * listener, so a reused view does not keep the previous item's handler.
     */
    public void bindItemView(Object item,View view){
        if(item == null || view == null){
            return;
        }
        if(item instanceof XTFeed&& view instanceof FeedsNoPicItemView){
            final FeedsNoPicItemView v = (FeedsNoPicItemView)view;
            final XTFeed feed = (XTFeed) item;
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The browser screen receives the feed's URL, id, title, source, icon and show
                    // time as string-keyed extras. The key names must match the ones
                    // HomeFeedBrowserActivity looks up.
                    Intent it = new Intent(context, HomeFeedBrowserActivity.class);
                    it.putExtra("URL",feed.sourceUrl);
                    it.putExtra("showSourceUrl",feed.showSourceUrl);
                    it.putExtra("feedID",feed.uuid);
                    it.putExtra("title",feed.title);
                    it.putExtra("source",feed.source);
                    it.putExtra("sourceIcon",feed.sourceIcon);
                    it.putExtra("showtime",feed.showTime);
                    UmengEvents.logEvent(null,context,UmengEvents.homeFeedClick);
                    context.startActivity(it);
                    // Analytics gets the feed id and showSourceUrl rendered with String.valueOf;
                    // for example, true becomes "true".
                    Map<String,String> params = new HashMap<String, String>();
                    params.put(Analytics.fidKey,feed.uuid);
                    params.put(Analytics.isRecKey,String.valueOf(feed.showSourceUrl));
                    Analytics.trackEvent(context,Analytics.code0E,Analytics.code3B,params);
                }
            });
            // Only the no-picture row shows the description. The picture rows show just the title
            // and source.
            v.tv_title.setText(feed.title);
            v.tv_description.setText(feed.description);
            v.tv_publisher.setText(feed.source);

        }
        else if(item instanceof AnchorItem&& view instanceof PromotionItemView){
            //当前为文字推广链
            PromotionItemView v = (PromotionItemView) view;
            final AnchorItem anchor = (AnchorItem)item;
            v.tv_promotion.setText(anchor.getAnchorText());
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, DefaultBrowserActivity.class);
                    // The promotion's target URL comes from getText, and its label from
                    // getAnchorText.
                    it.putExtra("URL", anchor.getText());
                    it.putExtra("title", anchor.getAnchorText());
                    context.startActivity(it);
                    UmengEvents.logEvent(null,context,UmengEvents.promotionHomeClick);

                }
            });
        }else if(item instanceof Article&& view instanceof RadioItemView){
            RadioItemView v = (RadioItemView)view;
            final Article article = (Article)item;
            v.tv_title.setText(article.getArticleTitle());
            // Fixed category label. The same string is passed as the playlist name to setPlayback
            // below.
            v.tv_category.setText("\u7f8e\u97f3\u6162\u901f\u82f1\u8bed");
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent it = new Intent(context, PlayActivity.class);
                    it.putExtra("listtype", 0);
                    it.putExtra("playtype", 1);
                    UmengEvents.logEvent("Feeds",context,UmengEvents.radioItemProns);
                    context.startActivity(it);
                    //播放
                    ArrayList<Article> list = new ArrayList<Article>();
                    list.add(article);
                    // Skipped when no binder was supplied, as with the adapter that FeedFetchTask
                    // builds.
                    if(radioListener != null){
                        radioListener.setPlayback(0, list, 0, "\u7f8e\u97f3\u6162\u901f\u82f1\u8bed");
                        radioListener.setSourceFlag(4);
                    }

                }
            });
        }else if(item instanceof XTFeed&& view instanceof FeedsBigPicItemView){
            final FeedsBigPicItemView v = (FeedsBigPicItemView)view;
            final XTFeed feed = (XTFeed) item;
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, HomeFeedBrowserActivity.class);
                    it.putExtra("URL",feed.sourceUrl);
                    it.putExtra("showSourceUrl",feed.showSourceUrl);
                    it.putExtra("feedID",feed.uuid);
                    it.putExtra("title",feed.title);
                    it.putExtra("source",feed.source);
                    it.putExtra("sourceIcon",feed.sourceIcon);
                    it.putExtra("showtime",feed.showTime);
                    UmengEvents.logEvent(null,context,UmengEvents.homeFeedClick);
                    context.startActivity(it);
                    Map<String,String> params = new HashMap<String,String>();
                    params.put(Analytics.fidKey,feed.uuid);
                    params.put(Analytics.isRecKey,String.valueOf(feed.showSourceUrl));
                    Analytics.trackEvent(context,Analytics.code0E,Analytics.code3B,params);
                }
            });
            v.tv_title.setText(feed.title);
            v.tv_publisher.setText(feed.source);
            // Only the first image is shown. With a null or empty list the ImageView is set to
            // GONE, so the row collapses to text. skipMemoryCache(true) keeps Glide from serving
            // the image from its memory cache.
            if(feed.imgs !=null && feed.imgs.size()>0 ){
                v.iv_mainImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(feed.imgs.get(0).url).centerCrop().skipMemoryCache(true).into(v.iv_mainImage);
            }else{
                v.iv_mainImage.setVisibility(View.GONE);
            }
        }else if(item instanceof XTFeed&& view instanceof FeedsSmallPicItemView){
            final FeedsSmallPicItemView v = (FeedsSmallPicItemView) view;
            final XTFeed feed = (XTFeed) item;
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, HomeFeedBrowserActivity.class);
                    it.putExtra("URL",feed.sourceUrl);
                    it.putExtra("showSourceUrl",feed.showSourceUrl);
                    it.putExtra("feedID",feed.uuid);
                    it.putExtra("title",feed.title);
                    it.putExtra("source",feed.source);
                    it.putExtra("sourceIcon",feed.sourceIcon);
                    it.putExtra("showtime",feed.showTime);
                    UmengEvents.logEvent(null,context,UmengEvents.homeFeedClick);
                    context.startActivity(it);
                    Map<String,String> params = new HashMap<String,String>();
                    params.put(Analytics.fidKey,feed.uuid);
                    params.put(Analytics.isRecKey,String.valueOf(feed.showSourceUrl));
                    Analytics.trackEvent(context,Analytics.code0E,Analytics.code3B,params);
                }
            });
            v.tv_title.setText(feed.title);
            v.tv_publisher.setText(feed.source);
            // Same rule as the big-picture row, applied to the right-side thumbnail: first image
            // only, hidden when there is none.
            if(feed.imgs !=null && feed.imgs.size()>0 ){
                v.iv_right.setVisibility(View.VISIBLE);
                Glide.with(context).load(feed.imgs.get(0).url).centerCrop().skipMemoryCache(true).into(v.iv_right);
            }else{
                v.iv_right.setVisibility(View.GONE);
            }
        }
    }

}
