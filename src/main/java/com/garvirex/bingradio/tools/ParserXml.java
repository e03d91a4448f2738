/*
 * Turns a UTF-8 XML stream into a list of Article or RadioSource objects with Android's pull
 * parser, in one pass per call. Each method walks the events in order: START_DOCUMENT allocates
 * the result list, the record's start tag creates a fresh object, the text after each known field
 * tag is copied into that object, and the record's end tag appends it and clears the reference.
 * Tags a method does not name are skipped, and parser or number-format exceptions propagate to the
 * caller.
 */
package com.garvirex.bingradio.tools;

import android.util.Xml;

import evratix.android.module.radio.datamodel.Article;
import evratix.android.module.radio.datamodel.RadioSource;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class ParserXml {

	/**
	 * 解析xml，并填充进list
	 * 
	 * @param path
	 * @return articleList
	 */
	public static ArrayList<Article> getArticleList(InputStream path)
			throws Exception {
		// Stays null until the START_DOCUMENT event, which a freshly set-up parser reports first,
		// so a document without Article elements returns an empty list.
		ArrayList<Article> articleList = null;
		Article article = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(path, "UTF-8");
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:// 文档开始事件
				articleList = new ArrayList<Article>();
				break;

			case XmlPullParser.START_TAG:// 开始元素事件
				if (pullParser.getName().equals("Article")) {
					article = new Article();
				} else if (pullParser.getName().equals("ArticleID")) {
					// Advances one event so getText reads the element's text; for
					// <ArticleID>42</ArticleID> this lands on the text 42 and stores 42, and the
					// loop's own next() then reaches the ArticleID end tag, which is ignored.
					pullParser.next();
					// Integer.parseInt accepts only digits with an optional sign, so surrounding
					// whitespace or a missing value throws and ends the whole parse.
					article.setArticleID(Integer.parseInt(pullParser.getText()));
				} else if (pullParser.getName().equals("ArticleTitle")) {
					pullParser.next();
					article.setArticleTitle(pullParser.getText());
				} else if (pullParser.getName().equals("PlayUrl")) {
					pullParser.next();
					article.setPlayUrl(pullParser.getText());
				} else if (pullParser.getName().equals("DownloadUrl")) {
					pullParser.next();
					article.setDownloadUrl(pullParser.getText());
				} else if (pullParser.getName().equals("OriginalText")) {
					pullParser.next();
					article.setOriginalText(pullParser.getText());
				} else if (pullParser.getName().equals("OriginalUrl")) {
					pullParser.next();
					article.setOriginalUrl(pullParser.getText());
				} else if (pullParser.getName().equals("SearchKeyWord")) {
					pullParser.next();
					article.setSearchKeyWord(pullParser.getText());
				} else if (pullParser.getName().equals("TxtKeyWord")) {
					pullParser.next();
					article.setTxtKeyWord(pullParser.getText());
				} else if (pullParser.getName().equals("SourceID")) {
					pullParser.next();
					article.setSourceID(Integer.parseInt(pullParser.getText()));
				} else if (pullParser.getName().equals("IsRecommend")) {
					pullParser.next();
					// Only the exact text true sets the flag; True, 1 or anything else gives
					// false.
					article.setRecommend("true".equals(pullParser.getText())?true:false);	
				}
				break;

			case XmlPullParser.END_TAG:// 结束元素事件
				if (pullParser.getName().equals("Article")) {
					// Adding on the end tag means the article enters the list only after all its
					// field tags have been read.
					articleList.add(article);
					article = null;
				}
				break;
			}
			eventType = pullParser.next();
		}
		return articleList;
	}
	
	/**
	 * 解析xml，并填充进list 
	 * 
	 * @param path
	 * @return articleSourceList
	 */
	public static ArrayList<RadioSource> getArticleSourceList(InputStream path)
			throws Exception {
		ArrayList<RadioSource> articleSourceList = null;
		RadioSource articleSource = null;
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(path, "UTF-8");
		int eventType = pullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:// 文档开始事件
				articleSourceList = new ArrayList<RadioSource>();
				break;

			case XmlPullParser.START_TAG:// 开始元素事件
				if (pullParser.getName().equals("Source")) {
					articleSource = new RadioSource();
				} else if (pullParser.getName().equals("SourceID")) {
					pullParser.next();
					articleSource.setSourceId(Integer.parseInt(pullParser.getText()));
				} else if (pullParser.getName().equals("SourceName")) {
					pullParser.next();
					articleSource.setSourceName(pullParser.getText());
				} else if (pullParser.getName().equals("SourceDesp")) {
					pullParser.next();
					articleSource.setSourceDesp(pullParser.getText());
				} else if (pullParser.getName().equals("SourceImage")) {
					pullParser.next();
					articleSource.setSourceImage(pullParser.getText());
				} else if (pullParser.getName().equals("SourceUrl")) {
					pullParser.next();
					articleSource.setSourceUrl(pullParser.getText());
				}
				break;

			case XmlPullParser.END_TAG:// 结束元素事件
				if (pullParser.getName().equals("Source")) {
					// Same pattern as for articles: a source is added only when its end tag is
					// reached, and the reference is cleared for the next record.
					articleSourceList.add(articleSource);
					articleSource = null;
				}
				break;
			}
			eventType = pullParser.next();
		}
		return articleSourceList;
	}
}
