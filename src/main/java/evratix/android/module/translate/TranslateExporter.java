/*
 * Static helpers that read locale codes from string-array resources and write translation items to
 * a stream as UTF-8 XML. Both membership checks scan their array in order and need a non-null
 * locale, since they call locale.equals. writeTranslateItems emits one translateItem element with
 * seven child elements per list entry, then flushes and closes the stream it was given.
 */
package evratix.android.module.translate;

import android.content.Context;
import android.util.Xml;

import evratix.android.module.translate.request.TranslateItem;
import evratix.android.utility.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class TranslateExporter {

    public static String[] getTranslateLocaleCodes(Context context) {
        return context.getResources().getStringArray(R.array.translator_locale_code);
    }

    public static boolean isSpeechRecognitionLocale(Context context, String locale) {
        String[] locales = context.getResources().getStringArray(R.array.translator_speechreco_locale);

        for (String l : locales) {
            if (locale.equals(l)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTtsLocale(Context context, String locale) {
        String[] locales = context.getResources().getStringArray(R.array.translator_tts_locale);
        for (String l : locales) {
            if (locale.equals(l)) {
                return true;
            }
        }
        return false;
    }

    public static void writeTranslateItems(List<TranslateItem> items, OutputStream os) {
        try {
            XmlSerializer xs = Xml.newSerializer();
            xs.setOutput(os, "UTF-8");
            // The true argument marks the document as standalone in the XML declaration.
            xs.startDocument("UTF-8", true);
            xs.startTag(null, "translateItems");

            for (TranslateItem item : items) {
                xs.startTag(null, "translateItem");

                xs.startTag(null, "SourceCode");
                xs.text(item.sourceCode);
                xs.endTag(null, "SourceCode");

                xs.startTag(null, "SourceCodeName");
                xs.text(item.sourceCodeName);
                xs.endTag(null, "SourceCodeName");

                xs.startTag(null, "TargetCodeName");
                xs.text(item.targetCodeName);
                xs.endTag(null, "TargetCodeName");

                xs.startTag(null, "TargetCode");
                xs.text(item.targetCode);
                xs.endTag(null, "TargetCode");

                xs.startTag(null, "Source");
                String text = "";
                // Every source is followed by "###", so ["a", "b"] becomes "a###b###" with a
                // trailing separator. A null or empty list writes an empty Source element.
                if (item.sources != null && item.sources.size() > 0) {
                    for (String source : item.sources) {
                        text = text + source + "###";
                    }
                }
                xs.text(text);
                xs.endTag(null, "Source");

                xs.startTag(null, "Target");
                xs.text(item.target);
                xs.endTag(null, "Target");
                
                xs.startTag(null, "Type");
                // item.type must be non-null; a NullPointerException here is not an IOException,
                // so it would escape this method.
                xs.text(item.type.toString());
                xs.endTag(null, "Type");

                xs.endTag(null, "translateItem");
            }

            xs.endTag(null, "translateItems");
            xs.endDocument();
            os.flush();
            // The caller's stream is closed here and cannot be written to afterwards. If an
            // IOException occurs earlier, the stream stays open and the error is only logged.
            os.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
