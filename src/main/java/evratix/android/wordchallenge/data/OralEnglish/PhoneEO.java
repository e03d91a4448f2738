/*
 * Extends Phone with a double Score, giving each timed phone a score.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class PhoneEO extends Phone
{
	public double Score;
}
