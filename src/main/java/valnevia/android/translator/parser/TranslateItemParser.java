/*
 * Reads a UTF-8 XML stream with a pull parser and returns one TranslateItem for each translateItem
 * element, filling its fields from the child elements tested below. The list is created at the
 * start-document event, each item is added when its closing tag arrives, and unknown tags are
 * skipped.
 */
package valnevia.android.translator.parser;

import android.util.Xml;

import valnevia.android.translator.translation.TranslateItem;
import valnevia.android.translator.translation.TranslateItemType;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class TranslateItemParser {

	public static List<TranslateItem> getTranslateItems(InputStream input)
			throws Exception {

		List<TranslateItem> itemlist = null;
		TranslateItem item = null;
		XmlPullParser parse = Xml.newPullParser();
		parse.setInput(input, "UTF-8");
		int eventType = parse.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				itemlist = new ArrayList<TranslateItem>();
				break;
			case XmlPullParser.START_TAG:
				if ("translateItem".equals(parse.getName())) {
					item = new TranslateItem();
				} else if ("SourceCode".equals(parse.getName())) {
					// Child elements are only valid inside a translateItem, since before the first
					// one item is still null; nextText also moves the parser onto this element's
					// end tag.
					item.sourceCode = parse.nextText();
				} else if ("SourceCodeName".equals(parse.getName())) {
					item.sourceCodeName = parse.nextText();
				} else if ("TargetCode".equals(parse.getName())) {
					item.targetCode = parse.nextText();
				} else if ("TargetCodeName".equals(parse.getName())) {
					item.targetCodeName = parse.nextText();
				} else if ("Source".equals(parse.getName())) {
					item.source = parse.nextText();
				} else if ("Target".equals(parse.getName())) {
					item.target = parse.nextText();
				} else if ("Type".equals(parse.getName())) {
					// The text must spell a constant exactly, e.g. GUIDE; anything else makes
					// valueOf throw, which ends the whole parse.
					item.type = Enum.valueOf(TranslateItemType.class,
							parse.nextText());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("translateItem".equals(parse.getName())) {
					itemlist.add(item);
				}
				break;
			}
			eventType = parse.next();
		}

		return itemlist;
	}
}
