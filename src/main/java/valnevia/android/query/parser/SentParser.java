/*
 * Builds a list of SENT_P records from a UTF-8 XML stream. Each SENT_P start tag opens a new
 * record, child elements fill it, and its end tag appends it to the list. A flag tracks whether
 * the parser is inside an S element. That flag decides whether D text becomes the Chinese or the
 * English sentence, and whether URL, SIG and M values are kept.
 */
package valnevia.android.query.parser;

import android.util.Xml;

import valnevia.android.query.schema.SENT_P;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SentParser 
{
	public static ArrayList<SENT_P> getSentences(InputStream sentIS)
	{
		SENT_P sent_p = null;                  //声明实体类的引用和数组类的引用
		// Stays null for a null stream. Otherwise it is created at the start-document event, so
		// after a parse error the caller gets the records collected so far.
		ArrayList<SENT_P> sents=null;
		boolean flag = false;
		if(sentIS==null)
		{
			return sents;
		}
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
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
							sents = new ArrayList<SENT_P>();
						break;
					case XmlPullParser.START_TAG:
						if("SENT_P".equalsIgnoreCase((name))){
							sent_p = new SENT_P();
						}else if("ORAL".equalsIgnoreCase(name)){
							String tempNext = parser.nextText();
							if(sent_p!=null)
							{
								// Boolean.parseBoolean treats any text other than a
								// case-insensitive "true" as false.
								sent_p.setOral(Boolean.parseBoolean(tempNext));
							}
						}else if("R".equalsIgnoreCase(name)){
							String tempNext = parser.nextText();
							if(sent_p!=null)
							{
								// Integer.parseInt throws NumberFormatException on non-numeric
								// text, and that exception leaves this method because only XML and
								// IO exceptions are caught.
								sent_p.setRank(Integer.parseInt(tempNext));
							}
						}else if("S".equalsIgnoreCase(name)){
							flag = true;
						}else if("D".equalsIgnoreCase(name)){
							String tempNext = parser.nextText();
							// Inside S the D text is stored as the Chinese sentence; outside it,
							// as the English one.
							if(sent_p!=null&&flag)
							{
								sent_p.setSentenceChn(tempNext);
							}else if(sent_p!=null&&!flag){
								sent_p.setSentenceEng(tempNext);
							}
						}else if("URL".equalsIgnoreCase(name)){
							String tempNext = parser.nextText();
							if(sent_p!=null&&!flag)
							{
								sent_p.setUrl(tempNext);
							}
						}else if("SIG".equalsIgnoreCase((name))){
							String tempNext = parser.nextText();
							if(sent_p!=null&&!flag)
							{
								sent_p.setSignature(tempNext);
							}
						}else if("M".equalsIgnoreCase((name))){
							String tempNext = parser.nextText();
							if(sent_p!=null&&!flag)
							{
								sent_p.setMediaID(tempNext);
							}
						}
						break;
					case XmlPullParser.END_TAG:
						if("SENT_P".equalsIgnoreCase(name))
						{
							sents.add(sent_p);
							// Cleared so that child tags after this end tag are ignored until the
							// next SENT_P start.
							sent_p = null;
						}else if("S".equalsIgnoreCase(name)){
							flag = false;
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
		return sents;
	}
}
