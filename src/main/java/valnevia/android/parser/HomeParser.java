/*
 * Reads a home-page XML stream with the Android pull parser and builds a HomePage holding today's
 * sentence, today's word, a list of pictures and a list of new words. One event loop drives
 * everything: a sen, wd or pic start tag creates a holder kept in a local, child elements fill
 * whichever holder is open, and the matching end tag hands the holder to the HomePage and nulls
 * the local. Parse and I/O errors are printed, and the partly built page, or null, is returned.
 */
package valnevia.android.parser;

import android.util.Xml;

import valnevia.android.scheme_HomePage.HomePage;
import valnevia.android.scheme_HomePage.Picture;
import valnevia.android.scheme_HomePage.TodaySen;
import valnevia.android.scheme_HomePage.TodayWord;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HomeParser {

	/**
	 * 使用pull方式解析首页xml
	 */
	public static HomePage getHomePage(InputStream input) {
		HomePage info = null;
		XmlPullParser parser = Xml.newPullParser();

		// These holders are null outside their sen, wd and pic elements, which is how shared child
		// tags such as lg1 and lg2 find their owner.
		TodaySen todaySen = null;

		TodayWord todayWord = null;

		Picture thisOne = null;

		try {
			parser.setInput(input, "UTF-8");

			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if ("sen".equalsIgnoreCase(nodeName))
						todaySen = new TodaySen();
					else if ("json".equalsIgnoreCase(nodeName)) {
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the next() at the loop bottom moves past it and these leaf elements
						// never reach the END_TAG branch.
						String json = parser.nextText();
						if (todaySen != null)
							todaySen.setJsonStr(json);
					} else if ("lg1".equalsIgnoreCase(nodeName)) {
						// Example: an lg1 inside sen becomes the English sentence; because sen's
						// end tag clears todaySen, an lg1 inside a later pic becomes the picture's
						// word.
						String lg1 = parser.nextText();
						if (todaySen != null)
							todaySen.setEngSen(lg1);
						else if (thisOne != null)
							thisOne.setWord(lg1);
					} else if ("lg2".equalsIgnoreCase(nodeName)) {
						String lg2 = parser.nextText();
						if (todaySen != null)
							todaySen.setChiSen(lg2);
						else if (thisOne != null)
							thisOne.setExplain(lg2);
					} else if ("wd".equalsIgnoreCase(nodeName))
						todayWord = new TodayWord();
					else if ("word".equalsIgnoreCase(nodeName)) {
						String word = parser.nextText();
						if (todayWord != null)
							todayWord.setWord(word);

					} else if ("compareTo".equalsIgnoreCase(nodeName)) {
						String compWord = parser.nextText();
						if (todayWord != null)
							todayWord.setCompWord(compWord);

					} else if ("audioc".equalsIgnoreCase(nodeName)) {
						String audioSig = parser.nextText();
						if (todayWord != null)
							todayWord.setAudioSig(audioSig);
					} else if ("pic".equalsIgnoreCase(nodeName))
						thisOne = new Picture();
					else if ("lg1audioc".equalsIgnoreCase(nodeName)){
						String audioc = parser.nextText();
						if (thisOne != null)
							thisOne.setAudioSig(audioc);
					}else if ("picUrl".equalsIgnoreCase(nodeName)) {
						String picUrl = parser.nextText();
						if (thisOne != null)
							thisOne.setPicUrl(picUrl);

					} else if ("w".equalsIgnoreCase(nodeName)) {
						String word = parser.nextText();
						info.getNewWords().add(word);
					}

					break;
				case XmlPullParser.START_DOCUMENT:
					// A freshly set-up parser reports START_DOCUMENT first, so the page exists
					// before any tag is handled.
					info = new HomePage();
					break;
				case XmlPullParser.END_TAG:
					if ("sen".equalsIgnoreCase(nodeName)) {
						info.setTodaySen(todaySen);
						todaySen = null;
					} else if ("wd".equalsIgnoreCase(nodeName)) {
						info.setTodayWord(todayWord);
						todayWord = null;
					} else if ("pic".equalsIgnoreCase(nodeName)) {
						if (thisOne != null) {
							info.getPictures().add(thisOne);
							thisOne = null;
						}
					}
					break;
				default:
					break;
				}
				eventCode = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info;
	}
}
