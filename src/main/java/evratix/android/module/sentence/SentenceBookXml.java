/*
 * Converts a sentence book to and from XML with the XmlPull API. readBook runs the parser's event
 * loop over the whole stream and matches start tags through BookTag. When it reaches the Sentences
 * element it hands the same parser to readSentences, which hands each Sentence element to
 * readSentence. Each helper advances the shared parser until it reaches its own closing tag, so
 * the caller resumes just after that element. toXml writes the same element names in a fixed
 * order, with each Sentence nested inside Sentences.
 */
package evratix.android.module.sentence;

import android.util.Xml;

import evratix.android.utility.DateUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 例句本的 XmlParser
 * @属性：
 * IsDefault
 * IsDeleted
 * @ 子元素：
 * Sentences
 * -->Sentence{IsDeleted, English, Chinese, Image, UserNote, Signature, RelatedWord, LastModifiedTime}
 * -------------------------------------------------------------------------------->>>>>无序
 * GUID
 * DisplayName
 * CreateTime
 * LastModifiedTime
 * LastModifiedDevice
 * Type
 *
 */
public class SentenceBookXml {
	/**
	 * 将xml的inputSteam解析成 SentenceBook
	 */
	public static SentenceBook readBook(InputStream is) {

		// A null stream yields null rather than an empty book.
		if (is == null) {
			return null;
		}
		
		// The book is created before parsing starts, so fields read before a parse error are kept
		// in the returned object.
		SentenceBook book = new SentenceBook();
		
		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例  
        try {
            parser.setInput(is, "UTF-8");               // 设置输入流 并指明编码方式  
              
            int eventType = parser.getEventType(); 	
            while (eventType != XmlPullParser.END_DOCUMENT) {  
                String nodeName=parser.getName();
                switch (eventType) {  
                    case XmlPullParser.START_DOCUMENT:  
                        break;  
                    case XmlPullParser.START_TAG:  
                    	// The root SentenceBook tag has no BookTag constant, so it maps to NOVALUE
                    	// and is skipped. A book-level IsDeleted is told apart from a
                    	// sentence-level one only by nesting, because readSentence consumes the
                    	// sentence-level ones first.
                    	switch(BookTag.fromName(nodeName)) {
                    	case IsDefault:
                    		// Boolean.parseBoolean returns true only for "true" in any letter
                    		// case; empty or other text gives false.
                    		book.setIsDefault(Boolean.parseBoolean(parser.nextText()));
                    		break;
                    	case IsDeleted:
                    		book.setDeletedFlag(Boolean.parseBoolean(parser.nextText()));
                    		break;
                    	case Sentences:
                    		// readSentences reads up to and including the closing Sentences tag,
                    		// so the outer loop continues with the elements that follow it.
                    		book.setSentences(readSentences(parser));
                    		break;
                    	case GUID:
                    		// GUID is trimmed, but DisplayName, LastModifiedDevice and Type keep
                    		// any surrounding whitespace.
                    		book.setGUID(parser.nextText().trim());
                    		break;
                    	case DisplayName:
                    		book.setDisplayName(parser.nextText());
                    		break;
                    	case CreateTime:
                    		// A missing, empty or unparseable timestamp stores 0 instead of
                    		// aborting the whole read.
                    		try{
								book.setCreateTime(DateUtil.parseUtcTimestamp(parser.nextText().trim()));
                    		}catch(Exception e) {
                    			book.setCreateTime((long)0);
                    		}
                    		break;
                    	case LastModifiedTime:
                    		try{
								book.setLastModifiedTime(DateUtil.parseUtcTimestamp(parser.nextText().trim()));
                    		} catch(Exception e) {
                    			book.setLastModifiedTime((long)0);
                    		}
                    		break;
                    	case LastModifiedDevice:
                    		book.setLastModifiedDevice(parser.nextText());
                    		break;
                    	case Type:
                    		book.setType(parser.nextText());
                    		break;
                    	default:
                    		break;
                    	}
                        break;  
                } 			 
                 // nextText leaves the parser on the element's end tag, so this next() steps past
                 // it without skipping a sibling.
                 eventType=parser.next();  
            }
        } catch (XmlPullParserException e) {
        	// On malformed XML or an I/O failure the trace is printed and the partly filled book
        	// is still returned.
        	e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  
        
		return book;
	}
	
	/**
	 * Called with the parser positioned on the Sentences start tag; it returns once the matching
	 * end tag is consumed.
	 */
	private static List<Sentence> readSentences(XmlPullParser parser) throws XmlPullParserException, IOException{
		List<Sentence> sentences = new ArrayList<Sentence>();
		boolean isFinished = false;
		
		while(!isFinished) {
			// next() comes first because the current event is still the start tag that led here.
			int eventType = parser.next();
			String nodeName = parser.getName();
			switch(eventType) {
			case XmlPullParser.START_TAG:
				switch(BookTag.fromName(nodeName)) {
				case Sentence:
					sentences.add(readSentence(parser));
					break;
				default:
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				switch(BookTag.fromName(nodeName)) {
				// Only the Sentences end tag stops the loop, because each Sentence end tag has
				// already been consumed inside readSentence.
				case Sentences:
					isFinished = true;
					break;
				default:
					break;
				}
				break;
				
			}
		}
		return sentences;
	}
	
	/**
	 * Called on a Sentence start tag; it reads child elements until the matching Sentence end tag.
	 */
	private static Sentence readSentence(XmlPullParser parser) throws XmlPullParserException, IOException {
		Sentence sentence = new Sentence();
		boolean isFinished = false;
		
		while(!isFinished) {
			int eventType = parser.next();
			String nodeName = parser.getName();
			
			switch (eventType){
			case XmlPullParser.START_TAG:
				switch(SentenceTag.fromName(nodeName)) {
				case IsDeleted:
					sentence.setDeletedFlag(Boolean.parseBoolean(parser.nextText()));
					break;
				case Signature:
					sentence.setSignature(parser.nextText());
					break;
				case English:
					sentence.setEnglish(parser.nextText());
					break;
				case Chinese:
					sentence.setChinese(parser.nextText());
					break;
				case Image:
					sentence.setImage(parser.nextText());
					break;
				case RelatedWord:
					sentence.setRelatedWord(parser.nextText());
					break;
				case LastModifiedTime:
					try {
						// The value is parsed as a plain long number; a failure, including empty
						// text, stores 0.
						sentence.setLastModefiedTime(Long.parseLong(parser.nextText().trim()));
					} catch (Exception e) {
						sentence.setLastModefiedTime((long)0);
					}
					break;
				case UserNote:
					sentence.setUserNote(parser.nextText());
					break;
				default:
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				switch(SentenceTag.fromName(nodeName)){
				case Sentence:
					isFinished = true;
					break;
				default:
					break;
				}
				break;
			}
		}
		return sentence;
	}
	
	/**
	 * 将 sb 转换成 一个 xml字符串
	 */
	public static String toXml(SentenceBook sb){
		// A book without a GUID produces null instead of XML.
		if(sb == null || sb.getGUID() == null) {
			return null;
		}
		String xml = null;
		
		StringWriter writer = new StringWriter();
		XmlSerializer xmlSerializer;
		try {
			xmlSerializer = XmlPullParserFactory.newInstance().newSerializer();
			xmlSerializer.setOutput(writer);
			// Declares UTF-8 encoding and standalone="yes" in the XML header.
			xmlSerializer.startDocument("utf-8", true);
			
			xmlSerializer.startTag(null, "SentenceBook");
			
			xmlSerializer.startTag(null, "IsDefault");
			xmlSerializer.text(Boolean.toString(sb.isIsDefault()).toLowerCase());
			xmlSerializer.endTag(null, "IsDefault");
			
			xmlSerializer.startTag(null, "IsDeleted");
			xmlSerializer.text(Boolean.toString(sb.isDeletedFlag()).toLowerCase());
			xmlSerializer.endTag(null, "IsDeleted");
			
			xmlSerializer.startTag(null, "Sentences");
			// Sentences are written in list order, each with the same fixed set of child elements.
			for(Sentence s : sb.getSentences()) {
				xmlSerializer.startTag(null, "Sentence");
				
				xmlSerializer.startTag(null, "IsDeleted");
				xmlSerializer.text(Boolean.toString(s.isDeletedFlag()).toLowerCase());
				xmlSerializer.endTag(null, "IsDeleted");
				
				xmlSerializer.startTag(null, "English");
				// String.valueOf writes a null field as the four-letter text null.
				xmlSerializer.text(String.valueOf(s.getEnglish()));
				xmlSerializer.endTag(null, "English");
				
				xmlSerializer.startTag(null, "Chinese");
				xmlSerializer.text(String.valueOf(s.getChinese()));
				xmlSerializer.endTag(null, "Chinese");
				
				xmlSerializer.startTag(null, "Image");
				xmlSerializer.text(String.valueOf(s.getImage()));
				xmlSerializer.endTag(null, "Image");
				
				xmlSerializer.startTag(null, "Signature");
				xmlSerializer.text(s.getSignature());
				xmlSerializer.endTag(null, "Signature");
				
				xmlSerializer.startTag(null, "UserNote");
				xmlSerializer.text(s.getUserNote());
				xmlSerializer.endTag(null, "UserNote");
				
				xmlSerializer.startTag(null, "RelatedWord");
				xmlSerializer.text(s.getRelatedWord());
				xmlSerializer.endTag(null, "RelatedWord");
				
				xmlSerializer.startTag(null, "LastModifiedTime");
				// Calling longValue on a null time throws inside the try block, so the whole
				// method then returns null.
				xmlSerializer.text(DateUtil.formatUtcTimestamp(s.getLastModefiedTime().longValue()));
				xmlSerializer.endTag(null, "LastModifiedTime");
				
				
				xmlSerializer.endTag(null, "Sentence");
			}
			xmlSerializer.endTag(null, "Sentences");
			
			// Book metadata follows the sentence list. readBook accepts these elements in any
			// order.
			xmlSerializer.startTag(null, "GUID");
			xmlSerializer.text(sb.getGUID());
			xmlSerializer.endTag(null, "GUID");
			
			xmlSerializer.startTag(null, "DisplayName");
			xmlSerializer.text(sb.getDisplayName());
			xmlSerializer.endTag(null, "DisplayName");
			
			xmlSerializer.startTag(null, "CreateTime");
			xmlSerializer.text(DateUtil.formatUtcTimestamp(sb.getCreateTime().longValue()));
			xmlSerializer.endTag(null, "CreateTime");
			
			xmlSerializer.startTag(null, "LastModifiedTime");
			xmlSerializer.text(DateUtil.formatUtcTimestamp(sb.getLastModifiedTime().longValue()));
			xmlSerializer.endTag(null, "LastModifiedTime");
			
			xmlSerializer.startTag(null, "LastModifiedDevice");
			xmlSerializer.text(sb.getLastModifiedDevice());
			xmlSerializer.endTag(null, "LastModifiedDevice");
			
			xmlSerializer.startTag(null, "Type");
			xmlSerializer.text(sb.getType());
			xmlSerializer.endTag(null, "Type");
			
			xmlSerializer.endTag(null, "SentenceBook");
			
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			
			writer.flush();
			
			// xml is assigned only after every step succeeds, so any exception above leaves the
			// result null.
			xml = writer.toString();
		} catch (Exception e) {
			writer.flush();
			e.printStackTrace();
		}
		
		return xml;
	}
	
	/**
	 * Constant names must match element names exactly, including letter case, because valueOf does
	 * the lookup. Sentence is included so readSentences can recognise its child tags.
	 */
	public enum BookTag {
		IsDefault, IsDeleted,
		Sentences, GUID, DisplayName, CreateTime, LastModifiedTime, LastModifiedDevice,
		Type, Sentence, NOVALUE;
		
		/**
		 * valueOf throws for an unknown name and also for a null name (non-tag events), so both
		 * cases become NOVALUE and fall to the default branch.
		 */
		public static BookTag fromName(String name) {
			try{
				return BookTag.valueOf(name);
			} catch(Exception e) {
				return NOVALUE;
			}
		}
	}
	
	/**
	 * Separate from BookTag so that a sentence's child elements are resolved only against sentence
	 * fields.
	 */
	public enum SentenceTag {
		IsDeleted, Signature, UserNote, RelatedWord, LastModifiedTime, 
		Image, English, Chinese, Sentence, NOVALUE;
		
		public static SentenceTag fromName(String name) {
			try{
				return SentenceTag.valueOf(name);
			} catch(Exception e) {
				return NOVALUE;
			}
		}
	}
	
	
}
