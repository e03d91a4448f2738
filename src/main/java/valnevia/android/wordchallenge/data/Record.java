/*
 * Plain record of one played round: level, date string, elapsed time and rank. The three-argument
 * constructor stamps today's date.
 */
package valnevia.android.wordchallenge.data;

import evratix.android.utility.TimeUtility;

public class Record{
	public String Level="";
    public String TimeStr="";
    public int ElipsedTime=0;
    public int Rank=0;
    
    public Record(String level, int elipsedTime,int rank){
		Level = level;
		TimeStr = TimeUtility.getCurDate();
		ElipsedTime = elipsedTime;
		Rank = rank;
	}
    public Record(String level, String timestr, int elipsedTime,int rank){
		Level = level;
		TimeStr = timestr;
		ElipsedTime = elipsedTime;
		Rank = rank;
	}
}
