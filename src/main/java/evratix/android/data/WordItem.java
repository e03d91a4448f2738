/*
 * Represents one word in a book together with its spaced-repetition state. learnedness sets how
 * long after lastAttempt, an epoch-millisecond time, the word becomes due. The due time is
 * lastAttempt plus round(5^(10*learnedness)) seconds. compareSchedule orders items by due time
 * with deleted items last, so sorting puts the soonest-due words first; isDueBy and isDueToday
 * test the due time against a given instant or the start of tomorrow.
 */
package evratix.android.data;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WordItem implements Comparable {
	private String headWord = null;
	private String phoneticUS = null;
	private String phoneticUK = null;
	/**
	 * Scales the review interval exponentially; see compareSchedule.
	 */
	private double learnedness;
	private double rateOfIncrease;
	private double nextRateOfIncrease;
	private int previousBucket;
	private String quickDefinition;
	private boolean deleted;
	private String wordListGuids;
	/**
	 * Defaults to 0, so a never-attempted item's due time lies in the past and it counts as due.
	 */
	private long lastAttempt = 0;
	private String word = null;
	
	public static enum WordItemColumn {
		HeadWord, PhoneticUS, PhoneticUK, QuickDefinition, LastAttempt, Learnedness, RateOfIncrease, NextRateOfIncrease, PreviousBucket, IsDeletedFlag,
		WordListGUIDs, Word, NOVALUE;
		public static WordItemColumn parse(String s) {
			try {
				return WordItemColumn.valueOf(s);
			} catch(Exception e) {
				return NOVALUE;
			}
		}
	}
	@Override
	public int compareTo(Object another) {
		// Any argument that is not a WordItem throws ClassCastException.
		return compareSchedule((WordItem)another);
	}

	public int compareSchedule(WordItem wi2) {
		// Deleted items rank after live ones and equal to each other.
		if(this.deleted && wi2.deleted) {
			return 0;
		} else if(this.deleted && !wi2.deleted) {
			return 1;
		} else if(!this.deleted && wi2.deleted) {
			return -1;
		} else {
			// The interval in seconds, rounded by adding 0.5 before truncating. Learnedness 0
			// gives 1s, 0.5 gives 5^5 = 3125s, and 1.0 gives 5^10 = 9765625s, about 113 days.
			// Above about 1.335 the int cast saturates at Integer.MAX_VALUE.
			int mthis= (int) (Math.pow(5,10*this.learnedness)+0.5);	
			int mwi2= (int) (Math.pow(5,10*wi2.learnedness)+0.5);
			// Multiplying by 1000L makes the arithmetic long, so large intervals do not overflow
			// int.
			long diff=this.lastAttempt+(mthis*1000L)-(wi2.lastAttempt+(mwi2*1000L));
			// Returns only the sign, because diff can exceed the int range.
			return diff<0?-1:(diff>0?1:0);
		}
	}
	
	/**
	 * Ignores the deleted flag, unlike isDueToday.
	 */
	public Long getDueTime() {
		int mthis= (int) (Math.pow(5,10*this.learnedness)+0.5);
		return this.lastAttempt+(mthis*1000L);
	}
	
	public boolean isDueBy(long dueTime) {
		Long myDueTime=getDueTime();
		// Inclusive: an item due exactly at dueTime counts.
		return myDueTime<=dueTime?true:false;
	}
	
	@SuppressLint("SimpleDateFormat")
	public boolean isDueToday() {
		if(this.deleted) return false;
		int mthis= (int) (Math.pow(5,10*this.learnedness)+0.5);
		Long myDueTime=this.lastAttempt+(mthis*1000L);

		Date now=new Date();
		// The digits in the pattern are literal text, so formatting and parsing back yields local
		// midnight of today.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		String ts= formatter.format(now);
		try {
			now=formatter.parse(ts);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Adding 24 hours gives the start of tomorrow, so overdue items and items due any time
		// today both qualify.
		Long timeLimit=24*60*60*1000+now.getTime();
		
		return myDueTime<=timeLimit?true:false;
	}

	public boolean matchesText(String str) {
		// A null or blank word never matches; otherwise str must occur as a case-sensitive
		// substring.
		if(this.word==null || this.word.trim().isEmpty()) {
			return false;
		}
		if(this.word.contains(str)) {
			return true;
		} else {
			return false;
		}
	}

	public String getHeadWord() {
		return headWord;
	}

	public void setHeadWord(String headWord) {
		this.headWord = headWord;
	}

	public String getPhoneticUS() {
		return phoneticUS;
	}

	public void setPhoneticUS(String phoneticUS) {
		this.phoneticUS = phoneticUS;
	}

	public String getPhoneticUK() {
		return phoneticUK;
	}

	public void setPhoneticUK(String phoneticUK) {
		this.phoneticUK = phoneticUK;
	}

	public double getLearnedness() {
		return learnedness;
	}

	public void setLearnedness(double learnedness) {
		this.learnedness = learnedness;
	}

	public double getRateOfIncrease() {
		return rateOfIncrease;
	}

	public void setRateOfIncrease(double rateOfIncrease) {
		this.rateOfIncrease = rateOfIncrease;
	}

	public double getNextRateOfIncrease() {
		return nextRateOfIncrease;
	}

	public void setNextRateOfIncrease(double nextRateOfIncrease) {
		this.nextRateOfIncrease = nextRateOfIncrease;
	}

	public int getPreviousBucket() {
		return previousBucket;
	}

	public void setPreviousBucket(int previousBucket) {
		this.previousBucket = previousBucket;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getWordListGuids() {
		return wordListGuids;
	}

	public void setWordListGuids(String wordListGuids) {
		this.wordListGuids = wordListGuids;
	}

	public String getQuickDefinition() {
		return quickDefinition;
	}

	public void setQuickDefinition(String quickDefinition) {
		this.quickDefinition = quickDefinition;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

    public long getLastAttempt() {
		return lastAttempt;
	}

	public void setLastAttempt(long lastAttempt) {
		this.lastAttempt = lastAttempt;
	}
	
	@SuppressLint("SimpleDateFormat")
	public void setLastAttemptText(String lastAttemptText) {
		DateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(lastAttemptText);
			this.lastAttempt=date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
