/*
 * Turns daily-content XML into QueryResult objects using Android's pull parser. parseDailyWord
 * reads one word block and one news block into a single result. parseDailyItems builds one result
 * per DailyItem element, each carrying a word, a news entry, a sentence and a day-based timestamp.
 * Both walk the events in order: they create a holder object when its container tag opens and fill
 * it from later child tags with nextText, so child tags must come after their container. Tag names
 * are matched ignoring case.
 */
package evratix.android.query.parser;

import android.util.Xml;

import evratix.android.query.schema.DailySentence;
import evratix.android.query.schema.QueryResult;
import evratix.android.query.schema.Translation;
import evratix.android.query.schema.WordDetails;
import evratix.android.utility.DateUtil;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class DailyContentParser {
    /**
     * Returns null for a null stream, and also when any exception is thrown while parsing, for
     * example when a child tag arrives before DailyWord or DailyNews has created its holder.
     */
    public static QueryResult parseDailyWord(InputStream inputStream) {
        if (inputStream == null)
            return null;
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(inputStream, "UTF-8");

            int eventCode = parser.getEventType();
            WordDetails word = null;
            Translation news = null;

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, and equalsIgnoreCase with a null argument is
                // false, so those events match no branch.
                String eventName = parser.getName();
                switch (eventCode) {
                    case XmlPullParser.START_TAG: {
                        if ("DailyWord".equalsIgnoreCase(eventName)) {
                            // A second DailyWord replaces the first one, so only the last word
                            // block reaches the result.
                            word = new WordDetails();
                        } else if ("EnglishWord".equalsIgnoreCase(eventName)) {
                            // nextText returns the element's text and leaves the parser on that
                            // element's end tag, so the following next call moves past it.
                            word.setWord(parser.nextText());
                        } else if ("PronunciationUS".equalsIgnoreCase(eventName)) {
                            word.setPronunciation(parser.nextText());
                        } else if ("AudioForUS".equalsIgnoreCase(eventName)) {
                            word.setPartOfSpeech(parser.nextText());
                        } else if ("PronunciationUK".equalsIgnoreCase(eventName)) {
                            word.setDefinition(parser.nextText());
                        } else if ("ChineseWord".equalsIgnoreCase(eventName)) {
                            word.setExample(parser.nextText());
                        } else if ("WordImage1".equalsIgnoreCase(eventName)) {
                            word.setTranslation(parser.nextText());
                        } else if ("DailyNews".equalsIgnoreCase(eventName)) {
                            news = new Translation();
                        }else if ("Title".equalsIgnoreCase(eventName)) {
                            news.title=parser.nextText();
                        }else if ("TitleLink".equalsIgnoreCase(eventName)) {
                            news.linkUrl=parser.nextText();
                        }else if ("ImageSourceUrl".equalsIgnoreCase(eventName)) {
                            news.imageUrl=parser.nextText();
                        }else if ("Description".equalsIgnoreCase(eventName)) {
                            news.content=parser.nextText();
                        }else if ("NewsSource".equalsIgnoreCase(eventName)) {
                            news.source=parser.nextText();
                        }else if ("ImportantWord".equalsIgnoreCase(eventName)) {
                            // Each ImportantWord element adds one tag to the same news entry.
                            news.addTag(parser.nextText());
                        }
                        break;
                    }
                    default:
                        break;
                }
                eventCode = parser.next();
            }

            // The result is built only after END_DOCUMENT. Either field stays null if its
            // container tag never appeared.
            QueryResult queryResult = new QueryResult();
            queryResult.translation = news;
            queryResult.wordDetails = word;
            return queryResult;
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Returns null only for a null stream. Otherwise it returns a list: empty when no DailyItem
     * closes, or, after an exception is printed, holding the items completed before the failure.
     */
    public static ArrayList<QueryResult> parseDailyItems(InputStream inputStream){
        if (inputStream == null)
            return null;
        ArrayList<QueryResult> queryResults =new ArrayList<QueryResult>();
        XmlPullParser parser = Xml.newPullParser();

        try {
            parser.setInput(inputStream, "UTF-8");

            int eventCode = parser.getEventType();
            WordDetails word = null;
            Translation news = null;
            DailySentence sentence = null;
            QueryResult queryResult=null;

            while (eventCode != XmlPullParser.END_DOCUMENT) {
                String eventName = parser.getName();
                switch (eventCode) {
                    case XmlPullParser.START_TAG: {
                        if ("DailyItem".equalsIgnoreCase(eventName)) {
                            queryResult=new QueryResult();
                            word = new WordDetails();
                            news = new Translation();
                            sentence=new DailySentence();
                            // The DaysToShow attribute belongs to the DailyItem start tag itself,
                            // so it must be read here, before nextText or next moves off that tag.
                            // DateUtil.parseDayNumber converts it.
                            queryResult.timestamp=DateUtil.parseDayNumber(parser.getAttributeValue(null, "DaysToShow"));
                        } else if ("English".equalsIgnoreCase(eventName)) {
                            // English and Chinese fill the sentence only when they appear outside
                            // wd. Inside wd, the nested loop below consumes them first and stores
                            // them in the word.
                            sentence.English=parser.nextText();
                        } else if ("Chinese".equalsIgnoreCase(eventName)) {
                            sentence.Chinese=parser.nextText();
                        } else if ("image".equalsIgnoreCase(eventName)) {
                            sentence.image=parser.nextText();
                        }else if ("Type".equalsIgnoreCase(eventName)) {
                            sentence.Type=parser.nextText();
                        }else if ("LinkUrl".equalsIgnoreCase(eventName)) {
                            sentence.LinkUrl=parser.nextText();
                        }else if ("LinkTitle".equalsIgnoreCase(eventName)) {
                            sentence.LinkTitle=parser.nextText();
                        }else if ("wd".equalsIgnoreCase(eventName)) {
                            // Each wd block gets a fresh word, which replaces the one created at
                            // DailyItem.
                            word = new WordDetails();
                            // The inner loop starts on the wd start tag itself and advances one
                            // event at a time until the wd end tag. It handles the word's
                            // children, so the outer switch never sees them.
                            int eventWordCode = parser.getEventType();
                            boolean flagWordCode = true;
                            while(flagWordCode){
                                String eventWordName = parser.getName();
                                switch (eventWordCode){
                                    case XmlPullParser.START_TAG:{
                                        if ("English".equalsIgnoreCase(eventWordName)) {
                                            word.setWord(parser.nextText());
                                        } else if ("PronunciationUS".equalsIgnoreCase(eventWordName)) {
                                            word.setPronunciation(parser.nextText());
                                        } else if ("AudioMd5".equalsIgnoreCase(eventWordName)) {
                                            word.setPartOfSpeech(parser.nextText());
                                        } else if ("PronunciationUK".equalsIgnoreCase(eventWordName)) {
                                            word.setDefinition(parser.nextText());
                                        } else if ("Chinese".equalsIgnoreCase(eventWordName)) {
                                            word.setExample(parser.nextText());
                                        } else if ("Image1".equalsIgnoreCase(eventWordName)) {
                                            // The Image1 text is URL-decoded, which turns percent
                                            // escapes and plus signs back into characters.
                                            word.setTranslation(URLDecoder.decode(parser.nextText()));
                                        }
                                        break;
                                    }
                                    case XmlPullParser.END_TAG:{
                                        if ("wd".equalsIgnoreCase(eventWordName)) {
                                            flagWordCode=false;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                eventWordCode=parser.next();
                            }
                        } else if ("news".equalsIgnoreCase(eventName)) {
                            news = new Translation();
                        }else if ("Title".equalsIgnoreCase(eventName)) {
                            // Plus signs become spaces and percent escapes are decoded, so
                            // Hello+World%21 becomes Hello World!.
                            news.title=URLDecoder.decode(parser.nextText().replaceAll("\\+", " "));
                        }else if ("TitleUrl".equalsIgnoreCase(eventName)) {
                            news.linkUrl=URLDecoder.decode(parser.nextText());
                        }else if ("NewsImage".equalsIgnoreCase(eventName)) {
                            news.imageUrl=URLDecoder.decode(parser.nextText());
                        }else if ("Description".equalsIgnoreCase(eventName)) {
                            news.content=URLDecoder.decode(parser.nextText().replaceAll("\\+", " "));
                        }else if ("NewsSource".equalsIgnoreCase(eventName)) {
                            news.source=URLDecoder.decode(parser.nextText().replaceAll("\\+", " "));
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:{
                        // Objects are attached only at the closing tag, so a later wd or news
                        // block in the same item replaces an earlier one. A DailyItem that never
                        // closes is never added.
                        if ("DailyItem".equalsIgnoreCase(eventName)) {
                            queryResult.translation=news;
                            queryResult.wordDetails=word;
                            queryResult.dailySentence=sentence;
                            queryResults.add(queryResult);
                        }
                        break;
                    }
                    default:
                        break;
                }
                eventCode = parser.next();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return queryResults;
    }

}
