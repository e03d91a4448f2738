/*
 * Static helper that reads quick_search_lang_list from resources once, at class load, to build the
 * quick-search language pair beans. It also decides whether a query needs full translation rather
 * than a word lookup, and whether a side word lookup is worth running during translation.
 */
package evratix.android.mvp.utils;

import android.support.v4.util.Pair;
import android.util.SparseArray;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.mvp.entity.QuickSearchLangBean;
import evratix.android.utility.R;

import java.util.ArrayList;

/**
 * 语言代码配置文件
 */

public class LangCodeUtils {

    /**
     * Keys run 0, 1, 2 … in resource order. Only entries that split on ";" into exactly two parts
     * are kept: the first part feeds the label and the second the codes.
     */
    private static SparseArray<Pair<String, String>> sourceLanguageArray = new SparseArray<>();

    private static ArrayList<QuickSearchLangBean> langBeanArrayList = new ArrayList<>();

    static {
        // Needs the application instance to exist when the class loads, and at least two
        // well-formed entries, since indices 0 and 1 are read directly.
        String[] srcArray = BingDictionaryApplication.getInstance().getResources().getStringArray(R.array.quick_search_lang_list);

        for (String str : srcArray) {
            String[] newStr = str.split(";");
            if (newStr.length == 2) {
                sourceLanguageArray.put(sourceLanguageArray.size(), new Pair(newStr[0], newStr[1]));
            }
        }

        // Entry 0 becomes one bean with its own label, using its own code and entry 1's code.
        langBeanArrayList.add(new QuickSearchLangBean(sourceLanguageArray.valueAt(0).first, sourceLanguageArray.valueAt(0).second, sourceLanguageArray.valueAt(1).second));

        // Each later entry i yields two beans paired with entry 1, one in each direction. For
        // example, A;a, B;b, C;c gives (A,a,b), (C->B,c,b) and (B->C,b,c).
        for (int i = 2; i < sourceLanguageArray.size(); i++) {
            langBeanArrayList.add(new QuickSearchLangBean(sourceLanguageArray.valueAt(i).first + "->" + sourceLanguageArray.valueAt(1).first, sourceLanguageArray.valueAt(i).second, sourceLanguageArray.valueAt(1).second));
            langBeanArrayList.add(new QuickSearchLangBean(sourceLanguageArray.valueAt(1).first + "->" + sourceLanguageArray.valueAt(i).first, sourceLanguageArray.valueAt(1).second, sourceLanguageArray.valueAt(i).second));
        }
    }

    public static ArrayList<QuickSearchLangBean> getLangBeanArrayList() {
        return langBeanArrayList;
    }

    /**
     * Starts true for Japanese or Korean text, or text that is neither Chinese nor English. Each
     * later rule can only force true, never clear it. For example, "a b c d e f" splits into six
     * pieces and forces true, a Chinese query of five or more characters forces true, and "ko",
     * "ja" or "fr" as either code forces true.
     */
    public static boolean isNeedTranslate(String query, String sourceLang, String targetLang) {
        boolean isNeedTranslate = LangUtils.isJapanese(query) || LangUtils.isKorean(query)
                || (!LangUtils.isChinese(query) && !LangUtils.isEnglish(query));


        if (query.contains(" ")) {
            String[] strings = query.split(" ");
            if (strings != null && strings.length > 5) {
                isNeedTranslate = true;
            }
        }

        if (LangUtils.isChinese(query) && query.length() >= 5) {
            isNeedTranslate = true;
        }

        if ("ko".equals(targetLang) || "ja".equals(targetLang) || "fr".equals(targetLang)) {
            isNeedTranslate = true;
        }

        if ("ko".equals(sourceLang) || "ja".equals(sourceLang) || "fr".equals(sourceLang)) {
            isNeedTranslate = true;
        }
        return isNeedTranslate;
    }

    /**
     * Chinese, Japanese or Korean text returns true only under 100 characters. Other text returns
     * true only if it contains a space and splits into fewer than 30 pieces. So "hello world"
     * gives two pieces and returns true, while "hello" returns false.
     */
    public static boolean isNeedWordSearchTranslate(String query) {

        if (LangUtils.isJapanese(query) || LangUtils.isKorean(query) || LangUtils.isChinese(query)) {
            if (query.length() < 100) {
                return true;
            } else {
                return false;
            }
        }

        if (query.contains(" ")) {
            String[] strings = query.split(" ");
            if (strings != null && strings.length < 30) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
