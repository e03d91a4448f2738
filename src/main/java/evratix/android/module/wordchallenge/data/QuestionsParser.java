/*
 * Parses a GetQuestions XML reply into QuestionItem objects. parse() walks the document and hands
 * each Question start tag to parseQuestions(). parseQuestions() reads that question's fields and
 * passes each Choice start tag to parseChoices(). Each helper consumes events up to its own
 * closing tag, so the calling loop resumes after that element. A failure in the XML or the stream
 * makes parse() return false, and questions keeps whatever was added before the failure.
 */
package evratix.android.module.wordchallenge.data;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QuestionsParser{
	/** 驱动函数名 */
	private String funcName = "GetQuestions";
	
	public String status;
	
	/** 错误提示 */
	private String errorMessage;
	
	/** 题目列表 */
	public ArrayList<QuestionItem> questions = null;
	
	public boolean parse(String xmlData){
		boolean isOK = true;
		XmlPullParser xmlParser = Xml.newPullParser();
		
		ByteArrayInputStream is = new ByteArrayInputStream(xmlData.getBytes());
		try {
			xmlParser.setInput(is, "UTF-8");
			
			int eventType = xmlParser.getEventType();
			// A new list is created on each call, so the results of an earlier parse are dropped.
			this.questions = new ArrayList<QuestionItem>();
			
			while(eventType != XmlPullParser.END_DOCUMENT){
				
				String tag = xmlParser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if("Question".equalsIgnoreCase(tag)){
						// On return the parser sits on the Question end tag, and the next() below
						// moves past it.
						this.parseQuestions(xmlParser);
					}
					break;
				case XmlPullParser.END_TAG: 
					break;
				}
				
				eventType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isOK = false;
		} catch (IOException e){
			e.printStackTrace();
			isOK = false;
		}
		
		return isOK;
	}
	
	/** 解析一个问题 */
	private void parseQuestions(XmlPullParser xmlParser) throws IOException, XmlPullParserException{
		boolean isEnd = false;
		
		QuestionItem question = new QuestionItem();
		question.choices = new ArrayList<Choice>();
		
		while(!isEnd){
			// Each pass pulls the next event itself. After nextText() the parser is on that
			// field's end tag, so the following next() moves on to the sibling element.
			int eventType = xmlParser.next();
			String tag = xmlParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if(tag.equalsIgnoreCase("Id")){
					question.questionId = xmlParser.nextText();
				}else if(tag.equalsIgnoreCase("Text")){
					question.text = xmlParser.nextText();
				}else if(tag.equalsIgnoreCase("Headword")){
					question.headword = xmlParser.nextText();
				}else if(tag.equalsIgnoreCase("Phonetic")){
					question.phonetic = xmlParser.nextText();
				}else if(tag.equalsIgnoreCase("MP3Sig")){
					question.audioSignature = xmlParser.nextText();
				}else if(tag.equalsIgnoreCase("WordToAdd")){
					question.wordToAdd = xmlParser.nextText();
				}else if(tag.equalsIgnoreCase("WordToSearch")){
					question.wordToSearch = xmlParser.nextText();
				}else if(tag.equalsIgnoreCase("Choice")){
					// Choice children such as Text and Headword are consumed inside parseChoices,
					// so they never overwrite the question's own fields of the same name.
					this.parseChoices(xmlParser, question);
				}else if(tag.equalsIgnoreCase("Question")){
					// A Question start tag inside a question also ends the current one.
					isEnd = true;
				}
				break;
			case XmlPullParser.END_TAG:
				if(tag.equalsIgnoreCase("Question")){
					isEnd = true;
				}
				break;
			}
		}
		this.questions.add(question);
	}
	
	/** 解析一个选项 */
	private void parseChoices(XmlPullParser xmlParser, QuestionItem question) throws IOException, XmlPullParserException{
		boolean isEnd = false;
		
		Choice choice = new Choice();
		
		while(!isEnd){
			int eventType = xmlParser.next();
			String tag = xmlParser.getName();
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// The ID element fills headword, and the Headword element fills answer.
				if(tag.equalsIgnoreCase("ID")){
					choice.headword = xmlParser.nextText();
				}else if(tag.equalsIgnoreCase("Text")){
					choice.text = xmlParser.nextText();
				}else if(tag.equalsIgnoreCase("Headword")){
					choice.answer = xmlParser.nextText();
				}else if(tag.equalsIgnoreCase("RightAnswer")){
					// Boolean.parseBoolean returns true only for "true", ignoring case: "True"
					// gives true, while "1" gives false, and a missing element leaves the value
					// false.
					choice.rightAnswer = Boolean.parseBoolean(xmlParser.nextText());
				}else if(tag.equalsIgnoreCase("Choice")){
					isEnd = true;
				}
				break;
			case XmlPullParser.END_TAG:
				if(tag.equalsIgnoreCase("Choice")){
					isEnd = true;
				}
				break;
			}
		}
		// The choice is appended once its end tag is reached, so choices keep document order.
		question.choices.add(choice);
	}
}
