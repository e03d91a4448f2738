/*
 * Converts between the app's LoginType and the Umeng social SDK's SHARE_MEDIA in both directions.
 * Only the three platforms handled through that SDK are covered: QQ, Wechat and Weibo.
 */
package evratix.android.module.login.mapping;

import com.umeng.socialize.bean.SHARE_MEDIA;

import evratix.android.module.login.type.LoginType;

public class PlatformMapper {
    /**
     * Null input and every other type (Unknown, SMS, MSAcount) yield null. Callers must check the
     * result before passing it to the SDK.
     */
    public static SHARE_MEDIA toShareMedia(LoginType type) {
        SHARE_MEDIA shareMedia = null;

        do {
            if (type == null)
                break;

            if (type == LoginType.QQ) {
                shareMedia = SHARE_MEDIA.QQ;
            }
            else if (type == LoginType.Wechat) {
                shareMedia = SHARE_MEDIA.WEIXIN;
            }
            else if (type == LoginType.Weibo) {
                shareMedia = SHARE_MEDIA.SINA;
            }
            else {
                break;
            }
        } while (false);

        return shareMedia;
    }

    /**
     * Inverse of toShareMedia: toLoginType(toShareMedia(t)) returns t for QQ, Wechat and Weibo.
     * Null or any other SHARE_MEDIA gives null.
     */
    public static LoginType toLoginType(SHARE_MEDIA shareMedia) {
        LoginType type = null;

        do {
            if (shareMedia == null)
                break;

            if (shareMedia == SHARE_MEDIA.QQ) {
                type = LoginType.QQ;
            } else if (shareMedia == SHARE_MEDIA.WEIXIN) {
                type = LoginType.Wechat;
            } else if (shareMedia == SHARE_MEDIA.SINA) {
                type = LoginType.Weibo;
            } else {
                break;
            }
        } while (false);

        return type;
    }
}
