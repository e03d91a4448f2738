/*
 * A mutable record whose public fields start as empty strings and zeros. Both constructors
 * overwrite all four fields; the shorter one takes the date from DateUtil.getTodayDate at
 * construction time.
 */
package evratix.android.module.wordchallenge.data;

import evratix.android.utility.DateUtil;

/**
 * One finished round in the challenge history: the pool it was played in (its alias), the day,
 * the seconds it took and the rank score (percent of players beaten). RecordStore writes the four
 * fields tab-separated in this order.
 */
public class ChallengeHistoryItem {
	public String poolName = "";
	public String date = "";
	public int total = 0;
	public int score = 0;

	/**
	 * Stamps the item with today's date.
	 */
	public ChallengeHistoryItem(String poolName, int total, int score) {
		this(poolName, DateUtil.getTodayDate(), total, score);
	}

	public ChallengeHistoryItem(String poolName, String date, int total, int score) {
		this.poolName = poolName;
		this.date = date;
		this.total = total;
		this.score = score;
	}
}
