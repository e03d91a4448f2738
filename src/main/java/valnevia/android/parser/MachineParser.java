/*
 * Reads machine-translation replies and removes their inline markers. getTransSource pull-parses
 * the XML stream and returns the text of a T element found inside MT. It stops as soon as MT
 * closes. getTransStr then deletes the numbered "{n#" and "$n}" markers from such text.
 */
package valnevia.android.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MachineParser {
	public static String getTransSource(InputStream inputStream){
		String source=null;
		XmlPullParser parser=Xml.newPullParser();
		System.out.println("1in parser: source:"+source);
		try {
			parser.setInput(inputStream, "UTF-8");
			int eventType=parser.getEventType();
			boolean isInMT=false;
			String tempNext;
			while(eventType!=XmlPullParser.END_DOCUMENT){
				String name=parser.getName();
				switch (eventType) {
					case XmlPullParser.START_TAG:
						// isInMT is never cleared. Returning at the end of MT keeps later T
						// elements from counting.
						if ("MT".equalsIgnoreCase(name)) {
							isInMT = true;
						} else if ("T".equalsIgnoreCase(name)) {
							// nextText moves to the T end tag. The following next() continues
							// after it. With several T elements inside MT, the last one wins.
							tempNext = parser.nextText();
							if(isInMT){
								source = tempNext;
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if("MT".equalsIgnoreCase(name)){
							return source;
						}
						break;
					default:
						break;
					}
					eventType=parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		// Reached at END_DOCUMENT or after an error. It gives null when no T element inside MT was
		// seen.
		return source;
	}
	
	/**
	 * Returns null for null or empty input. For example, "{1#hello$1}" becomes "hello" after both
	 * patterns are removed.
	 */
	public static String getTransStr(String src){
		String result=null;
		if(src !=null&&!"".equalsIgnoreCase(src)){
			//去掉{[0-9]*#
			Pattern p=Pattern.compile("\\{[0-9]*#");
			Matcher m=p.matcher(src);
			String result1=m.replaceAll("");
			System.out.println("result:"+result1);
			//去掉\$[0-9]*\}
			Pattern p2=Pattern.compile("\\$[0-9]*\\}");
			Matcher m2=p2.matcher(result1);
			result=m2.replaceAll("");
			System.out.println("result:"+result);
		}
		return result;
		
	}
}
