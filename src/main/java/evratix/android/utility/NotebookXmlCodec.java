/*
 * Converts a notebook and its word list between NotebookUnit objects and an XML document.
 * parseNotebook walks a pull parser over the stream, filling notebook fields from elements by name
 * and handing the Words element to parseWordUnits. That method calls parseWordUnit for each
 * WordUnit, which in turn passes US/UK elements to parsePhonetic and En2Cn/Cn2En/ListenEn2Cn
 * elements to parseWordTest. These methods share one parser, and its position is the only state
 * passed between them: each sub-parser starts on an opening tag and returns once it has consumed
 * the matching closing tag. toXml goes the other way, writing the same element names with an
 * XmlSerializer into a string.
 */
package evratix.android.utility;

import android.util.Xml;

import valnevia.android.wordlist.obj.NotebookUnit;
import valnevia.android.wordlist.obj.PhoneticUnit;
import valnevia.android.wordlist.obj.WordTestUnit;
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

public class NotebookXmlCodec {

	/**
	 * Element names recognised at notebook level; constant names must match the XML element names
	 * exactly, because fromName maps them with valueOf.
	 */
	public enum NotebookTag {
		IsDefault, DeletedFlag, Words, GUID, DisplayName, CreateTime, LastModifiedTime,
		LastModifiedDevice, IsReadOnly, WordUnit, NOVALUE;
		
		/**
		 * Returns NOVALUE instead of throwing for unknown names and for null, since valueOf throws
		 * in both cases; for example "IsDeleted" maps to NOVALUE.
		 */
		public static NotebookTag fromName(String name) {
			try {
				return valueOf(name);
			} catch (Exception e) {
				return NOVALUE;
			}
			
		}
	}
	
	/**
	 * Element names recognised inside a WordUnit, including the US/UK phonetic elements and the
	 * three test elements; fromName works as in NotebookTag.
	 */
	public enum WordTag {
		DeletedFlag, HeadWord, Phonetic, Note, QuickDefinition, LastModifiedTime, CorrectCountInTest,
		WrongCountInTest, US, UK, En2Cn, Cn2En, ListenEn2Cn, UNIT, WordUnit, NOVALUE;
		public static WordTag fromName(String name) {
			try {
				return valueOf(name);
			} catch (Exception e) {
				return NOVALUE;
			}
			
		}
	}
	
	/**
	 * Element names within a phonetic element; US and UK are matched only as closing tags, to end
	 * parsePhonetic.
	 */
	public enum PhoneticTag {
		V, File, US, UK, NOVALUE;
		public static PhoneticTag fromName(String name) {
			try {
				return valueOf(name);
			} catch (Exception e) {
				return NOVALUE;
			}
			
		}
	}
	
	/**
	 * Element names within a test element; the three test kinds are matched only as closing tags,
	 * to end parseWordTest.
	 */
	public enum WordTestTag {
		Options, Result, En2Cn, Cn2En, ListenEn2Cn, NOVALUE;
		
		public static WordTestTag fromName(String name) {
			try {
				return valueOf(name);
			} catch (Exception e) {
				return NOVALUE;
			}
			
		}
	}
		
	/**
	 * Returns null only for a null stream; on a parse or I/O error the exception is printed and
	 * the partly filled notebook is returned. Other exceptions, such as NumberFormatException from
	 * Integer.parseInt in parseWordUnit, are not caught here and reach the caller.
	 */
	public static NotebookUnit parseNotebook(InputStream xmlStream) {
		if (xmlStream == null)
			return null;
		
		NotebookUnit notebook = new NotebookUnit();
		XmlPullParser parser = Xml.newPullParser(); 
	
		try {
			parser.setInput(xmlStream, "UTF-8");
			int eventType = parser.getEventType();  

			// The loop starts on START_DOCUMENT, whose name is null; only START_TAG events are
			// examined, and every other event just advances.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					switch (NotebookTag.fromName(tagName)) {
					case IsDefault:
						// nextText reads the element's text and leaves the parser on its closing
						// tag, so the next() at the bottom of the loop moves past it.
						// Boolean.parseBoolean gives true only for "true" in any letter case, so
						// missing or other text becomes false.
						notebook.setIsDefault(Boolean.parseBoolean(parser.nextText()));
						break;
					case DeletedFlag:
						notebook.setDeletedFlag(Boolean.parseBoolean(parser.nextText()));
						break;
					case Words:
						// parseWordUnits consumes the whole Words subtree, so word-level
						// DeletedFlag and LastModifiedTime elements never reach this switch and
						// cannot overwrite the notebook's own fields.
						notebook.setWords(parseWordUnits(parser));
						break;
					case GUID:
						notebook.setGUID(parser.nextText().trim());
						break;
					case DisplayName:
						notebook.setDisplayName(parser.nextText());
						break;
					case CreateTime:
						// Any exception while reading or converting the timestamp stores 0 instead
						// of ending the parse.
						try {
							notebook.setCreateTime(DateUtil.parseUtcTimestamp(parser.nextText().trim()));							
						} catch (Exception e) {
							notebook.setCreateTime(0L);			
						}
						break;
					case LastModifiedTime:
						try {
							notebook.setLastModifiedTime(DateUtil.parseUtcTimestamp(parser.nextText().trim()));
						} catch (Exception e) {
							notebook.setLastModifiedTime(0L);
						}
						
						break;
					case LastModifiedDevice:
						notebook.setLastModifiedDevice(parser.nextText());
						break;
					case IsReadOnly:
						notebook.setIsReadOnly(Boolean.parseBoolean(parser.nextText()));
						break;
					// A WordUnit outside Words, and unknown elements such as IsDeleted, are
					// skipped here; their text then arrives as TEXT events, which the loop
					// ignores.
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
	 * Expects the parser on the Words start tag. Adds one WordUnit per WordUnit start tag, in
	 * document order, and stops on the Words end tag; an empty <Words/> gives an empty list
	 * because its end tag comes next.
	 */
	private static List<WordUnit> parseWordUnits(XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean doParse = true;
		List<WordUnit> wordUnits = new ArrayList<WordUnit>();
		while (doParse) {			
			int eventType = parser.next();
			String tagName = parser.getName();
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				switch (NotebookTag.fromName(tagName)) {
				case WordUnit:
					WordUnit tmpUnit = parseWordUnit(parser);
					wordUnits.add(tmpUnit);
					break;			
				default:				
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				switch (NotebookTag.fromName(tagName)) {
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
	 * Expects the parser on a WordUnit start tag and reads until the matching WordUnit end tag.
	 * Tags with no case here, such as Phonetic and IsDeleted, are stepped into rather than
	 * skipped, so their child elements are still matched by name.
	 */
	private static WordUnit parseWordUnit(XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean doParse = true;
		WordUnit wordUnit = new WordUnit();
		while (doParse) {
			int eventType = parser.next();
			String tagName = parser.getName();
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				switch (WordTag.fromName(tagName)) {
				case DeletedFlag:
					wordUnit.setDeletedFlag(Boolean.parseBoolean(parser.nextText()));
					break;
				case HeadWord:
					wordUnit.setHeadWord(parser.nextText());
					break;
				case UK:
					// parsePhonetic consumes up to and including the closing UK tag, so the loop
					// resumes after it; the setter is called once for each UK or US element.
					wordUnit.setPhoneticList(parsePhonetic(parser));
					break;
				case US:
					wordUnit.setPhoneticList(parsePhonetic(parser));
					break;
				case En2Cn:
					// Each test element becomes a WordTestUnit whose type is its closing tag name,
					// for example En2Cn.
					wordUnit.setWordTestListList(parseWordTest(parser));
					break;
				case Cn2En:
					wordUnit.setWordTestListList(parseWordTest(parser));
					break;
				case ListenEn2Cn:
					wordUnit.setWordTestListList(parseWordTest(parser));
					break;
				case UNIT:
					// Integer.parseInt throws NumberFormatException on empty or non-numeric text,
					// and that exception propagates out of parseNotebook.
					wordUnit.setUnit(Integer.parseInt(parser.nextText().trim()));
					break;
				case QuickDefinition:
					wordUnit.setQuickDefinition(parser.nextText());
					break;
				case LastModifiedTime:
					try {
						// Read back in the UTC form that toXml writes; anything else is stored as 0.
						wordUnit.setLastModefiedTime(DateUtil.parseUtcTimestamp(parser.nextText().trim()));
					} catch (Exception e) {
						wordUnit.setLastModefiedTime(0L);
					}
					
					break;
				case Note:
					wordUnit.setUserNote(parser.nextText());
					break;
				case CorrectCountInTest:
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
				switch (WordTag.fromName(tagName)) {
				// Only the WordUnit end tag ends the loop; the end tags of fields read by nextText
				// have already been consumed.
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
	
	/**
	 * Reads V and File text until the closing US or UK tag and stores that tag name as the
	 * phonetic type. For example, <US><V>a</V><File>b</File></US> gives V "a", File "b" and type
	 * "US"; toXml writes this type back as the element name.
	 */
	private static PhoneticUnit parsePhonetic(XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean doParse = true;
		PhoneticUnit p = new PhoneticUnit();
		while (doParse) {
			int eventType = parser.next();
			String tagName = parser.getName();
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				switch (PhoneticTag.fromName(tagName)) {
				case V:
					p.setV(parser.nextText());
					break;
				case File:
					p.setFile(parser.nextText());
					break;
				default:
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				switch (PhoneticTag.fromName(tagName)) {
				case US:
					p.setPhoneticType(tagName);
					doParse = false;
					break;
				case UK:
					p.setPhoneticType(tagName);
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
		
		return p;
	}
	
	/**
	 * Follows the same scheme as parsePhonetic for Options and Result, ending on the closing
	 * En2Cn, Cn2En or ListenEn2Cn tag, whose name becomes the test type.
	 */
	private static WordTestUnit parseWordTest(XmlPullParser parser) throws XmlPullParserException, IOException {
		boolean doParse = true;
		WordTestUnit w = new WordTestUnit();
		while (doParse) {
			int eventType = parser.next();
			String tagName = parser.getName();
			
			switch (eventType) {
			case XmlPullParser.START_TAG:
				switch (WordTestTag.fromName(tagName)) {
				case Options:
					w.setOptions(parser.nextText());
					break;
				case Result:
					w.setResult(parser.nextText());
					break;
				default:
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				switch (WordTestTag.fromName(tagName)) {
				case En2Cn:
					w.setWordTestType(tagName);
					doParse = false;
					break;
				case Cn2En:
					w.setWordTestType(tagName);
					doParse = false;
					break;		
				case ListenEn2Cn:
					w.setWordTestType(tagName);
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
		
		return w;
	}
	
	/**
	 * Returns null when the notebook or its GUID is null, or when any exception is thrown while
	 * writing, including from a null word list; otherwise returns the whole document as a string.
	 * Element names follow those parseNotebook and its helpers match.
	 */
	public static String toXml(NotebookUnit notebook) {
		if (notebook == null || notebook.getGUID() == null)
			return null;
		StringWriter writer = new StringWriter();
		
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();  
			XmlSerializer serializer = pullParserFactory.newSerializer();  
			serializer.setOutput(writer);  			
			// Writes an XML declaration with utf-8 encoding and standalone set to true.
			serializer.startDocument("utf-8", true);
			
			serializer.startTag(null, "NotebookUnit");			
			serializer.startTag(null, "IsDefault");
			serializer.text(Boolean.toString(notebook.isIsDefault()).toLowerCase());
			serializer.endTag(null, "IsDefault");	
			
			serializer.startTag(null, "DeletedFlag");
			serializer.text(Boolean.toString(notebook.isDeletedFlag()).toLowerCase());
			serializer.endTag(null, "DeletedFlag");	
			
			// IsDeleted repeats DeletedFlag; parseNotebook does not recognise it and skips it.
			serializer.startTag(null, "IsDeleted");
			serializer.text(Boolean.toString(notebook.isDeletedFlag()).toLowerCase());
			serializer.endTag(null, "IsDeleted");	
			
			serializer.startTag(null, "Words");
				for (WordUnit wordUnit: notebook.getWords()) {
					serializer.startTag(null, "WordUnit");					
					
					serializer.startTag(null, "DeletedFlag");
					serializer.text(Boolean.toString(wordUnit.isDeletedFlag()).toLowerCase());
					serializer.endTag(null, "DeletedFlag");
					
					serializer.startTag(null, "IsDeleted");
					serializer.text(Boolean.toString(wordUnit.isDeletedFlag()).toLowerCase());
					serializer.endTag(null, "IsDeleted");
					
					serializer.startTag(null, "UNIT");
					serializer.text(String.valueOf(wordUnit.getUnit()));
					serializer.endTag(null, "UNIT");
					
					serializer.startTag(null, "HeadWord");
					serializer.text(wordUnit.getHeadWord());
					serializer.endTag(null, "HeadWord");
					
					serializer.startTag(null, "Note");
					// A null note still produces an empty Note element.
					if (wordUnit.getUserNote() != null)
						serializer.text(wordUnit.getUserNote());
					serializer.endTag(null, "Note");
					
					serializer.startTag(null, "Phonetic");
					
					List<PhoneticUnit> pus = wordUnit.getPhoneticList();
					if (pus != null)
						for (PhoneticUnit pu: wordUnit.getPhoneticList()) {
							// The stored phonetic type becomes the element name, the same name
							// parsePhonetic takes from the closing tag, for example US or UK.
							serializer.startTag(null, pu.getPhoneticType());
								serializer.startTag(null, "V");
								serializer.text(pu.getV());
								serializer.endTag(null, "V");

								serializer.startTag(null, "File");
								serializer.text(pu.getFile());
								serializer.endTag(null, "File");								
							serializer.endTag(null, pu.getPhoneticType());	

						}		
					// The plain phonetic string is written as text after the phonetic child
					// elements, inside the same Phonetic element.
					serializer.text(wordUnit.getPhonetic());	
					serializer.endTag(null, "Phonetic");
					
					serializer.startTag(null, "QuickDefinition");
					serializer.text(wordUnit.getQuickDefinition());	
					serializer.endTag(null, "QuickDefinition");				
					

					List<WordTestUnit> wus = wordUnit.getWordTestList();
					if (wus != null)
						for (WordTestUnit wu: wordUnit.getWordTestList()) {
							// Each test result is written as an element named by its test type,
							// matching the WordTag names parseWordUnit dispatches on.
							serializer.startTag(null, wu.getWordTestType());
								serializer.startTag(null, "Options");
								serializer.text(wu.getOptions());
								serializer.endTag(null, "Options");

								serializer.startTag(null, "Result");
								serializer.text(wu.getResult());
								serializer.endTag(null, "Result");								
							serializer.endTag(null, wu.getWordTestType());
						}
					
					serializer.startTag(null, "LastModifiedTime");
					serializer.text(DateUtil.formatUtcTimestamp(wordUnit.getLastModefiedTime()));	
					serializer.endTag(null, "LastModifiedTime");
					
					serializer.startTag(null, "CorrectCountInTest");
					serializer.text(Integer.toString(wordUnit.getCorrectCountInTest()));	
					serializer.endTag(null, "CorrectCountInTest");
					
					serializer.startTag(null, "WrongCountInTest");
					serializer.text(Integer.toString(wordUnit.getWrongCountInTest()));	
					serializer.endTag(null, "WrongCountInTest");
					
					serializer.endTag(null, "WordUnit");
				}
			
			serializer.endTag(null, "Words");
			
			serializer.startTag(null, "GUID");
			serializer.text(notebook.getGUID());
			serializer.endTag(null, "GUID");
			
			serializer.startTag(null, "DisplayName");
			serializer.text(notebook.getDisplayName());
			serializer.endTag(null, "DisplayName");
			
			serializer.startTag(null, "CreateTime");
			serializer.text(DateUtil.formatUtcTimestamp(notebook.getCreateTime()));
			serializer.endTag(null, "CreateTime");
			
			serializer.startTag(null, "LastModifiedTime");
			serializer.text(DateUtil.formatUtcTimestamp(notebook.getLastModifiedTime()));
			serializer.endTag(null, "LastModifiedTime");
			
			serializer.startTag(null, "LastModifiedDevice");
			serializer.text(notebook.getLastModifiedDevice());
			serializer.endTag(null, "LastModifiedDevice");
			
			serializer.startTag(null, "IsReadOnly");
			// Boolean.toString already gives lowercase "true" or "false", so this matches the
			// other flags without toLowerCase.
			serializer.text(Boolean.toString(notebook.isIsReadOnly()));
			serializer.endTag(null, "IsReadOnly");
			
			
			serializer.endTag(null, "NotebookUnit");

			serializer.endDocument();
			serializer.flush();
			writer.flush();
			
			return writer.toString();
		} catch (Exception e) {
			writer.flush();
			e.printStackTrace();
		}  
		
		return null;
	}
	
	
}
