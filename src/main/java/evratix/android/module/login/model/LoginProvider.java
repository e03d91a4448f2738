/*
 * Lists five login providers, with UnKnown as the first constant.
 */
package evratix.android.module.login.model;

public enum LoginProvider {
    UnKnown,
    TencentQQ,
    SinaWeibo,
    Wechat,
    SMS
}
