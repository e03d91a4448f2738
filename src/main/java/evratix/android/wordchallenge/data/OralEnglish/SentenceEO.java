/*
 * Sentence whose words are WordEO, adding intonation and pronunciation scores.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class SentenceEO extends TSentence<WordEO>{
	public double IntonationScore;

    public double PronunciationScore;
}
