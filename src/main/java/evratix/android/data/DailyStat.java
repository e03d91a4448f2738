/*
 * Holds one day's word-learning counters, the number of new words learnt and the daily target,
 * stamped with the time the object was built. getTodayLearntNum reports the learnt count only
 * while that stamp still falls on the current day, and zero once a later day has begun.
 */
package evratix.android.data;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DailyStat {
	private int learntNewWordNum;
	private int everydayWordNum;
	private String lastTime;

	public static enum DailyStatColumn {
		/**
		 * parse maps any name that is not a constant to NOVALUE, including null, because valueOf
		 * throws and the catch takes every exception.
		 */
		LearntNewWordNum, EverydayWordNum, LastTime, NOVALUE;

		public static DailyStatColumn parse(String s) {
			try {
				return DailyStatColumn.valueOf(s);
			} catch (Exception e) {
				return NOVALUE;
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public DailyStat() {
		this.learntNewWordNum = 0;
		// A new stat starts with a target of 20 words a day.
		this.everydayWordNum = 20;
		// The stamp carries date and time, but daysSince reads only its date part.
		this.lastTime= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
	
	@SuppressLint("SimpleDateFormat")
	public DailyStat(int learntNewWordNum,int everydayWordNum) {
		this.learntNewWordNum = learntNewWordNum;
		this.everydayWordNum = everydayWordNum;
		this.lastTime= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
	
	@SuppressLint("SimpleDateFormat")
	private int daysSince(Date date) {
		long daysPassed=0;
		if (this.lastTime == null || this.lastTime.isEmpty())
			return 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The pattern covers only the leading date, and parse(String) ignores the trailing
			// time, so the result is local midnight of the stamp's day. For example, a stamp at
			// 23:30 checked at 00:10 the next day gives 24h10m, which is 1 day.
			Date lastTime = sdf.parse(this.lastTime);
			daysPassed = (date.getTime() - lastTime.getTime()) / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable stamp counts as zero days, so the stored learnt count is still
			// reported.
			return 0;
		}
		return (int)daysPassed;
	}
	
	public int getTodayLearntNum() {
		// A stamp on a later day gives a negative value, which also keeps the stored count.
		if(daysSince(new Date())>0) return 0;
		else return this.learntNewWordNum;
	}
	
	public int getLearntNewWordNum() {
		return learntNewWordNum;
	}

	public void setLearntNewWordNum(int learntNewWordNum) {
		this.learntNewWordNum = learntNewWordNum;
	}

	public int getEverydayWordNum() {
		return everydayWordNum;
	}

	public void setEverydayWordNum(int everydayWordNum) {
		this.everydayWordNum = everydayWordNum;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

}
