/*
 * Parses the server's question-list XML into Question objects, each holding a list of Choice
 * objects. It walks the pull parser with three nested loops: the outer one finds each Question
 * start tag, a middle one fills that question's fields until its closing tag, and an inner one
 * fills one Choice the same way. Tags outside Question elements are skipped. The proxy's
 * getQuestions calls parseServiceResponse on a worker thread and reads QuestionList once it
 * returns true.
 */
package valnevia.android.wordchallenge.data;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <?xml version="1.0" encoding="utf-8"?>
 * <Message>
 * <SessionID></SessionID>
 * <ClientID></ClientID>
 * <FuncName></FuncName>
 * <ErrorMessage></ErrorMessage>
 * <Questions>
 * <Question>
 * <ID></ID>
 * <Text></Text>
 * <Headword></Headword>
 * <Phonetic></Phonetic>
 * <MP3Sig></MP3Sig>
 * <WordToAdd></WordToAdd>
 * <WordToSearch></WordToSearch>
 * <Choices>
 * <Choice>
 * <ID></ID>
 * <Text></Text>
 * <Headword></Headword>
 * <RightAnswer></RightAnswer>
 * </Choice>
 * </Choices>
 * </Question>
 * </Questions>
 * </Message>
 *
 */
public class QuestionsResponse {
	private String FuncName ="GetQuestions";
	private String ClientId;
    public String SessionId;
	/**
	 * Null until a parse gets past setInput. Each later parse replaces it with a new list, and
	 * after a parser error it keeps whatever questions were read before the error.
	 */
	public ArrayList<Question> QuestionList=null;
	
	/**
	 *  
	 * @param inputString 解析返回字符串.
	 * @return 是否解析成功.
	 */
	public boolean parseServiceResponse(String inputString){
		boolean isOK = true;
		
		// create pull XML parser
		XmlPullParser parser = Xml.newPullParser();
		// getBytes uses the platform default charset, which on Android is UTF-8, so it matches the
		// encoding passed to setInput below.
		InputStream inputStream = new ByteArrayInputStream(inputString.getBytes());
		
		try {
			parser.setInput(inputStream, "UTF-8");

			// get the first event type
			int eventType = parser.getEventType();
			// The list is rebuilt from scratch here, so questions from an earlier call are never
			// mixed with this response.
			QuestionList = new ArrayList<Question>();
			// loop through the XML tags until reaching the end
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tag_name = parser.getName();

				switch (eventType) {
				

				case XmlPullParser.START_TAG:
					// Wrapper tags such as Questions and Choices match no branch and fall through,
					// so only Question elements, and whatever is nested in them, produce objects.
					if ("Question".equalsIgnoreCase(tag_name)) {
						Question question = new Question();
						question.Choices = new ArrayList<Choice>();
						boolean isQuestionTagClosed = false;
						while (isQuestionTagClosed != true) {
							
							// getName is null for text events, but the name is only compared in
							// the tag cases, so whitespace between tags passes through harmlessly.
							int qEventType = parser.next();
							String qTagName = parser.getName();
							switch (qEventType) {

							
							case XmlPullParser.START_TAG:
								if (qTagName.equalsIgnoreCase("Id")) {
									// nextText leaves the parser on the field's own end tag, and
									// the next next() moves past it. Field end tags therefore
									// never reach the END_TAG case below.
									question.Id = parser.nextText();
								}
								else if(qTagName.equalsIgnoreCase("Text")){
									question.Text = parser.nextText();
								}
								else if(qTagName.equalsIgnoreCase("Headword")){
									question.Headword = parser.nextText();
								}
								else if(qTagName.equalsIgnoreCase("Phonetic")){
									question.Phonetic = parser.nextText();
								}
								else if(qTagName.equalsIgnoreCase("MP3Sig")){
									question.MP3Sig = parser.nextText();
								}
								else if(qTagName.equalsIgnoreCase("WordToAdd")){
									question.WordToAdd = parser.nextText();
								}
								else if(qTagName.equalsIgnoreCase("WordToSearch")){
									question.WordToSearch = parser.nextText();
								}
								else if (qTagName.equalsIgnoreCase("Choice")) {
									Choice choice = new Choice();
									boolean isChoiceClosed = false;
									while(isChoiceClosed !=true){
										int cEventType = parser.next();
										String ckTagName = parser.getName();
										switch (cEventType) {
											case XmlPullParser.START_TAG:	
												if (ckTagName
													.equalsIgnoreCase("ID")) {
													choice.Id = parser.nextText();
												}
												else if(ckTagName.equalsIgnoreCase("Text")){
													choice.Text = parser.nextText();
												}
												else if(ckTagName.equalsIgnoreCase("Headword")){
													choice.Headword = parser.nextText();
												}
												else if(ckTagName.equalsIgnoreCase("RightAnswer")){
													// parseBoolean yields true only for the text "true"
													// in any case. An empty or other value makes the
													// choice a wrong answer.
													choice.RightAnswer = Boolean.parseBoolean(parser.nextText());
												}
												else if(ckTagName.equalsIgnoreCase("Choice")){
													// a nested Choice start tag also ends the current choice
													isChoiceClosed=true;
												}
												break;
											case XmlPullParser.END_TAG:
												if(ckTagName.equalsIgnoreCase("Choice")){
											    	isChoiceClosed=true;
											    }
											   break;
										}
									}
									// Choices keep document order here; WordChallengeProxy
									// shuffles them after a successful parse.
									question.Choices.add(choice); 
								}
								else if(qTagName.equalsIgnoreCase("Question")){
									// a nested Question start tag also ends the current question
									isQuestionTagClosed=true;
								}
								
								break;
							case XmlPullParser.END_TAG:
							    if(qTagName.equalsIgnoreCase("Question")){
							    	isQuestionTagClosed=true;
							    }
							   break;
							}
						}
						// Reached once the question's closing tag has been consumed, so the outer
						// loop resumes after this element.
						QuestionList.add(question);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Both parser and read errors are reported only through the false return; the caller
			// treats false like a failed request.
			e.printStackTrace();
			isOK = false;
		} catch (IOException e) {
			e.printStackTrace();
			isOK = false;
		}

		return isOK;		
	}
}
