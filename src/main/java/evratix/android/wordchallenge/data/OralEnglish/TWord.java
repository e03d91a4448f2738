/*
 * Generic word with syllables, start and end times, and start and end boundaries in pitch.
 */
package evratix.android.wordchallenge.data.OralEnglish;

public class TWord<TSyllable> {
	public String Text;
	public TSyllable[] Syllables;
	public int StartTime;
	public int EndTime;
	public int StartBoundaryInPitch;
	public int EndBoundaryInPitch;
}
