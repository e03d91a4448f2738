/*
 * Generic sentence holding an array of words of its type parameter.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class TSentence<TWord> {
	public TWord[] Words;
}
