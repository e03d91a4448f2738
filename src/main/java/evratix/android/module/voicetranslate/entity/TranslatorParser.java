/*
 * Turns a translation response, given as an XML string, into either plain translated text or a
 * TranslateResult bean. Both methods decode the string as UTF-8 and keep only the first result
 * from TranslateArrayParser. The bean path also records the source and translated text in
 * TranslateHistory and, for English or Chinese source codes, attaches dictionary explanations from
 * DictionaryDatabase.
 */
package evratix.android.module.voicetranslate.entity;

import android.util.Pair;

import evratix.android.module.translate.parser.TranslateArrayParser;
import evratix.android.module.translate.result.TranslateResult;
import evratix.android.query.database.DictionaryDatabase;
import evratix.android.query.database.TranslateHistory;
import evratix.android.query.parser.DictionaryXmlParser;
import evratix.android.query.parser.MessageXmlParser;
import evratix.android.query.schema.WebResult;

import java.io.ByteArrayInputStream;
import java.util.List;

public class TranslatorParser {
    public static String parseTranslate(String xml) {
        List<TranslateResult> results = null;
        // Any exception, including one from a null xml, is printed and leaves results null, so the
        // method returns an empty string instead of throwing.
        try {
            results = TranslateArrayParser.parseTranslateArray(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (results != null && results.size() > 0) {
            return MessageXmlParser.cleanMessageMarkup(results.get(0).translatedText);
        } else {
            return "";
        }
    }

    public static TranslateResult parseTranslateToBean(String xml, String originalText, String fromCode) {
        TranslateResult result = null;
        try {
            List<TranslateResult> resultList = TranslateArrayParser.parseTranslateArray(new ByteArrayInputStream(xml.getBytes("UTF-8")));

            if (resultList != null && resultList.size() > 0) {
                result = resultList.get(0);
                // 保存语音翻译的历史记录使用
                Pair pair = new Pair<>(originalText, result.translatedText);
                TranslateHistory.load().add(pair);
                // Dictionary entries are added only when fromCode equals "en" ignoring case or
                // contains "zh-", such as "zh-CN".
                if (fromCode.equalsIgnoreCase("en") || fromCode.contains("zh-")) {
                    String definition = DictionaryDatabase.getInstance().getDefinition(originalText);
                    WebResult webResult = DictionaryXmlParser.parseDictionary(new ByteArrayInputStream(definition.getBytes("UTF-8")));
                    if (webResult != null && webResult.getExplanations() != null) {
                        result.setEntries(webResult.getExplanations());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
