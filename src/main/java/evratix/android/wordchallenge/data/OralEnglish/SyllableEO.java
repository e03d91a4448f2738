/*
 * Syllable built from PhoneEO phones, adding one double Score.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class SyllableEO extends TSyllable<PhoneEO>
{
    public double Score;
}
