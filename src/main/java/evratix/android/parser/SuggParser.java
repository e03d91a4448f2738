/*
 * Reads suggested words from an XML response into SUGG objects, one per HW element, and fills
 * word, definition and signature from V, DEF and SIG. The list is created at the SUGG start tag
 * and returned at its end tag, so a response without SUGG yields null.
 */
package evratix.android.parser;

import android.util.Xml;

import valnevia.android.query.schema.SUGG;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SuggParser {
	/**
	 * 解析建议词的XML，返回其中的SUGG集合
	 * @param inputStream
	 * @return
	 */
	public static ArrayList<SUGG> getSugg(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}
		ArrayList<SUGG> result = null; //最终返回的对象集合
		SUGG sugg = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			int event = parser.getEventType();	//首先获得事件点，事件类型。

			while(event != XmlPullParser.END_DOCUMENT){	//解析到xml有内容的时候
				String name = parser.getName();
				switch (event){
				case XmlPullParser.START_TAG: //在开启子标签之前，要先判断是否是自己需要的子标签
					if ("SUGG".equalsIgnoreCase(name)){
						result = new ArrayList<SUGG>();
					} else if ("HW".equalsIgnoreCase(name)) {
						sugg = new SUGG();
					} else if ("DEF".equalsIgnoreCase(name)) {
						String tempNext = parser.nextText();
						if (sugg != null) {
							sugg.setDef(tempNext);
						}
					} else if ("SIG".equalsIgnoreCase(name)) {
						String tempNext = parser.nextText();
						if (sugg != null) {
							sugg.setSig(tempNext);
						}
					} else if ("V".equalsIgnoreCase(name)) {
						String tempNext = parser.nextText();
						if (sugg != null) {
							sugg.setWord(tempNext);
						}
					}
					break;
				case XmlPullParser.END_TAG: //一个子标签的结束，需要对其做的操作
					if ("SUGG".equalsIgnoreCase(name)){
						return result;
					} else if ("HW".equalsIgnoreCase(name) && result != null) {
						// Duplicates are matched on word, ignoring case, and the earlier entry is
						// kept: with "Apple" then "apple", only "Apple" stays.
						boolean ifcontains = false; //检测集合里是否有同名的老结果
						for (SUGG su : result) {
							if (su.getWord().equalsIgnoreCase(sugg.getWord())) {
								ifcontains = true;
								break;
							}
						}
						if (!ifcontains) {
							result.add(sugg);
						}
						sugg = null;
					}
					break;	
				}
				//依次获取下一个事件类型，进入循环
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// On a parse or read error the suggestions gathered so far are returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

}
