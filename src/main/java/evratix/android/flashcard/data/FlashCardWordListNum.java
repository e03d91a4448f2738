/*
 * Tracks, for one word list, the number of new words learnt and the daily target, plus a
 * "yyyy-MM-dd HH:mm:ss" timestamp lastTime that both constructors set to now. getLearntNewNumToday
 * checks how many whole days have passed since lastTime's date, so a count from an earlier day
 * reads as zero without being cleared.
 */
package evratix.android.flashcard.data;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FlashCardWordListNum {
	public enum FlashCardWordListNumKey {
		LearntNewWordNum,
		EverydayWordNum,
		LastTime,
		
		NOVALUE;
		/**
		 * An unknown or null name returns NOVALUE instead of throwing.
		 */
		public static FlashCardWordListNumKey getKey(String key) {
			FlashCardWordListNumKey skey;
			try {
				skey = valueOf(key);
			} catch (Exception ex) {
				skey = NOVALUE;
			}
			return skey;
		}
	}
	
	private int learntNewWordNum ;
	private int everydayWordNum ;
	private String lastTime;
	
	@SuppressLint("SimpleDateFormat")
	public FlashCardWordListNum() {
		learntNewWordNum = 0;
		everydayWordNum = 20;

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date();
		lastTime = df.format(dt);
	}
	
	@SuppressLint("SimpleDateFormat")
	public FlashCardWordListNum(int learntNewNum, int NewNum) {
		learntNewWordNum = learntNewNum;
		everydayWordNum = NewNum;
	
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date();
		lastTime = df.format(dt);
	}
	
	/**
	 * 获取距上次修改时间的天数
	 * @param date
	 * @return
	 */
	
	@SuppressLint("SimpleDateFormat")
	private int getDaysFromLastModified(Date date){
		// 计算上次修改日期到给定日期之间的天数
		int days = 0;
		// Only the date part of lastTime is parsed, so days are counted from local midnight of
		// that day. A lastTime at 23:00 yesterday with now at 08:00 gives 32 hours, which is 1
		// day, while any lastTime earlier today gives 0.
		if (lastTime != null && !lastTime.isEmpty()) {
			try {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date LastModifiedTime = df.parse(lastTime);
				days = (int) ((date.getTime() - LastModifiedTime.getTime()) / 1000 / 60 / 60 / 24);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return days;
	}

	public int getLearntNewNumToday(){
		int days = getDaysFromLastModified(new Date());
		// Any whole day since lastTime means the stored count belongs to an earlier day, so 0 is
		// reported. The field itself is not reset.
		return (days>0)?0:learntNewWordNum;
	}
	
	public int getLearntNewWordNum() {
		return learntNewWordNum;
	}

	public void setLearntNewWordNum(int learntNewWordNum) {
		this.learntNewWordNum = learntNewWordNum;
	}

	public int getTargetNewWordsNumber() {
		// Returns the daily target set by a constructor or setEverydayWordNum, which the
		// no-argument constructor sets to 20.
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
