/*
 * Public fields with empty defaults. The no-argument constructor gives the empty entry (level 0,
 * score 0, text ""), and the other constructor sets all three as given.
 */
package evratix.android.module.wordchallenge.data;

/**
 * One ranking entry of a pool: score is the lowest round score that reaches this entry, level the
 * percent of players that such a score beats, and text the server's words around the result
 * sentence ("before###after"). The empty entry is level 0.
 */
public class ChallengeResult {
	public int level = 0;
	public int score = 0;
	public String text = "";

	public ChallengeResult() {
	}

	public ChallengeResult(int level, int score, String text) {
		this.level = level;
		this.score = score;
		this.text = text;
	}
}
