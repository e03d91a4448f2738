/*
 * Reads a notebook XML stream into a NotebookUnit. parseNotebook fills notebook-level fields from
 * elements by name and hands the Words element to parseWordUnits, which calls parseWordUnit for
 * each WordUnit. The three methods share one pull parser: each sub-parser starts on an opening tag
 * and returns after its matching closing tag. Word entries here take Phonetic as plain text and
 * read no UNIT, phonetic or test sub-elements.
 */
package evratix.android.utility;

import android.util.Xml;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.WordUnit;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NotebookXmlReader {

	/**
	 * Element names recognised at notebook level; constant names must match the XML element names
	 * exactly for valueOf to find them.
	 */
	public enum NotebookFieldTag {
		IsDefault, DeletedFlag, Words, GUID, DisplayName, CreateTime, LastModifiedTime,
		LastModifiedDevice, IsReadOnly, WordUnit, NOVALUE;
		
		/**
		 * Unknown names and null map to NOVALUE instead of throwing.
		 */
		public static NotebookFieldTag fromName(String name) {
			try {
				return valueOf(name);
			} catch (Exception e) {
				return NOVALUE;
			}
			
		}
	}
	
	/**
	 * Element names recognised inside a WordUnit.
	 */
	public enum WordFieldTag {
		DeletedFlag, HeadWord, Phonetic, Note, QuickDefinition, LastModifiedTime, CorrectCountInTest,
		WrongCountInTest, WordUnit, NOVALUE;
		public static WordFieldTag fromName(String name) {
			try {
				return valueOf(name);
			} catch (Exception e) {
				return NOVALUE;
			}
			
		}
	}
	

	/**
	 * Returns null only for a null stream. Parse and I/O errors are printed and the partly filled
	 * notebook is returned. Other exceptions reach the caller, such as NumberFormatException from
	 * a count or anything thrown by DateUtil.parseUtcTimestamp, because no other catch is present.
	 */
	public static NotebookUnit parseNotebook(InputStream xmlStream) {
		if (xmlStream == null)
			return null;
		
		NotebookUnit notebook = new NotebookUnit();
		XmlPullParser parser = Xml.newPullParser(); 
	
		try {
			parser.setInput(xmlStream, "UTF-8");
			int eventType = parser.getEventType();  

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					switch (NotebookFieldTag.fromName(tagName)) {
					case IsDefault:
						notebook.setIsDefault(Boolean.parseBoolean(parser.nextText()));
						break;
					case DeletedFlag:
						notebook.setDeletedFlag(Boolean.parseBoolean(parser.nextText()));
						break;
					case Words:
						// parseWordUnits consumes through the Words end tag, so nested DeletedFlag
						// and LastModifiedTime elements are applied to words and not to the
						// notebook.
						notebook.setWords(parseWordUnits(parser));
						break;
					case GUID:
						notebook.setGUID(parser.nextText().trim());
						break;
					case DisplayName:
						notebook.setDisplayName(parser.nextText());
						break;
					case CreateTime:
						notebook.setCreateTime(DateUtil.parseUtcTimestamp(parser.nextText().trim()));
						break;
					case LastModifiedTime:
						notebook.setLastModifiedTime(DateUtil.parseUtcTimestamp(parser.nextText().trim()));
						break;
					case LastModifiedDevice:
						notebook.setLastModifiedDevice(parser.nextText());
						break;
					case IsReadOnly:
						notebook.setIsReadOnly(Boolean.parseBoolean(parser.nextText()));
						break;
					case WordUnit:
						break;
					case NOVALUE:
						break;
					default:
						break;
					}
					
					break;
				}

				eventType = parser.next();
			}
			
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		return notebook;
	}
	
	/**
	 * Collects WordUnits in document order until the Words end tag; <Words/> yields an empty list.
	 */
	private static List<WordUnit> parseWordUnits(XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean doParse = true;
		List<WordUnit> wordUnits = new ArrayList<WordUnit>();
		while (doParse) {			
			int eventType = parser.next();
			String tagName = parser.getName();
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				switch (NotebookFieldTag.fromName(tagName)) {
				case WordUnit:
					WordUnit tmpUnit = parseWordUnit(parser);
					wordUnits.add(tmpUnit);
					break;			
				default:				
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				switch (NotebookFieldTag.fromName(tagName)) {
				case Words:
					doParse = false;
					break;			
				default:				
					break;
				}				
				break;
			default:
				break;

			}
		}
		
		return wordUnits;
	}

	/**
	 * Reads fields until the WordUnit end tag; unrecognised elements are stepped into, not
	 * skipped. Phonetic is read with nextText, which expects the element to hold only text.
	 */
	private static WordUnit parseWordUnit(XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean doParse = true;
		WordUnit wordUnit = new WordUnit();
		while (doParse) {
			int eventType = parser.next();
			String tagName = parser.getName();
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				switch (WordFieldTag.fromName(tagName)) {
				case DeletedFlag:
					wordUnit.setDeletedFlag(Boolean.parseBoolean(parser.nextText()));
					break;
				case HeadWord:
					wordUnit.setHeadWord(parser.nextText());
					break;
				case Phonetic:
					wordUnit.setPhonetic(parser.nextText());
					break;
				case QuickDefinition:
					wordUnit.setQuickDefinition(parser.nextText());
					break;
				case LastModifiedTime:
					wordUnit.setLastModefiedTime(DateUtil.parseUtcTimestamp(parser.nextText().trim()));
					break;
				case Note:
					wordUnit.setUserNote(parser.nextText());
					break;
				case CorrectCountInTest:
					// Integer.parseInt throws NumberFormatException on empty or non-numeric text,
					// ending the whole parse.
					wordUnit.setCorrectCountInTest(Integer.parseInt(parser.nextText().trim()));
					break;
				case WrongCountInTest:
					wordUnit.setWrongCountInTest(Integer.parseInt(parser.nextText().trim()));
					break;
				default:
					break;

				}
				break;
			case XmlPullParser.END_TAG:
				switch (WordFieldTag.fromName(tagName)) {
				case WordUnit:
					doParse = false;
					break;					
				default:				
					break;
				}
				break;
			default:
				break;

			}

		}

		return wordUnit;
	}
	

}
