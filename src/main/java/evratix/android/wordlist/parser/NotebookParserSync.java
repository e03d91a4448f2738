/*
 * Reads a notebook and its words from XML using the same tag names and pull-parser walk as
 * NotebookParser. It differs only in how time fields are read: the notebook's CreateTime and
 * LastModifiedTime, and each word's LastModifiedTime, go through
 * TimeUtility.getTimeStampFromUtcNow instead of Long.parseLong with a fallback to 0. getNotebook
 * drives the walk, handing Words to getWordsList and each WordUnit to getWordUnit. Each helper
 * consumes through its own end tag, so the caller continues after that element. This class reads
 * only and has no writer.
 */
package evratix.android.wordlist.parser;

import android.util.Xml;

import evratix.android.utility.TimeUtility;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotebookParserSync {

	/**
	 * getKey resolves by exact, case-sensitive name and maps unknown or null names to NOVALUE,
	 * which every switch ignores.
	 */
	public enum NotebookKey {
		IsDefault, DeletedFlag, Words, GUID, DisplayName, CreateTime, LastModifiedTime, LastModifiedDevice, IsReadOnly,
		WordUnit, NOVALUE;

		static public NotebookKey getKey(String str) {
			try {
				return valueOf(str);
			} catch (Exception ex) {
				return NOVALUE;
			}
		}
	};

	public enum WordKey {
		DeletedFlag, HeadWord, Phonetic, Note, QuickDefinition, LastModifiedTime, CorrectCountInTest, WrongCountInTest, WordUnit, NOVALUE;

		static public WordKey getKey(String str) {
			try {
				return valueOf(str);
			} catch (Exception ex) {
				return NOVALUE;
			}
		}
	};

	public static NotebookUnit getNotebook(InputStream inputStream) {

		// Only a null stream yields null; a later parse or IO error is printed, and the partly
		// filled notebook is returned.
		if (inputStream == null)
			return null;

		NotebookUnit oNotebookUnit = new NotebookUnit();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				String name = parser.getName();
				switch (eventType) {

				case XmlPullParser.START_TAG:
					switch (NotebookKey.getKey(name)) {

					case IsDefault:
						oNotebookUnit.setIsDefault(Boolean.parseBoolean(parser.nextText()));
						break;

					case DeletedFlag:
						oNotebookUnit.setDeletedFlag(Boolean.parseBoolean(parser.nextText()));
						break;

					case Words:
						// Word-level tags are consumed inside this call, so a word's DeletedFlag
						// or LastModifiedTime can't overwrite the notebook's.
						oNotebookUnit.setWords(getWordsList(parser));
						break;

					case GUID:
						oNotebookUnit.setGUID(parser.nextText().trim());
						break;

					case DisplayName:
						oNotebookUnit.setDisplayName(parser.nextText());
						break;

					case CreateTime:
						// There is no local fallback here, so getTimeStampFromUtcNow alone decides
						// what happens on text it can't read. Any exception it throws other than
						// XmlPullParserException or IOException leaves getNotebook.
						oNotebookUnit.setCreateTime(TimeUtility.getTimeStampFromUtcNow(parser.nextText().trim()));
						break;

					case LastModifiedTime:
						oNotebookUnit.setLastModifiedTime(TimeUtility.getTimeStampFromUtcNow(parser.nextText().trim()));
						break;

					case LastModifiedDevice:
						oNotebookUnit.setLastModifiedDevice(parser.nextText());
						break;

					case IsReadOnly:
						oNotebookUnit.setIsReadOnly(Boolean.parseBoolean(parser.nextText()));
						break;
					}
					break;

				case XmlPullParser.TEXT:
					break;

				case XmlPullParser.END_TAG:
					break;
				}
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return oNotebookUnit;
	}

	/**
	 * Returns words in document order once the Words end tag is reached; tags other than WordUnit
	 * directly under Words are skipped.
	 */
	private static List<WordUnit> getWordsList(XmlPullParser parser) throws XmlPullParserException, IOException {
		List<WordUnit> list = new ArrayList<WordUnit>();
		boolean stop = false;
		while (!stop) {
			int type = parser.next();
			String name = parser.getName();
			switch (type) {
			case XmlPullParser.START_TAG:

				switch (NotebookKey.getKey(name)) {
				case WordUnit:
					list.add(getWordUnit(parser));
					break;
				default:
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				switch (NotebookKey.getKey(name)) {
				case Words:
					stop = true;
				default:
					break;
				}
				break;

			default:
				break;
			}
		}

		return list;
	}

	/**
	 * Expects the parser on a WordUnit start tag and returns with it on the matching end tag, so
	 * getWordsList continues from there.
	 */
	private static WordUnit getWordUnit(XmlPullParser parser) throws XmlPullParserException, IOException {
		WordUnit oWordUnit = new WordUnit();
		boolean stop = false;
		while(!stop) {
			int type = parser.next();
			String name = parser.getName();
			switch (type){
			case XmlPullParser.START_TAG:
				switch(WordKey.getKey(name)){
				case DeletedFlag:
					oWordUnit.setDeletedFlag(Boolean.parseBoolean(parser.nextText()));
					break;
				case HeadWord:
					oWordUnit.setHeadWord(parser.nextText());
					break;
				case Phonetic:
					oWordUnit.setPhonetic(parser.nextText());
					break;
				case QuickDefinition:
					oWordUnit.setQuickDefinition(parser.nextText());
					break;
				case Note:
					oWordUnit.setUserNote(parser.nextText());
					break;
				case LastModifiedTime:
					oWordUnit.setLastModefiedTime(TimeUtility.getTimeStampFromUtcNow(parser.nextText().trim()));
					break;
				case CorrectCountInTest:
					// Integer.parseInt throws on non-integer text, and nothing in this class
					// catches that exception.
					oWordUnit.setCorrectCountInTest(Integer.parseInt(parser.nextText().trim()));
					break;
				case WrongCountInTest:
					oWordUnit.setWrongCountInTest(Integer.parseInt(parser.nextText().trim()));
					break;
				default:
					break;
				}//END of switch(WordKey.getKey(name))
				break;
				
			case XmlPullParser.END_TAG:
				
				switch(WordKey.getKey(name)){
				case WordUnit:
					stop = true;
				default:
					break;
				}//END of switch(WordKey.getKey(name))
				break;
			default:
				break;
			}
		}//END of while(!stop)
		return oWordUnit;
	}

}
