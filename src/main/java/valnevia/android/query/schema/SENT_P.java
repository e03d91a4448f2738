/*
 * One sentence pair with English and Chinese text, a media id, a signature, a url, a rank and an
 * oral flag. The strings are null, rank is 0 and oral is false until set. ResultSet lists these as
 * its sentences and SEN as its pairs, and the class is Serializable so it travels inside either.
 */
package valnevia.android.query.schema;

import java.io.Serializable;

public class SENT_P implements Serializable {

    private String sentenceEng;
    private String sentenceChn;
    private String mediaID;
    private String signature;
    private String url;
    private int rank;
    /**
     * Read through isOral rather than getOral, the bean form for a boolean.
     */
    private boolean oral;

    public String getSentenceEng() {
        return sentenceEng;
    }

    public void setSentenceEng(String sentenceEng) {
        this.sentenceEng = sentenceEng;
    }

    public String getSentenceChn() {
        return sentenceChn;
    }

    public void setSentenceChn(String sentenceChn) {
        this.sentenceChn = sentenceChn;
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public boolean isOral() {
        return oral;
    }

    public void setOral(boolean oral) {
        this.oral = oral;
    }
}
