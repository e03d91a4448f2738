/*
 * Reads a sentence evaluation reply into a ServiceRecord: the overall PronunciationScore plus one
 * WordEO per WordEO element, each with its Text and Score. The record is built aside and becomes
 * mServiceRecord only when the EvaluationOutcome end tag is reached, so a parse that fails or ends
 * before that tag leaves the previous record in place.
 */
package evratix.android.wordchallenge.data;

import android.util.Xml;

import evratix.android.wordchallenge.data.OralEnglish.SentenceEO;
import evratix.android.wordchallenge.data.OralEnglish.ServiceRecord;
import evratix.android.wordchallenge.data.OralEnglish.WordEO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class SentenceEvaluationResponse {
	public ServiceRecord mServiceRecord = new ServiceRecord();
	
	public boolean parseServiceResponse(String inputString) {			
		byte[] bytearray = inputString.getBytes();
		InputStream inputStream = new ByteArrayInputStream(bytearray);
		if (inputStream == null) {
			return false;
		}

		ServiceRecord serviceRecord = new ServiceRecord();
		serviceRecord.EvaluationOutcome = new SentenceEO();
		
		ArrayList<WordEO> wordEOs = new ArrayList<WordEO>();
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");

			int eventType = parser.getEventType();

			String name = "";

			double dValue;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				name = parser.getName();
				
				switch (eventType) {
				case XmlPullParser.START_TAG:					
					if ("PronunciationScore".equalsIgnoreCase(name)) {
						serviceRecord.EvaluationOutcome.PronunciationScore = Double.parseDouble(parser.nextText());
					} else if ("WordEO".equalsIgnoreCase(name)) {
											
						// The inner loop starts on the WordEO start tag itself and stops on its
						// end tag, so its Text and Score children go to this word and not to the
						// sentence.
						WordEO wordEO = new WordEO();
						int localEventTpe = parser.getEventType();
						
						boolean ended = false;
						while (!ended) {
							name = parser.getName();
							switch(localEventTpe){
							case XmlPullParser.START_TAG:
								if ("Text".equalsIgnoreCase(name)) {
									String textValue = parser.nextText();
									wordEO.Text = textValue;					
								} else if ("Score".equalsIgnoreCase(name)) {
									dValue = Double.parseDouble(parser.nextText());
									wordEO.Score = dValue;
								}
								break;
							case XmlPullParser.END_TAG:
								if("WordEO".equalsIgnoreCase(name))
									ended = true;
								break;
							}
							
							// The parser is not advanced once the loop has ended, which leaves it
							// on the WordEO end tag for the outer loop's next call to pass.
							if (!ended) {
								localEventTpe = parser.next();
							}
						}
												
						wordEOs.add(wordEO);

					}
					break;

				case XmlPullParser.END_TAG:
					if( "EvaluationOutcome".equalsIgnoreCase(name) ){
						serviceRecord.EvaluationOutcome.Words = wordEOs.toArray(new WordEO[wordEOs.size()]);
						mServiceRecord = serviceRecord;
					
					}
					
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception ex) {
			return false;
		}

		return true;
	}
}
