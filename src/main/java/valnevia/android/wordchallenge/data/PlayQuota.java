/*
 * Tracks the daily round limit, the play streak and lifetime question counters, stored as strings
 * through a settings helper under fixed keys. The constructor loads saved values, callers change
 * counters with the add, reset and set methods, and nothing is persisted until saveData is called.
 * checkPlayable compares today's date with the last play date: a new day resets the quota,
 * otherwise play is allowed only while rounds played stay below the quota.
 */
package valnevia.android.wordchallenge.data;

import android.content.Context;

import valnevia.android.util.ExtraSettingUtil;
import evratix.android.utility.TimeUtility;

public class PlayQuota {
	public static final String TotalQuestionsSettingKey = "TotalQuestions";
	public static final String TotalCorrectQuestionsSettingKey = "TotalCorrectQuestions";
	public static final String LastPlayDateSettingKey = "LastPlayDate";
	public static final String ContinuousPlayedDaysSettingKey = "ContinuousPlayedDays";
	public static final String TodayPlayRoundSettingKey = "TodayAlreadyPlayRound";
	public static final String TodayQuotaSttingKey = "TodayPlayRoundQuota";

	private int TotalQuestions = 0;
	private int TotalCorrectQuestions = 0;
	private String lastPlayDate = "";
	private int ContinousPlayedDays = 1;
	private int TodayAlreadyPlayRound = 0;
	private int TodayPlayRoundQuota = 20;

	/**
	 * All reads and writes of the six keys go through this helper.
	 */
	ExtraSettingUtil settingUitl;

	public PlayQuota(Context context) {
		settingUitl = new ExtraSettingUtil(context);
		loadData();
	}

	/**
	 * Presence of the quota key is taken to mean all six keys exist, since saveData writes them
	 * together.
	 */
	private boolean isPlayed() {
		return this.settingUitl.checkSettingExistence(PlayQuota.TodayQuotaSttingKey);
	}

	public void saveData() {
		
		settingUitl.putSettingValue(TotalQuestionsSettingKey,
				String.valueOf(this.TotalQuestions));
		settingUitl.putSettingValue(TotalCorrectQuestionsSettingKey,
				String.valueOf(this.TotalCorrectQuestions));
		settingUitl.putSettingValue(LastPlayDateSettingKey, this.lastPlayDate);
		settingUitl.putSettingValue(ContinuousPlayedDaysSettingKey,
				String.valueOf(this.ContinousPlayedDays));
		settingUitl.putSettingValue(TodayPlayRoundSettingKey,
				String.valueOf(this.TodayAlreadyPlayRound));
		settingUitl.putSettingValue(TodayQuotaSttingKey, String.valueOf(this.TodayPlayRoundQuota));
	}

	public void loadData() {
		if (isPlayed()) {
			// Values are parsed without checks, so a non-numeric stored value makes parseInt throw
			// out of the constructor.
			this.TotalQuestions = Integer.parseInt(settingUitl
					.getSettingValue(TotalQuestionsSettingKey));
			this.TotalCorrectQuestions = Integer.parseInt(settingUitl
					.getSettingValue(TotalCorrectQuestionsSettingKey));
			this.lastPlayDate = settingUitl.getSettingValue(LastPlayDateSettingKey);
			this.ContinousPlayedDays = Integer.parseInt(settingUitl
					.getSettingValue(ContinuousPlayedDaysSettingKey));
			this.TodayAlreadyPlayRound = Integer.parseInt(settingUitl
					.getSettingValue(TodayPlayRoundSettingKey));
			this.TodayPlayRoundQuota = Integer.parseInt(settingUitl
					.getSettingValue(TodayQuotaSttingKey));
		}
	}

	public void resetPlayQuota() {
		// The quota grows with the streak: 3 continuous days gives 20 + 3 = 23 rounds for the day.
		this.TodayPlayRoundQuota = 20 + this.ContinousPlayedDays;
		this.TodayAlreadyPlayRound = 0;
	}

	public void addOnePlayQuota() {
		this.TodayPlayRoundQuota += 1;
	}

	public void addOneAlreadyPlayRound() {
		this.TodayAlreadyPlayRound += 1;
	}

	/**
	 * On a new day this resets the quota and returns true but leaves lastPlayDate unchanged, so
	 * callers must call setLastPlayDate and saveData to keep the reset from repeating on the next
	 * call.
	 */
	public boolean checkPlayable() {
		boolean playable = true;
		String today = TimeUtility.getCurDate();
		if (!today.equals(getLastPlayDate())) {
			resetPlayQuota();
		} else if (this.TodayPlayRoundQuota <= this.TodayAlreadyPlayRound) {
			playable = false;
		}
		return playable;
	}

	public void addOneContinuouslyPlayDay() {
		this.ContinousPlayedDays += 1;
	}
	
	public void resetContinouslyPlayDay() {
		this.ContinousPlayedDays = 1;
	}

	public int getContinouslyPlayDay() {
		return ContinousPlayedDays;
	}

	public void addToTotalCorrectQuestions(int num) {
		this.TotalCorrectQuestions += num;
	}

	public int getTotalCorrectQuestions() {

		return TotalCorrectQuestions;
	}

	public void addToTotalQuestions(int num) {
		this.TotalQuestions += num;
	}

	public int getTotalQuestions() {
		return TotalQuestions;
	}

	public String getLastPlayDate() {
		return lastPlayDate;
	}

	public void setLastPlayDate(String date) {
		this.lastPlayDate = date;
	}
}
