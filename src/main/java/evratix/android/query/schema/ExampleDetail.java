/*
 * A bag of fields for one example sentence: English and Chinese text, sentence and translation,
 * audio and page URLs, signature, source, phonetic, rank, count and two flags. There is no logic
 * or validation; strings default to null, ints to 0 and booleans to false.
 */
package evratix.android.query.schema;

public class ExampleDetail implements java.io.Serializable {

    /**
     * english and chinese are independent of sentence and translation; no setter copies one pair
     * into the other.
     */
    private String english;
    private String chinese;
    private String audioUrl;
    private String sentence;
    private String translation;
    private String url;
    private String signature;
    private String source;
    private String phonetic;
    /**
     * rank and count stay 0 until set, and nothing here bounds or relates them.
     */
    private int rank;
    private int count;
    /**
     * oral and audio are separate flags; setting audioUrl does not set audio, nor the reverse.
     */
    private boolean oral;
    private boolean audio;

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isOral() {
        return oral;
    }

    public void setOral(boolean oral) {
        this.oral = oral;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }
}
