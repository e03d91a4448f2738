/*
 * Turns the feed XML into model lists with Android's pull parser, in one streaming pass per
 * document. Both parsers follow the same pattern: the document start creates the list, an Article
 * or Source start tag opens a new object, each known child tag is read by stepping once to its
 * text and calling the matching setter, and the closing Article or Source tag appends the object
 * and clears the reference. Tags with other names are skipped, and name matching is
 * case-sensitive.
 */
package evratix.android.module.radio.helper;

import android.util.Xml;

import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.datamodel.RadioSource;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

@SuppressWarnings("unused")
public class RadioXmlParser {

	public static ArrayList<Article> parseArticles(InputStream instream) throws Exception {
		
		Article currentArticle = null;
		ArrayList<Article> currentArticleList = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(instream, "UTF-8");
		// A fresh parser reports START_DOCUMENT first, so the list is created on the first pass
		// and the method returns an empty list, not null, when no Article elements appear.
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				currentArticleList = new ArrayList<Article>();
				break;
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("Article")) {
					currentArticle = new Article();
				} else if (pullParser.getName().equals("ArticleID")) {
					// next moves from the start tag to its text event, so getText returns the
					// element's content; the loop's own next then lands on the field's end tag,
					// which is ignored. For an ArticleID element holding 42, this sets the id to
					// 42.
					pullParser.next();
					currentArticle.setArticleID(Integer.parseInt(pullParser.getText()));
				} else if (pullParser.getName().equals("ArticleTitle")) {
					pullParser.next();
					currentArticle.setArticleTitle(pullParser.getText());
				} else if (pullParser.getName().equals("PlayUrl")) {
					pullParser.next();
					currentArticle.setPlayUrl(pullParser.getText());
				} else if (pullParser.getName().equals("DownloadUrl")) {
					pullParser.next();
					currentArticle.setDownloadUrl(pullParser.getText());
				} else if (pullParser.getName().equals("OriginalText")) {
					pullParser.next();
					currentArticle.setOriginalText(pullParser.getText());
				}else if (pullParser.getName().equals("OriginalUrl")) {
					pullParser.next();
					currentArticle.setOriginalUrl(pullParser.getText());
				}else if (pullParser.getName().equals("SearchKeyWord")) {
					pullParser.next();
					currentArticle.setSearchKeyWord(pullParser.getText());
				}else if (pullParser.getName().equals("TxtKeyWord")) {
					pullParser.next();
					currentArticle.setTxtKeyWord(pullParser.getText());
				}else if (pullParser.getName().equals("SourceID")) {
					pullParser.next();
					currentArticle.setSourceID(Integer.parseInt(pullParser.getText()));
				}else if (pullParser.getName().equals("IsRecommend")) {
					pullParser.next();
					// Only the exact text true sets the flag; True or 1 read as false.
					currentArticle.setRecommend("true".equals(pullParser.getText()) ? true : false);
				}
				break;
			case XmlPullParser.END_TAG:
				if (pullParser.getName().equals("Article")) {
					// Adding on the end tag means every field of the article has been read before
					// it joins the list, and articles keep document order.
					currentArticleList.add(currentArticle);
					currentArticle = null;
				}
				break;
			}
			
			eventType = pullParser.next();
		}
		return currentArticleList;
	}

	
	/**
	 * Same loop as parseArticles, for Source elements; SourceID text must parse as an int, or the
	 * exception propagates to the caller.
	 */
	public static ArrayList<RadioSource> parseSources(InputStream instream) throws Exception {
		RadioSource currentSource = null;
		ArrayList<RadioSource> currentSourceList = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(instream, "UTF-8");
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				currentSourceList = new ArrayList<RadioSource>();
				break;
			case XmlPullParser.START_TAG:
				if (pullParser.getName().equals("Source")) {
					currentSource = new RadioSource();
				} else if (pullParser.getName().equals("SourceID")) {
					pullParser.next();
					currentSource.setSourceId(Integer.parseInt(pullParser.getText()));
				} else if (pullParser.getName().equals("SourceName")) {
					pullParser.next();
					currentSource.setSourceName(pullParser.getText());
				} else if (pullParser.getName().equals("SourceDesp")) {
					pullParser.next();
					currentSource.setSourceDesp(pullParser.getText());
				} else if (pullParser.getName().equals("SourceImage")) {
					pullParser.next();
					currentSource.setSourceImage(pullParser.getText());
				} else if (pullParser.getName().equals("SourceUrl")) {
					pullParser.next();
					currentSource.setSourceUrl(pullParser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				if (pullParser.getName().equals("Source")) {
					currentSourceList.add(currentSource);
					currentSource = null;
				}
				break;
			}
			
			eventType = pullParser.next();
		}
		return currentSourceList;
	}

}
