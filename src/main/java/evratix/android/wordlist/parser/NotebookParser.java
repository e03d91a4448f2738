/*
 * Reads a notebook and its words from XML with a pull parser, and writes a NotebookUnit back out
 * as XML. getNotebook walks the whole document and fills notebook fields by tag name. On a Words
 * start tag it hands the shared parser to getWordsList, which passes each WordUnit start tag to
 * getWordUnit. Each helper advances the parser through its own closing tag, so the caller resumes
 * after that element and word-level tags never reach the notebook-level switch. getXMLfromNotebook
 * emits the same tag names, and reading matches by name, so element order in the input doesn't
 * matter.
 */
package evratix.android.wordlist.parser;

import android.util.Xml;

import evratix.android.utility.TimeUtility;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class NotebookParser {

	/**
	 * Lists the tag names the notebook level reacts to. getKey maps a name to its constant by
	 * exact, case-sensitive match, and maps anything else, including a null name, to NOVALUE, so
	 * unknown tags such as the root NotebookUnit are skipped.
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

	/**
	 * Applies the same name-to-constant mapping to the tags inside one WordUnit element.
	 */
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

		// Only a null stream yields null; a later parse or read error is printed, and the notebook
		// filled so far is still returned.
		if (inputStream == null)
			return null;

		NotebookUnit oNotebook = new NotebookUnit();
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inputStream, "UTF-8");
			// The loop runs until END_DOCUMENT, and only START_TAG events are acted on; getName
			// gives a tag name only for tag events.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				String name = parser.getName();
				switch (eventType) {

				case XmlPullParser.START_TAG:
					switch (NotebookKey.getKey(name)) {

					case IsDefault:
						// nextText reads the element's text and leaves the parser on its end tag,
						// so the loop's next call moves past the element. parseBoolean gives true
						// only for "true" in any case, so any other text, including empty text,
						// gives false.
						oNotebook.setIsDefault(Boolean.parseBoolean(parser.nextText()));
						break;

					case DeletedFlag:
						oNotebook.setDeletedFlag(Boolean.parseBoolean(parser.nextText()));
						break;

					// Without this hand-off, the DeletedFlag and LastModifiedTime tags inside each
					// word would be read as the notebook's own fields.
					case Words:
						oNotebook.setWords(getWordsList(parser));
						break;

					case GUID:
						oNotebook.setGUID(parser.nextText().trim());
						break;

					case DisplayName:
						oNotebook.setDisplayName(parser.nextText());
						break;

					case CreateTime:
						// Text that isn't a decimal long makes parseLong throw, and the time then
						// falls back to 0.
						try {
							oNotebook.setCreateTime(Long.parseLong(parser.nextText().trim()));
						} catch (Exception e) {
							oNotebook.setCreateTime(0l);
						}

						break;

					case LastModifiedTime:

						try {
							oNotebook.setLastModifiedTime(Long.parseLong(parser.nextText().trim()));
						} catch (Exception e) {
							oNotebook.setLastModifiedTime(0l);
						}

						break;

					case LastModifiedDevice:
						oNotebook.setLastModifiedDevice(parser.nextText());
						break;

					case IsReadOnly:
						oNotebook.setIsReadOnly(Boolean.parseBoolean(parser.nextText()));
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

		return oNotebook;
	}

	/**
	 * Consumes events until the Words end tag and returns the words in document order. An empty
	 * Words element yields an empty list, and any other tags directly under Words are ignored.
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
					// Falls through to the default break, which only exits the inner switch; the
					// outer loop then ends on the stop flag.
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
	 * Must be called with the parser on a WordUnit start tag. It fills fields by tag name up to
	 * the matching end tag and leaves the parser there for getWordsList to continue. Fields whose
	 * tags are absent keep WordUnit's defaults.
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
				case LastModifiedTime:
					try{
						oWordUnit.setLastModefiedTime(Long.parseLong(parser.nextText().trim()));
					}catch(Exception e){
						oWordUnit.setLastModefiedTime(0l);
					}
					break;
				case Note:
					oWordUnit.setUserNote(parser.nextText());
					break;
				case CorrectCountInTest:
					// Counts aren't guarded the way times are: non-integer text throws
					// NumberFormatException. getNotebook catches only parser and IO exceptions, so
					// this one reaches its caller.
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

	/**
	 * Serializes the notebook into a string as UTF-8 standalone XML under a NotebookUnit root. The
	 * notebook flags come first, then Words with one WordUnit per word, then the identity and time
	 * fields. Any exception while writing is printed, and null is returned.
	 */
	public static String getXMLfromNotebook(NotebookUnit aNotebookUnit) {
		StringWriter writer = new StringWriter();
		String XML = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer xmlSerializer = factory.newSerializer();
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("utf-8", true);
			
			xmlSerializer.startTag(null, "NotebookUnit");
			
			xmlSerializer.startTag(null, "IsDefault");
			xmlSerializer.text(Boolean.toString(aNotebookUnit.isIsDefault())
					.toLowerCase());
			xmlSerializer.endTag(null, "IsDefault");
			
			xmlSerializer.startTag(null, "DeletedFlag");
			xmlSerializer.text(Boolean.toString(aNotebookUnit.isDeletedFlag())
					.toLowerCase());
			xmlSerializer.endTag(null, "DeletedFlag");

			xmlSerializer.startTag(null, "Words");
			for (WordUnit aWordUnit : aNotebookUnit.getWords()) {
				xmlSerializer.startTag(null, "WordUnit");
				
				xmlSerializer.startTag(null, "DeletedFlag");
				xmlSerializer.text(Boolean.toString(aWordUnit.isDeletedFlag())
						.toLowerCase());
				xmlSerializer.endTag(null, "DeletedFlag");

				xmlSerializer.startTag(null, "HeadWord");
				xmlSerializer.text(aWordUnit.getHeadWord());
				xmlSerializer.endTag(null, "HeadWord");

				xmlSerializer.startTag(null, "Note");
				// A null note is written as an empty Note element, which reads back as an empty
				// string rather than null.
				if (aWordUnit.getUserNote() != null)
					xmlSerializer.text(aWordUnit.getUserNote());
				xmlSerializer.endTag(null, "Note");

				xmlSerializer.startTag(null, "Phonetic");
				xmlSerializer.text(aWordUnit.getPhonetic());
				xmlSerializer.endTag(null, "Phonetic");

				xmlSerializer.startTag(null, "QuickDefinition");
				xmlSerializer.text(aWordUnit.getQuickDefinition());
				xmlSerializer.endTag(null, "QuickDefinition");
				
				xmlSerializer.startTag(null, "LastModifiedTime");
				// Times are written through TimeUtility.getUtcString, not as raw millisecond
				// numbers.
				xmlSerializer.text(TimeUtility.getUtcString(aWordUnit.getLastModefiedTime().longValue()));
				xmlSerializer.endTag(null, "LastModifiedTime");
				
				xmlSerializer.startTag(null, "CorrectCountInTest");
				xmlSerializer.text(Integer.toString(aWordUnit.getCorrectCountInTest()));
				xmlSerializer.endTag(null, "CorrectCountInTest");
				
				xmlSerializer.startTag(null, "WrongCountInTest");
				xmlSerializer.text(Integer.toString(aWordUnit.getWrongCountInTest()));
				xmlSerializer.endTag(null, "WrongCountInTest");
				
				xmlSerializer.endTag(null, "WordUnit");
			}
			xmlSerializer.endTag(null, "Words");

			xmlSerializer.startTag(null, "GUID");
			xmlSerializer.text(aNotebookUnit.getGUID());
			xmlSerializer.endTag(null, "GUID");

			xmlSerializer.startTag(null, "DisplayName");
			xmlSerializer.text(aNotebookUnit.getDisplayName());
			xmlSerializer.endTag(null, "DisplayName");

			xmlSerializer.startTag(null, "CreateTime");
			xmlSerializer.text(TimeUtility.getUtcString(aNotebookUnit.getCreateTime().longValue()));
			xmlSerializer.endTag(null, "CreateTime");

			xmlSerializer.startTag(null, "LastModifiedTime");
			xmlSerializer.text(TimeUtility.getUtcString(aNotebookUnit
					.getLastModifiedTime().longValue()));
			xmlSerializer.endTag(null, "LastModifiedTime");

			xmlSerializer.startTag(null, "LastModifiedDevice");
			xmlSerializer.text(aNotebookUnit.getLastModifiedDevice());
			xmlSerializer.endTag(null, "LastModifiedDevice");

			xmlSerializer.startTag(null, "IsReadOnly");
			xmlSerializer.text(Boolean.toString(aNotebookUnit.isIsReadOnly()));
			xmlSerializer.endTag(null, "IsReadOnly");
			
			xmlSerializer.endTag(null, "NotebookUnit");

			xmlSerializer.endDocument();
			xmlSerializer.flush();
			writer.flush();
			// The string is taken only after endDocument and flush, so it holds the complete
			// document.
			XML = writer.toString();
		} catch (Exception e) {
			writer.flush();
			e.printStackTrace();
		}
		return XML;
	}
}
