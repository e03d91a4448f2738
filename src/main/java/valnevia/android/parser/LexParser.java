/*
 * Parses a word-lookup result XML stream into a LEX record: headword, pronunciations, inflections,
 * senses with example sentence pairs, collocations, phrases and a thesaurus. A single pull-parser
 * loop keeps one current holder per nested record type plus boolean flags for open container
 * elements. Many child tags (D, V, URL, SIG, POS, string) carry no context of their own, so each
 * is routed by which holders are non-null and which flags are set. End tags attach the finished
 * holder to its parent and null it.
 */
package valnevia.android.parser;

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
	 * 使用pull方式解析查词结果xml，遇到RS结束标签即返回
	 */
	public static LEX getLex(InputStream input) {
		LEX info = null;
		if (input == null)
			return null;
		// 获取解析xml的对象
		XmlPullParser parser = Xml.newPullParser();

		// One holder per record type under construction; a non-null value is what marks that
		// element as open when routing child tags.
		SENS curSENS = null;
		SEN curSEN = null;
		SENT_P curSENT_P = null;
		COLLS curCOLLS = null;
		LC curLC = null;
		HW curHW = null;
		HW curAlsoSee = null;
		PRON curPRON = null;
		THES curTHES = null;

		// Flags for open container elements whose children reuse tag names, set on the start tag
		// and cleared on the end tag.
		boolean isinC_DEF = false;
		boolean isinSENT = false;
		boolean isinS = false;
		boolean isinPHRASE = false;
		boolean isinT = false;
		boolean isinHW = false;
		boolean isinAnti = false;

		try {
			parser.setInput(input, "UTF-8");
			// 获取事件类型
			int eventCode = parser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				String nodeName = parser.getName();
				switch (eventCode) {
				case XmlPullParser.START_TAG:
					if ("LEX".equalsIgnoreCase(nodeName)) {
						info = new LEX();
					} else if ("C_DEF".equalsIgnoreCase(nodeName)) {
						isinC_DEF = true;
					} else if ("SENS".equalsIgnoreCase(nodeName)) {
						curSENS = new SENS();
					} else if ("POS".equalsIgnoreCase(nodeName)) {
						String POS = parser.nextText();
						if (curSENS != null)
							curSENS.setPos(POS);
						else if (curTHES != null)
							curTHES.setPos(POS);
					} else if ("SEN".equalsIgnoreCase(nodeName)) {
						if (curSENS != null)
							curSEN = new SEN();
					} else if ("D".equalsIgnoreCase(nodeName)) {

						// Inside a sentence pair, a D under S is the Chinese sentence and any
						// other D the English one; outside a pair a D is the sense definition.
						String D = parser.nextText();
						if (curSEN != null && curSENT_P == null)
							curSEN.setDefinition(D);
						if (curSENT_P != null && isinS)
							curSENT_P.setSentenceChn(D);
						if (curSENT_P != null && !isinS)
							curSENT_P.setSentenceEng(D);
					} else if ("R".equalsIgnoreCase(nodeName)) {
						// A rank that is not an integer makes parseInt throw
						// NumberFormatException, which neither catch below handles, so it reaches
						// the caller.
						String R = parser.nextText();

						if (curSEN != null)
							curSEN.setRank(Integer.parseInt(R));
						if (curSENT_P != null)
							curSENT_P.setRank(Integer.parseInt(R));
					} else if ("T".equalsIgnoreCase(nodeName)) {
						isinT = true;
					} else
					if ("URL".equalsIgnoreCase(nodeName)) {
						// A URL inside a pair's T element belongs to the pair; otherwise it goes
						// to the open sense.
						String url = parser.nextText();
						if (curSENT_P != null && isinT)
							curSENT_P.setUrl(url);
						else if (curSEN != null) {
							curSEN.setUrl(url);
						}
					} else if ("SENT".equalsIgnoreCase(nodeName)) {
						isinSENT = true;
					} else if ("SENT_P".equalsIgnoreCase(nodeName))
						curSENT_P = new SENT_P();
					else if ("ORAL".equalsIgnoreCase(nodeName)) {
						String ORAL = parser.nextText();
						if (curSENT_P != null)
							curSENT_P.setOral(Boolean.parseBoolean(ORAL));
					} else if ("S".equalsIgnoreCase(nodeName))
						isinS = true;
					else
					if ("IE".equalsIgnoreCase(nodeName)) {
						String IE = parser.nextText();

						if (info != null) {
							// Tracks whether this form is already listed, so the form is stored
							// once while each form:type pair is still recorded.
							boolean been = false;

							for (String str : info.getInflections()) {
								if (IE.equals(str)) {
									been = true;
									break;
								}
							}
							// Skips forward until the parser sits on a T element and reads its
							// text as the inflection type; tags passed on the way bypass the
							// switch. Example: IE "ran" with T "past" adds "ran:past" and, if new,
							// "ran"; a T of "s" records nothing.
							while (!"T".equals(parser.getName())) {
								parser.next();
							}
							String attr = parser.nextText();
							if (!attr.equalsIgnoreCase("s")) {
								info.getInflectionattr()
										.add(IE + ":" + attr);
								if (!been)
									info.getInflections().add(IE);
							}
						}
					} else if ("COLLS".equalsIgnoreCase(nodeName))
						curCOLLS = new COLLS();
					else if ("LC".equalsIgnoreCase(nodeName))
						curLC = new LC();
					else if ("RELA".equalsIgnoreCase(nodeName)) {
						String RELA = parser.nextText();
						if (curCOLLS != null)
							curCOLLS.setRelation(RELA);
					} else if ("T1".equalsIgnoreCase(nodeName)) {
						String T1 = parser.nextText();
						if (curLC != null)
							curLC.setTerm1(T1);
					} else if ("T2".equalsIgnoreCase(nodeName)) {
						String T2 = parser.nextText();
						if (curLC != null)
							curLC.setTerm2(T2);

					} else
					if ("PHRASE".equalsIgnoreCase(nodeName))
						isinPHRASE = true;
					else if ("HW".equalsIgnoreCase(nodeName)) {
						// Inside PHRASE the HW starts a phrase entry; elsewhere it is the
						// headword, built in curAlsoSee.
						isinHW = true;
						if (isinPHRASE)
							curHW = new HW();
						else {
							curAlsoSee = new HW();
						}

					} else if ("DEF".equalsIgnoreCase(nodeName)) {
						String DEF = parser.nextText();
						if (curHW != null)
							curHW.setDefinition(DEF);
						else if (curAlsoSee != null) {
							curAlsoSee.setDefinition(DEF);
						}
					} else if ("V".equalsIgnoreCase(nodeName)) {
						// V goes first to an open phrase entry, then to an open pronunciation;
						// inside the headword it sets both the LEX word and the headword value.
						String V = parser.nextText();
						if (curHW != null)
							curHW.setValue(V);
						else if (curPRON != null)
							curPRON.setValue(V);
						else if (isinHW) {
							info.setWord(V);
							curAlsoSee.setValue(V);
						}

					} else
					if ("PRON".equalsIgnoreCase(nodeName))
						curPRON = new PRON();
					else if ("L".equalsIgnoreCase(nodeName)) {
						String L = parser.nextText();
						if (curPRON != null)
							curPRON.setCategory(L);
					} else if ("SIG".equalsIgnoreCase(nodeName)) {
						String SIG = parser.nextText();
						// SIG inside the headword is the LEX signature; inside a pair's T element
						// it is the pair's signature.
						if (info != null && isinHW && !isinPHRASE)
							info.setSignature(SIG);
						else if (curSENT_P != null && isinT) {
							curSENT_P.setSignature(SIG);
						}
					} else
					if ("THES".equalsIgnoreCase(nodeName))
						curTHES = new THES();
					else if ("A".equalsIgnoreCase(nodeName))
						isinAnti = true;
					else if ("string".equalsIgnoreCase(nodeName)) {
						String str = parser.nextText();
						// Strings inside A are antonyms; other strings in a thesaurus entry are
						// synonyms.
						if (curTHES != null && isinAnti) {
							curTHES.getAnts().add(str);
						} else if (curTHES != null) {
							curTHES.getSyns().add(str);
						}
					} else if ("Q".equalsIgnoreCase(nodeName)) {
						String Q = parser.nextText();
						info.setQueryword(Q);
					}

					break;
				case XmlPullParser.END_TAG:
					if ("RS".equalsIgnoreCase(nodeName))
					{
						// Because of this early return, any content after RS is ignored.
						return info;
					} else if ("C_DEF".equalsIgnoreCase(nodeName)) {
						isinC_DEF = false;
					} else if ("SENS".equalsIgnoreCase(nodeName))
					{
						// C_DEF decides the list: senses inside it are cross senses, the rest home
						// senses.
						if (isinC_DEF && info != null) {
							info.getCrossSenses().add(curSENS);
							curSENS = null;
						}
						if (!isinC_DEF && info != null) {
							info.getHomeSenses().add(curSENS);
							curSENS = null;
						}
					} else if ("SEN".equalsIgnoreCase(nodeName)) {
						if (curSEN != null && curSENS != null) {
							curSENS.getSenses().add(curSEN);
							curSEN = null;
						}
					} else if ("SENT".equalsIgnoreCase(nodeName))
						isinSENT = false;
					else if ("SENT_P".equalsIgnoreCase(nodeName))
					{
						// A pair that closes while a SENT element is open is not attached to the
						// sense, and its holder stays set.
						if (curSEN != null && !isinSENT) {
							curSEN.getSententcePairs().add(curSENT_P);
							curSENT_P = null;
						}
					} else if ("S".equalsIgnoreCase(nodeName))
						isinS = false;
					else
					if ("COLLS".equalsIgnoreCase(nodeName)) {
						if (info != null && curCOLLS != null) {
							info.getLexCollocations().add(curCOLLS);
							curCOLLS = null;
						}
					} else if ("LC".equalsIgnoreCase(nodeName)) {

						if (curLC != null && curCOLLS != null) {
							curCOLLS.getLexCollocations().add(curLC);
							curLC = null;
						}
					} else
					if ("PHRASE".equalsIgnoreCase(nodeName))
						isinPHRASE = false;
					else if ("HW".equalsIgnoreCase(nodeName)) {
						isinHW = false;
						// Phrase entries are appended and cleared; a headword is stored as the LEX
						// headword and its holder is kept.
						if (info != null && isinPHRASE) {
							info.getPhrases().add(curHW);
							curHW = null;
						}
						else if(!isinPHRASE)
						{
							info.setHeadWord(curAlsoSee);
						}
					} else
					if ("PRON".equalsIgnoreCase(nodeName)) {
						if (info != null && curPRON != null) {
							info.getPronunciations().add(curPRON);
							curPRON = null;
						}
					} else if ("T".equalsIgnoreCase(nodeName)){
						isinT = false;
					}else
					if ("THES".equalsIgnoreCase(nodeName)) {
						if (curTHES != null) {
							info.getThesaurus().add(curTHES);
							curTHES = null;
						}
					} else if ("A".equalsIgnoreCase(nodeName))
						isinAnti = false;

					break;
				default:
					break;
				}
				// 获取下一个事件类型
				eventCode = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when the document ends without an RS end tag or after a parse or I/O error,
		// returning whatever was built.
		return info;
	}
}
