/*
 * Pulls the machine-translated Chinese text out of an XML response and strips its numbered
 * markers: getTransSource returns the text, and getTransStr cleans it.
 */
package evratix.android.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MachineParser {

	/**
	 * 根据XML格式获取一篇英文用机器翻译转换成的中文文章
	 * @param inputStream
	 * @return
	 */
	public static String getTransSource(InputStream inputStream){
		String source = null;
		XmlPullParser parser = Xml.newPullParser();
		System.out.println("1in parser: source:"+source);
		try {
			parser.setInput(inputStream, "UTF-8");
			int event = parser.getEventType();	//首先获得事件点，事件类型。
			// T elements read outside MT are consumed but ignored; inside MT the last T wins, and
			// the MT end tag returns it at once.
			boolean isInMT = false;
			while(event != XmlPullParser.END_DOCUMENT){	//解析到xml有内容的时候
				String name = parser.getName();
				switch (event){
				case XmlPullParser.START_TAG: //在开启子标签之前，要先判断是否是自己需要的子标签
					if ("MT".equalsIgnoreCase(name)){
						isInMT = true;
					} else if ("T".equalsIgnoreCase(name)) {
						String tempNext = parser.nextText();
						if (isInMT) {
							source = tempNext;	//获取与此对象关联的文本值
						}
					}
					break;
				case XmlPullParser.END_TAG: //一个子标签的结束，需要对其做的操作
					if ("MT".equalsIgnoreCase(name)){
						return source;
					}
					break;	
				}
				//依次获取下一个事件类型，进入循环
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			// On a parse or read error the trace is printed and whatever was found so far,
			// possibly null, is returned.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return source;
	}
	
	/**
	 * 处理机器翻译的中文，去除里面的 {n# 和 $n} 标记，完成机器翻译的获取
	 * @param src
	 * @return
	 */
	public static String getTransStr(String src){
		String result;
		if (src == null || "".equalsIgnoreCase(src)) {
			result = null;
		} else {
			// Opening markers like "{12#" go in the first pass and closing markers like "$12}" in
			// the second; the digits are optional. Example: "{1#你好$1}" becomes "你好$1}" and then
			// "你好".
			String transRegex = "\\{[0-9]*#"; 
			String transEndRegex = "\\$[0-9]*\\}";     

			Pattern p = Pattern.compile(transRegex);
			Matcher m = p.matcher(src);
			String result1 = m.replaceAll("");
			System.out.println("result:"+result1);
			p = Pattern.compile(transEndRegex);
				 m = p.matcher(result1);
			result = m.replaceAll("");
			System.out.println("result:"+result);
		}
		return result;
	}
}
