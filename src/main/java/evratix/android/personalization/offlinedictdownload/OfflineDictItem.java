/*
 * Holds the name, description, download URL and size of one downloadable dictionary, filled from
 * an XML stream. Fields start empty, so tags missing from the XML leave empty strings.
 */
package evratix.android.personalization.offlinedictdownload;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class OfflineDictItem {
	public String DisplayName = "";
	public String Description = "";
	public String URLDownload = "";
	public String Size = "";
	
	/**
	 * Walks the pull events and takes the text of each start tag matching a known name, ignoring
	 * case, so a repeated tag keeps its later value. Any exception returns false, possibly after
	 * some fields were already set.
	 */
	public boolean parseData(InputStream inputStream){					
		XmlPullParser parser = Xml.newPullParser();
		try{
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while(eventType!=XmlPullParser.END_DOCUMENT){
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if("DisplayName".equalsIgnoreCase(tagName)){
						DisplayName = parser.nextText();
					}else if("URLDownload".equalsIgnoreCase(tagName)){
						URLDownload = parser.nextText();
					}else if("Size".equalsIgnoreCase(tagName)){
						Size = parser.nextText();
					}else if("Description".equalsIgnoreCase(tagName)){
						Description = parser.nextText();
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		}catch(Exception e){
			return false;
		}
		return true;
	}
}
