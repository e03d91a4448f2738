/*
 * Holds one category's ranking entries plus a version string that RankingLoader compares with
 * today's date to judge whether a cached copy is current.
 */
package evratix.android.module.wordchallenge.data;

import evratix.android.utility.DateUtil;

import java.util.ArrayList;

public class RankingData {
	public String version = "";
	public ArrayList<ChallengeResult> entries = new ArrayList<ChallengeResult>();

	public void setVersion(String version) {
		this.version = version;
	}

	public void updateVersion() {
		this.version = DateUtil.getTodayDate();
	}

	public void addEntry(ChallengeResult entry) {
		entries.add(entry);
	}

	public ChallengeResult findEntry(int rank) {
		ChallengeResult rtn = new ChallengeResult();

		// First entry whose score is not above the given one.
		for (ChallengeResult item : entries) {
			// E.g. for entries with scores 90, 80, 70 in that order, a rank of 75 returns the 70
			// entry; with no match an empty ChallengeResult is returned.
			if (item.score <= rank) {
				rtn = item;
				break;
			}
		}

		return rtn;
	}
}
