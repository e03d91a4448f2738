/*
 * Opens the share SDK's board for text or web pages, limited to five platforms, and logs
 * UmengEvents.share through UmengEvents.logEvent. It also builds XML message strings from
 * String.format templates. initShareListener must run before sharing, because both share methods
 * pass the static listener as their callback.
 */
package evratix.android.utility;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareHelper {

    /**
     * Stays null until initShareListener is called.
     */
    private static UMShareListener shareListener;
    /**
     * Both share methods restrict the board to this same list of platforms.
     */
    private static SHARE_MEDIA[] shareMedia = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.SINA,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
    };

    public static void initShareListener(){
        shareListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                // Maps each failed platform to a toast asking the user to install its client:
                // WEIXIN and WEIXIN_CIRCLE share one message, QQ and QZONE share another, and SINA
                // has its own.
                if(SHARE_MEDIA.WEIXIN == share_media
                        || SHARE_MEDIA.WEIXIN_CIRCLE == share_media){
                    ToastUtil.showToast("请安装微信客户端");
                } else if(SHARE_MEDIA.QQ == share_media
                        || SHARE_MEDIA.QZONE == share_media){
                    ToastUtil.showToast("请安装qq客户端");
                } else if(SHARE_MEDIA.SINA == share_media){
                    ToastUtil.showToast("请安装微博客户端");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        };
    }

    public static String buildSignedMessage(String type, String signature){
        String format =
                "<Message xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                        "  <Type>%s</Type>" +
                        "  <Signature>%s</Signature>" +
                        "</Message>";
        // Both arguments fill %s placeholders, so a null argument appears as the text "null".
        return String.format(format, type, signature);
    }

    public static String buildSentenceMessage(String type, String signature, String en, String cn, String pic){
        // Only the exact type "Translation" switches the tags: for example, type "Translation"
        // with en "Hi" gives <OriginSentence>Hi</OriginSentence>, while a null or any other type
        // uses EnglishSentence and ChineseSentence.
        final String tagENU = "Translation".equals(type) ? "OriginSentence" : "EnglishSentence" ;
        final String tagCNU = "Translation".equals(type) ? "TargetSentence" : "ChineseSentence";
        String format =
                "<Message xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                        "  <Type>%s</Type>" +
                        "  <Signature>%s</Signature>" +
                        "  <Sentences>" +
                        "    <%s>%s</%s>" +
                        "    <%s>%s</%s>" +
                        "    <image>%s</image>" +
                        "  </Sentences>" +
                        "</Message>";
        // Each tag name is passed twice, for its opening and closing tag, which makes nine
        // arguments for the nine placeholders.
        return String.format(format, type, signature, tagENU, en, tagENU, tagCNU, cn, tagCNU, pic);
    }

    public static String buildWordMessage(String type, String signature, String word, String en, String cn){
        String format =
                "<Message xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" +
                        "  <Type>%s</Type>" +
                        "  <Signature>%s</Signature>" +
                        "  <Word>%s</Word>" +
                        "  <Sentences>" +
                        "    <EnglishSentence>%s</EnglishSentence>" +
                        "    <ChineseSentence>%s</ChineseSentence>" +
                        "  </Sentences>" +
                        "</Message>";
        return String.format(format, type, signature, word, en, cn);
    }

    public static void shareText(Activity activity, String text){
        new ShareAction(activity)
                .setDisplayList(shareMedia)
                .withText(text)
                .setListenerList(shareListener)
                .open();
        // Logged as soon as the board opens, whether or not anything is shared; the value is null,
        // so only page and network are sent.
        UmengEvents.logEvent(null, activity, UmengEvents.share);
    }

    public static void shareWebPage(final Activity activity, final String title, final String url, final String description){
        try {
            ShareAction action =
                    new ShareAction(activity)
                            .setDisplayList(shareMedia)
                            .setShareboardclickCallback(new ShareBoardlistener() {
                                @Override
                                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                                    // Runs each time the user picks a platform on the board,
                                    // building a fresh web item that carries the drawable logo as
                                    // its thumbnail.
                                    UMWeb web = new UMWeb(url);
                                    web.setThumb(new UMImage(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.logo)));

                                    // 朋友圈用description作标题，其他用title
                                    if(share_media == SHARE_MEDIA.WEIXIN_CIRCLE){
                                        web.setTitle(description);
                                        web.setDescription(description);
                                    } else {
                                        web.setTitle(title);
                                        web.setDescription(description);
                                    }

                                    // A second ShareAction sends the item straight to the chosen
                                    // platform, with the shared listener reporting errors.
                                    new ShareAction(activity)
                                            .withMedia(web)
                                            .setPlatform(share_media)
                                            .setCallback(shareListener)
                                            .share();
                                }
                            });
            action.open();
        } catch (Exception e){
            ToastUtil.showToast("分享失败，请稍后重试");
        }
        UmengEvents.logEvent(null, activity, UmengEvents.share);
    }


}
