/*
 * One meaning of a word: word, part of speech, definition, bold text, note, text and value, plus
 * lists of synonyms and examples. getFormattedLabel joins the part of speech and the definition
 * into one label.
 */
package evratix.android.query.schema;

import java.util.ArrayList;

public class Meaning implements java.io.Serializable {

    private String word;
    private String partOfSpeech;
    private String definition;
    private String boldText;
    private String note;
    private String text;
    private String value;
    /**
     * Both lists start empty; the add methods append, and the setters swap in the caller's list
     * itself.
     */
    private ArrayList<String> synonyms = new ArrayList<String>();
    private ArrayList<Example> examples = new ArrayList<Example>();

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getPartOfSpeech() {
        return partOfSpeech;
    }

    public void setPartOfSpeech(String partOfSpeech) {
        this.partOfSpeech = partOfSpeech;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    public String getBoldText() {
        return boldText;
    }

    public void setBoldText(String boldText) {
        this.boldText = boldText;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<String> getSynonyms() {
        return synonyms;
    }

    public void setSynonyms(ArrayList<String> synonyms) {
        this.synonyms = synonyms;
    }

    public ArrayList<Example> getExamples() {
        return examples;
    }

    public void setExamples(ArrayList<Example> examples) {
        this.examples = examples;
    }

    public void addSynonym(String synonym) {
        synonyms.add(synonym);
    }

    public void addExample(Example example) {
        examples.add(example);
    }

    /** The part of speech and the definition, as the idiom's label reads. */
    public String getFormattedLabel() {
        StringBuilder label = new StringBuilder();
        // A null or empty part of speech adds nothing, not even the space.
        if (partOfSpeech != null && !partOfSpeech.isEmpty()) {
            label.append(partOfSpeech).append(' ');
        }
        if (definition != null) {
            label.append(definition);
        }
        // For example, "n." with "a run" gives "n. a run"; "a run" alone gives "a run"; "n." alone
        // gives "n. " with a trailing space; neither gives "".
        return label.toString();
    }
}
