/*
 * Reads one LEX dictionary entry from XML with a pull parser and returns it when the LEX end tag
 * arrives. Container start tags create objects (SENS, SEN, SENT_P, COLLS, LC, HW, PRON, THES), and
 * their end tags attach them to their parent and clear them. Boolean flags record which wrapper
 * elements (C_DEF, SENT, S, T, PHRASE, HW, A) are open. Leaf tags such as D, V or SIG go to
 * different targets depending on which objects are non-null and which flags are set, so the order
 * of these checks decides where text lands.
 */
package evratix.android.parser;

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
	public static LEX getLex(InputStream inputStream)
	{
		LEX lex = null;
		SENS sens = null;
		SEN sen = null;
		SENT_P sent_p = null;
		COLLS colls = null;
		LC lc = null;
		HW hw = null;
		PRON pron = null;
		THES thes = null;
		boolean isInC_DEF = false;
		boolean isInSENT = false;
		boolean isInS = false;
		boolean isInPHRASE = false;
		boolean isInT = false;
		boolean isInHW = false;
		boolean isInAnti = false;
		
		// A null stream yields null without creating a parser.
		if(inputStream == null)
			return null;
		
		XmlPullParser pullParser = Xml.newPullParser();
		try {
			pullParser.setInput(inputStream,"UTF-8");
			int event = pullParser.getEventType();
			String name;
			String tempNext;
			while(event != XmlPullParser.END_DOCUMENT)
			{
				// getName is null for text and other non-tag events, and equalsIgnoreCase(null) is
				// false, so those events match no branch.
				name = pullParser.getName();
				switch(event)
				{
				case XmlPullParser.START_TAG:
					if("LEX".equalsIgnoreCase(name))
					{
						lex = new LEX();
					}
					else if("C_DEF".equalsIgnoreCase(name))
					{
						isInC_DEF = true;
					}
					else if("SENS".equalsIgnoreCase(name))
					{
						sens = new SENS();
					}
					else if("POS".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						if(sens != null)
							sens.setPos(tempNext);
						else if(thes != null)
							thes.setPos(tempNext);
					}
					else if("SEN".equalsIgnoreCase(name))
					{
						// A SEN is created only inside an open SENS, so a SEN tag outside one
						// leaves sen null and its children are skipped by the null checks.
						if(sens != null)
							sen = new SEN();
					}
					else if("D".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						// D has three meanings: the sense definition when no sentence pair is
						// open, and inside a SENT_P the Chinese sentence when within S, else the
						// English one.
						if(sen != null && sent_p == null)
							sen.setDefinition(tempNext);
						
						if(sent_p != null && isInS)
							sent_p.setSentenceChn(tempNext);
						
						if(sent_p != null && !isInS)
							sent_p.setSentenceEng(tempNext);
						
					}
					else if("R".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						// Rank goes to every open target, so an R inside a sentence pair sets both
						// the pair's and the enclosing sense's rank. Non-numeric text throws
						// NumberFormatException, which is not among the caught exceptions.
						if(sen != null)
							sen.setRank(Integer.parseInt(tempNext));
						if(sent_p != null)
							sent_p.setRank(Integer.parseInt(tempNext));
					}
					else if("T".equalsIgnoreCase(name))
					{
						isInT = true;
					}
					else if("URL".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						// A URL inside T belongs to the sentence pair, otherwise to the sense.
						if(sent_p != null && isInT)
							sent_p.setUrl(tempNext);
						else if(sen != null)
							sen.setUrl(tempNext);
					}
					else if("SENT".equalsIgnoreCase(name))
					{
						isInSENT = true;
					}
					else if("SENT_P".equalsIgnoreCase(name))
					{
						sent_p = new SENT_P();
					}
					else if("ORAL".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						// parseBoolean gives true only for "true", ignoring case; any other text
						// gives false.
						if(sent_p != null)
							sent_p.setOral(Boolean.parseBoolean(tempNext));
					}
					else if("S".equalsIgnoreCase(name))
					{
						isInS = true;
					}
					else if("IE".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						if(lex != null)
						{
							boolean isThere = false;
							// Inflections are kept unique by a linear scan before adding.
							for(String item:lex.getInflections())
							{
								if(tempNext.equals(item))
								{
									isThere = true;
									break;
								}
							}
								
							if(isThere != true)
								lex.getInflections().add(tempNext);
						}
					}
					else if("COLLS".equalsIgnoreCase(name))
					{
						colls = new COLLS();
					}
					else if("LC".equalsIgnoreCase(name))
					{
						lc = new LC();
					}
					else if("RELA".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						if(colls != null)
							colls.setRelation(tempNext);
					}
					else if("T1".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						if(lc != null)
							lc.setTerm1(tempNext);
					}
					else if("T2".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						if(lc != null)
							lc.setTerm2(tempNext);
					}
					else if("PHRASE".equalsIgnoreCase(name))
					{
						isInPHRASE = true;
					}
					else if("HW".equalsIgnoreCase(name))
					{
						isInHW = true;
						if(isInPHRASE)
							hw = new HW();
					}
					else if("DEF".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						if(hw != null)
							hw.setDefinition(tempNext);
					}
					else if("V".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						// V is the phrase head when a phrase HW is open, else a pronunciation
						// value, else the entry's own word when inside the top-level HW.
						if(hw != null)
							hw.setValue(tempNext);
						else if(pron != null)
							pron.setValue(tempNext);
						else if(isInHW)
							lex.setWord(tempNext);
					}
					else if("PRON".equalsIgnoreCase(name))
					{
						pron = new PRON();
					}
					else if("L".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						if(pron != null)
							pron.setCategory(tempNext);
					}
					else if("SIG".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						// SIG inside the top-level HW is the entry's signature; inside T it
						// belongs to the current sentence pair.
						if(lex != null && isInHW && !isInPHRASE)
							lex.setSignature(tempNext);
						else if(sent_p != null && isInT)
							sent_p.setSignature(tempNext);
					}
					else if("THES".equalsIgnoreCase(name))
					{
						thes = new THES();
					}
					else if("A".equalsIgnoreCase(name))
					{
						isInAnti = true;
					}
					else if("string".equalsIgnoreCase(name))
					{
						tempNext = pullParser.nextText();
						// Inside a THES, string elements are antonyms while an A element is open
						// and synonyms otherwise.
						if(thes != null && isInAnti)
							thes.getAnts().add(tempNext);
						else if(thes != null)
							thes.getSyns().add(tempNext);
					}
					break;
				case XmlPullParser.END_TAG:
					if("LEX".equalsIgnoreCase(name))
					{
						// Returning on the LEX end tag ignores anything after it in the stream.
						return lex;
					}
					else if("C_DEF".equalsIgnoreCase(name))
					{
						isInC_DEF = false;
					}
					else if("SENS".equalsIgnoreCase(name))
					{
						// A SENS closing inside C_DEF goes to the cross senses, any other to the
						// home senses; with lex null the sens stays current.
						if(isInC_DEF && lex != null)
						{
							lex.getCrossSenses().add(sens);
							sens = null;
						}
						if(isInC_DEF == false && lex != null)
						{
							lex.getHomeSenses().add(sens);
							sens = null;
						}
					}
					else if("SEN".equalsIgnoreCase(name))
					{
						if(sen != null && sens != null)
						{
							sens.getSenses().add(sen);
							sen = null;
						}
					}
					else if("SENT".equalsIgnoreCase(name))
					{
						isInSENT = false;
					}
					else if("SENT_P".equalsIgnoreCase(name))
					{
						// A sentence pair is attached to the open sense only when no SENT element
						// is open.
						if(sen != null && isInSENT == false)
						{
							sen.getSententcePairs().add(sent_p);
							sent_p = null;
						}
					}
					else if("S".equalsIgnoreCase(name))
					{
						isInS = false;
					}
					else if("COLLS".equalsIgnoreCase(name))
					{
						if(lex != null && colls != null)
						{
							lex.getLexCollocations().add(colls);
							colls = null;
						}
					}
					else if("LC".equalsIgnoreCase(name))
					{
						if(lc != null && colls != null)
						{
							colls.getLexCollocations().add(lc);
							lc = null;
						}
					}
					else if("PHRASE".equalsIgnoreCase(name))
					{
						isInPHRASE = false;
					}
					else if("HW".equalsIgnoreCase(name))
					{
						isInHW = false;
						// Only an HW inside PHRASE produces a phrase; the top-level HW just clears
						// its flag.
						if(lex != null && isInPHRASE)
						{
							lex.getPhrases().add(hw);
							hw = null;
						}
					}
					else if("PRON".equalsIgnoreCase(name))
					{
						if(lex != null && pron != null)
						{
							lex.getPronunciations().add(pron);
							pron = null;
						}
					}
					else if("T".equalsIgnoreCase(name))
					{
						isInT = false;
					}
					else if("THES".equalsIgnoreCase(name))
					{
						if(thes != null)
						{
							lex.getThesaurus().add(thes);
							thes = null;
						}
					}
					else if("A".equalsIgnoreCase(name))
					{
						isInAnti = false;
					}
					break;
				}
				
				event = pullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// On parse or read errors the partial entry is returned, or null if no LEX tag was
		// reached.
		return lex;
	}
}
