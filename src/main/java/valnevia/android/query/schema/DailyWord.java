/*
 * A plain bean of six strings, each null until its setter runs, with no defaults, so a reader must
 * handle null for any field not filled. It has pronunciations for both US and UK but an audio
 * field only for US.
 */
package valnevia.android.query.schema;

/** The word of the day on the home page. */
public class DailyWord {
	private String englishWord;
	private String pronunciationUS;
	private String audioForUS;
	private String pronunciationUK;
	private String chineseWord;
	private String wordImage1;

	public String getEnglishWord() {
		return englishWord;
	}

	public void setEnglishWord(String englishWord) {
		this.englishWord = englishWord;
	}

	public String getPronunciationUS() {
		return pronunciationUS;
	}

	public void setPronunciationUS(String pronunciationUS) {
		this.pronunciationUS = pronunciationUS;
	}

	public String getAudioForUS() {
		return audioForUS;
	}

	public void setAudioForUS(String audioForUS) {
		this.audioForUS = audioForUS;
	}

	public String getPronunciationUK() {
		return pronunciationUK;
	}

	public void setPronunciationUK(String pronunciationUK) {
		this.pronunciationUK = pronunciationUK;
	}

	public String getChineseWord() {
		return chineseWord;
	}

	public void setChineseWord(String chineseWord) {
		this.chineseWord = chineseWord;
	}

	public String getWordImage1() {
		return wordImage1;
	}

	public void setWordImage1(String wordImage1) {
		this.wordImage1 = wordImage1;
	}
}
