/*
 * Collects the text of each string element under an ArrayOfstring root into a list, reading either
 * from a stream or from a string converted to bytes. Parser and I/O exceptions propagate to the
 * caller.
 */
package evratix.android.query.parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlStringListParser {
    public static ArrayList<String> parseStringList(InputStream inputStream) throws XmlPullParserException, IOException {
        // The list stays null until an ArrayOfstring start tag is seen, matched case-sensitively
        // unlike string. String elements before that tag are skipped, a second ArrayOfstring
        // starts a new empty list, and input without one returns null.
        ArrayList<String> list = null;
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(inputStream, "utf-8");
        int eventCode = parser.getEventType();
        while(eventCode != XmlPullParser.END_DOCUMENT){
            switch (eventCode){
                case XmlPullParser.START_TAG:{
                    if("ArrayOfstring".equals(parser.getName())){
                        list = new ArrayList<String>();
                    }else if("string".equalsIgnoreCase(parser.getName())){
                        String s = parser.nextText();
                        if(list!=null){
                            list.add(s);
                        }
                    }
                    break;
                }
                default:break;
            }
            eventCode = parser.next();
        }
        return list;
    }

    public static ArrayList<String> parseStringList(String string) throws XmlPullParserException, IOException {
        return parseStringList(new ByteArrayInputStream(string.getBytes()));
    }
}
