/*
 * Reads an XML list of saved translateItem elements into TranslateItem objects. The pull-parser
 * loop creates an item at each translateItem start tag, fills its codes, names, texts and type
 * from the child elements, and adds it to the list at the end tag. There is no catch here, so any
 * parser error or unknown type name reaches the caller, and no partial list is returned.
 */
package evratix.android.module.translate.parser;

import android.util.Xml;

import evratix.android.module.translate.request.TranslateItem;
import evratix.android.module.translate.request.TranslateType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TranslateItemParser {
	public static List<TranslateItem> parseTranslateItems(InputStream input) throws Exception {
		XmlPullParser pullParser = Xml.newPullParser();
		pullParser.setInput(input, "UTF-8");

		int eventType = pullParser.getEventType();

		List<TranslateItem> items = null;
		TranslateItem item = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				// The list is created on the parser's first event, START_DOCUMENT.
				items = new ArrayList<TranslateItem>();
				break;
			case XmlPullParser.START_TAG:
				if ("translateItem".equals(pullParser.getName())) {
					item = new TranslateItem();
				} else if ("SourceCode".equals(pullParser.getName())) {
					item.sourceCode = pullParser.nextText();
				} else if ("SourceCodeName".equals(pullParser.getName())) {
					item.sourceCodeName = pullParser.nextText();
				} else if ("TargetCode".equals(pullParser.getName())) {
					item.targetCode = pullParser.nextText();
				} else if ("TargetCodeName".equals(pullParser.getName())) {
					item.targetCodeName = pullParser.nextText();
				} else if ("Source".equals(pullParser.getName())) {
					// TranslateExporter ends each source text with "###"; each Source element
					// appends its texts, in order.
					if (item.sources == null)
						item.sources = new ArrayList<String>();
					// String.split drops trailing empty strings, so "a###b###" yields two texts
					// and a text without "###" yields one.
					item.sources.addAll(Arrays.asList(pullParser.nextText().split("###")));
				} else if ("Target".equals(pullParser.getName())) {
					item.target = pullParser.nextText();
				} else if ("Type".equals(pullParser.getName())) {
					// Enum.valueOf throws IllegalArgumentException for any name other than COMMON,
					// VISITOR or GUIDE.
					item.type = Enum.valueOf(TranslateType.class, pullParser.nextText());
				}

				break;
			case XmlPullParser.END_TAG:
				if ("translateItem".equals(pullParser.getName())) {
					items.add(item);
				}
				break;
			}

			eventType = pullParser.next();
		}
		return items;
	}
}
