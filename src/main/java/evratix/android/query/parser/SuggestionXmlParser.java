/*
 * Reads a suggestion XML stream with a pull parser. It builds one Synonym per HW element from the
 * DEF, SIG and V elements inside it and collects them in a list created at the SUGG start tag. A
 * suggestion joins the list only when no earlier one has the same meaning, ignoring case. Parsing
 * stops at the first SUGG end tag; on parse or I/O errors the exceptions are printed and whatever
 * was collected, or null, is returned.
 */
package evratix.android.query.parser;

import android.util.Xml;

import evratix.android.query.schema.Synonym;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML Parser for search suggestions.
 * 
 * 
 */
public class SuggestionXmlParser {
    /**
     * 
     * @param xml
     *            input stream to be parsed
     * @return list of suggestions or null
     */
    public static ArrayList<Synonym> parseSuggestions(InputStream xml) {
        ArrayList<Synonym> synonyms = null;
        Synonym oneSuggestion = null;
        XmlPullParser parser;
        String currentTag;

        if (xml == null) {
            return null;
        }

        parser = Xml.newPullParser();
        try {
            parser.setInput(xml, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                currentTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if ("SUGG".equalsIgnoreCase(currentTag)) {
                            // A later SUGG start tag would replace this list, but the first SUGG
                            // end tag returns, so only the first SUGG block is ever used.
                            synonyms = new ArrayList<Synonym>();
                        } else if ("HW".equalsIgnoreCase(currentTag)) {
                            oneSuggestion = new Synonym();
                        } else if ("DEF".equalsIgnoreCase(currentTag)) {
                            String text = parser.nextText();
                            if (oneSuggestion != null) {
                                oneSuggestion.setWord(text);
                            }
                        } else if ("SIG".equalsIgnoreCase(currentTag)) {
                            // Phonetic
                            String text = parser.nextText();
                            if (oneSuggestion != null) {
                                oneSuggestion.setPhonetic(text);
                            }
                        } else if ("V".equalsIgnoreCase(currentTag)) {
                            // Meaning values
                            String text = parser.nextText();
                            if (oneSuggestion != null) {
                                oneSuggestion.setMeaning(text);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        // Returning here ignores any content after SUGG closes.
                        if ("SUGG".equalsIgnoreCase(currentTag)) {
                            return synonyms;
                        } else if ("HW".equalsIgnoreCase(currentTag)) {
                            // If no SUGG has started yet, the suggestion is not added and
                            // oneSuggestion is not cleared, so later DEF, SIG or V values write
                            // onto it until the next HW.
                            if (synonyms != null) {
                                boolean exists = false;
                                // Linear scan by meaning: two HW elements with meanings run and
                                // RUN keep only the first. The break leaves exists true on a
                                // match; on an empty list it stays false, so the first suggestion
                                // is always added.
                                for (Synonym ss : synonyms) {
                                    // Judge whether synonym exists
                                    exists = ss.getMeaning()
                                            .equalsIgnoreCase(oneSuggestion.getMeaning());
                                    if (exists) {
                                        break;
                                    }
                                }
                                if (!exists) {
                                    synonyms.add(oneSuggestion);
                                }
                                oneSuggestion = null;
                            }
                        }
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Return parsed result
        return synonyms;
    }

}
