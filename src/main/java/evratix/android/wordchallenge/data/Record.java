/*
 * Holds a result's Level, TimeStr, ElipsedTime and Rank. The three-argument constructor sets
 * TimeStr to today's date string, and the four-argument one takes it as given.
 */
package evratix.android.wordchallenge.data;

import evratix.android.utility.TimeUtility;

public class Record {
	public String Level = "";
	public String TimeStr = "";
	public int ElipsedTime = 0;
	public int Rank= 0;
	
	public Record(String level, int elipsedTime, int rank){
		Level = level;
		TimeStr = TimeUtility.getCurDateStr();
		ElipsedTime = elipsedTime;
		Rank = rank;
	}
	
	public Record(String level, String str, int elipsedTime, int rank){
		Level = level;
		TimeStr = str;
		ElipsedTime = elipsedTime;
		Rank = rank;
	}
}
