/*
 * Extracts the text of a T element that sits inside an MT element from a UTF-8 XML stream, then
 * strips brace-and-dollar markers from it. getTarget walks the pull-parser events and captures the
 * T text, and getTransStr cleans whatever text was captured.
 */
package valnevia.android.query.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MTParser {
	
	public static String getTarget(InputStream sentIS)
	{ 
		String source=null;
		// Set when an MT start tag is seen and never cleared, so T text is kept only once MT has
		// opened.
		boolean flag = false;
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		System.out.println("1in parser: source:"+source);
		try 
		{
			
			parser.setInput(sentIS, "UTF-8");               //设置输入流 并指明编码方式
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String name = parser.getName();
				switch (eventType) 
				{					
					case XmlPullParser.START_DOCUMENT:
					
						break;
					case XmlPullParser.START_TAG:
						if("MT".equalsIgnoreCase((name))){
							flag = true;
						}
						else if("T".equalsIgnoreCase(name))
						{
							String tempNext = parser.nextText();
							if(flag)
							{
								source = tempNext;
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if("MT".equalsIgnoreCase(name))
						{
							// Returns at the first MT end tag with the last T text seen. A parse
							// or IO error falls through to the cleanup after the loop with
							// whatever was captured.
							return getTransStr(source);
						}

						break;
				}
				eventType = parser.next();
			}
		}catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}
		source = getTransStr(source);
		return source;
	}

	private static String getTransStr(String src) {
		String result = null;
		// Null or empty input yields null rather than an empty string.
		if (src!=null && !"".equalsIgnoreCase(src)) {
				// For example "{1#hello$1}" loses "{1#" here and "$1}" in the next step, leaving
				// "hello".
				Pattern p = Pattern.compile("\\{[0-9]*#");
				result = p.matcher(src).replaceAll("");
				System.out.println("result:"+result);
				p = Pattern.compile("\\$[0-9]*\\}");
				result = p.matcher(result).replaceAll("");
				System.out.println("result:"+result);
		}
		return result;
	}
	
}
