/*
 * A parsed response: a list of serializable conversation beans, each with a title, an audio
 * location, a sentence string and a select flag. Splitting conversationsStr on "--" gives the
 * sentences in order, e.g. "Hi.--How are you?" gives two. The audio folder is the text after the
 * last "/" of audioUrl, e.g. "a/b/c12" names folder "c12".
 */
package evratix.android.mvp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The pronunciation-test conversations of one category, as the engConversation service returns
 * them. Each conversation's sentences stand in conversationsStr separated by "--", and its audio
 * folder is named by the last part of audioUrl.
 */
public class EngConversationData {

    private List<EngConversationDataBean> engConversationData;

    public List<EngConversationDataBean> getEngConversationData() {
        return engConversationData;
    }

    public void setEngConversationData(List<EngConversationDataBean> engConversationData) {
        this.engConversationData = engConversationData;
    }

    public static class EngConversationDataBean implements Serializable {
        /**
         * A fixed serialVersionUID keeps serialized beans readable as long as the fields stay
         * compatible.
         */
        private static final long serialVersionUID = 1L;

        private String title;
        private String audioUrl;
        private String conversationsStr;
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

        public String getConversationsStr() {
            return conversationsStr;
        }

        public void setConversationsStr(String conversationsStr) {
            this.conversationsStr = conversationsStr;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
