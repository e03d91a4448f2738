/*
 * Turns an XML translate-array response stream into a list of TranslateResult objects, one per
 * TranslateArrayResponse element. A single pull-parser loop walks the events: a start tag of that
 * element creates a result, child tags fill its fields, and the matching end tag appends it to the
 * list. Two flags record whether an a:int value sits inside the original or the translated
 * sentence-length section. An exception inside the loop ends parsing, and the results collected up
 * to that point are returned.
 */
package evratix.android.module.translate.parser;

import android.util.Xml;

import evratix.android.module.translate.result.TranslateResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TranslateArrayParser {
	public static List<TranslateResult> parseTranslateArray(InputStream input) throws Exception {
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(input, "UTF-8");

		List<TranslateResult> results = null;
		TranslateResult result = null;
		
		boolean parseOriginalLength = false;
		boolean parseTranslatedLength = false;
		
		try {
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					results = new ArrayList<TranslateResult>();
					break;
				case XmlPullParser.START_TAG:
					if ("TranslateArrayResponse".equals(pullParser.getName())) {
						result = new TranslateResult();
					} else if ("From".equals(pullParser.getName())) {
						// nextText reads the element's text and moves to its end tag, so the
						// following next() continues after the closing tag.
						result.from = pullParser.nextText();
					} else if ("OriginalTextSentenceLengths".equals(pullParser.getName())) {
						parseOriginalLength = true;
					} else if ("TranslatedText".equals(pullParser.getName())) {
						result.translatedText = pullParser.nextText();
					} else if ("TranslatedTextSentenceLengths".equals(pullParser.getName())) {
						parseTranslatedLength = true;
					} else if ("a:int".equals(pullParser.getName())) {
						// Each a:int inside a section overwrites the field, so lengths 5 then 7
						// leave 7.
						String value = pullParser.nextText();
						// Empty values are skipped because parseInt would throw, and the catch
						// below would end all parsing.
						if (value != null && !value.isEmpty()) {
							if (parseOriginalLength) {
								result.originalLength = Integer.parseInt(value);
							} else if (parseTranslatedLength)
								result.translatedLength = Integer.parseInt(value);
						}
					}
	
					break;
				case XmlPullParser.END_TAG:
					if ("OriginalTextSentenceLengths".equals(pullParser.getName())) {
						// Clearing the flag on the end tag keeps later a:int values from being
						// assigned to the wrong length.
						parseOriginalLength = false;
					} else if ("TranslatedTextSentenceLengths".equals(pullParser.getName())) {
						parseTranslatedLength = false;
					} else if ("TranslateArrayResponse".equals(pullParser.getName())) {
						// A result is added only when its closing tag is reached, so an element
						// that is cut off partway is left out.
						results.add(result);
					}
					break;
				}
	
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			// keeps the results parsed so far
		}
		return results;
	}
}
