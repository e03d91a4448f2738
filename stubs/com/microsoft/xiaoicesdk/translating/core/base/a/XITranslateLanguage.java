/*
 * Stand-in for the maker's speech translation SDK (xiaoicesdk translating): a language of the speech
 * translator, with its translation code (getLanguageStr, e.g. "zh-CHS") and its speech code
 * (getSttLanguageCode, e.g. "zh-CN"). The app never names this type; it only calls the getters.
 */
package com.microsoft.xiaoicesdk.translating.core.base.a;

public class XITranslateLanguage {
    public static final XITranslateLanguage CHINESE = new XITranslateLanguage("zh-CHS", "zh-CN");
    public static final XITranslateLanguage ENGLISH = new XITranslateLanguage("en", "en-US");

    private final String languageStr;
    private final String sttLanguageCode;

    public XITranslateLanguage(String languageStr, String sttLanguageCode) {
        this.languageStr = languageStr;
        this.sttLanguageCode = sttLanguageCode;
    }

    public String getLanguageStr() {
        return languageStr;
    }

    public String getSttLanguageCode() {
        return sttLanguageCode;
    }
}
