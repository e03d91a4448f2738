/*
 * Reads notebook XML into NotebookUnit and WordUnit objects with the same descent as
 * NotebookParser. getNotebook dispatches start tags and hands <Words> to getWordsList, which hands
 * each <WordUnit> to getWordUnit; each helper consumes events through its own closing tag. Time
 * fields are converted from their text through TimeUtility.getTimeStampFromUtcNow instead of
 * Long.parseLong, and no writer is provided. Parse and I/O errors are printed and the partly
 * filled notebook is returned.
 */
package valnevia.android.parser;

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
	 * A separate copy of the tag enums; adding a tag here does not change NotebookParser, which
	 * keeps its own.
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
		 * Unknown names throw from valueOf, and null names (from text events) throw too; both are
		 * caught and give NOVALUE, which every switch ignores.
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
		if (_in == null) {
			return null;
		}
		NotebookUnit notebook = new NotebookUnit();
		XmlPullParser pullParser = Xml.newPullParser();
        
		try {
			pullParser.setInput(_in, "UTF-8");
			int event = pullParser.getEventType();
	    	 
			// Only START_TAG events are acted on; nextText leaves the parser on the element's
			// END_TAG, which the next() at the loop end steps past.
			while (event != pullParser.END_DOCUMENT) {
				String name = pullParser.getName();
				switch (event){
					case XmlPullParser.START_TAG:
						switch(NotebookKey.getKey(name)) {
							case IsDefault:
								notebook.setIsDefault(Boolean.parseBoolean(pullParser.nextText()));
								break;
							case DeletedFlag:
								notebook.setDeletedFlag(Boolean.parseBoolean(pullParser.nextText()));
								break;
							// getWordsList consumes through </Words>, so word-level DeletedFlag
							// and LastModifiedTime tags never reach this switch.
							case Words:
								notebook.setWords(getWordsList(pullParser));
								break;
							case GUID:
								notebook.setGUID(pullParser.nextText().trim());
								break;
							case DisplayName:
								notebook.setDisplayName(pullParser.nextText());
								break;
							case CreateTime:
								// Time text is trimmed and converted by
								// TimeUtility.getTimeStampFromUtcNow into the long the setter
								// takes.
								notebook.setCreateTime(TimeUtility.getTimeStampFromUtcNow(pullParser.nextText().trim()));
								break;
							case LastModifiedTime:
								notebook.setLastModifiedTime(TimeUtility.getTimeStampFromUtcNow(pullParser.nextText().trim()));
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
	
	private static List<WordUnit>  getWordsList(XmlPullParser _xmlParser) throws XmlPullParserException, IOException {
		List<WordUnit> wordlist = new ArrayList<WordUnit>();
		boolean exit = false;
		while(!exit) {
			// Entered on the <Words> start tag; any WordUnit children are collected in document
			// order until </Words> sets exit.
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
		WordUnit word = new WordUnit();
		boolean exit = false;
		while(!exit) {
			int event = _xmlParser.next(); // If we don't put this line on it will go to infinite loop
			String name = _xmlParser.getName();
			switch (event) {
				case XmlPullParser.START_TAG:
					// Unlisted tags map to NOVALUE and are not consumed, so their children are
					// still walked and any inner tag named like a field sets it.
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
						case Note:
							word.setUserNote(_xmlParser.nextText());	
							break;
						case LastModifiedTime:
							// Trimmed time text is converted through TimeUtility, as for the
							// notebook-level times.
							word.setLastModefiedTime(TimeUtility.getTimeStampFromUtcNow(_xmlParser.nextText().trim()));
							break;
						case CorrectCountInTest:
							word.setCorrectCountInTest(Integer.parseInt(_xmlParser.nextText().trim()));
							break;
						case WrongCountInTest:
							word.setWrongCountInTest(Integer.parseInt(_xmlParser.nextText().trim()));
							break;
					}
					break;
					
				case XmlPullParser.END_TAG:
					// Stops on </WordUnit> and leaves the parser there for getWordsList to advance
					// past.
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
	
}
