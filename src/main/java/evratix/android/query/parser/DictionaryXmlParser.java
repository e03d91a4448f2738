/*
 * Builds a WebResult from a dictionary XML stream in a single pass of a pull parser, matching tag
 * names without regard to case. A START_TAG either opens a builder object, such as a SenseGroup,
 * Sense, ExampleDetail, WordGroup, Item, Definition, Relation, Thesaurus or Tag, or reads text
 * into whichever builder is open. Boolean flags record which enclosing section (C_DEF, SENT, S, T,
 * SUGG, PHRASE, HW, INF, A) the parser is inside, and they steer where that text goes. The
 * matching END_TAG attaches the finished builder to its parent and nulls the local variable, so
 * later tags cannot write into it. Parsing stops at the end of RS or of the document.
 */
package evratix.android.query.parser;

import android.util.Xml;

import evratix.android.query.schema.Definition;
import evratix.android.query.schema.ExampleDetail;
import evratix.android.query.schema.Item;
import evratix.android.query.schema.Relation;
import evratix.android.query.schema.Sense;
import evratix.android.query.schema.SenseGroup;
import evratix.android.query.schema.Tag;
import evratix.android.query.schema.Thesaurus;
import evratix.android.query.schema.WebResult;
import evratix.android.query.schema.WordGroup;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DictionaryXmlParser {

	/**
	 * Parse dictionary xml, result is a WebResult
	 * 
	 * @param xmlStream
	 * @return the parsed result, or null if the stream is null
	 */
	public static WebResult parseDictionary(InputStream xmlStream) {
		if (null == xmlStream)
			return null;

		// Each local holds the single builder of its kind that is currently open; a new start tag
		// of the same kind replaces it.
		WebResult wr = null;
		SenseGroup sg = null;
		Sense sense = null;
		Tag tag = null;
		Definition headword = null;
		ExampleDetail example = null;
		WordGroup wordGroup = null;
		Item item = null;
		Definition phrase = null;
		Thesaurus thesaurus = null;
		Relation pron = null;

		boolean isChineseDef = false;
		boolean isExample = false;
		boolean isSuggest = false;
		boolean isEnglishDef = false;
		boolean isInf = false;
		boolean isTransLation = false;
		boolean isHW = false;
		boolean isPhrase = false;
		boolean isAlternat = false;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(xmlStream, "UTF-8");
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String value = null;
				// getName is null for text and other non-tag events, and equalsIgnoreCase(null) is
				// false, so those events match no branch.
				String name = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("LEX".equalsIgnoreCase(name)
							|| "LE".equalsIgnoreCase(name)) {
						// A second LEX or LE start creates a fresh result, and whatever the
						// earlier one collected is no longer returned.
						wr = new WebResult();
					} else if ("C_DEF".equalsIgnoreCase(name)) {
						isChineseDef = true;
					} else if ("SENS".equalsIgnoreCase(name)) {
						sg = new SenseGroup();
					} else if ("INF".equalsIgnoreCase(name)) {
						// Only the first INF opens a Tag; a nested INF is ignored while one is
						// open, and isInf lets the IE and T branches below claim their text.
						if (tag == null) {
							tag = new Tag();
							isInf = true;
						}
					} else if ("IE".equalsIgnoreCase(name) && isInf) {
						// nextText consumes up to and including the closing tag, so the END_TAG
						// case never sees tags that are read this way.
						value = parser.nextText();
						if (tag != null)
							tag.setInflection(value);
					} else if ("T".equalsIgnoreCase(name) && isInf) {
						value = parser.nextText();
						if (tag != null)
							tag.setType(value);
					} else if ("POS".equalsIgnoreCase(name)) {
						// Part of speech goes to the open sense group if there is one, and
						// otherwise to the open thesaurus.
						value = parser.nextText();
						if (sg != null)
							sg.setPartOfSpeech(value);
						else if (thesaurus != null)
							thesaurus.setPartOfSpeech(value);
					} else if ("SEN".equalsIgnoreCase(name)) {
						if (sg != null)
							sense = new Sense();
					} else if ("D".equalsIgnoreCase(name)) {
						// Outside an example the text is the sense's definition. Inside an
						// example, text under S is the sentence and other text is the translation,
						// so SENT_P, S, D "x", then T, D "y" gives sentence "x" and translation
						// "y".
						value = parser.nextText();
						if (sense != null) {
							if (example == null)
								sense.setDefinition(value);
						}
						if (example != null && isEnglishDef) {
							example.setSentence(value);
						}
						if (example != null && !isEnglishDef) {
							example.setTranslation(value);
						}

					} else if ("R".equalsIgnoreCase(name)) {
						// A non-numeric rank throws NumberFormatException, which neither catch
						// below handles, so it leaves the method. An open sense and an open
						// example both receive the same rank.
						value = parser.nextText();
						if (sense != null)
							sense.setRank(Integer.parseInt(value));
						if (example != null)
							example.setRank(Integer.parseInt(value));
					} else if ("T".equalsIgnoreCase(name)) {
						// Reached only outside INF, where T marks a translation block that gates
						// the URL and SIG branches.
						isTransLation = true;

					} else if ("URL".equalsIgnoreCase(name)) {
						// The sense takes the URL first; the example gets it only when no sense is
						// open and the parser is inside T.
						value = parser.nextText();
						if (sense != null)
							sense.setUrl(value);
						else if(example != null && isTransLation == true)
							example.setUrl(value);
					} else if ("SENT".equalsIgnoreCase(name)) {
						isExample = true;
					} else if ("SENT_P".equalsIgnoreCase(name)) {
						example = new ExampleDetail();
					} else if ("ORAL".equalsIgnoreCase(name)) {
						value = parser.nextText();
						if (example != null)
							example.setOral(Boolean.parseBoolean(value));
					} else if ("S".equalsIgnoreCase(name)) {
						isEnglishDef = true;
					} else if ("COLLS".equalsIgnoreCase(name)) {
						wordGroup = new WordGroup();
					} else if ("LC".equalsIgnoreCase(name)) {
						item = new Item();
					} else if ("RELA".equalsIgnoreCase(name)) {
						value = parser.nextText();
						if (wordGroup != null)
							wordGroup.setRelation(value);
					} else if ("T1".equalsIgnoreCase(name)) {
						value = parser.nextText();
						if (item != null)
							item.setFirstText(value);
					} else if ("T2".equalsIgnoreCase(name)) {
						value = parser.nextText();
						if (item != null)
							item.setSecondText(value);
					} else if ("SUGG".equalsIgnoreCase(name)) {
						isSuggest = true;
					} else if ("PHRASE".equalsIgnoreCase(name)) {
						isPhrase = true;

					} else if ("HW".equalsIgnoreCase(name)) {
						// Inside PHRASE the HW opens a phrase definition, and outside SUGG it
						// opens the main headword. Inside SUGG nothing is created, but isHW is
						// still set.
						if (isPhrase == true)
							phrase = new Definition();
						else if (isSuggest == false)
							headword = new Definition();
						isHW = true;

					} else if ("DEF".equalsIgnoreCase(name)) {
						value = parser.nextText();
						if (phrase != null)
							phrase.setDefinition(value);
						else if (headword != null) {
							headword.setDefinition(value);
						}
					} else if ("V".equalsIgnoreCase(name)) {
						// The word goes to the first open target in this order: phrase,
						// pronunciation, then the headword, which only takes it while inside HW.
						value = parser.nextText();
						if (phrase != null)
							phrase.setWord(value);
						else if (pron != null)
							pron.setValue(value);
						else if (isHW == true && headword != null) {
							headword.setWord(value);
						}
					} else if ("PRON".equalsIgnoreCase(name)) {
						pron = new Relation();

					} else if ("L".equalsIgnoreCase(name)) {
						value = parser.nextText();
						if (pron != null)
							pron.setLabel(value);
					} else if ("SIG".equalsIgnoreCase(name)) {
						value = parser.nextText();
						// The result's signature is taken only from a main headword, outside any
						// phrase or suggestion. Otherwise the signature goes to an example inside
						// T.
						if (wr != null && isHW == true && isPhrase == false && isSuggest == false)
							wr.setSignature(value);
						else if (example != null && isTransLation == true)
							example.setSignature(value);
					} else if ("THES".equalsIgnoreCase(name)) {
						thesaurus = new Thesaurus();
					} else if ("A".equalsIgnoreCase(name)) {
						isAlternat = true;
					} else if ("string".equalsIgnoreCase(name)) {
						value = parser.nextText();
						// Strings inside A are alternates, and all other strings under THES are
						// entries.
						if (thesaurus != null && isAlternat == true)
							thesaurus.getAlternates().add(value);
						else if (thesaurus != null)
							thesaurus.getEntries().add(value);
					} else if("Q".equalsIgnoreCase(name))
					{
						value = parser.nextText();
						wr.setQuery(value);
					}

					break;
				case XmlPullParser.END_TAG:
					if ("RS".equalsIgnoreCase(name)) {
						// Returns as soon as RS closes, so anything after it is never read.
						return wr;
					}
					if ("C_DEF".equalsIgnoreCase(name)) {
						isChineseDef = false;
					} else if ("SENS".equalsIgnoreCase(name)) {
						// C_DEF decides whether the finished sense group goes into the Chinese
						// list or the English list.
						if (isChineseDef == true && wr != null) {
							wr.getChineseDefinitions().add(sg);
							sg = null;
						}
						if (isChineseDef == false && wr != null) {
							wr.getEnglishDefinitions().add(sg);
							sg = null;
						}
					} else if ("SEN".equalsIgnoreCase(name)) {
						if (sense != null && sg != null) {
							sg.getSenses().add(sense);
							sense = null;
						}
					} else if ("SENT".equalsIgnoreCase(name)) {
						isExample = false;
					} else if ("SENT_P".equalsIgnoreCase(name)) {
						// An example is attached to its sense only when it closes outside SENT.
						if (sense != null && isExample == false) {
							sense.getExamples().add(example);
							example = null;
						}

					} else if ("S".equalsIgnoreCase(name)) {
						isEnglishDef = false;
					} else if ("COLLS".equalsIgnoreCase(name)) {
						if (wr != null && wordGroup != null) {
							wr.getWordGroups().add(wordGroup);
							wordGroup = null;
						}
					} else if ("LC".equalsIgnoreCase(name)) {
						if (item != null && wordGroup != null) {
							wordGroup.getItems().add(item);
							item = null;
						}

					} else if ("PHRASE".equalsIgnoreCase(name)) {
						isPhrase = false;
					} else if ("SUGG".equalsIgnoreCase(name)) {
						isSuggest = false;
					} else if ("HW".equalsIgnoreCase(name)) {
						// A phrase is added to the phrase list; outside both phrase and suggestion
						// the headword is set on the result.
						if (wr != null && isPhrase == true) {
							wr.getPhrases().add(phrase);
							phrase = null;
						} else if (isSuggest == false && isPhrase == false) {
							wr.setHeadword(headword);
							headword = null;
						}
						isHW = false;
					} else if ("INF".equalsIgnoreCase(name)) {
						if (tag != null) {
							// A tag with no inflection is dropped. Type is compared null-safely
							// and inflection with equals, so a second INF with the same T and IE
							// as an earlier one is not added again.
							if (tag.getInflection() != null) {
								// add the tag only if no equal one is already present
								boolean alreadyPresent = false;
								for (Tag t : wr.getTags()) {
									if ((tag.getType() == null ? t.getType() == null : tag.getType().equals(t.getType()))
											&& tag.getInflection().equals(t.getInflection())) {
										alreadyPresent = true;
										break;
									}
								}

								if (!alreadyPresent) {
									wr.getTags().add(tag);
								}
							}
							isInf = false;
						}
						// Nulled in every case, so the next INF opens a new Tag.
						tag = null;
					} else if ("PRON".equalsIgnoreCase(name)) {
						if (wr != null && pron != null) {
							wr.getPronunciations().add(pron);
							pron = null;
						}

					} else if ("T".equalsIgnoreCase(name)) {
						isTransLation = false;
					} else if ("THES".equalsIgnoreCase(name)) {
						if (thesaurus != null) {
							wr.getThesauri().add(thesaurus);
							thesaurus = null;
						}
					} else if ("A".equalsIgnoreCase(name)) {
						isAlternat = false;
					}

					break;
				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached at the end of the document or after a parse or IO error; it returns whatever was
		// built, or null if no LEX or LE was seen.
		return wr;
	}

}
