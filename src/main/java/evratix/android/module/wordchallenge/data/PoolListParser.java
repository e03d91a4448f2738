/*
 * Parses a question-pool list XML reply into PoolEntry objects collected in pools, and returns
 * false if the XML or the stream reading fails.
 */
package evratix.android.module.wordchallenge.data;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PoolListParser{
	
	/** 驱动函数名 */
	private String funcName = "GetQuestions";
	
	public String status;
	
	public String errorMessage;
	
	public ArrayList<PoolEntry> pools;
	
	/**
	 * pools is replaced with a new list on each call before events are read, so a failed parse can
	 * leave it partly filled.
	 */
	public boolean parse(String xmlData){
		boolean isOK = true;
		XmlPullParser xmlParser = Xml.newPullParser();
		
		ByteArrayInputStream is = new ByteArrayInputStream(xmlData.getBytes());
		
		try {
			xmlParser.setInput(is, "UTF-8");
			
			int eventType = xmlParser.getEventType();
			this.pools = new ArrayList<PoolEntry>();
			
			PoolEntry pe = new PoolEntry();
			while(eventType != XmlPullParser.END_DOCUMENT){
				
				String tag = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Tags are matched case-insensitively wherever they appear; nextText reads the
					// element's text and leaves the parser on its end tag.
					if("Name".equalsIgnoreCase(tag)){
						pe.name = xmlParser.nextText();
					}else if("qpalias".equalsIgnoreCase(tag)){
						pe.alias = xmlParser.nextText();
					}else if("qptype".equalsIgnoreCase(tag)){
						pe.poolType = xmlParser.nextText();
					}
					
					// Once none of the three fields still refers to its initial empty string, the
					// entry is stored and a fresh one started, so the three tags may come in any
					// order within an entry.
					if(pe.alias != "" && pe.name != "" && pe.poolType != ""){
						this.pools.add(pe);
						pe = new PoolEntry();
					}
					break;
				case XmlPullParser.END_TAG: 
					break;
				}
				
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isOK = false;
		} catch (IOException e){
			e.printStackTrace();
			isOK = false;
		}
		
		return isOK;
	}
}
