package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK (social sign-in and share): the platforms. */
public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA, SMS, EMAIL, MORE;

    public String getName() {
        return name().toLowerCase();
    }
}
