/*
 * Parses homepage XML into HomepageData objects in two formats. getHomepageData reads one
 * DailyWord and one DailyNews from a flat tag layout. getHomepageDataV2 reads a list of DailyItem
 * elements, each holding a sentence, a word block and a news block, and percent-decodes several
 * values. Both walk the stream with a single pull loop and silently stop on any exception.
 */
package valnevia.android.query.parser;

import android.util.Xml;

import evratix.android.utility.TimeUtility;

import valnevia.android.query.schema.DailyNews;
import evratix.android.query.schema.DailySentence;
import valnevia.android.query.schema.DailyWord;
import valnevia.android.query.schema.HomepageData;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class HomepageDataParser {

	/**
	 * Because the result is only created after the loop ends, any exception makes this return null
	 * rather than partial data. If a tag repeats, the last DailyWord or DailyNews wins.
	 */
	public static HomepageData getHomepageData(InputStream input) {
		HomepageData homepageData = null;
		DailyWord dailyWord = null;
		DailyNews dailyNews = null;

		if (null == input) {
			return homepageData;
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("DailyWord".equalsIgnoreCase(tempName)) {
						dailyWord = new DailyWord();
					} else if ("EnglishWord".equalsIgnoreCase(tempName)) {
						// Word child tags assume an open DailyWord; without one the exception ends
						// parsing, and the method returns null.
						dailyWord.setEnglishWord(parser.nextText());
					} else if ("PronunciationUS".equalsIgnoreCase(tempName)) {
						dailyWord.setPronunciationUS(parser.nextText());
					} else if ("AudioForUS".equalsIgnoreCase(tempName)) {
						dailyWord.setAudioForUS(parser.nextText());
					} else if ("PronunciationUK".equalsIgnoreCase(tempName)) {
						dailyWord.setPronunciationUK(parser.nextText());
					} else if ("ChineseWord".equalsIgnoreCase(tempName)) {
						dailyWord.setChineseWord(parser.nextText());
					} else if ("WordImage1".equalsIgnoreCase(tempName)) {
						dailyWord.setWordImage1(parser.nextText());
					} else if ("DailyNews".equalsIgnoreCase(tempName)) {
						dailyNews = new DailyNews();
					} else if ("Title".equalsIgnoreCase(tempName)) {
						// News child tags likewise require a preceding DailyNews tag.
						dailyNews.Title = parser.nextText();
					} else if ("TitleLink".equalsIgnoreCase(tempName)) {
						dailyNews.TitleLink = parser.nextText();
					} else if ("ImageSourceUrl".equalsIgnoreCase(tempName)) {
						dailyNews.ImageSourceUrl = parser.nextText();
					} else if ("Description".equalsIgnoreCase(tempName)) {
						dailyNews.Description = parser.nextText();
					} else if ("NewsSource".equalsIgnoreCase(tempName)) {
						dailyNews.NewsSource = parser.nextText();
					} else if ("ImportantWord".equalsIgnoreCase(tempName)) {
						dailyNews.addImportantWord(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
			// Reached only when the whole document parsed; missing sections leave dailyWord or
			// dailyNews null.
			homepageData = new HomepageData();
			homepageData.dailyNews = dailyNews;
			homepageData.dailyWord = dailyWord;
		} catch (Exception e) {
		}
		return homepageData;
	}

	/**
	 * Returns null for null input. Otherwise it returns the DailyItems closed before the end or
	 * before a failure, which may be an empty list.
	 */
	public static ArrayList<HomepageData> getHomepageDataV2(InputStream input) {
		ArrayList<HomepageData> homepageDataList = null;
		HomepageData homepageData = null;
		DailyWord dailyWord = null;
		DailyNews dailyNews = null;
		DailySentence dailySentence = null;

		if (null == input) {
			return homepageDataList;
		}
		homepageDataList = new ArrayList<HomepageData>();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("DailyItem".equalsIgnoreCase(tempName)) {
						// Fresh word, news and sentence objects per item mean an item without a wd
						// or news block still gets empty objects, not ones from the previous item.
						homepageData = new HomepageData();
						dailyWord = new DailyWord();
						dailyNews = new DailyNews();
						dailySentence = new DailySentence();
						// dayCount holds whatever TimeUtility.getDate returns for the DaysToShow
						// attribute.
						long dayCount = TimeUtility.getDate(parser
								.getAttributeValue(null, "DaysToShow"));
						homepageData.dayCount = dayCount;

					} else if ("English".equalsIgnoreCase(tempName)) {
						// At this level English and Chinese belong to the sentence. The same tag
						// names inside wd are consumed by the inner loop below and fill the word
						// instead.
						dailySentence.English = parser.nextText();
					} else if ("Chinese".equalsIgnoreCase(tempName)) {
						dailySentence.Chinese = parser.nextText();
					} else if ("wd".equalsIgnoreCase(tempName)) {
						// read the word block up to its closing "wd" tag
						dailyWord = new DailyWord();
						// The inner loop starts on the wd start tag itself, which matches none of
						// the child names. It stops on the closing wd tag without advancing, so
						// the outer parser.next() steps past that tag.
						boolean loop = true;
						int wdEventType = parser
								.getEventType();
						while (loop) {
							String wdTempName = parser.getName();
							switch (wdEventType) {
							case XmlPullParser.START_TAG:
								if ("English".equalsIgnoreCase(wdTempName)) {
									dailyWord
											.setEnglishWord(parser.nextText());
								} else if ("PronunciationUS"
										.equalsIgnoreCase(wdTempName)) {
									dailyWord
											.setPronunciationUS(parser
													.nextText());
								} else if ("AudioMd5"
										.equalsIgnoreCase(wdTempName)) {
									dailyWord
											.setAudioForUS(parser.nextText());
								} else if ("PronunciationUK"
										.equalsIgnoreCase(wdTempName)) {
									dailyWord
											.setPronunciationUK(parser
													.nextText());
								} else if ("Chinese"
										.equalsIgnoreCase(wdTempName)) {
									dailyWord.setChineseWord(parser.nextText());
								} else if ("Image1"
										.equalsIgnoreCase(wdTempName)) {
									// The one-argument URLDecoder.decode uses the platform default
									// encoding.
									dailyWord.setWordImage1(URLDecoder
											.decode(parser.nextText()));
								}
								break;
							case XmlPullParser.END_TAG:
								if ("wd".equalsIgnoreCase(wdTempName)) {
									loop = false;
								}
								break;
							}
							if (loop) {
								wdEventType = parser
										.next();
							}
						}
					} else if ("news".equalsIgnoreCase(tempName)) {
						// Replaces the DailyNews created at DailyItem start.
						dailyNews = new DailyNews();
					} else if ("Title".equalsIgnoreCase(tempName)) {
						// Literal plus signs become spaces, while an encoded %2B still decodes to
						// a plus: "Big%2BSmall+news" becomes "Big+Small news".
						dailyNews.Title = URLDecoder.decode(parser.nextText()
								.replaceAll("\\+", " "));
					} else if ("TitleUrl".equalsIgnoreCase(tempName)) {
						dailyNews.TitleLink = URLDecoder.decode(parser
								.nextText());
					} else if ("NewsImage".equalsIgnoreCase(tempName)) {
						dailyNews.ImageSourceUrl = URLDecoder.decode(parser
								.nextText());
					} else if ("Description".equalsIgnoreCase(tempName)) {
						dailyNews.Description = URLDecoder.decode(parser
								.nextText().replaceAll("\\+", " "));
					} else if ("NewsSource".equalsIgnoreCase(tempName)) {
						dailyNews.NewsSource = URLDecoder.decode(parser
								.nextText().replaceAll("\\+", " "));
					}
					break;
				case XmlPullParser.END_TAG:
					// The item is only assembled here, so a DailyItem cut off by an exception is
					// not added.
					if ("DailyItem".equalsIgnoreCase(tempName)) {
						homepageData.dailyNews = dailyNews;
						homepageData.dailyWord = dailyWord;
						homepageData.dailySentence = dailySentence;
						homepageDataList.add(homepageData);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
		}
		return homepageDataList;
	}
}
