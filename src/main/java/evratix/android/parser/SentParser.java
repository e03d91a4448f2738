/*
 * Reads an XML list of example sentences into SENT_P objects, one per SENT_P element. The isInChi
 * flag, set between the start and end of S, decides whether a D element fills the Chinese or the
 * English sentence, and URL, SIG and M are kept only outside S. Each SENT_P is appended to the
 * list when its end tag is reached.
 */
package evratix.android.parser;

import android.util.Xml;

import valnevia.android.query.schema.SENT_P;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SentParser {
	
	public static ArrayList<SENT_P> getSentences(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		// Stays null until the START_DOCUMENT event creates it; getEventType reports that event
		// first.
		ArrayList<SENT_P> result = null; //最终返回的对象集合
		SENT_P sent_p = null;
		boolean isInChi = false;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int event = parser.getEventType();	//首先获得事件点，事件类型。

			while(event != XmlPullParser.END_DOCUMENT){	//解析到xml有内容的时候
				String name = parser.getName();
				switch (event){
				case XmlPullParser.START_DOCUMENT: //文档开始时创建结果集合
					result = new ArrayList<SENT_P>();
					break;
				case XmlPullParser.START_TAG: //在开启子标签之前，要先判断是否是自己需要的子标签
					if ("SENT_P".equalsIgnoreCase(name)){
						sent_p = new SENT_P();
					} else if ("ORAL".equalsIgnoreCase(name)) {
						String tempNext = parser.nextText();
						// Fields outside any SENT_P element are read and discarded.
						if (sent_p != null) {
							sent_p.setOral(Boolean.parseBoolean(tempNext));
						}
					} else if ("R".equalsIgnoreCase(name)) {
						String tempNext = parser.nextText();
						if (sent_p != null) {
							// A non-numeric rank makes parseInt throw NumberFormatException, which
							// the catch clauses below do not handle, so it reaches the caller.
							sent_p.setRank(Integer.parseInt(tempNext));
						}
					} else if ("S".equalsIgnoreCase(name)) {
						isInChi = true;
					} else if ("D".equalsIgnoreCase(name)) {
						String tempNext = parser.nextText();
						if(sent_p != null && isInChi) {
							sent_p.setSentenceChn(tempNext);
						} else if (sent_p != null && !isInChi){
							sent_p.setSentenceEng(tempNext);
						}
					} else if ("URL".equalsIgnoreCase(name)) {
						String tempNext = parser.nextText();
						if (sent_p != null && !isInChi) {
							sent_p.setUrl(tempNext);
						}
					} else if ("SIG".equalsIgnoreCase(name)) {
						String tempNext = parser.nextText();
						if (sent_p != null && !isInChi) {
							sent_p.setSignature(tempNext);
						}
					} else if ("M".equalsIgnoreCase(name)) {
						String tempNext = parser.nextText();
						if (sent_p != null && !isInChi) {
							sent_p.setMediaID(tempNext);
						}
					} 
					break;
				case XmlPullParser.END_TAG: //一个子标签的结束，需要对其做的操作
					if ("SENT_P".equalsIgnoreCase(name)){
						result.add(sent_p);
						sent_p = null;
					} else if ("S".equalsIgnoreCase(name)) {
						isInChi = false;
					}
					break;	
				}
				//依次获取下一个事件类型，进入循环
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// After a parse or read error the sentences completed so far are returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
