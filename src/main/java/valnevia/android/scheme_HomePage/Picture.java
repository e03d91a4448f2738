/*
 * Serializable record of one word with its explanation, a picture URL and an audio signature
 * string, read and written through plain accessors.
 */
package valnevia.android.scheme_HomePage;

import java.io.Serializable;

public class Picture implements Serializable{

	private String word;
	private String explain;
	private String picUrl;
	private String audioSig;
	
	public Picture() {
		super();
		this.word = null;
		this.explain = null;
		this.picUrl = null;
		this.audioSig = null;
	}
	
	/**
	 * The no-argument constructor leaves every field null, but this one sets picUrl to an empty
	 * string and leaves audioSig null, so a missing picture can show up as either null or empty.
	 */
	public Picture(String word, String explain) {
		super();
		this.word = word;
		this.explain = explain;
		this.picUrl = "";
	}
	
	public String getWord() {
		return word;
	}
	public void setWord(String word) {
		this.word = word;
	}
	public String getExplain() {
		return explain;
	}
	public void setExplain(String explain) {
		this.explain = explain;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getAudioSig() {
		return audioSig;
	}
	public void setAudioSig(String audioSig) {
		this.audioSig = audioSig;
	}
	
}
