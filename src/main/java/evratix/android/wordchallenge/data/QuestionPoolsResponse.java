/*
 * Parses a service reply into a list of QuestionPool entries by streaming through the XML with a
 * pull parser and filling one entity at a time from Name, qpalias and qptype tags. Callers call
 * parseServiceResponse and then read QuestionPoolList, which is rebuilt on every call.
 */
package evratix.android.wordchallenge.data;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuestionPoolsResponse {

	private String FuncName = "GetQuestions";
	public String SessionId;
	public String ClientId;

	public ArrayList<QuestionPool> QuestionPoolList;

	public QuestionPoolsResponse() {
	}

	public boolean parseServiceResponse(String inputString) {
		boolean bReturn = true;

		XmlPullParser parser = Xml.newPullParser();

		try {
			InputStream inputStream = new ByteArrayInputStream(
					inputString.getBytes());

			parser.setInput(inputStream, "UTF-8");

			int eventType = parser.getEventType();

			String nodeName = "";

			QuestionPoolList = new ArrayList<QuestionPool>();

			QuestionPool entity = new QuestionPool();

			while (eventType != XmlPullParser.END_DOCUMENT) {			
				nodeName = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:

					// The constant comes first in equalsIgnoreCase because getName returns null
					// for text and document events.
					if ("Name".equalsIgnoreCase(nodeName)) {
						entity.Name = parser.nextText();
					}

					else if ("qpalias".equalsIgnoreCase(nodeName)) {
						entity.Alias = parser.nextText();
					}
					else if ("qptype".equalsIgnoreCase(nodeName)) {
						entity.QPType = parser.nextText();
					}

					// This check runs after every start tag, not only the three field tags; when
					// it passes, the filled entity is stored and a new one collects the next
					// pool's fields.
					if (entity.Alias != "" && entity.Name != "" && entity.QPType != "") {
						QuestionPoolList.add(entity);
						entity = new QuestionPool();
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			bReturn = false;
		} catch (IOException e) {
			e.printStackTrace();
			bReturn = false;
		}

		// Returns false only when parsing throws, and any pools added before the error stay in
		// QuestionPoolList.
		return bReturn;
	}
}
