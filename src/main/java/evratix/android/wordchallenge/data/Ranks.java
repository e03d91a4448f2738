/*
 * Holds one day's ranking list and picks the rank for a score.
 */
package evratix.android.wordchallenge.data;

import evratix.android.utility.TimeUtility;

import java.util.ArrayList;

public class Ranks {
	public String Today = "";
	public ArrayList<Rank> rankList;
	
	public Ranks(){
		rankList= new ArrayList<Rank>();
	}
	
	public void setDate(String datestr){
		Today = datestr;
	}
	
	public void setDate(){
		Today = TimeUtility.getCurDateStr();
	}
	
	public void addRank(Rank rank){
		rankList.add(rank);
	}
	
	/**
	 * Returns the first entry whose score is at or below the given one, so the list must run from
	 * highest score down. With scores 90, 70 and 50, a score of 75 returns the 70 entry; if none
	 * match, it returns Rank(0, 0, "").
	 */
	public Rank getRank(int Score) {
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
