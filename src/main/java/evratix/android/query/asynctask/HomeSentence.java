/*
 * Plain field holder that Gson fills from each JSON array element, matching field names to keys
 * exactly.
 */
package evratix.android.query.asynctask;

public class HomeSentence {
    public String JsonCode;
    public String DateNum;
    public String EnglishWord;
    public String ChineseWord;
    public String SourceName;
    public String RotationFrequency;
    public String ImageUrl;
    public String SourceUrl;
}
