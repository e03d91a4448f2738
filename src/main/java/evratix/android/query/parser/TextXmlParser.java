package evratix.android.query.parser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parse plain text from XML
 * 
 * 
 */
public class TextXmlParser {
    /**
     * Parse text in Tag "T" and strip division marker
     * 
     * @param is
     *            : XML to be parsed
     * @param context
     *            : Android context
     * @return: Plain text or null
     * @exception XmlPullParserException
     *                , IOException
     */
    public static String parseTextTag(InputStream is, Context context) throws XmlPullParserException,
            IOException {
        // Returns the stripped text of the first element named exactly "T" (case-sensitive), or
        // null if none exists. Parse and I/O errors propagate to the caller.
        XmlPullParser parser = null;
        String tagT = null;
        parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(is, "utf-8");
        int eventType = parser.getEventType();
        while (XmlPullParser.END_DOCUMENT != eventType) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT: {
                    break;
                }
                case XmlPullParser.START_TAG:
                    if ("T".equals(parser.getName())) {
                        tagT = parser.nextText();
                        // Returning here ignores any later T elements.
                        return stripMarkers(tagT);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = parser.next();
        }
        return null;
    }

    /**
     * Strip division marker "{xxx#xxx$}"
     * 
     * @param content
     *            : original string
     * @return string without makers
     */
    public static String stripMarkers(String content) {
        // Strip head
        String head = "\\{[0-9]*#";
        // Opening "{digits#" and closing "$digits}" markers are removed independently, so
        // "{12#word$12}" becomes "word", and unpaired markers are removed as well.
        Pattern p = Pattern.compile(head);
        Matcher m = p.matcher(content);
        String tmp = m.replaceAll("");

        // Strip tail
        String tail = "\\$[0-9]*\\}";
        Pattern q = Pattern.compile(tail);
        Matcher n = q.matcher(tmp);

        return n.replaceAll("");
    }
}
