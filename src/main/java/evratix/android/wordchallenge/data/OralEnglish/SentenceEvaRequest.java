/*
 * Pairs a Guid string with a base64 wave string, both defaulting to empty.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class SentenceEvaRequest{
    public String Guid = "";
    public String WavBase64 = "";
}
