/*
 * Pulls a message's text out of XML: once an MT start tag is seen, each T inside it overwrites the
 * result, so the last T wins. The text is then stripped of brace-delimited markers by
 * cleanMessageMarkup.
 */
package evratix.android.query.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MessageXmlParser
{
    public static String extractMessageText(InputStream xmlStream)
    {
        boolean mt_begin=false;
        String source=null;
        String result = null;
        XmlPullParser parser = Xml.newPullParser();
        System.out.println("1in parser: source:"+source);
        try {
            parser.setInput(xmlStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagname = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                    {
                        if ("MT".equalsIgnoreCase(tagname)) {
                            mt_begin=true;
                        } else if ("T".equalsIgnoreCase(tagname)&&mt_begin) {
                            result = parser.nextText();
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG:
                    {
                        if ("MT".equalsIgnoreCase(tagname)) 

                        {
                            // At the close of MT the last T text is returned as read, without
                            // passing through cleanMessageMarkup.
                            return result;
                        }
                        break;
                    }
                }
                eventType = parser.next();
            }
            return cleanMessageMarkup(result);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After a parse or IO error, whatever text was read before it is still cleaned and
        // returned.
        return cleanMessageMarkup(result);
    }
    public static String cleanMessageMarkup(String source)

    {
        // Null and empty input both give null.
        if(source==null||"".equalsIgnoreCase(source))
            {return null;}


        // The first pattern removes "{", any digits and "#", and the second removes "$", any
        // digits and "}". So "{1#hello$1}" becomes "hello$1}" and then "hello".
        Pattern r=Pattern.compile("\\{[0-9]*#");
        java.util.regex.Matcher m=r.matcher(source);
        String result=m.replaceAll("");
        System.out.println("result:"+result);


        Pattern r2=Pattern.compile("\\$[0-9]*\\}");
        m=r2.matcher(result);
        result=m.replaceAll("");  
        System.out.println("result:"+result);

        return result;
    }

}
