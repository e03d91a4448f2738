/*
 * Loads the voice-translation source and target language tables from string-array resources once,
 * in a static initializer, and answers lookups against them. Each resource entry is a "name;code"
 * pair stored under consecutive integer keys, with a parallel name-only list for membership tests.
 * Name lookups return the matching code or "-". languageCodeTransform separately converts speech
 * locale codes into the shorter codes used for translation.
 */
package evratix.android.module.voicetranslate.entity;

import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.util.SparseArray;

import evratix.android.activity.BingDictionaryApplication;
import evratix.android.utility.R;

public class VoiceTranslateParser {
    /**
     * Source name/code pairs keyed 0, 1, 2… in resource order; getSourceLanguageCode reads them by
     * key, which relies on those keys being consecutive.
     */
    private static SparseArray<Pair<String, String>> sourceLanguageArray = new SparseArray<>();
    private static SparseArray<String> sourceList;
    private static SparseArray<Pair<String, String>> targetLanguageArray = new SparseArray<>();
    private static SparseArray<String> targetList;

    static {
        // Runs on first use of the class and needs the application instance to exist already,
        // since resources are read through it.
        Resources res = BingDictionaryApplication.getInstance().getResources();
        String[] languages = res.getStringArray(R.array.voice_translate_category);

        for (String category : languages) {
            // Entries that do not split into exactly two parts are skipped without using up a key,
            // e.g. "A;a", "bad", "B;b" gives keys 0 and 1 only.
            String[] temp = category.split(";");
            if (temp.length == 2) {
                sourceLanguageArray.put(sourceLanguageArray.size(), new Pair<String, String>(temp[0], temp[1]));
            }
        }
        sourceList = new SparseArray<>();
        for (int i = 0; i < sourceLanguageArray.size(); i++) {
            sourceList.put(i, sourceLanguageArray.valueAt(i).first);
        }

        String[] locales = res.getStringArray(R.array.translator_locale);
        for (String locale : locales) {
            String[] temp = locale.split(";");
            if (temp.length == 2) {

                targetLanguageArray.put(targetLanguageArray.size(), new Pair<String, String>(temp[0], temp[1]));
            }
        }
        targetList = new SparseArray<>();

        // Starts at 1, so the first target entry is left out of targetList: with entries A, B, C
        // the list is {0: B, 1: C}. getTargetLanguageCode still searches every entry, A included.
        for (int i = 1; i < targetLanguageArray.size(); i++) {
            targetList.put(i - 1, targetLanguageArray.valueAt(i).first);
        }
    }

    public static SparseArray<String> getSourceList() {
        return sourceList;
    }

    /**
     * Exact, case-sensitive match against source names, unlike getSourceLanguageCode, which
     * ignores case.
     */
    public static boolean inSourceList(String check) {
        boolean result = false;
        for (int i = 0; i < sourceList.size(); i++) {
            String loopStr = sourceList.get(i);
            if (loopStr.equals(check)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same linear search over targetList, so the first target entry never matches here.
     */
    public static boolean inTargetList(String check) {
        boolean result = false;
        for (int i = 0; i < targetList.size(); i++) {
            String loopStr = targetList.get(i);
            if (loopStr.equals(check)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static SparseArray<String> getTargetList() {
        return targetList;
    }

    public static String getSourceLanguageCode(String language) {
        // Case-insensitive linear search over names; a null or unknown language falls through to
        // "-".
        if (sourceLanguageArray != null) {
            for (int i = 0; i < sourceLanguageArray.size(); i++) {
                if (sourceLanguageArray.get(i).first.equalsIgnoreCase(language)) {
                    return sourceLanguageArray.get(i).second;
                }
            }
        }
        return "-";
    }

    /**
     * find target language code given its name
     *
     * @param language
     * @return language code, or "-" if not found
     */
    public static String getTargetLanguageCode(String language) {
        if (targetLanguageArray != null) {
            for (int i = 0; i < targetLanguageArray.size(); i++) {
                if (targetLanguageArray.get(i).first.equalsIgnoreCase(language)) {
                    return targetLanguageArray.get(i).second;
                }
            }
        }
        return "-";
    }

    /**
     * 语言代码转码
     *
     * @param targetLanguageCode 语音代码 类似 en-US
     * @return 翻译语言代码 类似 en
     */
    public static String languageCodeTransform(String targetLanguageCode) {
        String languageType = "";
        // Any code starting with "en-" maps to "en", e.g. "en-GB"; every other code needs an
        // exact, case-sensitive match, and a null argument throws here.
        if (targetLanguageCode.startsWith("en-")) {
            languageType = "en";
        } else if ("zh-CN".equals(targetLanguageCode)) {
            languageType = "zh-CHS";
        } else if ("ja-JP".equals(targetLanguageCode)) {
            languageType = "ja";
        } else if ("ko-KR".equals(targetLanguageCode)) {
            languageType = "ko";
        } else if ("zh-HK".equals(targetLanguageCode)) {
            languageType = "yue";
        } else if ("ru-RU".equals(targetLanguageCode)) {
            languageType = "ru";
        } else if ("fr-FR".equals(targetLanguageCode)) {
            languageType = "fr";
        } else if ("de-DE".equals(targetLanguageCode)) {
            languageType = "de";
        } else if ("es-ES".equals(targetLanguageCode)) {
            languageType = "es-es";
        } else if ("da-DK".equals(targetLanguageCode)) {
            languageType = "da";
        } else if ("es-MX".equals(targetLanguageCode)) {
            languageType = "es-es";
        } else if ("fi-FI".equals(targetLanguageCode)) {
            languageType = "fi";
        } else if ("it-IT".equals(targetLanguageCode)) {
            languageType = "it";
        } else if ("nb-NO".equals(targetLanguageCode)) {
            languageType = "no";
        } else if ("nl-NL".equals(targetLanguageCode)) {
            languageType = "nl";
        } else if ("pl-PL".equals(targetLanguageCode)) {
            languageType = "pl";
        } else if ("sv-SE".equals(targetLanguageCode)) {
            languageType = "sv";
        } else if ("hi-IN".equals(targetLanguageCode)) {
            languageType = "hi";
        } else if ("ar-EG".equals(targetLanguageCode)) {
            languageType = "ar";
        }
        // Unlisted codes, such as "pt-BR", fall through to an empty string.
        return languageType;
    }

}
