/*
 * Holds a day's ranking tiers in list order, together with the date they were fetched.
 */
package valnevia.android.wordchallenge.data;

import evratix.android.utility.TimeUtility;

import java.util.ArrayList;

public class Ranks {
	public String Today="";
	public ArrayList<Rank> rankList = new ArrayList<Rank>();
	
	public void setDate(String date) {
		Today = date;
	}

	public void setDate() {
		Today = TimeUtility.getCurDate();
	}
	public void addRank(Rank rank){
		rankList.add(rank);
	}
	/**
	 * Returns the first tier whose score is at or below the given score. With scores 300, 200,
	 * 100, a score of 250 gets the 200 tier, and 50 gets an empty Rank.
	 */
	public Rank getRank(int Score){
		Rank currentRank = new Rank();
		for (Rank rank : rankList) {
			if (rank.Score <= Score) {
				currentRank = rank;
				break;
			}
		}

		return currentRank;
	}
}
