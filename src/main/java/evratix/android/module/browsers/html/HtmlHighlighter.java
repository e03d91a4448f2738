/*
 * Turns an HTML fragment into a full page in which each English word inside a paragraph can be
 * tapped. highlightWords first rewrites over-wide pixel widths with limitImageWidth, wraps the
 * result in a page with viewport, styles, jQuery from the app assets and a click script, then
 * parses it with Jsoup. Each <p> is rewritten so every run of ASCII letters sits in its own
 * <span>. The script tints a tapped span and reports its text and vertical bounds to a JavaScript
 * object named android.
 */
package evratix.android.module.browsers.html;

import evratix.android.utility.ScreenMetrics;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlHighlighter {

    public static String highlightWords(String htmlString) {
        String fixedWidthHtmlString = limitImageWidth(htmlString);

        // The prefix is part of a format pattern, so 100%% comes out as 100%; the body HTML fills
        // the single %s in the postfix.
        String theHtmlPrefix = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\"><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\" /><style type=\"text/css\">body {margin: 0px 15px 15px 15px; padding: 0px; background-size:100%%;position:absolute;width=device-width;height=auto}img {margin:0 auto; width: 100%%; height: auto; padding:0; } </style>";

        String scriptLibs = "    <script src=\"file:///android_asset/jquery.js\" type=\"text/javascript\"></script>\n";

        String theHtmlPostfix = "</head><body>%s</body></html>";
        // On a paragraph click the script gives the previously tinted span back the background its
        // parent had, tints the clicked span and passes its text with its top and bottom offsets
        // to window.android.showToast; javaCallBgColorReset lets the host undo the tint.
        String highlightScript = "    <script type='text/javascript'>\n" +
                "var tempBgColor;\n" +
                "var tempElement;\n" +
                "\n" +
                "$(window).load(function() {\n" +
                "    function selectElement(element) {\n" +
                "        if (window.getSelection) {\n" +
                "            var sel = window.getSelection();\n" +
                "            sel.removeAllRanges();\n" +
                "            var range = document.createRange();\n" +
                "            range.selectNodeContents(element);\n" +
                "            sel.addRange(range);\n" +
                "        } else if (document.selection) {\n" +
                "            var textRange = document.body.createTextRange();\n" +
                "            textRange.moveToElementText(element);\n" +
                "            textRange.select();\n" +
                "        }\n" +
                "    }\n" +
                "\n" +
                "    $('p').click(function() {\n" +
                "if(tempElement){tempElement.css(\"background-color\", tempBgColor);}" +
                "        var e = window.event;\n" +
                "        if (e.target.tagName == 'SPAN') {\n" +
                "            tempElement = $(e.target);\n" +
                "            tempBgColor = $(e.target).parent().css(\"background-color\");\n" +
                "            $(e.target).css(\"background-color\", \"#7B80E3\");\n" +
                "            window.android.showToast(e.target.innerHTML, e.target.offsetTop, e.target.offsetTop + e.target.offsetHeight);\n" +
                "        }\n" +
                "    });\n" +
                "\n" +
                "});\n" +
                "\n" +
                "function javaCallBgColorReset() {\n" +
                "    tempElement.css(\"background-color\", tempBgColor);\n" +
                "}     </script>";
        String outputBuffer = String.format(theHtmlPrefix + scriptLibs + highlightScript + theHtmlPostfix, fixedWidthHtmlString);

        Document doc = Jsoup.parse(outputBuffer);
        Elements bodies = doc.getElementsByTag("p");
        for (Element p : bodies) {
            // p.text() drops inner markup and decodes entities, so non-word runs must be escaped
            // again before p.html reparses the string.
            String pText = p.text();
            StringBuilder pContent = new StringBuilder(pText);
            String[] tokens = splitTokens(pContent.toString());

            // prevTokenPos is where the next token starts in pContent, counting the markup already
            // inserted.
            int prevTokenPos = 0;
            int tokenPos = 0;
            for (String token : tokens) {
                if (token.length() == 0) {
                    if (prevTokenPos > 0) {
                        prevTokenPos += 1;
                    }
                    continue;
                }

                // Escaped text can be longer than the token, so the offset moves by the escaped
                // length.
                if (!isWord(token)) {
                    String escapedToken = escapeText(token);
                    pContent.replace(prevTokenPos, prevTokenPos + token.length(), escapedToken);
                    prevTokenPos += escapedToken.length();
                    continue;
                }

                // For "Hi, you": "Hi" is found at 0 and wrapped, so the offset becomes 2 + 13 =
                // 15, as <span> and </span> add 13 characters; ", " fills 15 to 17, and "you" is
                // found at 17.
                tokenPos = pContent.indexOf(token, prevTokenPos);
                pContent.replace(tokenPos, tokenPos + token.length(), "<span>" + token + "</span>");

                // update pos. need skip htmlElement
                prevTokenPos += (token.length() + 13); // 下一次循环需要跳过上一次填充的HTML标签长度
            }
            p.html(pContent.toString());
        }
        outputBuffer = doc.outerHtml();
        return outputBuffer;
    }


    /**
     * Records each "width:" value in px at or above the screen's dp width from ScreenMetrics, then
     * replaces every copy of that exact text with width:100%%; any exception returns the string as
     * far as it was rewritten.
     */
    private static String limitImageWidth(String htmlString) {
        String restString = htmlString;
        try {
            int maxWidth = ScreenMetrics.getDpWidth();

            StringBuilder sb = new StringBuilder(htmlString);

            String regex = "width:"; // in lower case
            int start = 0;
            ArrayList<String> necessaryChanges = new ArrayList<String>();

            // indexOf gives -1 once no match is left, making start 5, below the length 6 of
            // "width:", so the loop ends; otherwise start points just past the match.
            while ((start = sb.indexOf(regex, start) + regex.length()) >= regex.length()) {
                // A hyphen just before the match means a property such as max-width, which is left
                // alone.
                if ((start - regex.length()) > 0 && sb.charAt(start - regex.length() - 1) == '-') {
                    // e.g. max-width, skip
                } else {
                    int pxEnd = sb.indexOf("px", start);
                    if (pxEnd >= 0) {
                        String widthStr = sb.substring(start, pxEnd).trim();
                        try {
                            double w = Double.valueOf(widthStr);
                            // On a 360 dp screen "width: 400px" is recorded whole and "width:
                            // 300px" is kept; a non-numeric value falls to the catch and is
                            // skipped.
                            if (w >= maxWidth) {
                                necessaryChanges.add(sb.substring(start - regex.length(), pxEnd + 2));
                            }
                        } catch (NumberFormatException e) {
                        }
                    } else {
                        break;
                    }
                }
            }

            // replace all
            for (String origin : necessaryChanges) {
                // replaceAll reads each recorded text as a regular expression; a duplicate entry
                // finds nothing left to replace.
                restString = restString.replaceAll(origin, "width:100%%");
            }
        } catch (Exception e) {
        }

        return restString;
    }

    private static String escapeText(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static boolean isWord(String token) {
        // The star lets the empty string match as well as any run of ASCII letters; digits,
        // accented letters and other scripts fail.
        Pattern p = Pattern.compile("^[a-zA-Z]*");
        return p.matcher(token).matches();
    }

    /**
     * Split content into tokens. Currently, it recognizes English words and non-English words.
     */
    public static String[] splitTokens(String content) {
        // Each pass takes the longest run from start whose characters are all letters or all
        // non-letters, so tokens alternate between the two kinds, are never empty and rejoin into
        // content exactly: "Hi, you" gives "Hi", ", ", "you".
        ArrayList<String> list = new ArrayList<String>();
        int len = content.length();
        int start = 0, end = 0;
        while (start < len) {
            if (isWord(String.valueOf(content.charAt(start)))) {
                end = start + 1;
                while (end < len && isWord(String.valueOf(content.charAt(end))))
                    ++end;
            } else {
                end = start + 1;
                while (end < len && !isWord(String.valueOf(content.charAt(end))))
                    ++end;
            }
            list.add(list.size(), content.substring(start, end));
            start = end;
        }

        String[] array = new String[list.size()];
        list.toArray(array);
        return array;
    }
}
