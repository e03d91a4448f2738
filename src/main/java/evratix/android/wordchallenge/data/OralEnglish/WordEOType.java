/*
 * Declared Bad, Fair, Good, Perfect, so their ordinals run 0 to 3 in that order.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public enum WordEOType
{
    Bad,
    Fair,
    Good,
    Perfect,
}
