/*
 * Collects SUGG entries from a UTF-8 XML stream, one per HW element, filling each from its DEF,
 * SIG and V children. The list is created at a SUGG start tag and returned as soon as the SUGG end
 * tag arrives. An HW whose word matches a stored word, ignoring case, is dropped.
 */
package valnevia.android.query.parser;

import android.util.Xml;

import valnevia.android.query.schema.SUGG;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SuggParser 
{
	public static ArrayList<SUGG> getSugg(InputStream suggIS)
	{
		SUGG sugg = null;                  //声明实体类的引用和数组类的引用
		// Null for a null stream or when no SUGG start tag appears.
		ArrayList<SUGG> suggs=null;
		if(suggIS==null)
		{
			return suggs;
		}
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		boolean ifcontains = false;
		try 
		{
			
			parser.setInput(suggIS, "UTF-8");               //设置输入流 并指明编码方式
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String name = parser.getName();
				switch (eventType) 
				{
					
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if("SUGG".equalsIgnoreCase((name))){
							suggs = new ArrayList<SUGG>();
						}
						else if("HW".equalsIgnoreCase(name)){
							sugg = new SUGG();
						}
						else if("DEF".equalsIgnoreCase(name)){
							String tempNext = parser.nextText();
							if(sugg!=null)
							{
								sugg.setDef(tempNext);
							}
						}else if("SIG".equalsIgnoreCase(name)){
							String tempNext = parser.nextText();
							if(sugg!=null)
							{
								sugg.setSig(tempNext);
							}
						}
						else if("V".equalsIgnoreCase(name)){
							String tempNext = parser.nextText();
							if(sugg!=null)
							{
								sugg.setWord(tempNext);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if("SUGG".equalsIgnoreCase(name))
						{
							return suggs;
						}
						else if("HW".equalsIgnoreCase(name)){
							if(suggs!=null)
							{
								ifcontains = false;
								// Linear scan over stored entries. For example, words "Apple" then
								// "apple" keep only the first.
								for (SUGG su : suggs) {
									if(su.getWord().equalsIgnoreCase(sugg.getWord()))
									{
										ifcontains = true;
										break;
									}
								}
								// 如果有相同的单词就不添加
								if(!ifcontains)
								{
									suggs.add(sugg);
								}
								// Reset only when a list exists; otherwise the record stays until
								// the next HW start replaces it.
								sugg = null;
							}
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
		// Reached when the stream ends without a SUGG end tag or parsing fails, returning whatever
		// was gathered.
		return suggs;
	}
	
}
