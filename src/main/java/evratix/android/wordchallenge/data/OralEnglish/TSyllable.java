/*
 * Generic syllable: its text plus an array of phones of its type parameter.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class TSyllable<TPhone> {
	public String Text;
	public TPhone[] Phones;
}
