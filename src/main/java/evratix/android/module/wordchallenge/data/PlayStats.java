/*
 * Tracks cumulative quiz totals, the consecutive-day streak and today's round quota, persisting
 * all of them as string values through PreferenceStore. The constructor loads any saved state.
 * Callers change counters through the increment and add methods and must call save() to persist
 * them. canPlayRound() compares the stored last play date with DateUtil.getTodayDate() and resets
 * the round counters on a new day before answering.
 */
package evratix.android.module.wordchallenge.data;

import android.content.Context;

import evratix.android.utility.DateUtil;
import evratix.android.utility.PreferenceStore;

public class PlayStats {
	
	public static final String TOTAL_QUESTIONS_KEY = "TotalQuestions";
	public static final String TOTAL_CORRECT_KEY = "TotalCorrectQuestions";
	public static final String LAST_PLAY_DATE_KEY = "LastPlayDate";
	public static final String CONTINUOUS_DAYS_KEY = "ContinuousPlayedDays";
	public static final String TODAY_ROUND_PLAYED_KEY = "TodayAlreadyPlayRound";
	/**
	 * The quota key doubles as the marker that a full state was saved; see hasSavedState().
	 */
	public static final String TODAY_ROUND_QUOTA_KEY = "TodayPlayRoundQuota";
	
	private int totalQuestions = 0;
	private int totalCorrect = 0;
	private String lastPlayDate = "";
	private int continuousDays = 1;
	
	private int todayRoundPlayed = 0;
	/**
	 * Default quota before any saved state or daily reset; resetDailyRound() replaces it with 20
	 * plus the streak.
	 */
	private int todayRoundQuota = 20;
	
	PreferenceStore preferences = null;
	
	public PlayStats(Context context){
		this.preferences = new PreferenceStore(context);
		this.load();
	}
	
	private boolean hasSavedState(){
		// Only the quota key is checked, so load() relies on save() having written all six keys
		// together.
		return this.preferences.isSet(PlayStats.TODAY_ROUND_QUOTA_KEY);
	}
	
	public void save(){
		// Every value is stored as a string, and load() converts the numeric ones back with
		// Integer.parseInt.
		this.preferences.putString(PlayStats.TOTAL_QUESTIONS_KEY, String.valueOf(totalQuestions));
		this.preferences.putString(PlayStats.TOTAL_CORRECT_KEY, String.valueOf(totalCorrect));
		this.preferences.putString(PlayStats.LAST_PLAY_DATE_KEY, lastPlayDate);
		this.preferences.putString(PlayStats.CONTINUOUS_DAYS_KEY, String.valueOf(continuousDays));
		this.preferences.putString(PlayStats.TODAY_ROUND_PLAYED_KEY, String.valueOf(todayRoundPlayed));
		this.preferences.putString(PlayStats.TODAY_ROUND_QUOTA_KEY, String.valueOf(todayRoundQuota));
	}
	
	public void load(){
		// With no saved state the field defaults stay: zero totals, empty date, streak 1 and quota
		// 20.
		if(this.hasSavedState()){
			this.totalQuestions = Integer.parseInt(this.preferences.getString(PlayStats.TOTAL_QUESTIONS_KEY));
			this.totalCorrect = Integer.parseInt(this.preferences.getString(PlayStats.TOTAL_CORRECT_KEY));
			this.lastPlayDate = this.preferences.getString(PlayStats.LAST_PLAY_DATE_KEY);
			this.continuousDays = Integer.parseInt(this.preferences.getString(PlayStats.CONTINUOUS_DAYS_KEY));
			this.todayRoundPlayed = Integer.parseInt(this.preferences.getString(PlayStats.TODAY_ROUND_PLAYED_KEY));
			this.todayRoundQuota = Integer.parseInt(this.preferences.getString(PlayStats.TODAY_ROUND_QUOTA_KEY));
		}
	}
	
	public void resetDailyRound(){
		// The quota grows with the streak: a 3-day streak gives 20 + 3 = 23 rounds for the day.
		this.todayRoundQuota = 20 + this.continuousDays;
		this.todayRoundPlayed = 0;
	}
	public void increaseRoundQuota(){
		this.todayRoundQuota++;
	}
	public void incrementRoundPlayed(){
		this.todayRoundPlayed++;
	}
	public boolean canPlayRound(){
		// A different date, including the empty default before any play, counts as a new day. The
		// reset happens here, but lastPlayDate is not updated, so callers set it through
		// setLastPlayDate and then call save().
		if(!DateUtil.getTodayDate().equals(this.getLastPlayDate())){
			this.resetDailyRound();
			return true;
		}else{
			// On the same day, a quota of 23 with 23 rounds played returns false;
			// increaseRoundQuota() raises the limit by one.
			return this.todayRoundQuota > this.todayRoundPlayed;
		}
	}
	
	public void incrementContinuousDays(){
		this.continuousDays++;
	}
	public void resetContinuousDays(){
		this.continuousDays = 1;
	}
	public int getContinuousDays(){
		return this.continuousDays;
	}
	
	public void addCorrectQuestions(int val){
		this.totalCorrect += val;
	}
	public int getTotalCorrectQuestions(){
		return this.totalCorrect;
	}
	public void addTotalQuestions(int val){
		totalQuestions += val;
	}
	public int getTotalQuestions(){
		return this.totalQuestions;
	}
	
	public String getLastPlayDate(){
		return lastPlayDate;
	}
	public void setLastPlayDate(String lastPlayDate){
		this.lastPlayDate = lastPlayDate;
	}
}
