/*
 * Reads web-search JSON into Annotation objects, and formats marker-delimited text as colored HTML
 * font tags. The two static methods are independent of each other, and the key names and result
 * limit are fixed in the fields.
 */
package evratix.android.query.parser;

import java.util.ArrayList;

import evratix.android.query.schema.Annotation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonSearchParser {
    private static String webPagesKey="webPages";
    private static String valueKey="value";
    private static String nameKey="name";
    private static String urlKey="url";
    private static String displayUrlKey="displayUrl";
    private static String snippetKey="snippet";
    private static int maxResults=2;

    /**
     * Returns null for null input, and an empty list when the JSON fails to parse or has no
     * webPages.value array.
     */
    public static ArrayList<Annotation> parseSearchResults(String input){
        if(input==null)
            return null;
        ArrayList<Annotation> list = new ArrayList<Annotation>();
        try {
            JSONObject jsonObject = new JSONObject(input);
            if (jsonObject != null) {
                JSONObject webPages = jsonObject.optJSONObject(webPagesKey);
                if (webPages != null) {
                    JSONArray array = webPages.optJSONArray(valueKey);
                    if (array != null && array.length() > 0) {
                        int count=0;
                        int size= array.length();
                        // A null entry still uses up one of the maxResults slots, so for value
                        // [null, a, b] only a is returned.
                        while(count<maxResults && count<size) {
                            JSONObject child = array.optJSONObject(count);
                            if (child == null) {
                                count++;
                                continue;
                            }
                            Annotation annotation= new Annotation();
                            // optString yields an empty string for a missing key, so every field
                            // set here is non-null. url goes to note, name to label, displayUrl to
                            // source and snippet to extra.
                            annotation.setNote(child.optString(urlKey));
                            annotation.setLabel(child.optString(nameKey));
                            annotation.setSource(child.optString(displayUrlKey));
                            annotation.setExtra(child.optString(snippetKey));
                            list.add(annotation);
                            count++;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Splits the input on the private-use character U+E000, then splits each piece on U+E001. The
     * part before U+E001 is wrapped in colorStart and the rest in colorMate, and colors are
     * written as decimal integers. For example, a U+E001 b U+E000 c gives a in colorStart,
     * followed by b and c in colorMate.
     */
    public static String highlightMatches(String input, int colorStart, int colorMate){
        if(input==null)
            return "";
        String items[] = input.split("\ue000");
        String output="";
        if(items!=null){
            for(String term:items){
                if(term.contains("\ue001")){
                    // The -1 limit keeps an empty trailing part, so a single marker always yields
                    // two parts. A piece with two or more U+E001 markers produces no output.
                    String matches[]=term.split("\ue001", -1);
                    if(matches!=null && matches.length==2){
                        output+="<font color="+colorStart+">"+matches[0]+"</font>";
                        output+="<font color="+colorMate+">"+matches[1]+"</font>";
                    }
                }else{
                    output+="<font color="+colorMate+">"+term+"</font>"; //colorized
                }
            }
        }
        return output;
    }
}
