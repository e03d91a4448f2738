/*
 * Reads a sentence-evaluation XML reply with a pull parser into an Attempt: a PronunciationScore
 * element sets the passage score, and each WordEO element becomes one Sentence2 filled from the
 * Text and Score elements inside it. Word entries collect in a local list and are copied into
 * passage.items only when the closing EvaluationOutcome tag is reached, which is also when the
 * built Attempt replaces the public result field. parse returns false if any exception is thrown,
 * for example when a score is not a number.
 */
package evratix.android.module.wordchallenge.data;

import android.util.Xml;

import evratix.android.module.wordchallenge.data.model.Attempt;
import evratix.android.module.wordchallenge.data.model.Passage;
import evratix.android.module.wordchallenge.data.model.Sentence2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class EvaluationResultParser {
	/**
	 * Starts as an empty Attempt, so a reply that parses without an EvaluationOutcome end tag
	 * leaves callers reading this empty object even though parse returns true.
	 */
	public Attempt result = new Attempt();

	public boolean parse(String xmlString) {
		byte[] bytes = xmlString.getBytes();
		InputStream is = new ByteArrayInputStream(bytes);
		if (is == null)
			return false;

		Attempt eval = new Attempt();
		eval.passage = new Passage();
		Sentence2 sentence = null;
		List<Sentence2> words = new ArrayList<Sentence2>();

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "UTF-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String xmlTag = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					xmlTag = parser.getName();
					if ("PronunciationScore".equalsIgnoreCase(xmlTag)) {
						eval.passage.score = Double.parseDouble(parser.nextText());
					} else if ("WordEO".equalsIgnoreCase(xmlTag)) {
						// Sentence detail.
						sentence = new Sentence2();
						// The inner loop begins on the WordEO start tag itself, advances with next
						// until the matching WordEO end tag, and stops there without advancing;
						// the outer loop's next then moves past that end tag.
						eventType = parser.getEventType();
						boolean going = true;
						while (going) {
							String wTag = parser.getName();
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if ("Text".equalsIgnoreCase(wTag)) { // Map field.
									sentence.text = parser.nextText();
								} else if ("Score".equalsIgnoreCase(wTag)) {
									sentence.score = Double
											.parseDouble(parser.nextText());
								}
								eventType = parser.next();
								break;
							case XmlPullParser.END_TAG:
								if ("WordEO".equalsIgnoreCase(wTag)) {
									// end of sentence tag.
									going = false;
								} else {
									eventType = parser.next();
								}
								break;
							default:
								eventType = parser.next();
								break;
							}
						}
						words.add(sentence);
					}
					break;
				case XmlPullParser.END_TAG:
					xmlTag = parser.getName();
					if ("EvaluationOutcome".equalsIgnoreCase(xmlTag)) {
						// end of result tag.
						eval.passage.items = words.toArray(new Sentence2[words.size()]);
						result = eval;
					}
					break;
				}
				eventType = parser.next();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
