/*
 * Parses the service's XML reply into a list of pools with a pull parser, and returns false when
 * parsing or reading fails.
 */
package valnevia.android.wordchallenge.data;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuestionPoolsResponse {
	public String SessionId;
	public String ClientId;
	private String FuncName = "GetQuestions";
	public ArrayList<QuestionPool> QuestionPoolList;

	public boolean parseServiceResponse(String data) {
		boolean resultStatus = true;
		XmlPullParser parser = Xml.newPullParser();
		try {
			InputStream inputStream = new ByteArrayInputStream(data.getBytes());
			parser.setInput(inputStream, "UTF-8");
			int event = parser.getEventType();
			String tagname = "";
			// The list is replaced on each call, so after a failure it keeps only the pools added
			// before the error.
			this.QuestionPoolList = new ArrayList<QuestionPool>();
			QuestionPool questionPool = new QuestionPool();
			while (event != XmlPullParser.END_DOCUMENT) {
				tagname = parser.getName();

				switch (event) {
				// 元素开始标签
				case XmlPullParser.START_TAG:
					// A pool is added when its second field arrives, in either order: Name then
					// qpalias adds it on the alias, while the first field alone only fills the
					// current object.
					if ("Name".equalsIgnoreCase(tagname)) {
						questionPool.Name = parser.nextText();
						if(questionPool.Alias!=""){
							this.QuestionPoolList.add(questionPool);
							questionPool = new QuestionPool();
						}							
					} else if ("qpalias".equalsIgnoreCase(tagname)) {
						questionPool.Alias = parser.nextText();
						if(questionPool.Name!=""){
							this.QuestionPoolList.add(questionPool);
							questionPool = new QuestionPool();
						}
					}

					break;
				}
				// next() advances past the text already consumed by nextText, so every start tag
				// in the document is visited.
				event = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			resultStatus=false;
		} catch (IOException e) {
			e.printStackTrace();
			resultStatus=false;
		}
		
		return resultStatus;
	}
}
