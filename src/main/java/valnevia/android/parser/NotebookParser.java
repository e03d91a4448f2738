/*
 * Converts between notebook XML and NotebookUnit/WordUnit objects in both directions. getNotebook
 * pulls events from a stream and maps each start-tag name through NotebookKey to a setter. On a
 * Words tag it hands the same parser to getWordsList, which hands each WordUnit tag to
 * getWordUnit; each helper consumes events through its own closing tag, so the caller resumes
 * after it. getXMLfromNotebook writes the reverse with an XmlSerializer into a string. Parse and
 * I/O errors are printed and swallowed: getNotebook then returns the partly filled notebook, and
 * getXMLfromNotebook returns null.
 */
package valnevia.android.parser;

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
	 * Maps notebook-level element names to constants. WordUnit is listed so getWordsList can
	 * recognise word elements through this enum. DeletedFlag and LastModifiedTime share names with
	 * WordKey, but this enum's versions are only acted on at the notebook level.
	 */
	public enum NotebookKey {
		IsDefault,
		DeletedFlag,
		Words,	
		GUID,
		DisplayName,
		CreateTime,
		LastModifiedTime,
		LastModifiedDevice,
		IsReadOnly,
		WordUnit,
		
		NOVALUE;
		/**
		 * Turns a tag name into a constant. valueOf is case-sensitive and throws both for unknown
		 * names and for null, which getName gives on text and document events. Both cases land in
		 * the catch, so "Notebook", "guid" or null all yield NOVALUE and fall through every
		 * switch.
		 */
		public static NotebookKey getKey(String keyStr) {
			NotebookKey key;
			try {
				key = NotebookKey.valueOf(keyStr);
			} catch (Exception e) {
				key = NotebookKey.NOVALUE;
			}
			return key;
		}
	}
	
	/**
	 * Element names read inside one WordUnit; anything else maps to NOVALUE and is skipped.
	 */
	public enum WordKey {
		DeletedFlag,
		HeadWord,
		Phonetic,
		Note,
		QuickDefinition,
		LastModifiedTime,
		CorrectCountInTest,
		WrongCountInTest,
		WordUnit,
		NOVALUE;
		public static WordKey getKey(String keyStr) {
			WordKey key;
			try {
				key = WordKey.valueOf(keyStr);
			} catch (Exception e) {
				key = WordKey.NOVALUE;
			}
			return key;
		}
	}

	/*
	 * Parse XML to NotebookUnit
	 */
	public static NotebookUnit getNotebook(InputStream  _in) {
		// A null stream gives null, while a stream that fails partway still gives a non-null,
		// partly filled notebook.
		if (_in == null) {
			return null;
		}
		NotebookUnit notebook = new NotebookUnit();
		XmlPullParser pullParser = Xml.newPullParser();
        
		try {
			pullParser.setInput(_in, "UTF-8");
			int event = pullParser.getEventType();
	    	 
			// Only START_TAG events do work; the root NotebookUnit element and any unlisted tag
			// map to NOVALUE and are passed over.
			while (event != pullParser.END_DOCUMENT) {
				String name = pullParser.getName();
				switch (event){
					case XmlPullParser.START_TAG:
						switch(NotebookKey.getKey(name)) {
							// nextText leaves the parser on the element's END_TAG, so the next()
							// at the loop end moves past it. Boolean.parseBoolean gives true only
							// for "true" in any letter case and does not trim, so " true" or "1"
							// become false.
							case IsDefault:
								notebook.setIsDefault(Boolean.parseBoolean(pullParser.nextText()));
								break;
							case DeletedFlag:
								notebook.setDeletedFlag(Boolean.parseBoolean(pullParser.nextText()));
								break;
							// getWordsList consumes every event up to </Words>, so the DeletedFlag
							// and LastModifiedTime inside each word never reach this switch and
							// cannot overwrite the notebook's own values.
							case Words:
								notebook.setWords(getWordsList(pullParser));
								break;
							case GUID:
								notebook.setGUID(pullParser.nextText().trim());
								break;
							case DisplayName:
								notebook.setDisplayName(pullParser.nextText());
								break;
							// Number fields are trimmed first. Text that is not a plain long, such
							// as a formatted date, throws NumberFormatException, which neither
							// catch below handles, so it propagates out of this method.
							case CreateTime:
								notebook.setCreateTime(Long.parseLong(pullParser.nextText().trim()));
								break;
							case LastModifiedTime:
								notebook.setLastModifiedTime(Long.parseLong(pullParser.nextText().trim()));
								break;
							case LastModifiedDevice:
								notebook.setLastModifiedDevice(pullParser.nextText());
								break;
							case IsReadOnly:
								notebook.setIsReadOnly(Boolean.parseBoolean(pullParser.nextText()));
								break;
						}
						break;				     	    	 
				}
	    	 
				event = pullParser.next(); // Go to the next event
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return notebook;
	}
	
	/**
	 * Called with the parser on the <Words> start tag. Returns the words in document order, or an
	 * empty list for <Words/> or for a Words element with no WordUnit children.
	 */
	private static List<WordUnit>  getWordsList(XmlPullParser _xmlParser) throws XmlPullParserException, IOException {
		List<WordUnit> wordlist = new ArrayList<WordUnit>();
		boolean exit = false;
		while(!exit) {
			int event = _xmlParser.next(); // If we don't put this line on it will go to infinite loop
			String name = _xmlParser.getName();
			switch (event) {	
				case XmlPullParser.START_TAG:
					switch(NotebookKey.getKey(name)) {
						case WordUnit:
							wordlist.add(getWordUnit(_xmlParser));
							break;
					}
					break;
					
		    	 case XmlPullParser.END_TAG:
	    			 switch(NotebookKey.getKey(name)) {
	    			 	case Words:
	    			 		exit = true;
		    				break;
	    			 }
	    			 break;
			}
		}
		return wordlist;
	}
		
	/*
	 * Read word info to WordUnit
	 */
	private static WordUnit getWordUnit(XmlPullParser _xmlParser) throws XmlPullParserException, IOException {
		// Called on a <WordUnit> start tag. Fields absent from the element keep the defaults of a
		// new WordUnit. The loop stops on </WordUnit>, leaving the parser there so getWordsList's
		// next call to next() moves past it.
		WordUnit word = new WordUnit();
		boolean exit = false;
		while(!exit) {
			int event = _xmlParser.next(); // If we don't put this line on it will go to infinite loop
			String name = _xmlParser.getName();
			switch (event) {
				case XmlPullParser.START_TAG:
					// Tags not in WordKey are skipped but not consumed, so the loop walks into
					// their children, and an inner tag named like a field still sets it.
					switch (WordKey.getKey(name)) {
						case DeletedFlag:
							word.setDeletedFlag(Boolean.parseBoolean(_xmlParser.nextText()));
							break;
						case HeadWord:
							word.setHeadWord(_xmlParser.nextText());
							break;
						case Phonetic:
							word.setPhonetic(_xmlParser.nextText());
							break;
						case QuickDefinition:
							word.setQuickDefinition(_xmlParser.nextText());
							break;
						// An empty <Note/>, as written by getXMLfromNotebook for a null note,
						// comes back from nextText as an empty string rather than null.
						case Note:
							word.setUserNote(_xmlParser.nextText());	
							break;
						case LastModifiedTime:
							word.setLastModefiedTime(Long.parseLong(_xmlParser.nextText().trim()));
							break;
						case CorrectCountInTest:
							// Counts parse with Integer.parseInt after trimming; non-numeric text
							// throws NumberFormatException up through getWordsList and out of
							// getNotebook.
							word.setCorrectCountInTest(Integer.parseInt(_xmlParser.nextText().trim()));
							break;
						case WrongCountInTest:
							word.setWrongCountInTest(Integer.parseInt(_xmlParser.nextText().trim()));
							break;
					}
					break;
					
				case XmlPullParser.END_TAG:
					switch (WordKey.getKey(name)) {
				 		case WordUnit:
				 			exit = true;
				 			break;
					}
					break;
			}
		}
		
		return word;
	}
	
	/*
	 * Create XML format 
	 */
	public static String getXMLfromNotebook(NotebookUnit notebook) {
		// Stays null if anything in the try throws, so callers get null rather than a partial
		// document.
		String l_strResult = null;
		XmlSerializer l_pXmlSerializer;
		
		StringWriter l_pWriter = new StringWriter();
		try {
		    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		    l_pXmlSerializer = factory.newSerializer();
		    
		    l_pXmlSerializer.setOutput(l_pWriter);
		    // Writes the XML declaration with utf-8 encoding and standalone set to true.
		    l_pXmlSerializer.startDocument("utf-8", true);
		    
		    // Elements are written in a fixed order: notebook flags, the Words list, then identity
		    // and time fields. getNotebook matches tags by name, so reading does not depend on
		    // this order.
		    l_pXmlSerializer.startTag(null, "NotebookUnit");
		    
		    l_pXmlSerializer.startTag(null, "IsDefault");
		    l_pXmlSerializer.text(Boolean.toString(notebook.isIsDefault()).toLowerCase());
		    l_pXmlSerializer.endTag(null, "IsDefault");
		    
		    l_pXmlSerializer.startTag(null, "DeletedFlag");
		    l_pXmlSerializer.text(Boolean.toString(notebook.isDeletedFlag()).toLowerCase());
		    l_pXmlSerializer.endTag(null, "DeletedFlag");
		    
		    l_pXmlSerializer.startTag(null, "Words");
		    // Writes one WordUnit element per entry, including entries whose DeletedFlag is true;
		    // an empty list produces an empty Words element.
		    for (WordUnit wordunit : notebook.getWords()) {
		    	l_pXmlSerializer.startTag(null, "WordUnit");
		    	
		    	l_pXmlSerializer.startTag(null, "DeletedFlag");
		    	l_pXmlSerializer.text(Boolean.toString(wordunit.isDeletedFlag()).toLowerCase());
		    	l_pXmlSerializer.endTag(null, "DeletedFlag");
		    	
		    	l_pXmlSerializer.startTag(null, "HeadWord");
		    	l_pXmlSerializer.text(wordunit.getHeadWord());
		    	l_pXmlSerializer.endTag(null, "HeadWord");
		    	
		    	l_pXmlSerializer.startTag(null, "Note");
		    	// Note is the only field checked for null; when the note is absent the element is
		    	// still written, with no text.
		    	if (wordunit.getUserNote() != null)
		    		l_pXmlSerializer.text(wordunit.getUserNote());
		    	l_pXmlSerializer.endTag(null, "Note");
		    	
		    	l_pXmlSerializer.startTag(null, "Phonetic");
		    	l_pXmlSerializer.text(wordunit.getPhonetic());
		    	l_pXmlSerializer.endTag(null, "Phonetic");
		    	
		    	l_pXmlSerializer.startTag(null, "QuickDefinition");
		    	l_pXmlSerializer.text(wordunit.getQuickDefinition());
		    	l_pXmlSerializer.endTag(null, "QuickDefinition");
		    	
		    	l_pXmlSerializer.startTag(null, "LastModifiedTime");
		    	// Times are written as the text from TimeUtility.getUtcString rather than as the
		    	// raw long.
		    	l_pXmlSerializer.text(TimeUtility.getUtcString(wordunit.getLastModefiedTime()));
		    	l_pXmlSerializer.endTag(null, "LastModifiedTime");
		    	
		    	l_pXmlSerializer.startTag(null, "CorrectCountInTest");
		    	l_pXmlSerializer.text(Integer.toString(wordunit.getCorrectCountInTest()));
		    	l_pXmlSerializer.endTag(null, "CorrectCountInTest");
		    	
		    	l_pXmlSerializer.startTag(null, "WrongCountInTest");
		    	l_pXmlSerializer.text(Integer.toString(wordunit.getWrongCountInTest()));
		    	l_pXmlSerializer.endTag(null, "WrongCountInTest");
		    	
		    	l_pXmlSerializer.endTag(null, "WordUnit");
		    }
		    l_pXmlSerializer.endTag(null, "Words");
		    
		    l_pXmlSerializer.startTag(null, "GUID");
		    l_pXmlSerializer.text(notebook.getGUID());
		    l_pXmlSerializer.endTag(null, "GUID");
		    
		    l_pXmlSerializer.startTag(null, "DisplayName");
		    l_pXmlSerializer.text(notebook.getDisplayName());
		    l_pXmlSerializer.endTag(null, "DisplayName");
		    
		    l_pXmlSerializer.startTag(null, "CreateTime");
		    l_pXmlSerializer.text(TimeUtility.getUtcString(notebook.getCreateTime()));
		    l_pXmlSerializer.endTag(null, "CreateTime");
		    
		    l_pXmlSerializer.startTag(null, "LastModifiedTime");
		    l_pXmlSerializer.text(TimeUtility.getUtcString(notebook.getLastModifiedTime()));
		    l_pXmlSerializer.endTag(null, "LastModifiedTime");
		    
		    l_pXmlSerializer.startTag(null, "LastModifiedDevice");
		    l_pXmlSerializer.text(notebook.getLastModifiedDevice());
		    l_pXmlSerializer.endTag(null, "LastModifiedDevice");
		    
		    l_pXmlSerializer.startTag(null, "IsReadOnly");
		    l_pXmlSerializer.text(Boolean.toString(notebook.isIsReadOnly()));
		    l_pXmlSerializer.endTag(null, "IsReadOnly");
		    
		    l_pXmlSerializer.endTag(null, "NotebookUnit");
		    l_pXmlSerializer.endDocument();
		    // Flushing the serializer pushes any buffered output into the StringWriter before its
		    // contents are read.
		    l_pXmlSerializer.flush();
		    
		    l_pWriter.flush();
		    l_strResult = l_pWriter.toString();
		} catch (Exception e) {
		    e.printStackTrace();
		} 

		return l_strResult;
	}
}
