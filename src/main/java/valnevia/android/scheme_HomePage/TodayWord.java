/*
 * Serializable holder for a word, a related compWord string and an audio signature, with plain
 * accessors.
 */
package valnevia.android.scheme_HomePage;

import java.io.Serializable;

public class TodayWord implements Serializable{
	private String word;
	private String compWord;
	private String audioSig;
	public TodayWord() {
		super();
		this.word = null;
		this.compWord = null;
		this.audioSig = null;
	}
	/**
	 * Only word is set here; compWord and audioSig keep Java's default of null, matching the
	 * no-argument constructor.
	 */
	public TodayWord(String word) {
		super();
		this.word = word;
	}
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getCompWord() {
		return compWord;
	}
	public void setCompWord(String compWord) {
		this.compWord = compWord;
	}
	public String getAudioSig() {
		return audioSig;
	}
	public void setAudioSig(String audioSig) {
		this.audioSig = audioSig;
	}
}
