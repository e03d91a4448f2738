/*
 * Builds a HomePage from home-page XML in one pull-parser pass. The container tags sen, wd and pic
 * open a TodaySen, TodayWord or Picture that the following child tags fill. The matching end tag
 * hands that object to the HomePage and clears it. Tag names are matched ignoring case.
 */
package evratix.android.parser;

import android.util.Xml;

import evratix.android.scheme_HomePage.HomePage;
import evratix.android.scheme_HomePage.Picture;
import evratix.android.scheme_HomePage.TodaySen;
import evratix.android.scheme_HomePage.TodayWord;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HomeParser {
	public static HomePage getHomePage(InputStream inputStream)
	{
		HomePage homePage = null;
		TodaySen todaySen = null;
		TodayWord todayWord = null;
		Picture picture = null;
		
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(inputStream,"UTF-8");
			int event = pullParser.getEventType();
			while(event != XmlPullParser.END_DOCUMENT)
			{
				switch(event)
				{
				case XmlPullParser.START_DOCUMENT:
					// The parser reports START_DOCUMENT before the first next() call, so homePage
					// exists before any tag is handled; if setInput throws, null is returned.
					homePage = new HomePage();
					break;
				case XmlPullParser.START_TAG:
					String name = pullParser.getName();
					if("sen".equalsIgnoreCase(name))
					{
						todaySen = new TodaySen();
					}
					else if("json".equalsIgnoreCase(name))
					{
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the end tags of leaf elements never reach the switch.
						String tempNext = pullParser.nextText();
						if(todaySen != null)
							todaySen.setJsonStr(tempNext);
					}
					else if("lg1".equalsIgnoreCase(name))
					{
						// lg1 and lg2 are shared: inside a sen they hold the sentence's two lines,
						// otherwise inside a pic the word and its explanation. With neither open,
						// the text is dropped.
						String tempNext = pullParser.nextText();
						if(todaySen != null)
							todaySen.setEngSen(tempNext);
						else if(picture != null)
							picture.setWord(tempNext);
					}
					else if("lg2".equalsIgnoreCase(name))
					{
						String tempNext = pullParser.nextText();
						if(todaySen != null)
							todaySen.setChiSen(tempNext);
						else if(picture != null)
							picture.setExplain(tempNext);
					}
					else if("wd".equalsIgnoreCase(name))
					{
						todayWord = new TodayWord();
					}
					else if("word".equalsIgnoreCase(name))
					{
						String tempNext = pullParser.nextText();
						if(todayWord != null)
							todayWord.setWord(tempNext);
					}
					else if("compareTo".equalsIgnoreCase(name))
					{
						String tempNext = pullParser.nextText();
						if(todayWord != null)
							todayWord.setCompWord(tempNext);
					}
					else if("audioc".equalsIgnoreCase(name))
					{
						String tempNext = pullParser.nextText();
						if(todayWord != null)
							todayWord.setAudioSig(tempNext);
					}
					else if("pic".equalsIgnoreCase(name))
					{
						picture = new Picture();
					}
					else if("lg1audioc".equalsIgnoreCase(name))
					{
						String tempNext = pullParser.nextText();
						if(picture != null)
							picture.setAudioSig(tempNext);
					}
					else if("picUrl".equalsIgnoreCase(name))
					{
						String tempNext = pullParser.nextText();
						if(picture != null)
							picture.setPicUrl(tempNext);
					}
					else if("w".equalsIgnoreCase(name))
					{
						String tempNext = pullParser.nextText();
						// Each w element adds one entry to the new-word list, whatever container
						// is open.
						homePage.getNewWords().add(tempNext);
					}
					break;
				case XmlPullParser.END_TAG:
					if("sen".equalsIgnoreCase(pullParser.getName()))
					{
						homePage.setTodaySen(todaySen);
						todaySen = null;
					}
					else if("wd".equalsIgnoreCase(pullParser.getName()))
					{
						homePage.setTodayWord(todayWord);
						todayWord = null;
					}
					else if("pic".equalsIgnoreCase(pullParser.getName()))
					{
						if(picture != null)
							homePage.getPictures().add(picture);
						picture = null;
					}
					break;
				}
				
				event = pullParser.next();
			}
			
			return homePage;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// On a parse or read error the stack trace is printed and whatever was built so far is
		// returned.
		return homePage;
	}
}
