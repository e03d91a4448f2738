/*
 * A phrase's text with lists of sentences and tags; both lists start empty, the getters return
 * them live and the setters replace them with the caller's list.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class Phrase implements java.io.Serializable {

    private String text;
    private ArrayList<String> sentences = new ArrayList<String>();
    private ArrayList<String> tags = new ArrayList<String>();

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<String> getSentences() {
        return sentences;
    }

    public void setSentences(ArrayList<String> sentences) {
        this.sentences = sentences;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
