/*
 * One ranking tier: level, score threshold and label, defaulting to zero and empty.
 */
package valnevia.android.wordchallenge.data;

public class Rank {
	public int Level=0;
	public int Score=0;
	public String Text="";
	public Rank(){
		
	}
	public Rank(int level, int score, String text){
		Level=level;
		Score=score;
		Text=text;
	}
}
