/*
 * A plain holder of a level, score and text, defaulting to 0, 0 and "".
 */
package evratix.android.wordchallenge.data;

public class Rank {
	public int Level = 0;
	public int Score = 0;
	public String Text = "";
	
	public Rank(){}
	
	public Rank(int level, int score, String text){
		Level= level;
		Score= score;
		Text = text;
	}
}
