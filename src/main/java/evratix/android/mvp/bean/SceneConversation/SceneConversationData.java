/*
 * A parsed response holding one list of SceneConversationBean, each Serializable, so a whole
 * conversation can go into a Bundle or Intent. The "##"-joined fields must split into the same
 * number of parts, because line i is taken from each by the same index. For example, conversationA
 * "Hi##Bye" and conversationB "Hello##See you" give two exchanges, each with its own A and B audio
 * file.
 */
package evratix.android.mvp.bean.SceneConversation;

import java.io.Serializable;
import java.util.List;

/**
 * The scene conversations of one category. In each, the lines of the two speakers, their Chinese
 * and the key words of each answer stand "##"-separated, line i of each field belonging together;
 * the audio of line i is audioUrl + "/A" + i + ".wav" and "/B" + i + ".wav".
 */
public class SceneConversationData {

    private List<SceneConversationBean> sceneConversation;

    public List<SceneConversationBean> getSceneConversation() {
        return sceneConversation;
    }

    public void setSceneConversation(List<SceneConversationBean> sceneConversation) {
        this.sceneConversation = sceneConversation;
    }

    public static class SceneConversationBean implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized beans readable as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = 1L;

        private String title;
        private String audioUrl;
        private String conversationA;
        private String conversationAChinese;
        private String conversationB;
        private String conversationBChinese;
        /**
         * One "##" part per answer line, aligned by index with the conversation lines.
         */
        private String keyWords;
        /** Set by the titles screen for the highlighted row. */
        private boolean select;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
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

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
