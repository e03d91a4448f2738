/*
 * Plain holder for a phone's text with its start and end times.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class Phone {
	public String Text;
	public int StartTime;
	public int EndTime;
}
