/*
 * Builds a dictionary entry (LEX) from lexicon XML in one pull pass. Start tags either create a
 * component or set a context flag, and matching end tags attach the finished component to its
 * parent and clear it. Tags such as D, V, URL and SIG are shared by several structures; the flags
 * and which objects are currently non-null decide where their text goes. Parsing stops at the
 * closing RS tag.
 */
package valnevia.android.query.parser;

import android.util.Xml;

import valnevia.android.query.schema.COLLS;
import valnevia.android.query.schema.HW;
import valnevia.android.query.schema.LC;
import valnevia.android.query.schema.LEX;
import valnevia.android.query.schema.PRON;
import valnevia.android.query.schema.SEN;
import valnevia.android.query.schema.SENS;
import valnevia.android.query.schema.SENT_P;
import valnevia.android.query.schema.THES;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LexParser {

	/**
	 * Returns null for null input or when no LEX/LE tag appears. XML and I/O errors are printed
	 * and return the partial entry. Other exceptions, such as a bad number in R, propagate to the
	 * caller.
	 */
	public static LEX getLex(InputStream input) {
		LEX lex = null;
		boolean isInC_DEF = false;
		boolean isInSENT = false;
		boolean isInS = false;
		boolean isInPHRASE = false;
		boolean isInT = false;
		boolean isInHW = false;
		boolean isInAnti = false;
		if (null == input) {
			return lex;
		}
		SENS sens = null;
		SEN sen = null;
		SENT_P sent_p = null;
		COLLS colls = null;
		LC lc = null;
		HW hw = null;

		HW mHead = null;
		PRON pron = null;
		THES thes = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(input, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tempName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// A second LEX or LE tag replaces the earlier entry.
					if ("LEX".equalsIgnoreCase(tempName)
							|| "LE".equalsIgnoreCase(tempName)) {
						lex = new LEX();
					} else if ("C_DEF".equalsIgnoreCase(tempName)) {
						isInC_DEF = true;
					} else if ("SENS".equalsIgnoreCase(tempName)) {
						sens = new SENS();
					} else if ("POS".equalsIgnoreCase(tempName)) {
						// POS goes to an open SENS first, and only otherwise to an open THES.
						String tempNext = parser.nextText();
						if (sens != null) {
							sens.setPos(tempNext);
						} else if (thes != null) {
							thes.setPos(tempNext);
						}
					} else if ("SEN".equalsIgnoreCase(tempName)) {
						if (sens != null) {
							sen = new SEN();
						}
					} else if ("D".equalsIgnoreCase(tempName)) {
						// consider difference between sent_p and sen.
						String tempNext = parser.nextText();
						// D has three uses: a sense definition when no pair is open, the Chinese
						// sentence inside S, and the English sentence elsewhere inside SENT_P.
						if (sen != null && sent_p == null) {
							sen.setDefinition(tempNext);
						}
						if (sent_p != null && isInS) {
							sent_p.setSentenceChn(tempNext);
						}
						if (sent_p != null && !isInS) {
							sent_p.setSentenceEng(tempNext);
						}
					} else if ("R".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						if (sen != null) {
							// Inside a pair within a sense, both sen and sent_p receive the same
							// rank.
							sen.setRank(Integer.parseInt(tempNext));
						}
						if (sent_p != null) {
							sent_p.setRank(Integer.parseInt(tempNext));
						}
					} else if ("T".equalsIgnoreCase(tempName)) {
						isInT = true;
					} else if ("URL".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						// A SENT_P takes the URL inside T, even within a SEN. Otherwise an open SEN
						// takes it.
						if (sent_p != null && isInT) {
							sent_p.setUrl(tempNext);
						} else if (sen != null) {
							sen.setUrl(tempNext);
						}
					} else if ("SENT".equalsIgnoreCase(tempName)) {
						isInSENT = true;
					} else if ("SENT_P".equalsIgnoreCase(tempName)) {
						sent_p = new SENT_P();
					} else if ("ORAL".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						if (sent_p != null) {
							sent_p.setOral(Boolean.parseBoolean(tempNext));
						}
					} else if ("S".equalsIgnoreCase(tempName)) {
						isInS = true;
					} else if ("IE".equalsIgnoreCase(tempName)) {
						// Records the inflection form and its type, which is read from the next
						// element named T. For example, IE "ran" followed by T "p" adds "ran:p"
						// and adds "ran" once to the inflections. Type "s" is skipped entirely.
						// Since this T tag is consumed here, isInT is never set for it.
						String tempNext = parser.nextText();
						boolean isThere = false;
						if (lex != null) {
							for (String item : lex.getInflections()) {
								if (tempNext.equals(item)) {
									isThere = true;
									break;
								}
							}
							// skip ahead to the "T" element holding the inflection type
							while (!("T".equals(parser.getName()))) {
								eventType = parser.next();
							}
							String infle_attr = parser.nextText();
							if (!infle_attr.equalsIgnoreCase("s")) {
								lex.getInflectionattr().add(
										tempNext + ":" + infle_attr);
								if (!isThere) {
									lex.getInflections().add(tempNext);
								}
							}
						}
					} else if ("COLLS".equalsIgnoreCase(tempName)) {
						colls = new COLLS();
					} else if ("LC".equalsIgnoreCase(tempName)) {
						lc = new LC();
					} else if ("RELA".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						if (colls != null) {
							colls.setRelation(tempNext);
						}
					} else if ("T1".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						if (lc != null) {
							lc.setTerm1(tempNext);
						}
					} else if ("T2".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						if (lc != null) {
							lc.setTerm2(tempNext);
						}
					} else if ("PHRASE".equalsIgnoreCase(tempName)) {
						isInPHRASE = true;
					} else if ("HW".equalsIgnoreCase(tempName)) {
						// An HW inside PHRASE starts a phrase head; otherwise it starts the main
						// head word.
						isInHW = true;
						if (isInPHRASE) {
							hw = new HW();
						} else {
							mHead = new HW();
						}
					} else if ("DEF".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						if (hw != null) {
							hw.setDefinition(tempNext);
						} else if (mHead != null) {
							mHead.setDefinition(tempNext);
						}
					} else if ("V".equalsIgnoreCase(tempName)) {
						// V text goes to an open phrase head, then an open pronunciation, and only
						// then to the main word. That last branch needs lex and mHead to already
						// exist.
						String tempNext = parser.nextText();
						if (hw != null) {
							hw.setValue(tempNext);
						} else if (pron != null) {
							pron.setValue(tempNext);
						} else {
							if (isInHW) {
								lex.setWord(tempNext);
								mHead.setValue(tempNext);
							}
						}
					} else if ("PRON".equalsIgnoreCase(tempName)) {
						pron = new PRON();
					} else if ("L".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						if (pron != null) {
							pron.setCategory(tempNext);
						}
					} else if ("SIG".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						// A signature inside the main head word belongs to the entry; otherwise,
						// inside T, it belongs to the open sentence pair.
						if (lex != null && isInHW && !isInPHRASE) {
							lex.setSignature(tempNext);
						} else if (sent_p != null && isInT) {
							sent_p.setSignature(tempNext);
						}
					} else if ("THES".equalsIgnoreCase(tempName)) {
						thes = new THES();
					} else if ("A".equalsIgnoreCase(tempName)) {
						isInAnti = true;
					} else if ("string".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						// Strings inside A are antonyms; other strings under THES are synonyms.
						if (thes != null && isInAnti) {
							thes.getAnts().add(tempNext);
						} else if (thes != null) {
							thes.getSyns().add(tempNext);
						}
					} else if ("Q".equalsIgnoreCase(tempName)) {
						String tempNext = parser.nextText();
						// Q requires that a LEX or LE tag came first.
						lex.setQueryword(tempNext);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("RS".equalsIgnoreCase(tempName)) {
						// Returns as soon as RS closes, leaving the rest of the stream unread.
						return lex;
					}
					if ("C_DEF".equalsIgnoreCase(tempName)) {
						isInC_DEF = false;
						break;
					}
					if ("SENS".equalsIgnoreCase(tempName)) {
						// The C_DEF flag decides whether a finished SENS goes to the cross senses
						// or the home senses.
						if (isInC_DEF && lex != null) {
							lex.getCrossSenses().add(sens);
							sens = null;
						}
						if (!isInC_DEF && lex != null) {
							lex.getHomeSenses().add(sens);
							sens = null;
						}
					}
					if ("SEN".equalsIgnoreCase(tempName)) {
						if (sen != null && sens != null) {
							sens.getSenses().add(sen);
							sen = null;
						}
					}
					if ("SENT".equalsIgnoreCase(tempName)) {
						isInSENT = false;
					}
					if ("SENT_P".equalsIgnoreCase(tempName)) {
						// A pair closed inside SENT is not attached, and sent_p stays set, so
						// later D, R and URL text still goes to it.
						if (sen != null && !isInSENT) {
							sen.getSententcePairs().add(sent_p);
							sent_p = null;
						}
					}
					if ("S".equalsIgnoreCase(tempName)) {
						isInS = false;
					}
					if ("COLLS".equalsIgnoreCase(tempName)) {
						if (lex != null && colls != null) {
							lex.getLexCollocations().add(colls);
							colls = null;
						}
					}
					if ("LC".equalsIgnoreCase(tempName)) {
						if (lc != null && colls != null) {
							colls.getLexCollocations().add(lc);
							lc = null;
						}
					}
					if ("PHRASE".equalsIgnoreCase(tempName)) {
						isInPHRASE = false;
					}
					if ("HW".equalsIgnoreCase(tempName)) {
						isInHW = false;
						// A phrase head is added and cleared, so later DEF text falls back to the
						// main head. Closing the main HW sets the entry's head word.
						if (lex != null && isInPHRASE) {
							lex.getPhrases().add(hw);
							hw = null;
						} else if (!isInPHRASE) {
							lex.setHeadWord(mHead);

						}

					}
					if ("PRON".equalsIgnoreCase(tempName)) {
						if (lex != null && pron != null) {
							lex.getPronunciations().add(pron);
							pron = null;
						}
					}
					if ("T".equalsIgnoreCase(tempName)) {
						isInT = false;
					}
					if ("THES".equalsIgnoreCase(tempName)) {
						if (thes != null) {
							lex.getThesaurus().add(thes);
							thes = null;
						}
					}
					if ("A".equalsIgnoreCase(tempName)) {
						isInAnti = false;
					}
					break;
				}
				// Every branch that called nextText sits on its END_TAG, so next() skips that
				// closing tag without it reaching the END_TAG case.
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return lex;
	}
}
