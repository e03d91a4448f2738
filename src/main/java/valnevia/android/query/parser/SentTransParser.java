/*
 * Returns the text of the first T element in a UTF-8 XML stream with brace-and-dollar markers
 * removed, or null when there is no T element. Parse and IO errors propagate to the caller.
 */
package valnevia.android.query.parser;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SentTransParser {
	public static String getResult(InputStream input,Context context)throws XmlPullParserException, IOException{
		XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
    	XmlPullParser pullParser = pullParserFactory.newPullParser();
    	pullParser.setInput(input, "utf-8");
    	String result = null;
    	int eventType = pullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (XmlPullParser.START_TAG == eventType) {
            	String tag = pullParser.getName();
        		if ("T".equals(tag)) {
        			result = pullParser.nextText();
        			result = parserResult(result);
        			// Stops at the first T, so later T elements are never read.
        			return result;
        		}
            }
    		eventType = pullParser.next();
        }
        return null;
	}
	
	private static String parserResult(String string) {
		// Removes "{digits#" and then "$digits}", so "{2#word$2}" becomes "word".
		Pattern p = Pattern.compile("\\{[0-9]*#");
		String result = p.matcher(string).replaceAll("");
		p = Pattern.compile("\\$[0-9]*\\}");
		result = p.matcher(result).replaceAll("");
		return result;
	}
}
