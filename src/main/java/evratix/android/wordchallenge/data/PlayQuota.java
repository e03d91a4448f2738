/*
 * Tracks the daily play allowance and lifetime answer totals, stored as string settings through
 * ExtraSettingUtil under the key constants below. The constructor loads saved values. The mutators
 * change only fields, so nothing is stored until saveData is called. checkPlayable compares the
 * stored last play date with today and starts a fresh allowance on a new day.
 */
package evratix.android.wordchallenge.data;

import android.content.Context;

import valnevia.android.util.ExtraSettingUtil;
import evratix.android.utility.TimeUtility;

public class PlayQuota {
	ExtraSettingUtil settingUitl;

	private int TotalQuestions = 0;
	private int TotalCorrectQuestions = 0;
	private String lastPlayDate = "";
	private int ContinousPlayedDays = 1;
	private int TodayAlreadyPlayRound = 0;
	/**
	 * This is the default allowance on a first run; after a reset it is 20 plus the
	 * consecutive-day count.
	 */
	private int TodayPlayRoundQuota = 20;

	public static final String TotalQuestionsSettingKey = "TotalQuestions";
	public static final String TodayQuotaSttingKey = "TodayPlayRoundQuota";
	public static final String TotalCorrectQuestionsSettingKey = "TotalCorrectQuestions";
	public static final String LastPlayDateSettingKey = "LastPlayDate";
	public static final String ContinuousPlayedDaysSettingKey = "ContinuousPlayedDays";
	public static final String TodayPlayRoundSettingKey = "TodayAlreadyPlayRound";

	public PlayQuota(Context context) {
		settingUitl = new ExtraSettingUtil(context);
		loadData();
	}

	/**
	 * Only saveData writes the quota key, so its presence shows that data was saved at least once.
	 */
	private boolean isPlayed() {
		return settingUitl.checkSettingExistence(TodayQuotaSttingKey);
	}

	public void saveData() {
		settingUitl.putSettingValue(TotalQuestionsSettingKey, String
				.valueOf(TotalQuestions));
		settingUitl.putSettingValue(TotalCorrectQuestionsSettingKey, String
				.valueOf(TotalCorrectQuestions));
		settingUitl.putSettingValue(LastPlayDateSettingKey, this.lastPlayDate);
		settingUitl.putSettingValue(ContinuousPlayedDaysSettingKey, String
				.valueOf(ContinousPlayedDays));
		settingUitl.putSettingValue(TodayPlayRoundSettingKey, String
				.valueOf(TodayAlreadyPlayRound));
		settingUitl.putSettingValue(TodayQuotaSttingKey, String
				.valueOf(TodayPlayRoundQuota));

	}

	public void loadData() {
		// On a first run nothing is read and the field defaults stand; otherwise every stored
		// value is parsed, and a non-numeric one throws NumberFormatException.
		if (isPlayed()) {
			TotalQuestions = Integer.parseInt(settingUitl
					.getSettingValue(TotalQuestionsSettingKey));
			TotalCorrectQuestions = Integer.parseInt(settingUitl
					.getSettingValue(TotalCorrectQuestionsSettingKey));
			lastPlayDate = settingUitl.getSettingValue(LastPlayDateSettingKey);
			ContinousPlayedDays = Integer.parseInt(settingUitl
					.getSettingValue(ContinuousPlayedDaysSettingKey));
			TodayAlreadyPlayRound = Integer.parseInt(settingUitl
					.getSettingValue(TodayPlayRoundSettingKey));
			TodayPlayRoundQuota = Integer.parseInt(settingUitl
					.getSettingValue(TodayQuotaSttingKey));
		}
	}

	// 重置今日答题次数
	public void resetPlayQuota() {
		// Example: after 3 consecutive days the allowance is 23 rounds.
		TodayPlayRoundQuota =(ContinousPlayedDays+20);
		TodayAlreadyPlayRound = 0;
	}
	public void addOnePlayQuota() {
		TodayPlayRoundQuota += 1;
	}
	public void addOneAlreadyPlayRound() {
		TodayAlreadyPlayRound += 1;
	}
	// 检查是否还有答题机会
	public boolean checkPlayable() {
		boolean result = true;
		// A new day resets the allowance and returns true without updating lastPlayDate, so each
		// check resets again until setLastPlayDate is called. On the same day, a quota of 21 with
		// 21 rounds played returns false.
		if (!TimeUtility.getCurDateStr().equals(this.getLastPlayDate())) {
			resetPlayQuota();
		} else if (TodayPlayRoundQuota <= TodayAlreadyPlayRound) {
			result = false;
		}
		return result;
	}

	public void addOneContinuouslyPlayDay(){
		ContinousPlayedDays++;
	}
	public void resetContinouslyPlayDay(){
		ContinousPlayedDays = 1;
	}
	public int getContinouslyPlayDay(){
		return ContinousPlayedDays;
	}	

	public void addToTotalCorrectQuestions(int value){
		TotalCorrectQuestions+= value;
	}
	public int getTotalCorrectQuestions(){
		return TotalCorrectQuestions;
	}
	public void addToTotalQuestions(int value){
		TotalQuestions+=value;
	}
	public int getTotalQuestions(){
		return TotalQuestions;
	}
	public String getLastPlayDate() {
		return lastPlayDate;
	}

	public void setLastPlayDate(String lastPlayDate) {
		this.lastPlayDate = lastPlayDate;
	}

}
