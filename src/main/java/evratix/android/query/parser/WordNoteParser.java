/*
 * Builds an Explanation from a word-note XML stream with a pull parser. WNLE creates the
 * Explanation, HW and DHW set its headword, WNPR blocks inside PRO become Relations, and WNSC
 * blocks become Categories whose Meanings come from WNIM. The flags isrel, isc and isdefine track
 * whether the parser is inside PRO, IDM or DIDM, and they route text from the shared C, V and
 * string tags. Each branch ends with break, so only the first matching tag test runs for an event.
 */
package evratix.android.query.parser;

import android.util.Xml;

import evratix.android.query.schema.Category;
import evratix.android.query.schema.Definition;
import evratix.android.query.schema.Explanation;
import evratix.android.query.schema.Meaning;
import evratix.android.query.schema.Relation;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WordNoteParser {

  public static Explanation parseWordNote(InputStream xmlStream) {
    if (null == xmlStream) {
      return null;
    }

    Explanation explanation = null;
    // The trailing comments name the tag that opens each object.
    Relation rel = null; // wnpr
    Category c = null; // wnsc
    Definition hw = null; // hw
    Meaning m = null; // wnim

    boolean isrel = false;
    boolean isc = false;
    boolean isdefine = false;

    XmlPullParser parser = Xml.newPullParser();
    try {
      parser.setInput(xmlStream, "UTF-8");
      int eventType = parser.getEventType();

      while (eventType != XmlPullParser.END_DOCUMENT) {
        String value = null;
        String tagname = parser.getName();
        switch (eventType) {
          case XmlPullParser.START_TAG: {
            if ("WNLE".equalsIgnoreCase(tagname)) {
              explanation = new Explanation();
              break;
            }

            if ("HW".equalsIgnoreCase(tagname)) {
              hw = new Definition();
              // Relies on WNLE having opened first: with no Explanation yet, this call throws
              // NullPointerException, which neither catch handles.
              explanation.setDefinition(hw);
              break;
            }

            if ("DHW".equalsIgnoreCase(tagname)) {

              value = parser.nextText();
              // Relies on HW having opened a definition before DHW.
              hw.setWord(value);
              break;
            }

            if ("PRO".equalsIgnoreCase(tagname)) {
              isrel = true;
              break;
            }

            if ("WNPR".equalsIgnoreCase(tagname)) {
              rel = new Relation();
              break;
            }

            if ("C".equalsIgnoreCase(tagname)) {
              // C is a pronunciation label only inside PRO; anywhere else it is ignored.
              if (isrel) {
                value = parser.nextText();
                rel.setLabel(value);
              }

              break;
            }

            if ("V".equalsIgnoreCase(tagname)) {
              // The text is read in every case, so the parser moves past the tag even when no
              // target takes it. Inside PRO it is the relation's value; otherwise it becomes the
              // meaning's value inside DIDM.
              value = parser.nextText();
              if (isrel) {
                rel.setValue(value);
                break;
              }

              if (isdefine && m != null) {
                m.setValue(value);
                break;
              }
              break;
            }

            if ("WNSC".equalsIgnoreCase(tagname)) {
              // Inside IDM no new Category is made, so an inner WNSC keeps the category that is
              // already open.
              if (!isc) {
                c = new Category();
              }
              break;
            }

            if ("IDM".equalsIgnoreCase(tagname)) {
              isc = true;
              break;
            }

            if ("WNIM".equalsIgnoreCase(tagname)) {
              m = new Meaning();
              break;
            }

            if ("DIDM".equalsIgnoreCase(tagname)) {
              isdefine = true;
              break;
            }

            // Matched on the full prefixed name as written. Text under this prefix becomes the
            // meaning's text, while the d10p1 prefix below becomes its note.
            if ("d6p1:string".equalsIgnoreCase(tagname)) {
              value = parser.nextText();
              if (isdefine && m != null) {
                m.setText(value);
                break;
              }
              break;
            }

            if ("B".equalsIgnoreCase(tagname)) {
              value = parser.nextText();
              if (isdefine && m != null) {
                m.setBoldText(value);
                break;
              }
              break;
            }

            if ("d10p1:string".equalsIgnoreCase(tagname)) {
              value = parser.nextText();
              if (isdefine && m != null) {
                m.setNote(value);
                break;
              }
              break;
            }

          }
            break;
          case XmlPullParser.END_TAG: {
            if ("PRO".equalsIgnoreCase(tagname)) {
              isrel = false;
              break;
            }

            if ("WNPR".equalsIgnoreCase(tagname)) {
              // A relation is added only if it closes while still inside PRO; otherwise it stays
              // open until the next WNPR replaces it.
              if (isrel && rel != null) {
                explanation.addRelation(rel);
                rel = null;
              }
              break;
            }

            if ("WNSC".equalsIgnoreCase(tagname)) {
              if (c != null) {
                explanation.addCategory(c);
                c = null;
              }
              break;
            }
            if ("IDM".equalsIgnoreCase(tagname)) {
              isc = false;
              break;
            }
            if ("WNIM".equalsIgnoreCase(tagname)) {
              if (null != m) {
                // Requires an open category, because a meaning is stored in the category and not
                // directly in the Explanation.
                c.addMeaning(m);
                m = null;
              }
              break;
            }
            if ("DIDM".equalsIgnoreCase(tagname)) {
              isdefine = false;
            }

          }
            break;
        }

        eventType = parser.next();
      }

    } catch (XmlPullParserException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Null if no WNLE was seen. After a parse or IO error, whatever was built so far is returned.
    return explanation;
  }

}
