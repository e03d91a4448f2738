/*
 * Turns a GetQuestions reply into Question objects, each with its list of Choice objects. An outer
 * pull-parser loop looks for Question start tags. A nested loop then reads that question's child
 * tags, and a further nested loop reads each Choice's child tags. Because of this, a tag's meaning
 * depends on which loop is reading it and not on its name alone. Callers call parseServiceResponse
 * and then read QuestionList.
 */
package evratix.android.wordchallenge.data;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuestionsResponse {	

	private String FuncName = "GetQuestions";
	public String SessionId;
	private String ClientId;

	public ArrayList<Question> QuestionList = null;

	public QuestionsResponse() {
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

			// A fresh list is made on every call, so earlier results are dropped; on a parse
			// error, the questions read so far stay in it.
			QuestionList = new ArrayList<Question>();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				nodeName = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if ("Question".equalsIgnoreCase(nodeName)) {
						Question question = new Question();
						question.Choices = new ArrayList<Choice>();
						boolean ended = false;
						// Each nextText call leaves the parser on the field's end tag, so only the
						// closing Question tag, or a nested Question start tag, ends this loop.
						while (!ended) {
							eventType = parser.next();

							nodeName = parser.getName();
							switch (eventType) {
							case XmlPullParser.START_TAG:
								if (nodeName.equalsIgnoreCase("Id")) {
									question.Id = parser.nextText();
								} else if (nodeName.equalsIgnoreCase("Text")) {
									question.Text = parser.nextText();
								} else if (nodeName
										.equalsIgnoreCase("Headword")) {
									question.Headword = parser.nextText();
								} else if (nodeName
										.equalsIgnoreCase("Phonetic")) {
									question.Phonetic = parser.nextText();
								} else if (nodeName
										.equalsIgnoreCase("MP3Sig")) {
									question.MP3Sig = parser.nextText();
								} else if (nodeName
										.equalsIgnoreCase("WordToAdd")) {
									question.WordToAdd = parser.nextText();
								} else if (nodeName
										.equalsIgnoreCase("WordToSearch")) {
									question.WordToSearch = parser.nextText();
								} else if (nodeName.equalsIgnoreCase("Choice")) {
									// Text and Headword inside a Choice are read by the inner loop
									// below, so they fill the choice and never overwrite the
									// question's own Text or Headword.
									Choice choice = new Choice();
									boolean choiceEnd = false;
									while (!choiceEnd) {
										eventType = parser.next();
										nodeName = parser.getName();

										switch (eventType) {
										case XmlPullParser.START_TAG:
											// Boolean.parseBoolean gives true only for "true" in
											// any letter case, so "True" is true while "1" or
											// "yes" is false.
											if (nodeName.equalsIgnoreCase("ID"))
												choice.Id = parser.nextText();
											else if (nodeName
													.equalsIgnoreCase("Text"))
												choice.Text = parser.nextText();
											else if (nodeName
													.equalsIgnoreCase("Headword"))
												choice.Headword = parser
														.nextText();
											else if (nodeName
													.equalsIgnoreCase("RightAnswer"))
												choice.RightAnswer = Boolean
														.parseBoolean(parser
																.nextText());
											// a nested start tag named "Choice" also ends the choice
											else if (nodeName.equalsIgnoreCase("Choice"))
												choiceEnd = true;
											break;
										case XmlPullParser.END_TAG:
											if (nodeName.equalsIgnoreCase("Choice"))
												choiceEnd = true;
											break;
										}
									}
									question.Choices.add(choice);
								} else if (nodeName.equalsIgnoreCase("Question")) {
									// a nested start tag named "Question" also ends the question
									ended = true;
								}
								break;

							case XmlPullParser.END_TAG:
								if (nodeName.equalsIgnoreCase("Question"))
									ended = true;
								break;
							}
						}

						QuestionList.add(question);

					}
					break;
				case XmlPullParser.END_TAG:
					break;

				}
				// After an inner loop ends on the closing Question tag, this call moves past it.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			bReturn = false;
		} catch (IOException e) {
			e.printStackTrace();
			bReturn = false;
		}

		return bReturn;
	}
}
