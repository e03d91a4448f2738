/*
 * Serializable data record for one two-sided conversation entry: text for each side with its
 * translation, several audio references per side, the user's recording, and scoring fields. It has
 * a full-argument constructor and a no-arg constructor, and it does not override equals, so two
 * instances match only by reference.
 */
package evratix.android.mvp.bean;

import java.io.Serializable;

public class SceneConversationFinalBean implements Serializable{

    /**
     * A fixed id means Java serialization will not reject older serialized forms after field
     * changes; incompatible changes must be handled by hand.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Kept separate from the String id field below; the class links the two in no way.
     */
    private Long uniqueId;

    private String audioUrl;

    private String conversationA;

    private String conversationAChinese;

    private String conversationB;

    private String conversationBChinese;

    private String keyWords;

    private String audioA;

    private String audioB;

    /**
     * The A and B audio fields are independent strings; nothing here keeps a local path consistent
     * with its matching remote value.
     */
    private String localAudioA;

    private String localAudioB;

    private String userAudio;

    /**
     * An int rather than a boolean, with no accepted values enforced; it defaults to 0.
     */
    private int hasScore;

    private String id;

    /**
     * Defaults to 0 with no range check; scoreText is set separately and is not derived from it.
     */
    private int score;

    private String scoreText;

    public String getUserAudio() {
        return userAudio;
    }

    public void setUserAudio(String userAudio) {
        this.userAudio = userAudio;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(Long uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getConversationA() {
        return conversationA;
    }

    public void setConversationA(String conversationA) {
        this.conversationA = conversationA;
    }

    public String getConversationAChinese() {
        return conversationAChinese;
    }

    public void setConversationAChinese(String conversationAChinese) {
        this.conversationAChinese = conversationAChinese;
    }

    public String getConversationB() {
        return conversationB;
    }

    public void setConversationB(String conversationB) {
        this.conversationB = conversationB;
    }

    public String getConversationBChinese() {
        return conversationBChinese;
    }

    public void setConversationBChinese(String conversationBChinese) {
        this.conversationBChinese = conversationBChinese;
    }

    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }

    public String getAudioA() {
        return audioA;
    }

    public void setAudioA(String audioA) {
        this.audioA = audioA;
    }

    public String getAudioB() {
        return audioB;
    }

    public void setAudioB(String audioB) {
        this.audioB = audioB;
    }

    public String getLocalAudioA() {
        return localAudioA;
    }

    public void setLocalAudioA(String localAudioA) {
        this.localAudioA = localAudioA;
    }

    public String getLocalAudioB() {
        return localAudioB;
    }

    public void setLocalAudioB(String localAudioB) {
        this.localAudioB = localAudioB;
    }

    public int getHasScore() {
        return hasScore;
    }

    public void setHasScore(int hasScore) {
        this.hasScore = hasScore;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getScoreText() {
        return scoreText;
    }

    public void setScoreText(String scoreText) {
        this.scoreText = scoreText;
    }

    /**
     * Takes all sixteen fields in declaration order. Most are Strings next to each other, so
     * swapping two arguments still compiles and silently stores values in the wrong fields.
     */
    public SceneConversationFinalBean(Long uniqueId, String audioUrl, String conversationA, String conversationAChinese, String conversationB, String conversationBChinese, String keyWords, String audioA, String audioB, String localAudioA, String localAudioB, String userAudio, int hasScore, String id, int score, String scoreText) {
        this.uniqueId = uniqueId;
        this.audioUrl = audioUrl;
        this.conversationA = conversationA;
        this.conversationAChinese = conversationAChinese;
        this.conversationB = conversationB;
        this.conversationBChinese = conversationBChinese;
        this.keyWords = keyWords;
        this.audioA = audioA;
        this.audioB = audioB;
        this.localAudioA = localAudioA;
        this.localAudioB = localAudioB;
        this.userAudio = userAudio;
        this.hasScore = hasScore;
        this.id = id;
        this.score = score;
        this.scoreText = scoreText;
    }

    /**
     * Leaves every reference field null and both int fields 0.
     */
    public SceneConversationFinalBean() {
    }
}
