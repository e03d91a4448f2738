/*
 * Turns an XML stream of App elements into AppItemEvent objects. Each App start tag begins a new
 * object, child elements fill its fields from their text, and the closing App tag adds it to the
 * result.
 */
package valnevia.android.query.parser;

import android.util.Xml;

import evratix.appRecommendation.AppItemEvent;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class AppRecDataParser {

	/**
	 * Returns null only for null input. Any parse failure is swallowed, and the apps completed
	 * before the failure are returned.
	 */
	public static ArrayList<AppItemEvent> getAppRecData(InputStream input) {
		ArrayList<AppItemEvent> appList = null;
		if (null == input) {
			return null;
		}
		appList = new ArrayList<AppItemEvent>();
		AppItemEvent appRecData = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("App".equalsIgnoreCase(tempName)) {
						appRecData = new AppItemEvent();
					} else if ("AppName".equalsIgnoreCase(tempName)) {
						// A child tag seen before any App start tag leaves appRecData null; the
						// resulting exception ends parsing with a partial list.
						appRecData.setAppName(parser.nextText());
					} else if ("AppDescription".equalsIgnoreCase(tempName)) {
						appRecData.setDescription(parser.nextText());
					} else if ("Publisher".equalsIgnoreCase(tempName)) {
						appRecData.setPublisher(parser.nextText());
					} else if ("Rating".equalsIgnoreCase(tempName)) {
						// Rating text that is not a float also ends parsing here, and the current
						// App is never added.
						appRecData.setRate(Float
								.parseFloat(parser.nextText()));
					} else if ("Icon".equalsIgnoreCase(tempName)) {
						appRecData.setImageUrl(parser.nextText());
					} else if ("Url".equalsIgnoreCase(tempName)) {
						appRecData.setUrl(parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if ("App".equalsIgnoreCase(tempName)) {
						// Adds the object when its element closes, so an App cut off by a failure
						// is left out.
						appList.add(appRecData);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {

		}
		return appList;
	}
}
