/*
 * Holds the display name, description, download URL and size read from a manifest XML stream.
 */
package evratix.android.module.personalization.a;

import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class ResourceInfo {

	public String displayName; 
	public String description;
	public String downloadUrl;
	public String size;
	
	public ResourceInfo()
	{
		displayName = "";
		description = "";
		downloadUrl= "";
		size = "";
	}
	
	/**
	 * Returns false on any parser or stream error; fields already read stay set, and unread ones
	 * keep their empty defaults.
	 */
	public boolean parse(InputStream xmlStream)
	{
		XmlPullParser pullParser = Xml.newPullParser();
		
		try 
		{
			pullParser.setInput(xmlStream, "UTF-8");
			int event = pullParser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				// getName is null for non-tag events, which no branch below matches.
				String tag = pullParser.getName();
				
				switch (event) 
				{
					case XmlPullParser.START_TAG:
						
						// Tag names match case-insensitively, and a repeated tag overwrites the
						// earlier value; nextText reads the element's text content.
						if("DisplayName".equalsIgnoreCase(tag))
						{
							displayName = pullParser.nextText();
						}
						else if("URLDownload".equalsIgnoreCase(tag))
						{
							downloadUrl = pullParser.nextText();
						}
						else if("Size".equalsIgnoreCase(tag))
						{
							size = pullParser.nextText();
						}
						else if("Description".equalsIgnoreCase(tag))
						{
							description = pullParser.nextText();
						}
					break;
				}

				event = pullParser.next();
			}
		} 
		catch(Exception e) 
		{
			return false;
		}
		
		return true;
	}
}
