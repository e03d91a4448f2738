/*
 * Streams an XML document of example sentences through a pull parser and builds one ExampleDetail
 * per SENT_P element found inside a SENT element. Flags carried across events track whether the
 * parser is inside SENT and inside an S element. The S flag decides whether a D element is stored
 * as the English or the Chinese text, and whether URL, SIG and M are kept. TOTAL and OFFSET set
 * two counters: each finished sentence is numbered upward from OFFSET, and the numbers are capped
 * at TOTAL after parsing. Parse and I/O errors are printed, and the sentences read so far are
 * returned.
 */
package evratix.android.query.parser;

import android.util.Xml;

import evratix.android.query.schema.ExampleDetail;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML parser for all sentences
 * 
 */
public class SentenceXmlParser {
    /**
     * Parse input stream to a list of example sentence
     * 
     * @param is
     *            : input stream to be processed
     * @return a list of example sentence or null
     */
    public static ArrayList<ExampleDetail> parseSentences(InputStream is) {
        XmlPullParser parser;
        ArrayList<ExampleDetail> allSentences = null;
        ExampleDetail oneSentence = null;
        String currentTag;
        boolean isSent = false;
        boolean isSentEnglish = false;
        int docCount = 0;
        int sentCount = 0;
        // A null stream returns null. Once setInput succeeds the result is a list, possibly empty,
        // because START_DOCUMENT is the first event reported.
        if (is == null) {
            return null;
        }
        parser = Xml.newPullParser();

        try {
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                currentTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: {
                        allSentences = new ArrayList<ExampleDetail>();
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        // start <sent>
                        if ("SENT".equalsIgnoreCase(currentTag)) {
                            isSent = true;
                        }
                        if ("TOTAL".equalsIgnoreCase(currentTag)) {
                            // The text must be a plain integer, otherwise a NumberFormatException
                            // leaves the method, since only XML and I/O errors are caught.
                            docCount = Integer.valueOf(parser.nextText());
                        }
                        // start <sent_p>
                        if (isSent && "SENT_P".equalsIgnoreCase(currentTag)) {
                            oneSentence = new ExampleDetail();
                        }
                        if ("OFFSET".equalsIgnoreCase(currentTag)) {
                            // OFFSET is the count before the first sentence here: with OFFSET 10
                            // the sentences get counts 11, 12 and so on.
                            sentCount = Integer.valueOf(parser.nextText());
                        } else if ("ORAL".equalsIgnoreCase(currentTag)) {
                            String audio = parser.nextText();
                            if (oneSentence != null) {
                                // Boolean.parseBoolean gives true only for the text true in any
                                // letter case; anything else is false.
                                oneSentence.setAudio(Boolean.parseBoolean(audio));
                            }
                        } else if ("R".equalsIgnoreCase(currentTag)) {
                            String rank = parser.nextText();
                            if (oneSentence != null) {
                                oneSentence.setRank(Integer.parseInt(rank));
                            }
                        } else if ("S".equalsIgnoreCase(currentTag)) {
                            isSentEnglish = true;
                        } else if ("D".equalsIgnoreCase(currentTag)) {
                            // nextText also consumes this element's end tag, so the END_TAG case
                            // never sees D, URL, SIG, M or the other elements read this way. Only
                            // S, which is not read this way, resets isSentEnglish there.
                            String text = parser.nextText();
                            // English sentence
                            if (oneSentence != null && isSentEnglish) {
                                oneSentence.setEnglish(text);
                            }
                            // Chinese sentence
                            else if (oneSentence != null && !isSentEnglish) {
                                oneSentence.setChinese(text);
                            }
                        } else if ("URL".equalsIgnoreCase(currentTag)) {
                            // Phonetic
                            String text = parser.nextText();
                            // URL, SIG and M met inside an S element are discarded.
                            if (oneSentence != null && !isSentEnglish) {
                                oneSentence.setPhonetic(text);
                            }
                        } else if ("SIG".equalsIgnoreCase(currentTag)) {
                            // Audio URL
                            String text = parser.nextText();
                            if (oneSentence != null && !isSentEnglish) {
                                oneSentence.setAudioUrl(text);
                            }
                        } else if ("M".equalsIgnoreCase(currentTag)) {
                            // Source
                            String text = parser.nextText();
                            if (oneSentence != null && !isSentEnglish) {
                                oneSentence.setSource(text);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if ("SENT".equalsIgnoreCase(currentTag)) {
                            isSent = false;
                        }
                        if (isSent && "SENT_P".equalsIgnoreCase(currentTag)) {
                            // The pre-increment gives consecutive sentences consecutive counts,
                            // starting at OFFSET plus one.
                            oneSentence.setCount(++sentCount);
                            allSentences.add(oneSentence);
                            oneSentence = null;
                        } else if ("S".equalsIgnoreCase(currentTag)) {
                            isSentEnglish = false;
                        }
                        break;
                    }
                    default: {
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

        // Set real count value in proper range
        if (allSentences != null && docCount > 0) {
            for (ExampleDetail sent : allSentences) {
                if (sent.getCount() > docCount) {
                    sent.setCount(docCount);
                }
            }
        }

        return allSentences;
    }

}
