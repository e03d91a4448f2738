/*
 * Word built from SyllableEO syllables, adding a double Score; SentenceEO, WordEO, SyllableEO and
 * PhoneEO nest in that order.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class WordEO extends TWord<SyllableEO>
{	
	public double Score;
}
